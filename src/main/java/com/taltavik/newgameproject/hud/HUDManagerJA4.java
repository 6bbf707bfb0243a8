/*
 * Keeps the gameplay HUD in static state: a header sprite, a pie-shaped health ring, a Spine
 * portrait with a lives count, a pause button and a stack of HUDContainer panels. initialize()
 * builds these and sets initialized last, and render(), update() and the goal and level methods
 * return early until it is set. Each update() eases healthAngle toward the player's HP share of
 * the circle, picks the portrait animation from three hashed maps and updates the containers.
 * render() draws the containers first, then the header, ring and portrait, then the button.
 * deallocate() disposes the assets and clears initialized again.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HUDManagerJA4 {

    /**
     * Scale passed to whiteBorderFont when drawHud writes the lives count.
     */
    public static float textScale = 0.6f;
    public static int frameIndex;
    /**
     * Set to 2 by fillLowHealthAnimations; a player at or below this HP uses
     * lowHealthAnimationMap, unless the level is a bonus level.
     */
    public static int lowHealthThreshold;
    /**
     * Summed by accumulateDelta and set back to 0 by every update() that reaches the player step.
     */
    public static int scoreDelta;
    public static boolean initialized;
    /**
     * Two strings placed around goalCount, e.g. "Kill " and " Enemies"; a null second part means
     * the first is the whole text.
     */
    public static String[] goalTextParts;
    /**
     * Fixed slot per container name, read for every name except the three that take a free slot;
     * initialize() creates it empty.
     */
    public static DictionaryKeyValue containerSlots;
    public static ArrayList containers;
    public static int baseX;
    public static Bitmap containerSprite;
    public static SpineSkeleton skeleton;
    public static Bitmap healthRingBitmap;
    /**
     * Ring angle in degrees, kept between 2 and 359.999 by update().
     */
    public static float healthAngle;
    public static float damageFlashTimer;
    /**
     * Set from healthAngle in onLevelLoaded(); update() shows the HUD fully whenever the ring
     * differs from it by more than one degree.
     */
    public static float lastHealthAngle;
    /**
     * Shared by computeHealthColor and drawLowHealthWarning, which each write these just before
     * drawing their slice, so they hold the colour of the last slice drawn.
     */
    public static int tintRed;
    public static int tintGreen;
    public static int tintBlue;
    public static int tintAlpha;
    /**
     * Goes down by 16 per update while alpha is 255 and stops at 0, so 3000 reaches 0 after 188
     * updates.
     */
    public static int fadeTimer;
    public static int alpha;
    public static GUIObject hudButton;
    public static DictionaryKeyValue animationMap;
    public static DictionaryKeyValue levelAnimationMap;
    public static DictionaryKeyValue lowHealthAnimationMap;
    /**
     * The entity stored under "Player" in PolygonMap.entityMap, refreshed by
     * renderContainersAndCounter while musicRecorder is set; recordMusicFrame reads its x.
     */
    public static Entity trackedEntity;
    /**
     * While non-null, turns on the frame readout, the queued music events and the logging in
     * recordMusicFrame.
     */
    public static MusicNode musicRecorder;

    /**
     * Places a container on the HUD once. The placed flag marks it as already registered, so
     * repeat calls do nothing until removeDoneContainers() clears the flag.
     */
    public static void updateContainer(HUDContainer hudContainer) {
        if (hudContainer.placed) return;
        switch (hudContainer.name) {
            case "HUDContainerFruits":
            case "HUDContainerWeapons":
            case "HUDContainerGoldenFruits":
                // These three kinds share slots 0 to 4 and take the lowest one no listed container
                // holds.
                hudContainer.slot = findFreePosition();
                break;
            default:
                // Any other name needs an entry in containerSlots.
                hudContainer.slot = (int)containerSlots.get(hudContainer.name);
                break;
        }
        // Slots stack below the header: slot 2 with a 40-pixel image under a 100-pixel header
        // sprite gives y = 2 * 40 + 100 = 180.
        hudContainer.y = hudContainer.slot * hudContainer.image.getHeight() + containerSprite.getHeight();
        containers.add(hudContainer);
        hudContainer.placed = true;
    }

    /**
     * Turns the ring angle into the tint, with one set of lerpGuarded endpoints for angles of 180
     * degrees and above and another below, so the colour changes at half the ring. The result
     * lands in the shared tint fields for drawHealthRing to pass on.
     */
    public static void computeHealthColor(float percentage) {
        float fraction;

        if (percentage >= 180.0f) {
            fraction = percentage;
            tintRed = (int) Utility.lerpGuarded(360.0f, 0.0f, fraction, 180.0f, 255.0f);
            tintGreen = (int) Utility.lerpGuarded(360.0f, 255.0f, fraction, 180.0f, 255.0f);
            tintBlue = (int) Utility.lerpGuarded(360.0f, 0.0f, fraction, 180.0f, 0.0f);
        } else {
            fraction = percentage;
            tintRed = (int) Utility.lerpGuarded(180.0f, 255.0f, fraction, 0.0f, 255.0f);
            tintGreen = (int) Utility.lerpGuarded(180.0f, 255.0f, fraction, 0.0f, 0.0f);
            tintBlue = (int) Utility.lerpGuarded(180.0f, 0.0f, fraction, 0.0f, 0.0f);
        }

        // The tint carries the HUD alpha, so the ring fades together with the header.
        tintAlpha = alpha;
    }

    public static void drawHealthRing(PolygonSpriteBatch brush, float angleDegrees) {
        // The colour is computed from the same angle just before drawing, so tint and slice match.
        computeHealthColor(angleDegrees);
        // The slice is drawn at an offset of (6, -6) from the header origin at baseX.
        Bitmap.drawPieSlice(brush, healthRingBitmap, baseX + 6, -6, angleDegrees, 90.0f, 1.0f, 1.0f, tintRed, tintGreen, tintBlue, tintAlpha);
    }

    /**
     * Draws a second pie slice whose angle is the value passed in, which drawHud takes from
     * damageFlashTimer. Without a player nothing is drawn, and with one it is drawn only while
     * currentHP exceeds maxHP or the timer is past 2.
     */
    public static void drawLowHealthWarning(PolygonSpriteBatch renderer, float health) {
        Entity player = ViewGameplay.getPlayerJA4();

        if (player == null) return;
        if (!(player.currentHP > player.maxHP || damageFlashTimer > 2.0f)) return;

        tintRed = (int) Utility.lerpGuarded(360.0f, 0.0f, health, 0.0f, 0.0f);
        tintGreen = (int) Utility.lerpGuarded(360.0f, 0.0f, health, 0.0f, 255.0f);
        tintBlue = (int) Utility.lerpGuarded(360.0f, 255.0f, health, 0.0f, 255.0f);
        tintAlpha = alpha;
        Bitmap.drawPieSlice(renderer, healthRingBitmap, baseX + 4, 0, health, 90.0f, 1.0f, 1.0f, tintRed, tintGreen, tintBlue, tintAlpha);
    }

    /**
     * Clears initialized first so render, update and containsTouch stop at once. Each asset is
     * disposed only if present and then nulled, so a second call does nothing; initialize() must
     * run again before the HUD is used.
     */
    public static void deallocate() {
        musicRecorder = null;
        initialized = false;

        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        if (hudButton != null) {
            hudButton.disposeAll();
        }
        hudButton = null;

        if (containerSprite != null) {
            containerSprite.dispose();
        }
        containerSprite = null;

        if (healthRingBitmap != null) {
            healthRingBitmap.dispose();
        }
        healthRingBitmap = null;

        // Each container is disposed before the list is emptied and dropped.
        if (containers != null) {
            for (int i = 0; i < containers.size(); i++) {
                if (containers.get(i) != null) {
                    ((HUDContainer) containers.get(i)).dispose();
                }
            }
            containers.clear();
        }

        containers = null;
        containerSlots = null;
    }

    public static void drawHud(PolygonSpriteBatch renderer) {
        int alphaValue = alpha;
        // A camera transition forces alpha to 0 for this frame, hiding header, ring and portrait,
        // while the warning slice and lives count are still drawn.
        if (CameraController.isTransitioning()) {
            alphaValue = 0;
        }
        if (alphaValue > 0) {
            Bitmap.drawBitmapAt(renderer, containerSprite, baseX, 0, 255, 255, 255, alphaValue);
            drawHealthRing(renderer, healthAngle);
        }
        drawLowHealthWarning(renderer, damageFlashTimer);
        if (alphaValue != 0) {
            SpineSkeleton.renderSkeleton(renderer, skeleton.skeleton);
        }
        // A lives value of 999 hides the count; otherwise it is written as "x" plus the number,
        // offset 25 on each axis from the portrait skeleton.
        if(ViewGameplay.getPlayerJA4() != null && ViewGameplay.getPlayerJA4().lives != 999)
            Game.whiteBorderFont.drawString(renderer, "x" + ViewGameplay.getPlayerJA4().lives, (skeleton.skeleton.getX() + 25), skeleton.skeleton.getY() + 25, textScale);
    }

    /**
     * Returns the lowest slot from 0 to 4 that no container holds. With containers in slots 0 and
     * 2, slot 0 is found taken, the scan restarts with 1, and 1 is returned. With all five taken
     * it prints a debug message and returns 5; with no list yet it returns 0.
     */
    public static int findFreePosition() {
        if (containers == null) return 0;
        outer:
        for (int slot = 0; slot < 5; ) {
            for (int c = 0; c < containers.size(); c++) {
                if (((HUDContainer) containers.get(c)).slot == slot) {
                    // slot taken: rescan all containers for the next one
                    slot++;
                    continue outer;
                }
            }
            return slot;
        }
        Debug.print("All container positions are occupied!!!");
        return 5;
    }

    public static void clearGoalText() {
        // Needs goalTextParts from initialize().
        goalTextParts[0] = null;
        goalTextParts[1] = null;
    }

    public static void accumulateDelta(int delta) {
        // Adds up until the next update() sets it back to 0.
        scoreDelta += delta;
    }

    /**
     * Order matters: loadPlayerInfoHud() fills the BitmapCacher fields read below, and initialized is set
     * last so a partly built HUD is never rendered or updated.
     */
    public static void initialize() {
        // Every HUD x position is derived from baseX, so the HUD moves with the camera offset
        // taken here.
        baseX = (int) (20 + GameManager.cameraOffsetX);
        BitmapCacher.loadPlayerInfoHud();
        goalTextParts = new String[2];
        containerSlots = new DictionaryKeyValue();
        containerSprite = BitmapCacher.headerBaseBitmap;
        healthRingBitmap = BitmapCacher.halfCircleBitmap;
        Bitmap pauseBitmap = BitmapCacher.pauseBitmap;
        // Button x is 92.5% of designWidth minus the camera offset; the width term is
        // multiplied by 0 and adds nothing. Its touch area is five times the bitmap size.
        HUDManagerJA4.hudButton = GUIObject.createFromBitmapSized(111, (GameManager.designWidth * 0.925f - (pauseBitmap.getWidth() * 0.0f) - GameManager.cameraOffsetX), 63.0f, pauseBitmap, (pauseBitmap.getWidth() * 5), (pauseBitmap.getHeight() * 5));
        containers = new ArrayList();
        // A fresh HUD starts fully shown with a full fade countdown.
        alpha = 255;
        fadeTimer = 3000;
        // Calls create() on the fruits and gems container classes.
        HUDManagerJA4.resetContainerStatics();
        skeleton = new SpineSkeleton(null, BitmapCacher.playerInfoSkeleton);
        // The portrait sits 67 right of the header at y 63, the same y as the pause button;
        // update() applies the position.
        skeleton.skeleton.setX(baseX + 67);
        skeleton.skeleton.setY(63.0f);
        skeleton.update();
        animationMap = new DictionaryKeyValue();
        // Three maps from hashed player animation to hashed portrait animation, read by
        // updateHealthAnimation.
        HUDManagerJA4.fillNormalAnimations(HUDManagerJA4.animationMap);
        levelAnimationMap = new DictionaryKeyValue();
        HUDManagerJA4.fillLevelAnimations(HUDManagerJA4.levelAnimationMap);
        lowHealthAnimationMap = new DictionaryKeyValue();
        HUDManagerJA4.fillLowHealthAnimations(HUDManagerJA4.lowHealthAnimationMap);
        initialized = true;
    }

    public static void resetContainerStatics() {
        HUDContainerFruits.create();
        HUDContainerGems.create();
    }

    public static boolean containsTouch(int x, int y) {
        // A touch on the button counts only after initialize() and while the camera rect is not
        // locked.
        return initialized && hudButton != null && hudButton.contains(x, y) && !CameraController.isRectLocked();
    }

    /**
     * Needs a player; full HP gives 359.999, just under a closed circle.
     */
    public static void updateHealthAngle() {
        Entity player = ViewGameplay.getPlayerJA4();
        HUDManagerJA4.healthAngle = (player.currentHP / player.maxHP) * 359.999f;
    }

    public static void render(PolygonSpriteBatch renderer) {
        if(!initialized) {
            return;
        }
        // Containers are drawn first, so the header, ring, portrait and button cover them where
        // they overlap.
        renderContainersAndCounter(renderer);
        drawHud(renderer);
        if(hudButton != null){
            hudButton.draw(renderer);
        }
    }

    public static void renderContainersAndCounter(PolygonSpriteBatch renderer) {
        // Iterates from the end, so the first container added is painted last and sits on top.
        for (int i = containers.size() - 1; i >= 0; i--) {
            ((HUDContainer) containers.get(i)).paint(renderer);
        }

        if (musicRecorder != null) {
            frameIndex = (int) musicRecorder.animation.spineSkeleton.getFrameCount();
            trackedEntity = (Entity) PolygonMap.entityMap.get("Player");

            // fire queued music events once their frame is reached
            if (ViewGameplay.getInstance().eventList.size() > 0) {
                // Only the head of eventList is checked, so at most one music event fires per
                // call.
                int eventFrame = (int) ViewGameplay.getInstance().eventList.get(0);

                if (frameIndex >= eventFrame) {
                    ViewGameplay.getInstance().eventList.removeAt(0);
                    PolygonMap.getInstance().playMusicActionWithText(eventFrame);
                }
            }
            // A frame number readout at 13% of the design width and 5% of the design height.
            Bitmap.drawString(renderer, (int) musicRecorder.animation.spineSkeleton.getFrameForTime(3847.0f) + "", GameManager.designWidth * 0.13f, GameManager.designHeight * 0.05f);
        }
    }

    public static void handleStubEvent(int type, int source, int param) {
    }

    /**
     * Keys and values go through PlatformService.hashAndStore, so the map is keyed by the same
     * integer ids that player.animation.currentAnimation holds. All twelve hurt and die animations
     * map to sadIdle.
     */
    public static void fillNormalAnimations(DictionaryKeyValue map) {
        DictionaryKeyValue <String, String> tmpMap = new DictionaryKeyValue<>();
        tmpMap.put( "cartWaterCollisionHurt", "sadIdle");
        tmpMap.put( "cartCollisionHurt", "sadIdle");
        tmpMap.put( "grillWalkHurt", "sadIdle");
        tmpMap.put( "handWalkHurt", "sadIdle");
        tmpMap.put( "hurtBig", "sadIdle");
        tmpMap.put( "hurtSmall", "sadIdle");
        tmpMap.put( "inAirHurt", "sadIdle");
        tmpMap.put( "pickedUpInAirHurt", "sadIdle");
        tmpMap.put( "swimHurt", "sadIdle");
        tmpMap.put( "die1", "sadIdle");
        tmpMap.put( "die2", "sadIdle");
        tmpMap.put( "dieAir", "sadIdle");
        Iterator it = tmpMap.keyIterator();
        while(it.hasNext()) {
            String key = (String) it.next();
            String val = tmpMap.get(key);
            map.put(PlatformService.hashAndStore(key), PlatformService.hashAndStore(val));
        }
    }

    /**
     * Read instead of animationMap on bonus levels; same pairs as the normal map.
     */
    public static void fillLevelAnimations(DictionaryKeyValue map) {
        DictionaryKeyValue <String, String> tmpMap = new DictionaryKeyValue<>();
        tmpMap.put( "cartWaterCollisionHurt", "sadIdle");
        tmpMap.put( "cartCollisionHurt", "sadIdle");
        tmpMap.put( "grillWalkHurt", "sadIdle");
        tmpMap.put( "handWalkHurt", "sadIdle");
        tmpMap.put( "hurtBig", "sadIdle");
        tmpMap.put( "hurtSmall", "sadIdle");
        tmpMap.put( "inAirHurt", "sadIdle");
        tmpMap.put( "pickedUpInAirHurt", "sadIdle");
        tmpMap.put( "swimHurt", "sadIdle");
        tmpMap.put( "die1", "sadIdle");
        tmpMap.put( "die2", "sadIdle");
        tmpMap.put( "dieAir", "sadIdle");
        Iterator it = tmpMap.keyIterator();
        while(it.hasNext()) {
            String key = (String) it.next();
            String val = tmpMap.get(key);
            map.put(PlatformService.hashAndStore(key), PlatformService.hashAndStore(val));
        }
    }

    /**
     * Also sets lowHealthThreshold, so this must run before updateHealthAnimation uses it.
     */
    public static void fillLowHealthAnimations(DictionaryKeyValue map) {
        lowHealthThreshold = 2;
        DictionaryKeyValue <String, String> tmpMap = new DictionaryKeyValue<>();
        tmpMap.put( "cartWaterCollisionHurt", "sadIdle");
        tmpMap.put( "cartCollisionHurt", "sadIdle");
        tmpMap.put( "grillWalkHurt", "sadIdle");
        tmpMap.put( "handWalkHurt", "sadIdle");
        tmpMap.put( "hurtBig", "sadIdle");
        tmpMap.put( "hurtSmall", "sadIdle");
        tmpMap.put( "inAirHurt", "sadIdle");
        tmpMap.put( "pickedUpInAirHurt", "sadIdle");
        tmpMap.put( "swimHurt", "sadIdle");
        tmpMap.put( "die1", "sadIdle");
        tmpMap.put( "die2", "sadIdle");
        tmpMap.put( "dieAir", "sadIdle");
        Iterator it = tmpMap.keyIterator();
        while(it.hasNext()) {
            String key = (String) it.next();
            String val = tmpMap.get(key);
            map.put(PlatformService.hashAndStore(key), PlatformService.hashAndStore(val));
        }
    }

    /**
     * Picks the map in order: bonus level first, then HP at or below lowHealthThreshold, then the
     * normal map. A null player or an unmapped animation keeps HUD_HAPPY.
     */
    public static void updateHealthAnimation(Player player) {
        int animationHash = Constants.playerConstants.HUD_HAPPY;
        if (player != null) {
            int state = player.animation.currentAnimation;
            DictionaryKeyValue targetMap = animationMap;
            if (LevelInfo.getCurrentLevel().isBonusLevel) {
                targetMap = levelAnimationMap;
            } else if (player.currentHP <= lowHealthThreshold) {
                targetMap = lowHealthAnimationMap;
            }
            // E.g. a player in "hurtSmall" with 2 HP on a normal level resolves through
            // lowHealthAnimationMap to sadIdle.
            Integer resolvedHash = (Integer) targetMap.get(state);
            if (resolvedHash != null) {
                animationHash = resolvedHash;
            }
        }

        // setAnimation runs only when the id changes, while the skeleton is updated on every call.
        if(HUDManagerJA4.skeleton.animationId != animationHash) {
            HUDManagerJA4.skeleton.setAnimation(animationHash, -1);
        }
        skeleton.update();
    }

    public static void setGoalText(String goalType) {
        // A null or unknown type leaves the current text unchanged.
        if (goalType == null) return;
        switch (goalType) {
            case "reachEnd":
                goalTextParts[0] = "Reach The End";
                goalTextParts[1] = null;
                break;
            case "killEnemies":
                goalTextParts[0] = "Kill ";
                goalTextParts[1] = " Enemies";
                break;
            case "collectFruits":
                goalTextParts[0] = "Collect ";
                goalTextParts[1] = " Fruits";
                break;
        }
    }

    /** The value shown between the two parts of the goal text. */
    public static int goalCount;

    /**
     * Shows the kill goal with the enemies still to finish and brings the HUD fully into view.
     */
    public static void showEnemiesToFinish(int enemiesToFinish) {
        if (!initialized) return;
        setGoalText("killEnemies");
        // The fade restarts only when the count changes, so repeating the same count does not keep
        // the HUD shown.
        if (goalCount != enemiesToFinish) {
            goalCount = enemiesToFinish;
            alpha = 255;
            fadeTimer = 3000;
        }
    }

    /**
     * Shows the goal of a timed objective and brings the HUD fully into view.
     */
    public static void showTimer(String objectiveType) {
        if (!initialized) return;
        setGoalText(objectiveType);
        alpha = 255;
        fadeTimer = 3000;
    }

    public static void hideTimer() {
        // Clears the text only; alpha and fadeTimer keep their values.
        if (!initialized) return;
        clearGoalText();
    }

    /**
     * A new level starts with no goal text, the HUD fully shown and the ring at the player's HP.
     */
    public static void onLevelLoaded() {
        if (!initialized) return;
        clearGoalText();
        alpha = 255;
        fadeTimer = 3000;
        // Without a player the ring keeps its angle; with one, lastHealthAngle becomes the
        // baseline update() compares against.
        if (ViewGameplay.getPlayerJA4() != null) {
            updateHealthAngle();
            lastHealthAngle = healthAngle;
        }
    }

    static public void update() {
        if(!initialized) {
            return;
        }
        // The countdown runs before the player check, so it continues while no player exists.
        if (alpha == 255) {
            fadeTimer -= 16;
        }

        fadeTimer = fadeTimer < 0 ? 0 : fadeTimer;

        PlayerJA4 player = ViewGameplay.getPlayerJA4();
        if (player == null) {
            return;
        }

        updateHealthAnimation(player);

        // Eases toward the player's HP share of 359.999 with factor 0.1, then clamps, so at least
        // 2 degrees of ring stay visible.
        healthAngle = Utility.lerp(healthAngle, (player.currentHP / player.maxHP) * 359.999f, 0.1f);
        healthAngle = healthAngle < 2.0f ? 2.0f : healthAngle;

        healthAngle = healthAngle > 359.999f ? 359.999f : healthAngle;

        // show the HUD fully again when the health ring moves noticeably
        if (Math.abs(healthAngle - lastHealthAngle) > 1.0f) {
            alpha = 255;
            fadeTimer = 3000;
        }

        hudButton.update();
        // The delta gathered since the previous update is dropped here.
        scoreDelta = 0;
        removeDoneContainers();

        if (hudButton != null) {
            hudButton.update();
        }
    }

    /**
     * Updates each container and removes hidden ones. Clearing placed lets updateContainer() place
     * the container again later.
     */
    public static void removeDoneContainers() {
        for (int i = 0; i < containers.size(); i++) {
            HUDContainer container = (HUDContainer) containers.get(i);
            // Updating before the hidden check lets a container that hides this frame leave the
            // list now.
            container.update();
            if (container.isHidden()) {
                Debug.print("Removing " + container);
                containers.removeAt(i);
                container.placed = false;
            }
        }
    }

    /**
     * Relies on trackedEntity and frameIndex set by renderContainersAndCounter while musicRecorder
     * is on; frame 120 at player x 640 gives "120-640".
     */
    public static void recordMusicFrame() {
        if (musicRecorder != null) {
            int frame = frameIndex;
            int xPos = (int) trackedEntity.position.x;
            String frameLog = frame + "-" + xPos;

            Point cameraPos = new Point(CameraController.getPosX(), CameraController.getPosY());
            // The same text floats up from the current camera position.
            PolygonMap.getInstance().addFloatingText(frameLog, 5500, cameraPos, new Point(0.0f, -2.0f), 255, 255, 255);

            // append the frame and player x to a log file, creating it on first use
            FileHandle logFile = Gdx.files.local("musicFrames.txt");
            // The first line creates or overwrites the file; later lines are appended.
            if (!logFile.exists()) {
                logFile.writeString(frameLog + "\n", false);
            } else {
                logFile.writeString(frameLog + "\n", true);
            }
        }
    }
}
