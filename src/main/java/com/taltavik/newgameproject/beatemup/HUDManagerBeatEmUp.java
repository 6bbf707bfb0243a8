/*
 * Keeps the beat-em-up HUD as static state: three Spine skeletons for the combo counter, the
 * weapon toggle and banner text, plus combo counts and a combo timer. resetHud must run before the
 * other methods, since they all use the skeletons it creates. Game events call onComboHit,
 * showFirstWeaponTutorial, playToggleExit and the text methods to switch animations. updateHud and
 * paintHud advance and draw all three skeletons each frame.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class HUDManagerBeatEmUp {

    /**
     * Read only when resetHud builds the skeletons, so a change takes effect at the next reset.
     */
    public static float hudScale = 1;
    public static float hudAlpha = 1;
    public static int comboCount = 0;
    /**
     * resetHud clears neither count.
     */
    public static int highestCombo = 0;

    public static SpineSkeleton comboSkeleton;
    public static Timer comboTimer;

    public static final int comboEnterAnim  = PlatformService.hashAndStore("comboEnter");
    public static final int comboExitAnim   = PlatformService.hashAndStore("comboExit");
    public static final int comboIdleAnim   = PlatformService.hashAndStore("comboIdle");
    public static final int comboPopAnim    = PlatformService.hashAndStore("comboPop");
    public static final int maxPopAnim      = PlatformService.hashAndStore("maxPop");

    public static SpineSkeleton weaponSkeleton, textSkeleton;
    public static int idleAnim        = PlatformService.hashAndStore("idle");
    public static final int idleGunAnim         = PlatformService.hashAndStore("idleGun");
    public static final int toggleEnterAnim     = PlatformService.hashAndStore("toggleEnter");
    public static final int toggleEnter2Anim    = PlatformService.hashAndStore("toggleEnter2");
    public static final int toggleExitAnim      = PlatformService.hashAndStore("toggleExit");
    public static final int togglePressedAnim   = PlatformService.hashAndStore("togglePressed");

    public static final int pausePressedAnim    = PlatformService.hashAndStore("pausePressed");

    public static final int blankAnim           = PlatformService.hashAndStore("blank");
    public static final int fightTextAnim       = PlatformService.hashAndStore("fightText");
    public static final int secretAreaAnim      = PlatformService.hashAndStore("secretArea");
    public static final int levelClearAnim      = PlatformService.hashAndStore("levelClear");
    public static final int roomClearAnim       = PlatformService.hashAndStore("roomClear");

    public static boolean weaponTutorialShown;

    /**
     * Runs before each level's map loads: the combo, weapon and text skeletons start from the
     * animations that onComboHit, showFirstWeaponTutorial and showFightText expect.
     */
    public static void resetHud() {
        comboSkeleton = new SpineSkeleton(null, new SkeletonResources("Images/GUI/GamePlayView/HUD/combo", hudScale));
        comboSkeleton.setAnimationLooped(blankAnim, false);
        weaponSkeleton = new SpineSkeleton(null, new SkeletonResources("Images/GUI/GamePlayView/HUD/weapon", hudScale));
        weaponSkeleton.setAnimationLooped(idleAnim, true);
        textSkeleton = new SpineSkeleton(null, new SkeletonResources("Images/GUI/GamePlayView/HUD/text", hudScale));
        textSkeleton.setAnimationLooped(blankAnim, false);
        // No config gives the combo's duration (a guess).
        comboTimer = new Timer(2f);
        weaponTutorialShown = Boolean.parseBoolean(Storage.getString("firstWeaponTutorialShown", "false"));
    }

    public static void onComboHit() {
        // Hits count toward a combo only while survival is active.
        if (!LevelInfo.isSurvivalActive()) return;

        comboCount++;
        // A hidden or leaving counter plays its entry, and during the entry nothing is replayed.
        // Otherwise each hit pops, and a new record swaps the pop for maxPop. Example: with
        // highestCombo at 5 and the counter idling, the sixth hit plays maxPop and sets the record
        // to 6.
        if (comboSkeleton.animationId == blankAnim || comboSkeleton.animationId == comboExitAnim) {
            comboSkeleton.setAnimationLooped(comboEnterAnim, false);
        } else if (comboSkeleton.animationId != comboEnterAnim){
            comboSkeleton.setAnimationLooped(comboPopAnim, false);

            if (comboCount > highestCombo) {
                highestCombo = comboCount;

                comboSkeleton.setAnimationLooped(maxPopAnim, false);
            }
        }

        // Also covers the entry branch, where the record is not checked above.
        if (comboCount > highestCombo) {
            highestCombo = comboCount;
        }
        // Called on every counted hit.
        comboTimer.end();
    }

    public static void showFirstWeaponTutorial() {
        // Ignored unless the weapon HUD is idle, so a toggle that is already playing is not
        // restarted.
        if (weaponSkeleton.animationId == idleAnim) {
            if (!weaponTutorialShown) {
                // Persisted so that after the next resetHud, which reads the flag back, the plain
                // toggleEnter plays instead of toggleEnter2.
                Storage.putString("firstWeaponTutorialShown", "true");
                weaponSkeleton.setAnimation(toggleEnter2Anim, 1);
            } else {
                weaponSkeleton.setAnimation(toggleEnterAnim, 1);
            }
        }
    }

    public static void playToggleExit() {
        // Only leaves from the gun idle. In any other animation the call does nothing.
        if (weaponSkeleton.animationId == idleGunAnim)
            weaponSkeleton.setAnimation(toggleExitAnim, 1);
    }

    public static void showFightText() {
        textSkeleton.setAnimation(fightTextAnim, 1);
    }

    public static void showSecretArea() {
        textSkeleton.setAnimation(secretAreaAnim, 1);
    }

    public static void updateHud() {
        comboSkeleton.update();
        weaponSkeleton.update();
        textSkeleton.update();
    }

    /**
     * Text is drawn last, so it appears over the combo and weapon skeletons.
     */
    public static void paintHud(PolygonSpriteBatch polyBatch) {
        SpineSkeleton.drawSkeleton(polyBatch, comboSkeleton.skeleton);
        SpineSkeleton.drawSkeleton(polyBatch, weaponSkeleton.skeleton);
        SpineSkeleton.drawSkeleton(polyBatch, textSkeleton.skeleton);
    }

    public static void onResize(int viewWidth, int viewHeight) {
    }
}
