/*
 * A map-placed trigger region that starts a music track through MusicManager when the player or a
 * named entity enters its bounds, or when a switch or cinematic event asks for it. The constructor
 * reads the track path, volume, loop count and activation mode from the map attributes, and
 * onCreatedAllObjects later resolves a named activator once every map object exists. Each update
 * tests the activator against the bounds and activates at most once, guarded by played. playMusic
 * either starts the track at once or queues it behind the current one. The static
 * musicLevelPlaying and currentMusicName are shared by every node.
 */
package com.taltavik.gamemanager.sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.hud.HUDManagerJA4;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class MusicNode extends Entity {

    /**
     * Set to true by any node whose path contains "musiclevel" in any letter case; nothing in this
     * class sets it back to false.
     */
    public static boolean musicLevelPlaying;
    /**
     * Holds the entity name of the node that most recently activated through tryActivate, shared
     * across all instances.
     */
    public static String currentMusicName;

    public String filePath;
    public float musicVolume;
    public int loopCount;
    public Entity activator;
    public boolean activateByPlayer;
    public boolean activateByEntity;
    public Rect bounds;
    public boolean played;
    public boolean playSuddenly;
    public String animToSet;
    public boolean showWaveformGraph;

    public boolean deallocating = false;

    public MusicNode(EntityMapInfo mapInfo) {
        super(mapInfo);
        loadFromMapInfo(mapInfo.attributes);
    }

    public static String getCurrentMusicName() {
        return currentMusicName;
    }

    private void loadFromMapInfo(DictionaryKeyValue mapInfo) {
        // Fills left/top/right/bottom from the map bounds and scale, and the Rect is built from
        // them; for example left 10 and right 50 give a width of 40.
        updateBounds();
        bounds = new Rect(left, top, right - left, bottom - top);

        String filePath = (String) mapInfo.getOrDefault("filePath", "");
        Debug.log("MUSIC NODE: FILE PATH: " + filePath);
        // A comma-separated list plays one entry chosen at random, so "a,b,c" picks index 0, 1 or
        // 2.
        if (filePath.contains(",")) //RANDOM
        {
            String[] sounds = Utility.splitString(filePath, ",");
            for (int i = 0; i < sounds.length; i++) {
                Debug.log("MUSIC NODE: SOUND NAME: " + sounds[i]);
            }
            filePath = sounds[PlatformService.nextIntBelow(sounds.length)];
        }
        this.filePath = filePath;
        musicVolume = Float.parseFloat((String) mapInfo.getOrDefault("volume", "1"));
        // The default of -1 is passed unchanged to every MusicManager start or queue call.
        loopCount = Integer.parseInt((String) mapInfo.getOrDefault("loopCount", "-1"));
        showWaveformGraph = Boolean.parseBoolean( (String) mapInfo.getOrDefault("showWaveformGraph", "false"));

        // "player" tracks the player, any other non-empty value is an entity name resolved in
        // onCreatedAllObjects, and an empty value leaves area activation off so only switches and
        // cinematics can start the track.
        String activateBy = (String) mapInfo.getOrDefault("activateBy", "");
        activator = null;
        activateByPlayer = false;
        if (activateBy.equals("player")) {
            activateByPlayer = true;
        } else if (!activateBy.equals("")) {
            activateByEntity = true;
        }

        // The key only has to be present, whatever its value; a path containing "bossFight" also
        // forces an immediate start instead of queueing.
        if (mapInfo.containsKey("playSuddenly") || filePath.contains("bossFight"))
            playSuddenly = true;

        animToSet = (String)mapInfo.getOrDefault("animToSet", "---");

        // The animation exists only when skeleton resources are found, and playMusic and
        // shouldUpdateObject branch on it.
        SkeletonResources e = PolygonMap.getInstance().getSkeletonResources(entityMapInfo);
        if (e != null) {
            animation = new SkeletonAnimation(this, e);

        }
    }

    public static void stopAllMusic() {
        MusicManager.stopPermanently();
    }


    /**
     * While the spare screen is on top this returns without setting played, so update keeps
     * retrying on later frames while the activator stays in bounds.
     */
    public void tryActivate() {
        if (isScreenActive()) {
            return;
        }
        playMusic();
        played = true;
        currentMusicName = name;
    }

    public final boolean isActivatorInBounds() {
        // With activateByPlayer the player replaces any stored activator; an unresolved activator
        // makes the test false.
        Entity a = activator;
        if (activateByPlayer) {
            a = ViewGameplay.getPlayerJA4();
        }
        if (a == null) {
            return false;
        }
        return bounds.contains(a.position);
    }

    public final boolean isScreenActive() {
        // True only when the stack is non-empty, the spare screen is set, and the top screen's id
        // matches it.
        return ViewGameplay.screenStack.size() > 0 && ViewGameplay.spareScreenY != null && ((Screen) ViewGameplay.screenStack.peek()).id == ViewGameplay.spareScreenY.id;
    }

    public void playMusic() {
        if (filePath.toLowerCase().contains("musiclevel")) {
            musicLevelPlaying = true;
        }

        float playVolume = musicVolume * 1f;
        MusicManager.currentPath = filePath;
        // A sudden start replaces whatever is playing; otherwise a track already playing gets the
        // new one queued after it, and silence starts it directly with events and the waveform
        // flag.
        if (playSuddenly) {
            MusicManager.startMusic(playVolume, filePath, loopCount);
        } else {
            if (MusicManager.isPlaying()) {
                MusicManager.queueTrackChange(playVolume, filePath, loopCount);
            } else {
                MusicManager.startMusicWithEvents(playVolume, filePath, loopCount,showWaveformGraph);
            }
        }

        // Only a node with an animation applies animToSet and registers itself as the HUD's music
        // recorder.
        if (animation != null) {
            parseAnimToSet(animToSet);
            HUDManagerJA4.musicRecorder = this;
        }
    }

    // <editor-fold desc="ENTITY">
    public void resetEntity() {

    }

    public void update() {
        bounds.updateRect();

        // played keeps this to one activation; only a "playMusic" switch event with a value other
        // than 1 clears it.
        if (!played && isActivatorInBounds()) {
            tryActivate();
        }

        if (animation != null) {
            animation.update();
        }
    }

    public void delayedUpdate() {
    }

    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraOffset) {
        if (Debug.debugEnabled && Debug.drawDebugBounds) {
            int red, green, blue;
            if (played) {
                red = 72;
                green = 61;
                blue = 139;
            } else {
                red = 128;
                green = 128;
                blue = 128;
            }

            //fill
            Bitmap.drawPixel(polySpriteBatch, bounds.getLeft() - cameraOffset.x, bounds.getTop() - cameraOffset.y,
                    bounds.getWidth(), bounds.getHeight(), red, green, blue, 100);
            //text
            Bitmap.drawStringScaledColored(polySpriteBatch, "path:  " + filePath,
                    bounds.getLeft() - cameraOffset.x, bounds.getTop() - cameraOffset.y,
                    255, 255, 255, 100, .5f);
        }
    }

    public final void updateBounds() {
        this.left = position.x + entityMapInfo.bounds[0] * getScaleX();
        this.right = position.x + entityMapInfo.bounds[2] * getScaleX();
        this.top = position.y + entityMapInfo.bounds[1] * getScaleY();
        this.bottom = position.y + entityMapInfo.bounds[3] * getScaleY();
    }

    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    public boolean shouldUpdateObject(Rect rectCam) {
        // Once played, an animated node keeps updating even off-camera so its animation keeps
        // running.
        if (animation != null && played) {
            return true;
        }

        // Strict inequalities, so a rectangle that only touches the camera edge is not counted as
        // overlapping.
        if (left < rectCam.right && right > rectCam.left && top < rectCam.bottom && bottom > rectCam.top) {
            return true;
        } else {
            return false;
        }
    }

    public void updateObjectBounds() {
        // Copies the live bounds rectangle back into the entity's edge fields.
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }

    public boolean areObjectBoundsInsideRect(Rect rectCam) {
        return shouldUpdateObject(rectCam);
    }

    public void _deallocateClass() {
        // Guards against re-entry, in case a release below leads back to this node.
        if (deallocating) {
            return;
        }
        deallocating = true;
        if (bounds != null) {
            bounds.deallocate();
        }
        bounds = null;
        activator = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
        // Event 77 forwards the event's data string to PolygonMap.playMusicAction; every other
        // event id is ignored.
        if (eventId == 77) {
            PolygonMap.getInstance().playMusicAction(data);
        }
    }

    @Override
    public void animationStateComplete(int animationId) {

    }
    // </editor-fold>

    // <editor-fold desc="SWITCH LISTENER">
    public void onSwitchEvent(Switch_v2 s, String eventName, float value) {
        // Pause and resume act only on a value of 1, and the playMusic check below runs
        // independently of them.
        if (eventName.equals("pause")) {
            if (value == 1) {
                MusicManager.pause();
            }
        } else if (eventName.equals("resume")) {
            if (value == 1) {
                MusicManager.resume();
            }
        }
        // A value of 1 activates if not yet played; any other value stops all music permanently
        // and clears played so the node can fire again.
        if (eventName.equals("playMusic")) {
            if (value == 1) {
                if (!played) {
                    tryActivate();
                }
            } else {
                stopAllMusic();
                played = false;
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="CINEMATIC LISTENER">
    public void onCinematicEvent(String eventName, String[] parameters, Cinematic c) {
        super.onCinematicEvent(eventName, parameters, c);
        if (eventName.equals("playMusic")) {
            // Unlike tryActivate, this skips the screen check and does not set played or
            // currentMusicName.
            playMusic();
        } else if (eventName.equals("stopMusic")) {
            MusicManager.stop();
        }else if (eventName.equals("pause")) {
            MusicManager.pause();
        } else if (eventName.equals("resume")) {
            MusicManager.resume();
        }
    }
    // </editor-fold>

    // <editor-fold desc="ON CREATED ALL OBJECTS">
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        EntityMapInfo e = entityMapInfo;
        if (activateByEntity) {
            // If the name is not found the activator stays null and isActivatorInBounds returns
            // false.
            activator = (Entity) PolygonMap.entityMap.get(e.attributes.get("activateBy"));
        }
    }
    // </editor-fold>
}
