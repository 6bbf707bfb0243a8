/*
 * Shows a save-me offer over the paused gameplay: a Spine skeleton animates over a darkened copy
 * of the level, and the player can pay coinCost coins or watch a rewarded video to revive, or
 * press back to step through other offers before closing to the game-over screen. activate records
 * the screen to return to, blocks game input, picks the video or coin animation family and builds
 * the offer list. pointerReleased starts animations from the hit attachment, and
 * animationStateCompleteOfSkeleton reacts when each animation finishes by chaining the next one,
 * charging coins, showing the ad or asking to close. update carries out the close on the next
 * frame, and resumeGameplay revives the players and unblocks input again.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenSaveMeExperiment  extends Screen implements AdEventListener, PendingItemListener
{
    /**
     * Animation ids are hashed from skeleton animation names by PlatformService.stringToId, so
     * each constant must match an animation name in the skeleton data; the COIN_ prefixed set
     * mirrors the video set for the coin-only layout.
     */
    public static final int SAVE_ME1_ENTER = PlatformService.stringToId("saveMe1_enter");
    public static final int CLOSE = PlatformService.stringToId("close");
    public static final int SAVE_ME1_IDLE = PlatformService.stringToId("saveMe1_idle");
    public static final int COIN_PRESSED = PlatformService.stringToId("coinPressed");
    public static final int VIDEO_PRESSED = PlatformService.stringToId("videoPressed");

    public static final int COIN_SAVE_ME1_ENTER = PlatformService.stringToId("coin_saveMe1_enter");
    public static final int COIN_CLOSE = PlatformService.stringToId("coin_close");
    public static final int COIN_SAVE_ME1_IDLE = PlatformService.stringToId("coin_saveMe1_idle");
    public static final int COIN_COIN_PRESSED = PlatformService.stringToId("coin_coinPressed");

    public static final int COIN_SAVE_ME2_ABILITY_ENTER = PlatformService.stringToId("coin_saveMe2Ability_enter");
    public static final int COIN_SAVE_ME2_ABILITY_IDLE = PlatformService.stringToId("coin_saveMe2Ability_idle");
    public static final int COIN_SAVE_ME3_XP_FULL_ENTER = PlatformService.stringToId("coin_saveMe3XpFull_enter");
    public static final int COIN_SAVE_ME3_XP_FULL_IDLE = PlatformService.stringToId("coin_saveMe3XpFull_idle");
    public static final int COIN_SAVE_ME4_XP_HALF_ENTER = PlatformService.stringToId("coin_saveMe4XpHalf_enter");
    public static final int COIN_SAVE_ME4_XP_HALF_IDLE = PlatformService.stringToId("coin_saveMe4XpHalf_idle");
    public static final int COIN_SAVE_ME5_SCORE_ENTER = PlatformService.stringToId("coin_saveMe5Score_enter");
    public static final int COIN_SAVE_ME5_SCORE_IDLE = PlatformService.stringToId("coin_saveMe5Score_idle");

    public static final int SAVE_ME2_ABILITY_ENTER = PlatformService.stringToId("saveMe2Ability_enter");
    public static final int SAVE_ME2_ABILITY_IDLE = PlatformService.stringToId("saveMe2Ability_idle");
    public static final int SAVE_ME3_XP_FULL_ENTER = PlatformService.stringToId("saveMe3XpFull_enter");
    public static final int SAVE_ME3_XP_FULL_IDLE = PlatformService.stringToId("saveMe3XpFull_idle");
    public static final int SAVE_ME4_XP_HALF_ENTER = PlatformService.stringToId("saveMe4XpHalf_enter");
    public static final int SAVE_ME4_XP_HALF_IDLE = PlatformService.stringToId("saveMe4XpHalf_idle");
    public static final int SAVE_ME5_SCORE_ENTER = PlatformService.stringToId("saveMe5Score_enter");
    public static final int SAVE_ME5_SCORE_IDLE = PlatformService.stringToId("saveMe5Score_idle");

    public static final int SAVE_ME_IDLE = PlatformService.stringToId("saveMeIdle");

    /**
     * Static, so every instance shares one price; paint draws it at the coin bone and buyWithCoins
     * compares it against the balance of currency 1.
     */
    public static int coinCost = 100;

    /**
     * activate dereferences spine and collision, and update and paint iterate abilityButtons, so
     * these have to be assigned before the screen is activated or drawn.
     */
    public SkeletonResources resources;
    public CollisionSpine collision;
    public SpineSkeleton spine;
    public Bone coinBone;
    public boolean disposing;
    /**
     * Set when a close animation completes and consumed by update, so the screen switch happens
     * outside the skeleton completion callback.
     */
    public boolean closeRequested;
    public Screen previousScreen;
    public ArrayList abilityButtons;

    /**
     * Position in options of the offer the next back press will show; pointerReleased advances it
     * after each non-close offer.
     */
    public int listIndex;
    public int selectedOption;
    /**
     * Static switch between the video animation family and the coin one; activate forces the coin
     * family in editor and no-ads debug builds.
     */
    public static boolean useVideoAnims = false;

    /**
     * Tokens stored in options and compared against selectedOption; they need distinct values for
     * the if-chain in pointerReleased to tell the offers apart.
     */
    public int abilityOption;
    public int xpFullOption;
    public int xpHalfOption;
    public int scoreOption;
    public int closeOption;

    public ArrayList options;

    /**
     * Static ids chosen per activation: the bar animation depends on the time left, and the choice
     * pair is set by the offer a back press selects.
     */
    public static int barAnimId;
    public static int barIdleAnimId;
    public static int choiceEnterAnimId;
    public static int choiceIdleAnimId;

    /**
     * Bones whose world position and x scale place the text drawn in paint: score offer text,
     * level number and the remaining time.
     */
    public Bone barTextBone;
    public Bone targetScoreBone;
    public Bone rightBone;
    public Bone timerBone;
    public String barText;
    public int targetScore;
    public String analyticsType;
    /**
     * Latched when the cost button is pressed during the bar phase, so paint keeps drawing the
     * timer while the coin-pressed animation plays.
     */
    public boolean showTimer;

    protected ScreenSaveMeExperiment()
    {
        super(0, null);
    }

    @Override
    public void activate()
    {
        showTimer = false;
        // The screen under this one is remembered so resumeGameplay can return to it when it is a
        // warning screen.
        previousScreen = (Screen) ViewGameplay.screenStack.peek();
        // Game input stays blocked while the offer is up; only resumeGameplay unblocks it.
        InputToGameMapper.setBlocked(true);
        SoundManager.stopAllSounds();
        if(Game.isEditorBuild || Game.noAdsDebug)
        {
            useVideoAnims = false;
        }

        // paint reads coinBone every frame, so it has to be found here before the first paint.
        coinBone = spine.skeleton.findBone("coin");

        if(useVideoAnims)
        {
            spine.setAnimation(SAVE_ME1_ENTER, 1);
            barAnimId = getBarAnimId(HUDManagerOLD.getTimeLeft(), 992);
            barIdleAnimId = SAVE_ME1_IDLE;
        }
        else
        {
            spine.setAnimation(COIN_SAVE_ME1_ENTER, 1);
            barAnimId = getBarAnimId(HUDManagerOLD.getTimeLeft(), 993);
            barIdleAnimId = COIN_SAVE_ME1_IDLE;
        }
        // Applies the enter animation at once and refreshes the hit bounds, so a tap before the
        // first update already hits the right attachments.
        spine.update();
        collision.updateBounds();

        analyticsType = "bar";
        trackImpression("bar");

        // The offer list is rebuilt each activation and the back-press cursor restarts at its
        // first entry.
        listIndex = 0;
        options = new ArrayList();
        if(AbilityManager.getInstance().getAbilityCount() > 0)
        {
            options.add(abilityOption);
        }
        // Exactly one of the XP-full, XP-half or score offers is added. Example: total score 300
        // plus current xp 500 is 800, which beats 700 needed for the next level, so XP-full is
        // chosen; at exactly 700 the strict comparison picks XP-half.
        if (!PlayerDataManager.isMaxLevel())
        {
            int xp = ScoreManager.calculateTotalScore();
            int currentXp = PlayerDataManager.getXPToNextLevel();
            if(xp + PlayerDataManager.getXp() > currentXp)
            {
                options.add(xpFullOption);
            }
            else
            {
                options.add(xpHalfOption);
            }

        }
        else
        {
            options.add(scoreOption);
        }
        // closeOption is added last, so stepping through every offer ends on the close animation.
        options.add(closeOption);

        ArrayList leaderBoardScores = ViewLeaderBoard.getLevelScores(LevelInfo.getCurrentLevel().getLeaderboardId());

        // The target is the score of the first leaderboard entry; without leaderboard data it
        // falls back to the current total score plus 20000, so 15000 gives 35000.
        if(leaderBoardScores != null)
        {
            targetScore = ((LeaderBoardInfoScore)leaderBoardScores.get(0)).score;
        }
        else
        {
            targetScore = ScoreManager.calculateTotalScore() + 20000;
        }

        // Builds a decimal near the remaining time: an integer drawn from time to time + 5, a dot
        // and one digit drawn from 1 to 9. Example: 40 seconds left can give "43.6".
        int time = (int) HUDManagerOLD.getTimeLeft();
        barText = "" + PlatformService.randomInt(time, time + 5);

        barText = barText + "." + PlatformService.randomInt(1, 9);
        float barValue = Float.parseFloat(barText);

        // Keeps the shown value between 10.2 and 98.14; with 97 seconds left a draw of "101.4"
        // becomes 98.14, and with 3 seconds left "5.2" becomes 10.2.
        if(barValue > 98)
        {
            barValue = 98.14f;
        }
        else if(barValue < 10)
        {
            barValue = 10.2f;
        }

        barText = "" + barValue;
    }

    // 992 selects the video variant of the bar animation, 993 the coin variant
    public final int getBarAnimId(float currentTime, int barDifficulty)
    {
        // Stays -1 when barDifficulty is neither case, which setAnimation then receives as the bar
        // id.
        int animId = -1;
        switch (barDifficulty)
        {
            case 992:
                // Time brackets map to animations: up to 25 gives bar25, above 25 up to 35 gives
                // bar35, and so on up to 85; above 85 and any negative time fall through to bar95.
                // Example: 30.5 seconds gives saveMe1_bar35.
                if (currentTime >= 0 && currentTime <= 25)
                {
                    animId = PlatformService.stringToId("saveMe1_bar25");
                }
                else if (currentTime > 25 && currentTime <= 35)
                {
                    animId = PlatformService.stringToId("saveMe1_bar35");
                }
                else if (currentTime > 35 && currentTime <= 55)
                {
                    animId = PlatformService.stringToId("saveMe1_bar55");
                }
                else if (currentTime > 55 && currentTime <= 65)
                {
                    animId = PlatformService.stringToId("saveMe1_bar65");
                }
                else if (currentTime > 65 && currentTime <= 85)
                {
                    animId = PlatformService.stringToId("saveMe1_bar85");
                }
                else
                {
                    animId = PlatformService.stringToId("saveMe1_bar95");
                }
            break;

            case 993:
                // Same brackets as the video case, using the coin_ prefixed names.
                if (currentTime >= 0 && currentTime <= 25)
                {
                    animId = PlatformService.stringToId("coin_saveMe1_bar25");
                }
                else if (currentTime > 25 && currentTime <= 35)
                {
                    animId = PlatformService.stringToId("coin_saveMe1_bar35");
                }
                else if (currentTime > 35 && currentTime <= 55)
                {
                    animId = PlatformService.stringToId("coin_saveMe1_bar55");
                }
                else if (currentTime > 55 && currentTime <= 65)
                {
                    animId = PlatformService.stringToId("coin_saveMe1_bar65");
                }
                else if (currentTime > 65 && currentTime <= 85)
                {
                    animId = PlatformService.stringToId("coin_saveMe1_bar85");
                }
                else
                {
                    animId = PlatformService.stringToId("coin_saveMe1_bar95");
                }
                break;
        }
        return animId;
    }

    /**
     * Matches by name so one check covers every bar bracket of both families; the idle, enter and
     * choice names used here contain no "bar", so finishing them never re-enters the bar branch.
     */
    public final boolean isBarAnim(int animId)
    {
        String animName = PlatformService.idToString(animId);
        if(animName.contains("bar"))
        {
            return true;
        }
        return false;
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onAdSkipped() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y)
    {
        // Hit-tests the release point against the skeleton's attachments; an empty name matches
        // none of the branches, so taps elsewhere do nothing.
        String name = collision.attachmentNameOrEmpty(x, y);
        if (name.equals("freeAd"))
        {
            // The ad itself is shown only when this press animation completes, in
            // animationStateCompleteOfSkeleton.
            spine.setAnimation(VIDEO_PRESSED, 1);
        }
        else if (name.equals("cost"))
        {
            showTimer = spine.animationId == barAnimId || spine.animationId == barIdleAnimId;
            // The coin-pressed animation of the coin family is played in both modes; the purchase
            // runs when it completes.
            spine.setAnimation(COIN_COIN_PRESSED, 1);
        }
        else if (name.equals("back"))
        {
            // Logged with analyticsType still naming the offer being left, since the new offer's
            // type is set afterwards.
            trackClick("close");
            // Once every offer has been shown the cursor is past the end, so any further back
            // press closes.
            if(options.size() > listIndex)
            {
                selectedOption = (int) options.get(listIndex);
            }
            else
            {
                selectedOption = closeOption;
            }

            // Each offer only stores its enter and idle ids and logs an impression; the enter
            // animation starts after the chain, and its completion switches to the stored idle.
            if(selectedOption == abilityOption)
            {
                if(useVideoAnims)
                {
                    choiceEnterAnimId = SAVE_ME2_ABILITY_ENTER;
                    choiceIdleAnimId = SAVE_ME2_ABILITY_IDLE;
                }
                else
                {
                    choiceEnterAnimId = COIN_SAVE_ME2_ABILITY_ENTER;
                    choiceIdleAnimId = COIN_SAVE_ME2_ABILITY_IDLE;
                }
                analyticsType = "abilities";
                trackImpression("abilities");
            }
            else if(selectedOption == xpFullOption)
            {
                if(useVideoAnims)
                {
                    choiceEnterAnimId = SAVE_ME3_XP_FULL_ENTER;
                    choiceIdleAnimId = SAVE_ME3_XP_FULL_IDLE;
                }
                else
                {
                    choiceEnterAnimId = COIN_SAVE_ME3_XP_FULL_ENTER;
                    choiceIdleAnimId = COIN_SAVE_ME3_XP_FULL_IDLE;
                }
                analyticsType = "xpFull";
                trackImpression("xpFull");
            }

            else if(selectedOption == xpHalfOption)
            {
                if(useVideoAnims)
                {
                    choiceEnterAnimId = SAVE_ME4_XP_HALF_ENTER;
                    choiceIdleAnimId = SAVE_ME4_XP_HALF_IDLE;
                }
                else
                {
                    choiceEnterAnimId = COIN_SAVE_ME4_XP_HALF_ENTER;
                    choiceIdleAnimId = COIN_SAVE_ME4_XP_HALF_IDLE;
                }
                analyticsType = "xpHalf";
                trackImpression("xpHalf");
            }

            else if(selectedOption == scoreOption)
            {
                if(useVideoAnims)
                {
                    choiceEnterAnimId = SAVE_ME5_SCORE_ENTER;
                    choiceIdleAnimId = SAVE_ME5_SCORE_IDLE;
                }
                else
                {
                    choiceEnterAnimId = COIN_SAVE_ME5_SCORE_ENTER;
                    choiceIdleAnimId = COIN_SAVE_ME5_SCORE_IDLE;
                }
                analyticsType = "score";
                trackImpression("score");
            }
            
            else if(selectedOption == closeOption)
            {
                // The close branch returns before listIndex is incremented; the game-over switch
                // follows once the close animation completes.
                if(useVideoAnims)
                {
                    spine.setAnimation(CLOSE, 1);
                }
                else
                {
                    spine.setAnimation(COIN_CLOSE, 1);
                }
                return;
            }

            spine.setAnimation(choiceEnterAnimId, 1);
            // Example with options ability, xpHalf, close: the first back press shows abilities,
            // the second XP-half, the third plays the close animation.
            listIndex++;
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void update()
    {
        // Switches to game over and returns before updating the skeleton; the flag is cleared so
        // the switch is requested only once.
        if(closeRequested)
        {
            ViewGameplay.showScreen(ViewGameplay.screenGameOver);
            closeRequested = false;
            return;
        }
        for(int i=0;i<abilityButtons.size();i++)
        {
            ((AbilityButton)abilityButtons.get(i)).update();
        }
        spine.update();
        collision.updateBounds();
    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The level underneath is painted first so the translucent overlay in paint darkens it.
        PolygonMap.getInstance().paint2(polygonSpriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch)
    {
        // Black at alpha 210 out of 255, starting 150 units above the design area and 300 units
        // taller, so it covers 150 units past both the top and bottom edges.
        Bitmap.fillRect(polygonSpriteBatch,0,-150,GameManager.designWidth,GameManager.designHeight+300, 0, 0, 0, 210);

        SpineSkeleton.renderSkeleton(polygonSpriteBatch, spine.skeleton);
        collision.debugDraw(polygonSpriteBatch, Point.ZERO);
        // The price is written at the coin bone's world position and scaled by that bone's x
        // scale, so it follows the skeleton animation.
        if(coinCost != 0)
        {
            if(useVideoAnims)
            {
                GuiViewAssetCacher.font.drawCentered(polygonSpriteBatch,""+coinCost,coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            }
            else if(coinCost == 0)
            {
                GuiViewAssetCacher.font.drawCentered(polygonSpriteBatch," FREE ",coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            }
            else
            {
                GuiViewAssetCacher.font.drawCentered(polygonSpriteBatch,""+coinCost,coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            }
        }

        collision.debugDraw(polygonSpriteBatch, Point.ZERO);

        // Balance of currency 1 in the top-right corner: x is the design width minus the text
        // width, 1.5 coin icon widths and 5 units, y is a seventh of the line height plus half the
        // icon height.
        Game.largeFont.drawString("`" +PlayerWallet.getBalance(1), polygonSpriteBatch, GameManager.designWidth - Game.largeFont.stringWidth("" +PlayerWallet.getBalance(1)) - HUDManagerOLD.coinIcon.getWidth()*1.5f - 5f, Game.largeFont.lineHeight()/7f + HUDManagerOLD.coinIcon.getHeight()/2f, 255, 255, 255, 255, 1);

        for(int i=0;i<abilityButtons.size();i++)
        {
            ((AbilityButton)abilityButtons.get(i)).paint(polygonSpriteBatch);
        }

        // Score offer text only appears while a score enter or idle animation of either family is
        // playing.
        if(spine.animationId == COIN_SAVE_ME5_SCORE_ENTER || spine.animationId == COIN_SAVE_ME5_SCORE_IDLE || spine.animationId == SAVE_ME5_SCORE_ENTER || spine.animationId == SAVE_ME5_SCORE_IDLE)
        {
            Game.largeFont.drawCentered(polygonSpriteBatch, ""+barText, barTextBone.getWorldX(), barTextBone.getWorldY(), barTextBone.getScaleX());
            Game.largeFont.drawCentered(polygonSpriteBatch, ""+targetScore, targetScoreBone.getWorldX(), targetScoreBone.getWorldY(), targetScoreBone.getScaleX());
        }
        // Remaining time is truncated to whole seconds, so 12.9 is shown as 12.
        if(spine.animationId == barAnimId || spine.animationId == barIdleAnimId || showTimer)
        {
            Game.largeFont.drawCentered(polygonSpriteBatch, ""+(int)HUDManagerOLD.getTimeLeft(), timerBone.getWorldX(), timerBone.getWorldY(), timerBone.getScaleX());
        }

        // The player level is drawn during both XP offers and during the close animation of either
        // family.
        if(spine.animationId == COIN_SAVE_ME3_XP_FULL_ENTER || spine.animationId == COIN_SAVE_ME4_XP_HALF_ENTER || spine.animationId == SAVE_ME3_XP_FULL_ENTER || spine.animationId == SAVE_ME4_XP_HALF_ENTER
                || spine.animationId == COIN_SAVE_ME3_XP_FULL_IDLE || spine.animationId == SAVE_ME3_XP_FULL_IDLE || spine.animationId == COIN_SAVE_ME4_XP_HALF_IDLE || spine.animationId == SAVE_ME4_XP_HALF_IDLE
                || spine.animationId == COIN_CLOSE || spine.animationId == CLOSE)
        {
            Game.largeFont.drawAtBone(polygonSpriteBatch, "" + PlayerDataManager.getLevel(), rightBone, rightBone.getScaleX());
        }

        if(Debug.enabled)
        {
            // Debug builds show the current animation name in the middle of the screen.
            Bitmap.drawStringScaled(polygonSpriteBatch,PlatformService.idToString(spine.animationId),GameManager.designWidth/2f,GameManager.designHeight/2f,1);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int events) {

        // A completed "timer" animation sends the player to game over directly, without the close
        // animation or the update-time deferral.
        if(events == PlatformService.stringToId("timer"))
        {
            ViewGameplay.showScreen(ViewGameplay.screenGameOver);
            return;
        }

        // Not an else-if: after starting the bar animation the chain below still runs with the
        // enter id, which matches none of its branches.
        if(events == SAVE_ME1_ENTER || events == COIN_SAVE_ME1_ENTER)
        {
            spine.setAnimation(barAnimId, 1);
        }
        // A finished bar animation of any bracket hands over to the idle animation set with -1, as
        // every idle state here is set.
        if(isBarAnim(events))
        {
            spine.setAnimation(barIdleAnimId, -1);
        }
        else if(events == COIN_PRESSED || events == COIN_COIN_PRESSED)
        {
            // On a successful purchase resumeGameplay has already switched screens; otherwise the
            // pack screen is requested, and in both cases the skeleton goes back to the first
            // idle.
            buyWithCoins();
            if(useVideoAnims)
            {
                spine.setAnimation(SAVE_ME1_IDLE, -1);
            }
            else
            {
                spine.setAnimation(COIN_SAVE_ME1_IDLE, -1);
            }
        }
        else if(events == VIDEO_PRESSED)
        {
            showMultiCloseAd();
            if(useVideoAnims)
            {
                spine.setAnimation(SAVE_ME1_IDLE, -1);
            }
            else
            {
                spine.setAnimation(COIN_SAVE_ME1_IDLE, -1);
            }
        }
        else if(events == CLOSE || events == COIN_CLOSE)
        {
            // Only a flag is set here; update does the screen switch on its next call.
            closeRequested = true;
        }
        else if(events == choiceEnterAnimId)
        {
            spine.setAnimation(choiceIdleAnimId, -1);
        }
    }


    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void dispose()
    {
        // Guards against re-entry if disposal triggers another dispose() call on this screen.
        if(disposing)
        {
            return;
        }
        // Each reference is nulled after disposal so nothing here is disposed twice; the flag is
        // cleared at the end so a later dispose runs normally.
        disposing = true;
        if(resources != null)
        {
            resources.dispose();

        }
        resources = null;

        if(collision != null)
        {
            collision.dispose();

        }
        collision = null;

        if (spine != null)
        {
            spine.dispose();
        }
        spine = null;
        coinBone = null;
        super.dispose();
        disposing = false;
    }

    public final void buyWithCoins()
    {
        Game.playSelectSound();
        trackClick("coins");
        // Example: a balance of 250 with coinCost 100 leaves 150 and revives; a balance of 80
        // opens the pack screen and keeps this screen up.
        if (PlayerWallet.getBalance(1) >= coinCost)
        {
            PlayerWallet.spendCurrency(coinCost, 1);
            resumeGameplay();
            // Logged after resumeGameplay, with the current level number as context.
            ScoreManager.logCurrencySpent("saveMeMultiClose", coinCost, LevelInfo.getCurrentLevel().getLevelNumber());
        }
        else
        {
            parent.showPackScreen("saveMeMultiClose");
        }
    }

    public final void resumeGameplay()
    {
        // Undoes the input block set in activate.
        InputToGameMapper.setBlocked(false);
        Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while(iterator.hasNext())
        {
            Player p = (Player) iterator.next();
            // Every player from the query is marked revived, revived and has its animation
            // refreshed.
            p.revived = true;
            p.revive();
            p.animation.refresh(false);
        }

        // Adds one life to the profile in addition to the revive.
        PlayerProfile.addLives(1);
        Screen s = previousScreen;
        // A warning screen that was under this one is shown again; any other previous screen is
        // replaced by showScreen(null).
        if(s instanceof ScreenWarning)
        {
            ViewGameplay.showScreen(s);
        }
        else
        {
            ViewGameplay.showScreen(null);
        }
    }

    @Override
    public void onAdRewarded()
    {
        // A rewarded ad both removes ads and revives, while onAdClosed revives without removing
        // ads.
        Game.removeAds();

        resumeGameplay();
    }


    @Override
    public void onAdClosed()
    {
        resumeGameplay();
    }

    @Override
    public void onPendingItemPurchased(String itemId)
    {

    }

    @Override
    public void onActivityResult(int type, int result , String[] data)
    {

    }


    private void showMultiCloseAd()
    {
        Game.playSelectSound();

        trackClick("ad");
        // This screen is passed as the listener, so the ad callbacks above arrive here.
        Game.showRewardedVideo("saveMeAdMultiClose", this, "saveMeMultiClose");
    }
    
    public void trackClick(String reason)
    {
        try
        {
            // The event carries level, balance of currency 1, current offer type and the pressed
            // button; the same data is also shown as on-screen debug text with a duration of 8000.
            DictionaryKeyValue<String, String> data = new DictionaryKeyValue<String, String>();
            data.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
            data.put("currency", "" + PlayerWallet.getBalance(1));
            data.put("type", analyticsType);
            data.put("action", reason);
            AnalyticsManager.logEvent("saveMeMultiClose_click", data, false);
            String log = "saveMeMultiClose_click" + "|" + analyticsType + "|" + reason + "|" + LevelInfo.getCurrentLevel().getLevelNumber() + "|" + PlayerWallet.getBalance(0);
            DebugScreenDisplay.addText(log, 8000);
        }
        catch (Exception e)
        {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    public void trackImpression(String type)
    {
        try
        {
            // Same fields as trackClick minus the action, with the type passed in; activate and
            // the back-press offers call this when a new offer appears.
            DictionaryKeyValue<String, String> data = new DictionaryKeyValue<String, String>();
            data.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
            data.put("currency", "" + PlayerWallet.getBalance(1));
            data.put("type", type);

            AnalyticsManager.logEvent("saveMeMultiClose_impression", data, false);

            String log = "saveMeMultiClose_impression" + "|" + type + "|" + LevelInfo.getCurrentLevel().getLevelNumber() + "|" + PlayerWallet.getBalance(0);
            DebugScreenDisplay.addText(log, 8000);
        }
        catch (Exception e)
        {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }
}
