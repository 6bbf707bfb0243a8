/*
 * Runs the in-game pause overlay: a pause panel skeleton with tappable boxes, plus a count panel
 * showing two wallet balances, drawn over the gameplay map. A tap acts only while the panel idles,
 * and it starts a click or toggle animation. animationStateCompleteOfSkeleton reacts when that
 * animation finishes: it flips a profile setting, chains to the countdown, opens the controls
 * screen or sets resumeRequested. Once resumeRequested is set, update stops animating and calls
 * handlePendingAction every frame, which performs the code stored in pendingAction. onEnter pauses
 * the level timer and music; onExit resumes the timer, and onExitAnimComplete resumes music and
 * pauses sounds.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManagerJA4;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

public class ScreenPause extends Screen {
    /**
     * These ids are hashes registered once per class load. onBack compares against countdownId,
     * while the enter, exit and idle ids drive the count panel skeleton.
     */
    public static final int countdownId = PlatformService.hashAndStore("countdown");
    public static final int enterAnimId = PlatformService.hashAndStore("count_enter");
    public static final int exitAnimId = PlatformService.hashAndStore("count_exit");
    public static final int idleAnimId = PlatformService.hashAndStore("count_idle");
    public static final int controlClickId = PlatformService.hashAndStore("controlClick");
    /**
     * Static, so the select sound in onEnter plays only the first time any pause screen is entered
     * while the process runs.
     */
    public static boolean firstLaunch = true;
    /**
     * Set by the gameplay view when the player, not the game, opened the pause screen.
     */
    public static boolean pausedByUser;
    public ButtonSelector buttonSelector;
    public SpineSkeleton pauseSkeleton, countSkeleton;
    /**
     * When true, update skips all animation and runs handlePendingAction every frame instead. It
     * is set when a home or restart click animation ends, or from onActivityResult for request
     * codes 1 and 3 with result 0.
     */
    public boolean resumeRequested;

    public CollisionSpine collision;
    /**
     * Selects what handlePendingAction does; -999, and any value it does not test for, makes it do
     * nothing.
     */
    public int pendingAction;
    public Bone gemsBone, fruitsBone, resumeButtonBone;
    /**
     * Guards dispose against being re-entered while it runs. It is reset afterwards, so a later
     * call runs again but finds the fields already null.
     */
    public boolean disposed = false;
    /**
     * Count panel position, computed in onEnter and reapplied on every update.
     */
    public float skeletonX, skeletonY;

    /**
     * init runs here, so the skeletons, collision and bones exist before onEnter, update or paint
     * touch them.
     */
    public ScreenPause(int id, GameView gameView) {
        super(id, gameView, "ScreenPause");
        init();
        boolean debug = Debug.debugMode;
    }

    public static void onPauseStart() {

    }

    public static void onPauseEnd() {

    }

    /**
     * Returns from the overlay to gameplay. It switches input mapping off, makes the gameplay view
     * show no screen, cancels controller input and reverses the audio state onEnter set. It is
     * reached when COUNTDOWN_2 completes and from pendingAction 2.
     */
    public static void onExitAnimComplete() {
        InputToGameMapper.setEnabled(false);
        ViewGameplay.showScreen(null);
        ControllerManager.cancelAll();
        Debug.log("--------------------on exit Anim complete");
        SoundManager.pauseAllSounds();
        MusicManager.resume();
    }


    @Override
    public void onPointerDown(int touchID, int pX, int pY) {

    }

    @Override
    public void onPointerUp(int touchID, int pX, int pY) {
        // The hit test gives the name of the collision attachment under the pointer, or an empty
        // string when none is hit.
        String hitBox = collision.attachmentNameOrEmpty(pX, pY);
        // Taps are ignored unless the panel is in its idle loop. This blocks presses during entry,
        // during any click or toggle animation and during the countdown.
        if (pauseSkeleton.animationId != Constants.pauseAnimConstants.IDLE) return;

        // A tap that hits no box still counts as resume when pX is at or beyond designWidth /
        // 2.
        if ((hitBox.equals("") && pX >= GameManager.designWidth / 2) || hitBox.equalsIgnoreCase("resume_box")) {
            // The action takes effect only when the click animation ends, in
            // animationStateCompleteOfSkeleton, so pendingAction is stored now for that moment.
            if (pauseSkeleton.animationId != Constants.pauseAnimConstants.RESUME_CLICK) {
                Game.playSelectSound();
                // pendingAction codes used by handlePendingAction: 1 leaves to view 505, 2
                // resumes, 3 restarts and 6 leaves to view 508.
                pendingAction = 2;
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.RESUME_CLICK, 1);
            }
        } else if (hitBox.equalsIgnoreCase("restart_box")) {
            if (pauseSkeleton.animationId != Constants.pauseAnimConstants.RESTART_CLICK) {
                {
                    Game.playSelectSound();
                    pendingAction = 3;
                    pauseSkeleton.setAnimation(Constants.pauseAnimConstants.RESTART_CLICK, 1);
                }
            }
        } else if (hitBox.equalsIgnoreCase("exit_box")) {
            if (pauseSkeleton.animationId != Constants.pauseAnimConstants.HOME_CLICK) {
                Game.playSelectSound();
                pendingAction = 1;
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.HOME_CLICK, 1);
            }
        } else if (hitBox.equalsIgnoreCase("sound_box")) {
            // Each toggle picks its animation from the current setting; the setting itself flips
            // only when that animation completes.
            if (PlayerProfile.isSfxOn()) {
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.SOUND_ON, 1);
            } else {
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.SOUND_OFF, 1);
            }
            Game.playSelectSound();
        } else if (hitBox.equalsIgnoreCase("music_box")) {
            if (PlayerProfile.isMusicOn()) {
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.MUSIC_ON, 1);
            } else {
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.MUSIC_OFF, 1);
            }
            Game.playSelectSound();
        } else if (hitBox.equalsIgnoreCase("vibration_box")) {
            if (PlayerProfile.vibrationEnabled) {
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.VIBRATION_ON, 1);
            } else {
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.VIBRATION_OFF, 1);
            }
        } else if (hitBox.equalsIgnoreCase("control_Box")) {
            // When this animation completes, the adjust controls screen opens and this screen is
            // scheduled to close.
            if (pauseSkeleton.animationId != controlClickId) {
                Game.playSelectSound();
                pauseSkeleton.setAnimation(controlClickId, 1);
            }
        }
    }

    public void onPointerMoved(int pX, int pY) {

    }


    @Override
    public void onPointerDragged(int touchID, int pX, int pY) {

    }

    @Override
    public void update() {
        // While a pending action is carried out, the skeletons are neither advanced nor
        // repositioned.
        if (resumeRequested) {
            handlePendingAction();
            return;
        }

        // The panel follows the HUD button horizontally and is centred vertically on every frame.
        pauseSkeleton.skeleton.setX(HUDManagerJA4.hudButton.getX());
        pauseSkeleton.skeleton.setY(GameManager.designHeight / 2f);

        collision.updateBounds();
        pauseSkeleton.update();
        countSkeleton.skeleton.setX(skeletonX);
        countSkeleton.skeleton.setY(skeletonY);

        countSkeleton.update();

        // The icons are refreshed from the profile on every frame, so changes made elsewhere show
        // without a toggle.
        updateSoundIcon();
        updateMusicIcon();
        drawExtras();
    }


    @Override
    public void onViewEvent(String event) {

    }

    @Override
    public void onActivityResult(int RequestCode, int ResultCode, String[] results) {
        // Request 2006 leaves through the home click animation with pendingAction 6. Its
        // completion sets resumeRequested, and handlePendingAction then pushes view 508.
        if (RequestCode == 2006) {
            pendingAction = 6;
            pauseSkeleton.setAnimation(Constants.pauseAnimConstants.HOME_CLICK, 1);
            countSkeleton.setAnimation(ScreenPause.exitAnimId, 1);

        } else if (RequestCode == 1) {
            // Result 0 runs handlePendingAction with whatever pendingAction already holds. Any
            // other result voids the action and returns the panel to idle, so taps work again.
            if (ResultCode == 0) {
                resumeRequested = true;
            } else {
                pendingAction = -999; //No Action
                playResumeAnim();
            }
        } else if (RequestCode == 3) {
            if (ResultCode == 0) {
                resumeRequested = true;
            } else {
                pendingAction = -999; //No Action
                playResumeAnim();
            }
        } else if (RequestCode == 4) {
            if (ResultCode == 0) {
                // The purchase is attempted only when InformationCenter.canUse reports false;
                // otherwise a dialog states the maximum allowed.
                if (!InformationCenter.canUse(StoreConstants.Gadgets.lifeGadget)) {
                    ShopManagerV2.purchase(StoreConstants.Gadgets.lifeGadget + "InGame", 100, 0);
                } else {
                    PlatformService.showDialogSimple("Sorry.", "Maximum " + InformationCenter.getItemValue(StoreConstants.Gadgets.lifeGadget + "InGame") + " " + InformationCenter.getPluralName(StoreConstants.Gadgets.lifeGadget + "InGame") + " allowed.");
                }
            }
        } else if (RequestCode == 5) {
            if (ResultCode == 0) {
                ShopManagerV2.purchase(StoreConstants.Gadgets.bulletsGadget, 100, 1);
            }
        }

    }


    public final boolean isMusicOn() {
        // While level music plays, music counts as on only if the music volume is non-zero;
        // otherwise the profile flag decides.
        if (MusicNode.musicLevelPlaying == true) {
            if (PlayerProfile.getMusicVolume() == 0) return false;
            return true;
        } else return PlayerProfile.isMusicOn();
    }

    public final void handlePendingAction() {

        if (pendingAction == 2) {
            ScreenPause.onExitAnimComplete();//return to gameplay
        } else if (pendingAction == 3) {
            // A player at zero or fewer lives gets lives reset for the level before the checkpoint
            // and attempt count are cleared.
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.resetLivesForLevel();
            }
            ViewGameplay.checkpointInfo = null;
            ScreenLoading.resetLevelAttempts();
            ViewGameplay.restartGameplay(false);
            CustomBulletManager.getInstance().dispose();

        } else if (pendingAction == 1) {
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.resetLivesForLevel();
            }
            ViewGameplay.checkpointInfo = null;
            ScreenLoading.resetLevelAttempts();
            Game.pushView(505);
            CustomBulletManager.getInstance().dispose();

        } else if (pendingAction == 6) {
            // isPauseOverlayShown is cleared here as well as in onExit, because this path may leave
            // without calling onExit.
            Game.isPauseOverlayShown = false;
            // This branch also clears the stack of entered views after pushing 508.
            Game.pushView(508);
            StackOfViewsEntered.clearStack();
        }

    }

    public void drawExtras(){

    }
    public void updateMusicIcon() {
        if (isMusicOn())
            pauseSkeleton.skeleton.setAttachment("music", "music");
        else pauseSkeleton.skeleton.setAttachment("music", "music_off");
    }

    public void playResumeAnim() {
        // Returning to IDLE is what lets onPointerUp accept taps again.
        pauseSkeleton.setAnimation(Constants.pauseAnimConstants.IDLE, -1);
    }

    public void updateSoundIcon() {
        if (PlayerProfile.isSfxOn()) pauseSkeleton.skeleton.setAttachment("sound", "sound");
        else pauseSkeleton.skeleton.setAttachment("sound", "sound_off");
    }

    public void updateVibrationIcon() {
        if (PlayerProfile.vibrationEnabled) pauseSkeleton.skeleton.setAttachment("vibration", "VIBRATION");
        else pauseSkeleton.skeleton.setAttachment("vibration", "VIBRATION_off");
    }


    @Override
    public void dispose() {
        if (disposed) return;
        disposed = true;

        if (collision != null) collision.dispose();
        collision = null;
        if (pauseSkeleton != null) pauseSkeleton.dispose();
        pauseSkeleton = null;
        if (countSkeleton != null) countSkeleton.dispose();
        countSkeleton = null;
        super.dispose();

        disposed = false;

    }


    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // ===== COUNTDOWN SEQUENCE =====
        if (animationId == ScreenPause.enterAnimId)
            countSkeleton.setAnimation(ScreenPause.idleAnimId, -1);

        else if (animationId == Constants.pauseAnimConstants.ENTRY)
            pauseSkeleton.setAnimationLooped(Constants.pauseAnimConstants.IDLE, true);


        else if (animationId == Constants.pauseAnimConstants.RESUME_CLICK) {
            // A resume click starts the countdown; the overlay closes only when COUNTDOWN_2
            // completes.
            pauseSkeleton.setAnimationLooped(Constants.pauseAnimConstants.COUNTDOWN, false);
        } else if (animationId == Constants.pauseAnimConstants.HOME_CLICK) {
            // Home and restart go back to idle and hand over to update, which calls
            // handlePendingAction on the next frame.
            pauseSkeleton.setAnimationLooped(Constants.pauseAnimConstants.IDLE, true);
            resumeRequested = true;
        } else if (animationId == Constants.pauseAnimConstants.COUNTDOWN_2) {
            ScreenPause.onExitAnimComplete();

        } else if (animationId == controlClickId) {
            ViewGameplay.getInstance().scheduleScreenClose(this);
            ViewGameplay.showScreen(ViewGameplay.adjustControlsScreen);
        } else if (animationId == Constants.pauseAnimConstants.RESTART_CLICK) {
            pauseSkeleton.setAnimationLooped(Constants.pauseAnimConstants.IDLE, true);
            resumeRequested = true;
        } else if (animationId == Constants.pauseAnimConstants.MUSIC_ON || animationId == Constants.pauseAnimConstants.MUSIC_OFF) {
            // The new value is the inverse of isMusicOn, which reflects the music volume while
            // level music plays; the current music is then stopped.
            PlayerProfile.setMusicEnabled(!isMusicOn());
            updateMusicIcon();
            MusicManager.stopMusic();

            pauseSkeleton.setAnimationLooped(Constants.pauseAnimConstants.IDLE, true);
        } else if (animationId == Constants.pauseAnimConstants.SOUND_ON || animationId == Constants.pauseAnimConstants.SOUND_OFF) {
            // Sounds are stopped after the flip, so nothing keeps playing under the new setting.
            PlayerProfile.setSfxEnabled(!PlayerProfile.isSfxOn());
            updateSoundIcon();
            SoundManager.stopAllSounds();
            pauseSkeleton.setAnimationLooped(Constants.pauseAnimConstants.IDLE, true);
        } else if (animationId == Constants.pauseAnimConstants.VIBRATION_ON || animationId == Constants.pauseAnimConstants.VIBRATION_OFF) {
            PlayerProfile.setVibrationEnabled(!PlayerProfile.vibrationEnabled);
            updateVibrationIcon();
            pauseSkeleton.setAnimationLooped(Constants.pauseAnimConstants.IDLE, true);
        }
    }

    @Override
    public void onEnter() {
        // Freezes the level timer, resumes sounds and pauses music.
        ViewGameplay.levelTimer.pause();
        SoundManager.resumeAllSounds();
        MusicManager.pause();
        pauseSkeleton.setAnimation(Constants.pauseAnimConstants.ENTRY, 1);
        pauseSkeleton.update();
        pauseSkeleton.update();
        // Countdown position, for example: designWidth 1000 and cameraOffsetX 40 give x = 180
        // + 40 = 220, and designHeight 720 gives y = 57.6.
        skeletonX = GameManager.designWidth * 0.18f + GameManager.cameraOffsetX;
        skeletonY = GameManager.designHeight * 0.08f;
        countSkeleton.setAnimation(enterAnimId, 1);
        countSkeleton.skeleton.setX(skeletonX);
        countSkeleton.skeleton.setY(skeletonY);
        countSkeleton.update();
        // Set here and cleared in onExit, and in handlePendingAction for action 6.
        Game.isPauseOverlayShown = true;
        if(firstLaunch){
            firstLaunch=false;
            Game.playSelectSound();
        }
    }

    @Override
    public void onExit() {
        ViewGameplay.levelTimer.resume();
        Game.isPauseOverlayShown = false;

    }


    public void init() {

        BitmapCacher.loadPauseScreen();

        pauseSkeleton = new SpineSkeleton(this, BitmapCacher.pauseScreenSkeleton);
        // The collision helper is built from the pause skeleton, so that skeleton must exist
        // first.
        collision = new CollisionSpine(pauseSkeleton.skeleton);

        countSkeleton = new SpineSkeleton(this, BitmapCacher.fruitCountPanelSkeleton);

        // Bones are looked up by name; paint draws the balances at gemsBone and fruitsBone.
        gemsBone = countSkeleton.skeleton.findBone("gemsCount");
        fruitsBone = countSkeleton.skeleton.findBone("fruitsCount");
        resumeButtonBone = pauseSkeleton.skeleton.findBone("resumeButton");

    }


    @Override
    public void keyPressed(int keyCode) {
        // Key code 122 is dropped before it reaches the selector.
        if (keyCode == 122) return;

        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            // With key 118, the selected button's position is replayed as a pointer down. Actions
            // fire on the matching pointer up in keyReleased, because onPointerDown does nothing.
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onPointerDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }


    @Override
    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onPointerUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onBack() {
        // Unlike a tap, back does not require the idle loop. It starts a resume from any animation
        // except countdownId.
        if (pauseSkeleton.animationId != countdownId) {
            pendingAction = 2;
            pauseSkeleton.setAnimation(Constants.pauseAnimConstants.RESUME_CLICK, 1);
            Game.playSelectSound();

        }
    }


    @Override
    public void paintBackground(PolygonSpriteBatch pbatch) {
        // The gameplay map is drawn behind the panel while gameplay is paused.
        ViewGameplay.getInstance().drawMap(pbatch);

    }

    @Override
    public void paint(PolygonSpriteBatch pbatch) {

        super.paint(pbatch);

        SpineSkeleton.renderSkeleton(pbatch, pauseSkeleton.skeleton);
        // The count panel is drawn second, so it sits above the pause panel.
        SpineSkeleton.renderSkeleton(pbatch, countSkeleton.skeleton);

        // Wallet balance 1 is written at fruitsBone and balance 0 at gemsBone, both in compact
        // form.
        int currentGems = PlayerWallet.getBalance(1);
        Game.whiteBorderFont.drawStringAtBone(pbatch, "" + Utility.formatCompact(currentGems), fruitsBone);
        int currentFruits = PlayerWallet.getBalance(0);

        Game.whiteBorderFont.drawStringAtBone(pbatch, "" + Utility.formatCompact(currentFruits), gemsBone);
        // The collision shapes are drawn last, at the zero offset.
        collision.debugDraw(pbatch, Point.ZERO);
    }

}
