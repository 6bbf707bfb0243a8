/*
 * Runs the reward chest on the level-clear and game-over screens. A Spine skeleton opens, reveals
 * three abilities, and lets the player pick one, then confirm it or go back. Touches go through
 * handleTouch, which starts one-shot click animations. The skeleton's event and completion
 * callbacks then move the state on, pick the abilities and, on confirm, apply the choice and hand
 * control to the owning screen. skeleton, collision, screen, timer, the bones, text boxes, slot
 * and attachments are filled in from outside and used without null checks.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class AbilityChest implements AnimationEventListener {
    /**
     * Animation names are hashed once into ids that are compared with skeleton.animationId and
     * passed to setAnimationLooped.
     */
    public static final int closeIdleAnim = PlatformService.hashAndStore("closeIdle");
    public static final int openAnim = PlatformService.hashAndStore("open");
    public static final int openIdleAnim = PlatformService.hashAndStore("openIdle");
    public static final int selected1Anim = PlatformService.hashAndStore("selected1");
    public static final int selected2Anim = PlatformService.hashAndStore("selected2");
    public static final int selected3Anim = PlatformService.hashAndStore("selected3");
    public static final int ability1ClickAnim = PlatformService.hashAndStore("abilty1_click");
    public static final int ability2ClickAnim = PlatformService.hashAndStore("abilty2_click");
    public static final int ability3ClickAnim = PlatformService.hashAndStore("abilty3_click");
    public static final int backClickAnim = PlatformService.hashAndStore("backClick");
    public static final int nextClickAnim = PlatformService.hashAndStore("nextClick");
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Screen screen;
    public AbilityInfo ability1, ability2, ability3;
    public Bone ability1Bone, ability2Bone, ability3Bone;
    public TextBox selectedText, ability1Text, ability2Text, ability3Text;
    public Bone selectedBone;
    /**
     * Set by skeleton event 14 and never cleared here; it gates the final pick, the ability-box
     * touches and the name labels.
     */
    public boolean abilitiesRevealed;
    public Slot slot;
    public Attachment win;
    public Attachment lose;
    /**
     * Set when an ability click animation completes. The next-click animation can only start from
     * a selection state, so this is set by the time it completes.
     */
    public AbilityInfo selectedAbility;
    /**
     * Ended when the open animation completes; when update sees it tick, the confetti is hidden
     * and the timer stopped.
     */
    public Timer timer;
    public SpriteVFX confettiVfxLeft;
    public SpriteVFX confettiVfxRight;
    /**
     * Alpha, 0 to 255, of the black overlay that draw paints first; it stays 0 until skeleton
     * event 19 sets it to 255.
     */
    public int alpha = 0;
    /**
     * Set by openChest and never cleared, after which handleTouch consumes every touch.
     */
    public boolean opened = false;


    /**
     * Logs upgradeSelected on a new thread, so the caller never waits. The balance, level and star
     * count are read on that thread. Any exception there is swallowed, so a failed read silently
     * drops the event.
     */
    public static void sendUpgradeSelectedAnalytics(String upgrade, String screenName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue dictionary = new DictionaryKeyValue();
                    dictionary.put("currency", "" + PlayerWallet.getBalance(1));
                    dictionary.put("level", LevelInfo.getCurrentLevel().getLevelNumber() + "");
                    dictionary.put("unlockedLevel", LevelInfo.getLastUnlockedLevelId());
                    dictionary.put("playerXPLevel", PlayerDataManager.getStarCount());
                    dictionary.put("selectedUpgrade", upgrade);
                    dictionary.put("ScreenName", screenName);
                    AnalyticsManager.logEvent("upgradeSelected", dictionary, false);
                    if (!Game.isReleaseBuild) {
                        DebugScreenDisplay.showMessage("Analytics Fired upgradeSelected", 5000);
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * True while a selected loop or the next or back click animation is current. draw, handleTouch
     * and update use it for the chosen text, the confirm and back buttons, and the win or lose
     * slot.
     */
    public final boolean isSelectionState() {
        return skeleton.animationId == selected1Anim || skeleton.animationId == selected2Anim || skeleton.animationId == selected3Anim || skeleton.animationId == nextClickAnim || skeleton.animationId == backClickAnim;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {
        // Event 19 makes the overlay in draw fully opaque at once.
        if (eventId == 19) {
            alpha = 255;
        }
        // Event 13 rerolls the three shown abilities each time it fires, until event 14 fixes the
        // final three; after that both events are ignored.
        if (eventId == 13 && !abilitiesRevealed) {
            ability1 = AbilityManager.pickAbility();
            ability2 = AbilityManager.pickAbility();
            ability3 = AbilityManager.pickAbility();
        } else if (eventId == 14 && !abilitiesRevealed) {
            abilitiesRevealed = true;

            ability1 = AbilityManager.pickFinalAbility();
            ability2 = AbilityManager.pickFinalAbility();
            ability3 = AbilityManager.pickFinalAbility();

            // When no tutorial attack is running, the pointer goes on one ability bone: 1 picks
            // the first, 2 the second, any other value the third.
            if (!TutorialManager.getInstance().isAttackActive()) {
                int chance = PlatformService.nextIntInRange(1, 4);
                if (chance == 1) {
                    TutorialManager.getInstance().attachTo(ability1Bone, TutorialManager.upAnimation);
                } else if (chance == 2) {
                    TutorialManager.getInstance().attachTo(ability2Bone, TutorialManager.upAnimation);
                } else {
                    TutorialManager.getInstance().attachTo(ability3Bone, TutorialManager.upAnimation);
                }
            }
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // When the open animation finishes, confetti shows until the timer next ticks in update,
        // and the chest loops its open idle pose.
        if (animationId == openAnim) {
            if (!ConfettiGenerator.isDestroyed()) {
                timer.end();
                ConfettiGenerator.getInstance().setShowing(true);
            }
            skeleton.setAnimationLooped(openIdleAnim, true);
        } else if (animationId == nextClickAnim) {
            if (screen instanceof ScreenLevelClear) {
                AbilityManager.onLevelClearAbilities();
                AbilityManager.selectAbility(selectedAbility.id);
                sendUpgradeSelectedAnalytics(selectedAbility.id, "ScreenLevelClear");
                ((ScreenLevelClear) (screen)).goToNextLevel();
            } else if (screen instanceof ScreenGameOver) {
                AbilityManager.onGameOverAbilities();
                AbilityManager.selectAbility(selectedAbility.id);
                sendUpgradeSelectedAnalytics(selectedAbility.id, "ScreenGameOver");
                ((ScreenGameOver) (screen)).onAbilitySelected();
            }
        } else if (animationId == ability1ClickAnim) {
            if (!ConfettiGenerator.isDestroyed()) {
                // Clearing showing lets paintConfetti fade the confetti out.
                ConfettiGenerator.getInstance().setShowing(false);
            }
            // The chosen ability, its selected loop and a description text box are set together;
            // draw reads selectedText whenever isSelectionState holds.
            selectedAbility = ability1;
            skeleton.setAnimationLooped(selected1Anim, true);
            selectedText = new TextBox(Game.largeFont, 500, ability1.description + "", 1, 1, 1f, 5);
        } else if (animationId == ability2ClickAnim) {
            if (!ConfettiGenerator.isDestroyed()) {
                ConfettiGenerator.getInstance().setShowing(false);
            }
            selectedAbility = ability2;
            skeleton.setAnimationLooped(selected2Anim, true);
            selectedText = new TextBox(Game.largeFont, 500, ability2.description + "", 1, 1, 1f, 5);
        } else if (animationId == ability3ClickAnim) {
            if (!ConfettiGenerator.isDestroyed()) {
                ConfettiGenerator.getInstance().setShowing(false);
            }
            selectedAbility = ability3;
            skeleton.setAnimationLooped(selected3Anim, true);
            selectedText = new TextBox(Game.largeFont, 500, ability3.description + "", 1, 1, 1f, 5);
        } else if (animationId == backClickAnim) {
            skeleton.setAnimationLooped(openIdleAnim, true);
        }
    }

    /**
     * Plays the side confetti and its sound, flushes and saves player data, plays the open
     * animation once, saves abilities, and sets opened.
     */
    public void openChest() {
        createConfettiVfx();
        PlayerDataManager.flush();
        PlayerDataManager.save();
        skeleton.setAnimationLooped(openAnim, false);
        AbilityManager.saveAbilities();
        opened = true;
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        // The black rectangle spans -0.2 to 1.2 of the design size on each axis; with designWidth
        // 1280 it covers x from -256 to 1536.
        Bitmap.drawPixel(spriteBatch, -GameManager.designWidth * 0.2f, -GameManager.designHeight * 0.2f, GameManager.designWidth * 1.4f, GameManager.designHeight * 1.4f, 0, 0, 0, alpha);

        // Paint order sets the layering: overlay, falling confetti, skeleton, text, tutorial
        // pointer, then side confetti on top.
        if (!ConfettiGenerator.isDestroyed()) {
            ConfettiGenerator.getInstance().paintConfetti(spriteBatch);
        }
        SpineSkeleton.renderSkeleton(spriteBatch, skeleton.skeleton);
        // ability1 stands for all three, since the skeleton events set them together.
        if (ability1 != null) {
            if (isSelectionState()) {
                // Text is laid out again every frame with the bone's current x scale, so it
                // follows the animation's scaling.
                selectedText.layoutLines(selectedBone.getScaleX());
                selectedText.drawLines(spriteBatch, selectedBone.getWorldX(), selectedBone.getWorldY(), 1.0f, 255, 255, 0, 255);
            }

            // Names are drawn uppercase at 0.78 scale, offset 8 and 2 from each bone's world
            // position, in white; the chosen description uses yellow.
            if (abilitiesRevealed) {
                ability1Text.setText(ability1.displayName.toUpperCase());
                ability1Text.layoutLines(ability1Bone.getScaleX());
                ability1Text.drawLines(spriteBatch, ability1Bone.getWorldX() + 8, ability1Bone.getWorldY() + 2, 0.78f, 255, 255, 255, 255);


                ability2Text.setText(ability2.displayName.toUpperCase());
                ability2Text.layoutLines(ability2Bone.getScaleX());
                ability2Text.drawLines(spriteBatch, ability2Bone.getWorldX() + 8, ability2Bone.getWorldY() + 2, 0.78f, 255, 255, 255, 255);

                ability3Text.setText(ability3.displayName.toUpperCase());
                ability3Text.layoutLines(ability3Bone.getScaleX());
                ability3Text.drawLines(spriteBatch, ability3Bone.getWorldX() + 8, ability3Bone.getWorldY() + 2, 0.78f, 255, 255, 255, 255);

            }

            if (TutorialManager.getInstance().hasActiveTarget()) {
                TutorialManager.getInstance().paintTutorial(spriteBatch);
            }

        }
        // Side confetti paints until the left effect reports it should be removed; the right one
        // follows the left's state.
        if (confettiVfxLeft != null && confettiVfxRight != null && !confettiVfxLeft.shouldRemove()) {
            confettiVfxLeft.paint(spriteBatch, Point.ZERO);
            confettiVfxRight.paint(spriteBatch, Point.ZERO);
        }
    }

    public void createConfettiVfx() {
        SoundManager.playSoundLooped(224, false);
        // Both sides use one sprite, placed 195 either side of half of designWidth. With 1280
        // that gives x 835 and 445; the boolean differs between the two.
        int hashCode = PlatformService.hashAndStore(Utility.normalizePath("Images/Sprites/sideConfetti/1"));
        // Both effects take the AboveGUIEntitiy singleton as parent; with designHeight 720 both
        // sit at y 648.
        confettiVfxLeft = SpriteVFX.createVFX(hashCode, GameManager.designWidth / 2.0f + 195f, GameManager.designHeight * 0.4f + 360, false, 1, 0, 1.5f, true, AboveGUIEntitiy.getInstance());
        confettiVfxRight = SpriteVFX.createVFX(hashCode, GameManager.designWidth / 2.0f - 195f, GameManager.designHeight * 0.4f + 360, false, 1, 0, 1.5f, false, AboveGUIEntitiy.getInstance());
    }

    public boolean handleTouch(float x, float y) {
        // The attachment name under the touch decides the action, and both checks below can run
        // for one touch.
        String touchedAttachmentName = collision.attachmentNameOrEmpty(x, y);

        // abilitiesRevealed is never cleared, so the ability boxes keep reacting while a selection
        // is shown and restart a click animation.
        if (abilitiesRevealed) {
            if (touchedAttachmentName.equals("abilty1_box")) {
                skeleton.setAnimationLooped(ability1ClickAnim, false);
                TutorialManager.getInstance().startAttack();

            } else if (touchedAttachmentName.equals("abilty2_box")) {
                skeleton.setAnimationLooped(ability2ClickAnim, false);
                TutorialManager.getInstance().startAttack();

            } else if (touchedAttachmentName.equals("abilty3_box")) {
                skeleton.setAnimationLooped(ability3ClickAnim, false);
                TutorialManager.getInstance().startAttack();

            }
        }

        // Confirm and back react only in a selection state; each starts a one-shot animation whose
        // completion callback does the work.
        if (isSelectionState()) {
            if (touchedAttachmentName.equals("resume_box")) {
                skeleton.setAnimationLooped(nextClickAnim, false);
            } else if (touchedAttachmentName.equals("back_box")) {
                skeleton.setAnimationLooped(backClickAnim, false);
            }
        }

        // consume the touch
        return  isSelectionState() || opened;

    }


    public void update() {
        if (TutorialManager.getInstance().hasActiveTarget()) {
            TutorialManager.getInstance().positionSkeleton();
        }
        // Confetti hides once when the timer fires; stopping the timer keeps it from firing again.
        if (!ConfettiGenerator.isDestroyed() && timer.tick()) {
            ConfettiGenerator.getInstance().setShowing(false);
            timer.stop();
        }

        // Ability images are set every frame from ids under abilities/, so rerolls from event 13
        // show at once.
        if (ability1 != null) {
            skeleton.skeleton.setAttachment("abilty1", "abilities/" + ability1.id);
            skeleton.skeleton.setAttachment("abilty2", "abilities/" + ability2.id);
            skeleton.skeleton.setAttachment("abilty3", "abilities/" + ability3.id);
        }
        // The win or lose image shows only in a selection state and depends on the owning screen
        // type; otherwise the slot is emptied.
        if (isSelectionState()) {
            if (screen instanceof ScreenLevelClear) {
                slot.setAttachment(win);
            } else if (screen instanceof ScreenGameOver) {
                slot.setAttachment(lose);
            }
        } else {
            slot.setAttachment(null);
        }

        if (confettiVfxLeft != null && confettiVfxRight != null) {
            confettiVfxLeft.update();
            confettiVfxRight.update();
        }

        // Collision bounds are refreshed after the skeleton moves, so the next handleTouch tests
        // the current pose.
        skeleton.update();
        collision.updateBounds();
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

}
