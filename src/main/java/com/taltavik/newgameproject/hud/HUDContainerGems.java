/*
 * A single HUD panel that shows the gem score as a diamond icon beside compact text, placed in
 * slot 1 of the HUD manager. create builds the instance and seeds the score from ScoreManager.
 * setScore stores a new score and pops the panel in if it is hidden or retracting, or shakes it if
 * it is already up. Either way it restarts the auto-hide count. show always starts the pop
 * animation, but it notifies the manager only when the current view is the gameplay view.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.Bitmap;

public class HUDContainerGems extends HUDContainer{
    public static HUDContainerGems instance;
    public static Bitmap icon;
    public int score;
    public float paddingX;
	public float paddingY;
    public float textOffsetX;
	public float textOffsetY;
    public boolean gemsDisposing = false;

    public HUDContainerGems() {
        super("HUDContainerGems", 0);
        // The panel is registered under its name in the manager's slot table, here as slot 1, next
        // to the fruit panel's slot 0.
        HUDManagerJA4.containerSlots.put(name, 1);
        x = GameManager.cameraOffsetX + 10;
        image = BitmapCacher.headerExtensionBitmap;
        targetY = GameManager.cameraOffsetX + 0.96f * BitmapCacher.headerBaseBitmap.getWidth();
        instance = this;
        icon = BitmapCacher.diamondBitmap;
        paddingX = 4;
        paddingY = 10;
        textOffsetX = paddingX + icon.getWidth() + 5;
        textOffsetY = icon.getHeight()/2 - Game.whiteBorderFont.lineHeight /4;
    }

    public static void ensureShown() {
        // There is no null check here, unlike setScore, so create must have run first.
        if (instance.isPopping() || instance.isShaking() || instance.isShown()) return;
        instance.show();
    }


    public static HUDContainerGems getInstance() {
        return instance;
    }


    public static void create() {
        instance = new HUDContainerGems();
        instance.score = ScoreManager.getGemScore();
    }

    /**
     *
     * @param s pass in the score to show
     */
    public static void setScore(int s) {
        if (instance == null) return;

        instance.score = s;
        // While the panel is popping, neither branch applies: only the score and the frame count
        // change.
        if (instance.isHidden() || instance.isRetracting()) instance.show();
        else if (instance.isShown() || instance.isShaking()) instance.startShaking();
        instance.shownFrames = 0;
    }

    @Override
    public void dispose() {
        if (gemsDisposing) return;
        gemsDisposing=true;
        super.dispose();
        gemsDisposing = false;
    }

    @Override
    public void hide() {
        // hide acts on the static instance rather than on this object.
        instance.startRetracting();
    }

    @Override
    public void updateContent() {
    }

    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch) {
        String text = Utility.formatCompact(score);
        float rx = x;
        // The pivot is the same left-edge, mid-height point that the base class rotates the image
        // around.
        float ry = y + image.getHeight() / 2;
        float padding = 24;
        // While popping or retracting, the icon and text turn with the panel. While shown or
        // shaking they are drawn flat, and shaking also shifts them by shakeOffset.
        float ang = rotation;
        float sx = 0;
        if (isShaking()) {
            ang = 0;
            sx = shakeOffset;
        }
        else if (isShown()) {
            ang = 0;
        }


        // The icon's centre sits 24 pixels along the rotated line from the pivot, and the text
        // sits at 80.
        float px = Utility.rotatedOffsetX(rx, ry, rx + padding, ry, ang);
        float py = Utility.rotatedOffsetY(rx, ry, rx + padding, ry, ang);

        Bitmap.drawTransformed(polygonSpriteBatch, icon, px + sx - icon.getWidth() / 2, py-icon.getHeight() / 2, icon.getWidth() / 2, icon.getHeight() / 2, ang, 1, 1);

        padding = 80;
        float tx = Utility.rotatedOffsetX(rx, ry, rx + padding, ry, ang);
        float ty = Utility.rotatedOffsetY(rx, ry, rx + padding, ry, ang);

        Game.whiteBorderFont.drawString(polygonSpriteBatch, text,  tx + sx, ty, 0.5f, ang);
    }

    public void show() {
        instance.startPopping();
        // The pop animation above runs in every view. When currentView is null or is another view,
        // the manager is simply not told.
        GameView gameView=GameManager.currentView;
        // Only register with the HUD manager while in the gameplay view
        if(gameView!=null && gameView.viewId==500){

            HUDManagerJA4.updateContainer(instance);
        }

    }

}
