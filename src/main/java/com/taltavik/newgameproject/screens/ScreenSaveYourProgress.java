/*
 * Runs the cloud save dialog as one Spine skeleton, with a separate enter, idle, exit and
 * button-press animation set for each dialog state: log in, log out, confirm, success, failure and
 * disconnected. A tap on a skeleton attachment only starts a press animation. When that animation
 * completes, animationStateCompleteOfSkeleton switches state, starts a Google or Facebook sign in
 * or sign out, or leaves the screen. The sign in and sign out callbacks only write signInStage and
 * signOutStage, and onUpdate turns those stages into state changes on a later frame. The timer
 * fails a request that is still pending when it ticks, and every state change is followed by
 * applyScreenState so later frames and taps use the right animation ids.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.SignInListener;
import com.taltavik.riextensions.cloudsync2.SignOutListener;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashMap;

public class ScreenSaveYourProgress extends Screen
{
    /**
     * Animation ids are hashes of the animation names. They are compared with skeleton animation
     * ids in animationStateCompleteOfSkeleton, onBack and onPointerReleased.
     */
    public static int loginEnterAnim                    = PlatformService.hashString("login_enter");
    public static int loginIdleAnim                     = PlatformService.hashString("login_idle");
    public static int loginExitAnim                     = PlatformService.hashString("login_exit");
    public static int loginClosePressAnim               = PlatformService.hashString("login_close_press");
    public static int loginGooglePressAnim              = PlatformService.hashString("login_google_press");
    public static int loginFbPressAnim                  = PlatformService.hashString("login_fb_press");
    public static int loginFbEnterAnim                  = PlatformService.hashString("login_fb_enter");
    public static int loginFbIdleAnim                   = PlatformService.hashString("login_fb_idle");
    public static int loginFbExitAnim                   = PlatformService.hashString("login_fb_exit");
    public static int loginFbClosePressAnim             = PlatformService.hashString("login_fb_close_press");
    public static int loginFbLoginPressAnim             = PlatformService.hashString("login_fb_login_press");
    public static int loginGoogleEnterAnim              = PlatformService.hashString("login_google_enter");
    public static int loginGoogleIdleAnim               = PlatformService.hashString("login_google_idle");
    public static int loginGoogleExitAnim               = PlatformService.hashString("login_google_exit");
    public static int loginGoogleClosePressAnim         = PlatformService.hashString("login_google_close_press");
    public static int loginGoogleLoginPressAnim         = PlatformService.hashString("login_google_login_press");
    /**
     * The log out, result, confirmation and disconnected groups each follow the same enter, idle,
     * exit, close and action pattern, which applyScreenState copies into the active fields.
     */
    public static int logoutGoogleEnterAnim             = PlatformService.hashString("logout_google_enter");
    public static int logoutGoogleIdleAnim              = PlatformService.hashString("logout_google_idle");
    public static int logoutGoogleExitAnim              = PlatformService.hashString("logout_google_exit");
    public static int logoutGoogleClosePressAnim        = PlatformService.hashString("logout_google_close_press");
    public static int logoutGoogleLogoutPressAnim       = PlatformService.hashString("logout_google_logout_press");
    public static int logoutFbEnterAnim                 = PlatformService.hashString("logout_fb_enter");
    public static int logoutFbIdleAnim                  = PlatformService.hashString("logout_fb_idle");
    public static int logoutFbExitAnim                  = PlatformService.hashString("logout_fb_exit");
    public static int logoutFbClosePressAnim            = PlatformService.hashString("logout_fb_close_press");
    public static int logoutFbLogoutPressAnim           = PlatformService.hashString("logout_fb_logout_press");
    public static int successfulEnterAnim               = PlatformService.hashString("successful_enter");
    public static int successfulIdleAnim                = PlatformService.hashString("successful_idle");
    public static int successfulExitAnim                = PlatformService.hashString("successful_exit");
    public static int successfulClosePressAnim          = PlatformService.hashString("successful_close_press");
    public static int successfulContinuePressAnim       = PlatformService.hashString("successful_continue_press");
    public static int failEnterAnim                     = PlatformService.hashString("fail_enter");
    public static int failIdleAnim                      = PlatformService.hashString("fail_idle");
    public static int failExitAnim                      = PlatformService.hashString("fail_exit");
    public static int failClosePressAnim                = PlatformService.hashString("fail_close_press");
    public static int failTryAgainPressAnim             = PlatformService.hashString("fail_try_again_press");
    public static int logOutFailEnterAnim               = PlatformService.hashString("log_out_fail_enter");
    public static int logOutFailIdleAnim                = PlatformService.hashString("log_out_fail_idle");
    public static int logOutFailExitAnim                = PlatformService.hashString("log_out_fail_exit");
    public static int logOutFailClosePressAnim          = PlatformService.hashString("log_out_fail_close_press");
    public static int logOutFailTryAgainPressAnim       = PlatformService.hashString("log_out_fail_try_again_press");
    public static int areYouSureEnterAnim               = PlatformService.hashString("areyousure_enter");
    public static int areYouSureIdleAnim                = PlatformService.hashString("areyousure_idle");
    public static int areYouSureExitAnim                = PlatformService.hashString("areyousure_exit");
    public static int areYouSureClosePressAnim          = PlatformService.hashString("areyousure_close_press");
    public static int areYouSureYesPressAnim            = PlatformService.hashString("areyousure_yes_press");
    public static int areYouSureNoPressAnim             = PlatformService.hashString("areyousure_no_press");
    public static int disconnectedEnterAnim             = PlatformService.hashString("disconnected_enter");
    public static int disconnectedIdleAnim              = PlatformService.hashString("disconnected_idle");
    public static int disconnectedExitAnim              = PlatformService.hashString("disconnected_exit");
    public static int disconnectedClosePressAnim        = PlatformService.hashString("disconnected_close_press");
    public static int disconnectedContinuePressAnim     = PlatformService.hashString("disconnected_continue_press");

    /**
     * Static analytics report that needs no screen instance. It logs the current level id and the
     * balance PlayerWallet returns for 1, and any exception while gathering or logging is caught
     * and printed, so it never reaches the caller.
     */
    public static void reportSaveButtonClicked()
    {
        try
        {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("level", "" + LevelInfo.getCurrentLevel().getId());
            dictionaryKeyValue.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logCustomEvent("Save_Progress_Button_Clicked", dictionaryKeyValue, false );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same payload as reportSaveButtonClicked under the impression event name.
     */
    public static void reportSaveButtonImpression()
    {
        try
        {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("level", "" + LevelInfo.getCurrentLevel().getId());
            dictionaryKeyValue.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logCustomEvent("Save_Progress_Button_Impression", dictionaryKeyValue, false );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Constructed with 20.0f and given end() when a request begins. While it runs, onBack and
     * onPointerReleased ignore input, and if tick reports true while a request is still at stage
     * 1, onUpdate marks that request failed.
     */
    public Timer timer;

    /**
     * Dialog states; applyScreenState maps each one to its own animation set and message key.
     */
    public enum ScreenState
    {
        LogIn,
        LogOut,
        Successful,
        SignInFail,
        SignOutFail,
        AreYouSure,
        Disconnected;

        /**
         * Builds a new array in declaration order on each call, the same order as values().
         */
        public static ScreenState[] allStates() {
            ScreenState values[] = new ScreenState[7];
            values[0] = LogIn;
            values[1] = LogOut;
            values[2] = Successful;
            values[3] = SignInFail;
            values[4] = SignOutFail;
            values[5] = AreYouSure;
            values[6] = Disconnected;
            return values;
        }
    }

    public enum LogInType
    {
        Google,
        Facebook;

        /**
         * Returns a new array on each call, with Google first.
         */
        public static LogInType[] allTypes() {
            LogInType values[] = new LogInType[2];
            values[0] = Google;
            values[1] = Facebook;
            return values;
        }
    }

    /**
     * Changed only together with applyScreenState and a restart of enterAnim, which is the pattern
     * every transition in this class follows.
     */
    public ScreenState state;
    /**
     * Any value other than Facebook, including null, selects the Google animations and message
     * keys. It is null on the log in dialog until a provider button is pressed.
     */
    public LogInType logInType;

    /**
     * Are we currently signing out?
     *
     * 0 = Not signing out
     * 1 = Pending sign out callback
     * 7 = Exit animation is playing
     * 8 = Sign out success
     * 9 = Sign out fail
     */
    public int signOutStage;

    /**
     * Are we currently signing in?
     *
     * 0 = Not signing in
     * 1 = Pending sign in callback
     * 2 = Sign in success
     * 3 = Sign in fail
     */
    public int signInStage;
    /**
     * Set when an exit animation starts as part of a transition. When the exit finishes,
     * animationStateCompleteOfSkeleton consumes one flag, checking sign out fail, then sign in
     * fail, then are-you-sure, then disconnected.
     */
    public boolean pendingAreYouSure;
    public boolean pendingDisconnected;
    /**
     * Both are reapplied as the skeleton attachment on every paint. applyScreenState always uses
     * the slot "text" and sets a key per state, with null for LogIn.
     */
    public String slotName;
    public String messageKey;

    // Return to the "LogIn" / "LogOut" screen once the failed sign in / sign out dialog has exited.
    public boolean pendingSignInFail;
    public boolean pendingSignOutFail;

    /**
     * Read from CloudSyncManager in onEnterView, where 0 is treated as no id. While it is
     * non-zero, onPointerReleased reacts only to the close button.
     */
    public int cloudSyncId;

    // Drawn and pressed only in debug mode.
    public GUIObject cloudSyncButton;

    //Account type login animations
    public int chosenEnterAnim;
    /**
     * The chosen* fields hold the log in animation set picked by selectAnimationsForProviders.
     * applyScreenState copies them for LogIn, and completion of the press ids starts the matching
     * sign in.
     */
    public int chosenIdleAnim;
    public int chosenExitAnim;
    public int chosenClosePressAnim;
    public int chosenGooglePressAnim;
    public int chosenFbPressAnim;

    /**
     * onPointerReleased hit-tests skeleton attachments by name through collision, whose bounds
     * onUpdate refreshes after each skeleton update.
     */
    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * The active animation set for the current state, filled by applyScreenState. LogIn and
     * AreYouSure leave actionPressAnim at its previous value, so the AreYouSure yes and no presses
     * are matched by their own constants.
     */
    public int enterAnim;
    public int idleAnim;
    public int exitAnim;
    public int closePressAnim;
    public int actionPressAnim;

    /**
     * Builds the skeleton right away through onCreate, so it exists before the screen is first
     * entered.
     */
    public ScreenSaveYourProgress(int id, GameView gameView, String str)
    {
        super(id, gameView, str);
        onCreate();
    }

    /**
     * Loads the cloud sync skeleton data through BitmapCacher before building the skeleton from
     * it, then centres the skeleton on the design area.
     */
    public void onCreate() {
        BitmapCacher.loadCloudSync();
        skeleton = new SpineSkeleton(this, BitmapCacher.cloudSyncSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        // Uses half of GameManager.designWidth and designHeight, the same values the debug
        // overlay scales by.
        skeleton.skeleton.setX(GameManager.designWidth / 2);
        skeleton.skeleton.setY(GameManager.designHeight / 2);
        skeleton.update();
        skeleton.update();
        // Debug text button at half the design width and a fifth of the design height, sized 270
        // by 50.
        cloudSyncButton = GUIObject.createText(1, "Load Cloud Sync ID", (int) (GameManager.designWidth * 0.5f), (int) (GameManager.designHeight * 0.2f), 270, 50);
        timer = new Timer(20.0f);

    }

    @Override
    public void onEnterView() {
        // The provider set must be chosen before applyScreenState below copies the chosen* log in
        // animations.
        selectAnimationsForProviders(getLinkedProviders());
        if ((cloudSyncId = CloudSyncManager.getCloudSyncId()) == 0) {
            cloudSyncButton.setText("Load Cloud Sync ID", 300.0f);
        } else {
            cloudSyncButton.setText("Cloud Sync ID Loaded: " + cloudSyncId, 410.0f);
        }

        // Creates a fresh timer and clears the flags so pending transitions from a previous visit
        // cannot fire on re-entry.
        timer = new Timer(20.0f);
        signInStage = 0;
        slotName = null;
        messageKey = null;
        pendingSignInFail = false;
        pendingSignOutFail = false;
        pendingAreYouSure = false;
        pendingDisconnected = false;

        // A Google id other than null or "---" counts as connected and is checked first. With both
        // providers linked, the log out dialog is therefore shown for Google.
        String googleId = CloudSyncManager.getGoogleId();
        if ((googleId != null) && googleId.equals("---") == false) { // If Google is connected.
            state = ScreenState.LogOut;
            logInType = LogInType.Google;
            applyScreenState();
        } else {
            String facebookId = CloudSyncManager.getFacebookId();
            if (facebookId != null && facebookId.equals("---") == false) { // If Facebook is connected
                state = ScreenState.LogOut;
                logInType = LogInType.Facebook;
                applyScreenState();
            } else { // If no account is connected.
                state = ScreenState.LogIn;
                logInType = null;
                applyScreenState();
            }
        }
        // Plays the enter animation once; its completion switches to the looping idle.
        skeleton.setAnimationLooped(enterAnim, false);
    }

    @Override
    public void onExitView() {

    }

    /**
     * Logs a screen view with the screen name, level id, state and, when it is set, the provider.
     * Any exception only writes a debug log line.
     */
    public void trackView() {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("ScreenName", name);
            dictionaryKeyValue.put("level", "" + LevelInfo.getCurrentLevel().getId());
            dictionaryKeyValue.put("screenState", "" + state);
            if (logInType != null) {
                dictionaryKeyValue.put("loginType", "" + logInType);
            }
            AnalyticsManager.logCustomEvent("game_view_screen", dictionaryKeyValue, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Runs every frame. It applies the timeout first, then any sign out outcome, then any sign in
     * outcome stored by the callbacks, and finally re-centres and updates the skeleton.
     */
    @Override
    public void onUpdate()
    {
        // When tick reports true, a request still at stage 1 is forced to failed (3 or 9) and
        // handled below in the same frame. Sign in is checked first, so at most one pending
        // request is failed per tick.
        if (this.timer.tick()) {
            this.timer.stop();
            if (this.signInStage == 1) {
                this.signInStage = 3;
            } else if (this.signOutStage == 1) {
                this.signOutStage = 9;
            }
        }
        // A successful sign out keeps the current dialog until its exit animation ends, when
        // pendingDisconnected switches to Disconnected. Stage 7 marks the outcome as handled so
        // this block runs only once.
        if (this.signOutStage == 8) {
            this.timer.stop();
            this.signOutStage = 7;
            this.skeleton.setAnimationLooped(this.exitAnim, false);
            this.pendingDisconnected = true;
            // Sign out success!
            // Wait for the exit animation of the current screen to finish-and then do the transition.
        } else if (this.signOutStage == 9) {
            // A failed sign out switches to SignOutFail at once. The later enterAnim call replaces
            // the exitAnim just started, so the old dialog never plays its exit.
            this.timer.stop();
            this.signOutStage = 7;
            this.skeleton.setAnimationLooped(this.exitAnim, false);
            state = ScreenState.SignOutFail;
            applyScreenState();
            skeleton.setAnimationLooped(enterAnim, false);
            this.skeleton.update();
            this.skeleton.update();
        }
        // A successful sign in goes straight to Successful without an exit animation. Resetting
        // the stage to 0 keeps this from running again.
        if (this.signInStage == 2) {
            this.timer.stop();
            this.signInStage = 0;
            state = ScreenState.Successful;
            applyScreenState();
            skeleton.setAnimationLooped(enterAnim, false);
            this.skeleton.update();
            this.skeleton.update();
        } else if (this.signInStage == 3) {
            // logInType stays set here, so Try again on the fail dialog retries the same provider.
            this.timer.stop();
            this.signInStage = 0;
            state = ScreenState.SignInFail;
            applyScreenState();
            skeleton.setAnimationLooped(enterAnim, false);
        }
        // X is re-centred every frame so the dialog follows changes to designWidth; Y is set only
        // in onCreate.
        this.skeleton.skeleton.setX(GameManager.designWidth / 2);
        this.skeleton.update();
        // Bounds are refreshed after the skeleton update so touch tests match the current pose.
        this.collision.updateBounds();
    }

    @Override
    public void onCustomEvent(int code, int value, String[] strings) {

    }

    @Override
    public void onViewEvent(String event) {

    }

    public void onAnimationStart(int animationId) {

    }

    public void onAnimationEnd(int animationId) {

    }

    /**
     * Drives the dialog. Taps only start one-shot animations, and the work happens here when they
     * complete. The branches are compared in order and the first match wins.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Enter finishes into the looping idle, the only animation during which onBack and
        // onPointerReleased accept input.
        if (animationId == this.enterAnim) {
            this.skeleton.setAnimationLooped(this.idleAnim, true);
        } else if (animationId == this.exitAnim) {
            if (this.pendingSignOutFail) {
                this.pendingSignOutFail = false;
                state = ScreenState.LogOut;
                applyScreenState();
                skeleton.setAnimationLooped(enterAnim, false);
            } else if (this.pendingSignInFail) {
                this.pendingSignInFail = false;
                state = ScreenState.LogIn;
                logInType = null;
                applyScreenState();
                skeleton.setAnimationLooped(enterAnim, false);
            } else if (this.pendingAreYouSure) {
                this.pendingAreYouSure = false;
                state = ScreenState.AreYouSure;
                applyScreenState();
                skeleton.setAnimationLooped(enterAnim, false);
            } else if (this.pendingDisconnected) {
                this.pendingDisconnected = false;
                state = ScreenState.Disconnected;
                applyScreenState();
                skeleton.setAnimationLooped(enterAnim, false);
            } else {
                if (state == ScreenState.AreYouSure) {
                    // Cancel pressed in "AreYouSure" screen-it goes back to "LogOut" screen.
                    state = ScreenState.LogOut;
                    applyScreenState();
                    skeleton.setAnimationLooped(enterAnim, false);
                } else {
                    // Nothing pending: leave this screen.
                    parent.onScreenChanged(null);
                }
            }

        } else if (animationId == this.closePressAnim) {
            // Close plays the exit animation. On the fail dialogs it also sets the flag that
            // returns to LogIn or LogOut.
            onCloseFailDialog();

        } else if (animationId == this.actionPressAnim) {
            // Runs the action for the current state in onActionPressed.
            onActionPressed();
        } else if (animationId == this.chosenFbPressAnim) {
            // Provider press on the log in dialog. The skeleton returns to idle while waiting,
            // stage 1 lets the timer fail the request, and then the request starts. The Google
            // branch below does the same.
            this.skeleton.setAnimationLooped(this.idleAnim, true);
            this.signInStage = 1;
            this.timer.end();
            signInFacebook();
        } else if (animationId == this.chosenGooglePressAnim) {
            this.skeleton.setAnimationLooped(this.idleAnim, true);
            this.signInStage = 1;
            this.timer.end();
            signInGoogle();
        } else if (animationId == areYouSureYesPressAnim) {
            onActionPressed();
        } else if (animationId == areYouSureNoPressAnim) {
            onCloseFailDialog();
        }
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The shared polygon map is drawn behind the dialog.
        PolygonMap.getInstance().paint2(polygonSpriteBatch);

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        super.paint(polygonSpriteBatch);
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, this.skeleton.skeleton);
        // The attachment is set after rendering, so a change made by applyScreenState takes effect
        // on the following frame's render.
        this.skeleton.skeleton.setAttachment(this.slotName, this.messageKey);
        this.collision.debugDraw(polygonSpriteBatch, Point.ZERO);
        // Debug overlay showing the current animation name, state, provider, the cloud sync id
        // button and server details.
        if (Debug.enabled) {
            Bitmap.drawString(polygonSpriteBatch, "anim: " + PlatformService.getHashedString(this.skeleton.animationId), ((float) GameManager.designWidth) * 0.05f, ((float) GameManager.designHeight) * 0.7f);
            Bitmap.drawString(polygonSpriteBatch, "screenState: " + this.state.name(), ((float) GameManager.designWidth) * 0.05f, ((float) GameManager.designHeight) * 0.74f);
            Bitmap.drawString(polygonSpriteBatch, "logInType: " + (this.logInType == null ? "null" : this.logInType.name()), ((float) GameManager.designWidth) * 0.05f, ((float) GameManager.designHeight) * 0.78f);
            this.cloudSyncButton.draw(polygonSpriteBatch);
            Bitmap.drawString(polygonSpriteBatch, "serverResponse: " + CloudSyncManager.serverResponse, GameManager.cameraOffsetX, ((float) GameManager.designHeight) * 0.82f);
            Bitmap.drawString(polygonSpriteBatch, "CLOUD_SYNC_URL: " + CloudSyncUtils.CLOUD_SYNC_URL, GameManager.cameraOffsetX, ((float) GameManager.designHeight) * 0.86f);
        }
    }


    /**
     * Starts from Game.cloudSyncSignInLabel as a comma list, using "fb,google" when it is null,
     * then adds each provider CloudSyncManager reports as signed in. Example: a label of "google"
     * plus signed-in "fb" gives keys google and fb, so the combined log in dialog is used.
     */
    public final com.taltavik.platform.DictionaryKeyValue getLinkedProviders() {
        String providersCSV = Game.cloudSyncSignInLabel;
        com.taltavik.platform.DictionaryKeyValue linked = Utility.splitToSet(providersCSV == null ? "fb,google" : providersCSV, ",");
        String signedUncheckedProvider = CloudSyncManager.getSignedInProviders();
        if (signedUncheckedProvider != null) {
            String[] tokens = signedUncheckedProvider.split(",");
            for (int i = 0; i < tokens.length; ++i) {
                linked.put(tokens[i], 1);
            }
        }
        return linked;
    }

    /**
     * Both providers, or neither, select the combined log in animations. A single provider selects
     * its own set, with that provider's login press stored as its press id.
     */
    public final void selectAnimationsForProviders(com.taltavik.platform.DictionaryKeyValue linked) {
        if (linked.containsKey("fb") && linked.containsKey("google")) {
            this.chosenEnterAnim = loginEnterAnim;
            this.chosenIdleAnim = loginIdleAnim;
            this.chosenExitAnim = loginExitAnim;
            this.chosenClosePressAnim = loginClosePressAnim;
            this.chosenGooglePressAnim = loginGooglePressAnim;
            this.chosenFbPressAnim = loginFbPressAnim;
        } else if (linked.containsKey("fb")) {
            this.chosenEnterAnim = loginFbEnterAnim;
            this.chosenIdleAnim = loginFbIdleAnim;
            this.chosenExitAnim = loginFbExitAnim;
            this.chosenClosePressAnim = loginFbClosePressAnim;
            this.chosenFbPressAnim = loginFbLoginPressAnim;
        } else if (linked.containsKey("google")) {
            this.chosenEnterAnim = loginGoogleEnterAnim;
            this.chosenIdleAnim = loginGoogleIdleAnim;
            this.chosenExitAnim = loginGoogleExitAnim;
            this.chosenClosePressAnim = loginGoogleClosePressAnim;
            this.chosenGooglePressAnim = loginGoogleLoginPressAnim;
        } else {
            this.chosenEnterAnim = loginEnterAnim;
            this.chosenIdleAnim = loginIdleAnim;
            this.chosenExitAnim = loginExitAnim;
            this.chosenClosePressAnim = loginClosePressAnim;
            this.chosenGooglePressAnim = loginGooglePressAnim;
            this.chosenFbPressAnim = loginFbPressAnim;
        }
    }

    /**
     * Copies the current state's animation set into the active fields and picks the message key;
     * callers then restart enterAnim. Every state uses the slot "text", and any logInType other
     * than Facebook, including null, selects the Google message.
     */
    private void applyScreenState() {
        this.slotName = "text";
        this.messageKey = null;

        switch (this.state) {
            // LogIn uses the provider-chosen set and has no message key.
            case LogIn:
                this.enterAnim = this.chosenEnterAnim;
                this.idleAnim = this.chosenIdleAnim;
                this.exitAnim = this.chosenExitAnim;
                this.closePressAnim = this.chosenClosePressAnim;
                return;
            case LogOut:
                if (this.logInType == LogInType.Facebook) {
                    this.enterAnim = logoutFbEnterAnim;
                    this.idleAnim = logoutFbIdleAnim;
                    this.exitAnim = logoutFbExitAnim;
                    this.closePressAnim = logoutFbClosePressAnim;
                    this.actionPressAnim = logoutFbLogoutPressAnim;
                    return;
                }
                this.enterAnim = logoutGoogleEnterAnim;
                this.idleAnim = logoutGoogleIdleAnim;
                this.exitAnim = logoutGoogleExitAnim;
                this.closePressAnim = logoutGoogleClosePressAnim;
                this.actionPressAnim = logoutGoogleLogoutPressAnim;
                return;
            case Successful:
                this.enterAnim = successfulEnterAnim;
                this.idleAnim = successfulIdleAnim;
                this.exitAnim = successfulExitAnim;
                this.closePressAnim = successfulClosePressAnim;
                this.actionPressAnim = successfulContinuePressAnim;
                this.messageKey = this.logInType == LogInType.Facebook ? "facebook_successful" : "google_successful";
                return;
            case SignInFail:
                this.enterAnim = failEnterAnim;
                this.idleAnim = failIdleAnim;
                this.exitAnim = failExitAnim;
                this.closePressAnim = failClosePressAnim;
                this.actionPressAnim = failTryAgainPressAnim;
                this.messageKey = this.logInType == LogInType.Facebook ? "facebook_fail" : "google_fail";
                return;
            case SignOutFail:
                this.enterAnim = logOutFailEnterAnim;
                this.idleAnim = logOutFailIdleAnim;
                this.exitAnim = logOutFailExitAnim;
                this.closePressAnim = logOutFailClosePressAnim;
                this.actionPressAnim = logOutFailTryAgainPressAnim;
                this.messageKey = this.logInType == LogInType.Facebook ? "facebook_signout_fail" : "google_signout_fail";
                return;
            case AreYouSure:
                this.enterAnim = areYouSureEnterAnim;
                this.idleAnim = areYouSureIdleAnim;
                this.exitAnim = areYouSureExitAnim;
                this.closePressAnim = areYouSureClosePressAnim;
                this.messageKey = this.logInType == LogInType.Facebook ? "facebook_signout_text" : "google_signout_text";
                return;
            case Disconnected:
                this.enterAnim = disconnectedEnterAnim;
                this.idleAnim = disconnectedIdleAnim;
                this.exitAnim = disconnectedExitAnim;
                this.closePressAnim = disconnectedClosePressAnim;
                this.actionPressAnim = disconnectedContinuePressAnim;
                this.messageKey = this.logInType == LogInType.Facebook ? "facebook_disconnect" : "google_disconnect";
                return;
            default:
                return;
        }
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        if (Debug.enabled && this.cloudSyncButton.contains(x, y)) {
            PlatformService.askForText(405, "Enter Cloud Sync Table ID");
        }
    }

    /**
     * Back acts like the close button, but only in the idle loop and while no request is being
     * timed.
     */
    @Override
    public void onBack() {
        if (this.timer.isRunning()) {
            return;
        }
        if (this.skeleton.animationId == this.idleAnim) {
            this.skeleton.setAnimationLooped(this.closePressAnim, false);
        }
    }

    /**
     * Called when an action press completes. LogOut exits toward AreYouSure, while AreYouSure yes
     * and Try again on either fail dialog start a request for logInType and stay on the dialog
     * until onUpdate sees the result. Successful and Disconnected just exit, and with no pending
     * flag that leaves the screen.
     */
    public final void onActionPressed() {
        if (this.state == ScreenState.LogOut) {
            // Proceed pressed in "LogOut" screen-it goes to "AreYouSure" screen.
            this.skeleton.setAnimationLooped(this.exitAnim, false);
            this.pendingAreYouSure = true;
        } else if (this.state == ScreenState.AreYouSure) {
            // Yes pressed in "AreYouSure" screen-we sign out.
            this.signOutStage = 1;
            this.timer.end();
            if (this.logInType == LogInType.Facebook) {
                signOutFacebook();
            } else {
                signOutGoogle();
            }
        } else if (this.state == ScreenState.SignInFail) {
            // Try again pressed in "SignInFail" screen.
            this.signInStage = 1;
            this.timer.end();
            if (this.logInType == LogInType.Facebook) {
                signInFacebook();
            } else {
                signInGoogle();
            }
        } else if (this.state == ScreenState.SignOutFail) {
            // Try again pressed in "SignOutFail" screen.
            this.signOutStage = 1;
            this.timer.end();
            if (this.logInType == LogInType.Facebook) {
                signOutFacebook();
            } else {
                signOutGoogle();
            }
        } else {
            // Any other screen simply plays its exit animation.
            this.skeleton.setAnimationLooped(this.exitAnim, false);
        }
    }

    /**
     * Starts the exit animation. On the fail dialogs a flag sends exit completion back to LogIn or
     * LogOut; otherwise completion returns from AreYouSure to LogOut or leaves the screen.
     */
    public final void onCloseFailDialog() {
        this.skeleton.setAnimationLooped(this.exitAnim, false);
        if (this.state == ScreenState.SignInFail) {
            this.pendingSignInFail = true;
        } else if (this.state == ScreenState.SignOutFail) {
            this.pendingSignOutFail = true;
        }
    }

    /**
     * The listener only records the outcome through setSignInStage, and onUpdate acts on it. A
     * cancelled attempt changes nothing, so stage 1 stays until the timer fails it.
     */
    public final SignInListener createSignInListener() {
        return new SignInListener() {
            @Override
            public void onSignInComplete(boolean isShowUiNeeded, boolean isCancel) {
                if (!isCancel) {
                    if (isShowUiNeeded) {
                        // Sign in success.
                        setSignInStage(ScreenSaveYourProgress.this, 2);
                    } else {
                        // Sign in fail.
                        setSignInStage(ScreenSaveYourProgress.this, 3);
                    }
                }
            }

            // Profile data is ignored.
            public void onProfileReceived(HashMap dict, Texture texture) {
            }
        };
    }

    public final void signInFacebook() {
        SignInListener listener = createSignInListener();
        // On desktop no platform sign in runs; the listener is called directly with (true, false),
        // which sets stage 2.
        if (PlatformService.isDesktop()) {
            listener.onSignInComplete(true, false);
        } else {
            CloudSyncManager.facebookSignIn(listener);
        }
    }

    public final void signInGoogle() {
        SignInListener listener = createSignInListener();
        // On desktop the listener is called with (false, false), which sets stage 3 and leads to
        // the fail dialog.
        if (PlatformService.isDesktop()) {
            listener.onSignInComplete(false, false);
        } else {
            CloudSyncManager.googleSignIn(listener);
        }
    }

    public final void signOutFacebook() {
        // Maps the platform result to stage 8 or 9 for onUpdate; signOutGoogle does the same.
        CloudSyncManager.facebookSignOut(new SignOutListener() {
            @Override
            public void onSignOutComplete(boolean success) {
                setSignOutStage(ScreenSaveYourProgress.this, success ? 8 : 9);
            }
        });
    }

    public final void signOutGoogle() {
        CloudSyncManager.googleSignOut(new SignOutListener() {
            @Override
            public void onSignOutComplete(boolean success) {
                setSignOutStage(ScreenSaveYourProgress.this, success ? 8 : 9);
            }
        });
    }

    /**
     * Static setters used by the anonymous listeners; each returns the stage it wrote.
     */
    public static int setSignInStage(ScreenSaveYourProgress screen, int stage) {
        screen.signInStage = stage;
        return stage;
    }

    public static int setSignOutStage(ScreenSaveYourProgress screen, int stage) {
        screen.signOutStage = stage;
        return stage;
    }

    /**
     * Releases the skeleton and drops both references. Update, paint and touch handling all use
     * them, so the screen must not run after this.
     */
    @Override
    public void deallocate() {
        SpineSkeleton spineSkeleton = this.skeleton;
        if (spineSkeleton != null) {
            spineSkeleton.deallocate();
        }
        this.skeleton = null;
        this.collision = null;
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerReleased(int pointerId, int touchX, int touchY)
    {
        // Ignores taps while a request is being timed or outside the idle loop, so a press
        // animation cannot restart mid-play.
        if(timer.isRunning()) return;

        if (skeleton.animationId == idleAnim)
        {
            //touch
            String name = collision.attachmentNameOrEmpty(touchX, touchY);
            // With a cloud sync id loaded, only the close button responds.
            if (this.cloudSyncId != 0) {
                // Cloud Sync id is loaded.
                if (name.equals("close_box")) {
                    this.skeleton.setAnimationLooped(this.closePressAnim, false);
                }
                return;
            } else { // Cloud Sync id is not loaded.
                // The action buttons share actionPressAnim, and its completion runs
                // onActionPressed for whichever state is shown.
                if (name.equals("continue_box")) {
                    this.skeleton.setAnimationLooped(this.actionPressAnim, false);
                    return;
                } else if (name.equals("tryAgain_box")) {
                    this.skeleton.setAnimationLooped(this.actionPressAnim, false); // Try again pressed in "Fail" screen.
                    return;
                } else if (name.equals("close_box")) {
                    this.skeleton.setAnimationLooped(this.closePressAnim, false);
                    return;
                } else if (name.equals("logout")) {
                    this.skeleton.setAnimationLooped(this.actionPressAnim, false);
                    return;
                } else if (name.equals("facebook_box")) {
                    // On LogIn the provider is recorded before the press animation, because
                    // completion of that animation starts sign in for it.
                    if (this.state == ScreenState.LogIn) {
                        this.logInType = LogInType.Facebook; // Facebook button pressed in "LogIn" screen.
                        this.skeleton.setAnimationLooped(this.chosenFbPressAnim, false);
                    } else if (this.state == ScreenState.LogOut) {
                        this.skeleton.setAnimationLooped(this.actionPressAnim, false); // Facebook button pressed in "LogOut" screen.
                    }
                    return;
                } else if (name.equals("google_box")) {
                    if (this.state == ScreenState.LogIn) {
                        this.logInType = LogInType.Google; // Google button pressed in "LogIn" screen.
                        this.skeleton.setAnimationLooped(this.chosenGooglePressAnim, false);
                    } else if (this.state == ScreenState.LogOut) {
                        this.skeleton.setAnimationLooped(this.actionPressAnim, false); // Google button pressed in "LogOut" screen.
                    }
                    return;
                } else if (name.equals("yes_box")) {
                    this.skeleton.setAnimationLooped(areYouSureYesPressAnim, false);
                    return;
                } else if (name.equals("no_box")) {
                    this.skeleton.setAnimationLooped(areYouSureNoPressAnim, false);
                    return;
                } else {
                    return;
                }
            }
        }
    }

}
