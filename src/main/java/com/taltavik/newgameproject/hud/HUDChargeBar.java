/*
 * Advances a HUD charge display each frame. A float is eased toward the first player's
 * chargeAmount, and an integer displayed charge is stepped toward a static target. A static timer
 * forces that target to 100 when it fires.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HUDChargeBar {

    /************************************ HUD BAR VARS ************************************/
    public Player player;
    public float smoothedValue;
    public Bitmap backgroundBitmap;
    public Bitmap fillBitmap;
    public GameFont font;
    /**
     * Static, so it is shared by every bar and can be set without an instance.
     */
    public static int targetCharge;
    public int displayedCharge;
    /**
     * Static and shared by every bar. It must be set before the first update, which reads it
     * without a null check.
     */
    public static Timer chargeTimer;


    public void clear() {
        player = null;
        smoothedValue = 0.0f;
        backgroundBitmap = null;
        fillBitmap = null;
        font = null;
    }


    public void update() {
        // The player is looked up every frame. getFirstPlayer must return a player, because the
        // next line reads from it directly.
        this.player = ViewGameplay.playerQuery.getFirstPlayer();
        float targetValue = player.chargeAmount;
        float diff = Math.abs(targetValue - smoothedValue);
        // A gap above 20 closes at 5 per frame and a smaller gap at 0.5. For example, going from 0
        // to 50 takes six steps of 5 to reach 30, then steps of 0.5.
        float speed = diff > 20f ? 5f : 0.5f;
        smoothedValue = Utility.moveTowards(smoothedValue, targetValue, speed);

        if(chargeTimer.isRunning()){
            if(chargeTimer.tick()){
                targetCharge = 100;
            }
        }
        // Moves 5% of the way each frame; the int cast truncates, so from 0 toward 100 it goes 0
        // to 5 to 9, and steps by one once the 5% step falls below one.
        int nextCharge = (int)MathUtils.lerp(displayedCharge, targetCharge, 0.05f);
        // The nudge matters only when rising: lerp(90, 100, 0.05) is 90.5, which truncates back to
        // 90. When falling toward a target of zero or above, truncation already moves the value
        // down, as with 51 toward 50 giving 50.
        if (nextCharge == displayedCharge && displayedCharge != targetCharge) {
            nextCharge += Integer.signum(targetCharge - displayedCharge);
        }
        displayedCharge = nextCharge;
    }


}
