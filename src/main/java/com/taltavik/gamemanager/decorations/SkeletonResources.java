/*
 * Loads Spine skeleton assets and turns their animation events into lookup tables used at play
 * time. For 2D it loads an atlas plus a binary or JSON skeleton. For 3D it loads a model plus a
 * JSON event file. For 2D, loadSkeleton reads the files and then parseAnimationEvents walks every
 * event timeline, builds a SpineEventData for each recognised event code and writes its table key
 * back into the event's float value. For 3D, loadAnimationEvents builds Event3D arrays per
 * animation through addEvent, and loadEventSounds must follow it to load sounds and rewrite the
 * events' int and float values. dispose releases the atlas and clears the 2D event tables.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.EventData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.animation3D.Event3D;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkeletonResources{

    /**
     * Owned by this object: dispose() disposes it, including an atlas handed in through the
     * atlas/data constructor.
     */
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    /**
     * Scale applied when the skeleton was read; it stays 0 for the constructors that do not call
     * loadSkeleton.
     */
    public float scale;
    /**
     * For 2D, key 1 holds an int[][] of sound id arrays for looping sounds tagged stopOnAnimChange
     * and key 2 those tagged continuePlaying; for 3D it is reset to an empty dictionary.
     */
    public DictionaryKeyValue eventFlags;
    /**
     * 2D only: maps the float key written into each recognised Spine event (2000, 2001, ...) to
     * its SpineEventData.
     */
    public DictionaryKeyValue spineEvents;
    /**
     * 3D only: maps an animation name to its Event3D array, in the order the events appear in
     * data.json.
     */
    public DictionaryKeyValue animationEvents;
    /**
     * For 2D loads this is the directory plus the file stem "skeleton"; for 3D loads it is the
     * path argument as given.
     */
    public String basePath;
    public boolean is3D;
    public Model model;


    /**
     * For 3D, path is used as a prefix with no separator added, so it must end in one. The calls
     * run in this order because loadEventSounds reads the animationEvents that loadAnimationEvents
     * fills. The 2D branch loads a binary skeleton at scale 1. Neither branch registers the object
     * with ListsToDisposeLists, unlike the other constructors.
     */
    public SkeletonResources(String path, boolean is3D) {
        if(is3D){
            this.is3D = true;
            this.model = BitmapCacher.loadModel(path + "skeleton.g3db");
            loadAnimationEvents(path + "data.json");
            loadEventSounds();
            setBasePath(path);
        }else{
            loadSkeleton(path, 1, false);
        }
    }

    /**
     * Packs the event value with an optional fourth parameter scaled by ten.
     */
    public final int encodeEventValue(int eventFlag, String[] parts) {
        // A fourth part that is not a number throws NumberFormatException, which is not caught
        // here.
        float volume = 1.0f;
        if (parts.length > 3) {
            volume = Float.parseFloat(parts[3]);
        }
        // The flag sits above the low four bits, which hold volume times ten truncated to an int,
        // so volume must stay within 0 to 1.5 to keep the flag bits intact. Example: flag 555 with
        // parts[3] = "0.5" gives 8880 | 5 = 8885; with no fourth part volume stays 1.0 and the
        // result is 8880 | 10 = 8890.
        return (eventFlag << 4) | (int) (volume * 10f);
    }

    /**
     * Read a float from element1 or element2, or return defaultValue.
     */
    public final float readFloat(JSONObject element1, JSONObject element2, String key, float defaultValue) {
        // element1 wins over element2. If element1 has the key but it cannot be read as a number,
        // the exception is printed and element2 is tried; a failure in element2 returns
        // defaultValue. In loadAnimationEvents, element1 is the event entry and element2 holds
        // that event's defaults, so per-entry values override defaults.
        if (element1.has(key)) {
            try {
                return (float) element1.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (element2.has(key)) {
            try {
                return (float) element2.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Read an int from element1 or element2, or return defaultValue.
     */
    public final int readInt(JSONObject element1, JSONObject element2, String key, int defaultValue) {
        // Same fallback order as readFloat: element1, then element2, then defaultValue.
        if (element1.has(key)) {
            try {
                return element1.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (element2.has(key)) {
            try {
                return element2.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Read a string from element1 or element2, or return defaultValue.
     */
    public final String readString(JSONObject element1, JSONObject element2, String key, String defaultValue) {
        // Same fallback order as readFloat: element1, then element2, then defaultValue.
        if (element1.has(key)) {
            try {
                return element1.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (element2.has(key)) {
            try {
                return element2.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public boolean loaded = false;
    /**
     * Both path/scale constructors load from the directory through loadSkeleton (binary unless
     * json is true) and then register the object with ListsToDisposeLists.
     */
    public SkeletonResources(String path, float scale) {
        loadSkeleton(path, scale, false);
        ListsToDisposeLists.addSkeletonToDispose(this);
    }

    public SkeletonResources(String path, float scale, boolean json) {
        loadSkeleton(path, scale, json);
        ListsToDisposeLists.addSkeletonToDispose(this);
    }

    /**
     * Wraps an atlas and skeleton data loaded elsewhere; no files are read and scale stays 0.
     * basePath has not been assigned at this point, so parseAnimationEvents receives null as its
     * path.
     */
    public SkeletonResources(TextureAtlas spineAtlas, SkeletonData skeletonData) {
        atlas = spineAtlas;
        this.skeletonData = skeletonData;
        parseAnimationEvents( basePath);
        ListsToDisposeLists.addSkeletonToDispose(this);
    }

    /**
     * Disposes the atlas textures and drops the 2D references; afterwards eventFlags and
     * spineEvents are null, so 2D event lookups need a fresh load.
     */
    public void dispose() {
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        skeletonData = null;
        eventFlags = null;
        spineEvents = null;
        loaded = false;
    }

    /**
     * Example: directory "anims/hero" with json false becomes "anims/hero/". It reads
     * anims/hero/skeleton.atlas and anims/hero/skeleton.skel and sets basePath to
     * "anims/hero/skeleton". The stem path, not the directory, is what parseAnimationEvents and
     * basePath receive.
     */
    public final void loadSkeleton(String directory, float scale, boolean json) {
        Debug.log("LOADING: " + directory, (short) 64);
        LoadingTimeTracker.spineTracker.markStart();

        if (!directory.endsWith("/")) {
            directory += "/";
        }

        // A zero scale is only reported; loading continues with it.
        if (scale == 0) {
            GameError.report("Scale is 0 for skeleton :" + directory, 1);
        }

        String path = directory + "skeleton";
        long atlasStart = PlatformService.getTimeMillis();

        atlas = Bitmap.loadTextureAtlas(path + ".atlas");
        long atlasDuration = PlatformService.getTimeMillis() - atlasStart;
        this.scale = scale;

        // This substring test is case-sensitive, unlike the lowercased checks below, and runs
        // right after the atlas has been loaded.
        if (path.contains("GameObjects")) {
            Bitmap.resetPacking();
        }

        long parseStart = PlatformService.getTimeMillis();

        if (json) {

            SkeletonJson skeletonJson = new SkeletonJson(atlas);
            // The scale must be set before readSkeletonData, since the Spine reader applies it to
            // positions and sizes while parsing.
            skeletonJson.setScale(scale);
            // If the skeleton file is not available the method returns here, leaving skeletonData
            // unchanged and skipping event parsing, the timing log and basePath; the atlas and
            // scale have already been replaced.
            if (AssetsBundleManager.isAssetUnavailable(path + ".json"))
                return;

            skeletonData = skeletonJson.readSkeletonData(AssetsBundleManager.getFileHandle(path + ".json"));
        } else {

            // The binary branch throws when skeleton.atlas could not be loaded, before any reader
            // is built.
            if (atlas == null) {
                throw new IllegalArgumentException("atlas not found: " + path);
            }
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            skeletonBinary.setScale(scale);
            // Same early return as the JSON branch.
            if (AssetsBundleManager.isAssetUnavailable(path + ".skel"))
                return;


            skeletonData = skeletonBinary.readSkeletonData(AssetsBundleManager.getFileHandle(path + ".skel"));
            // The path is lowercased so these fragment checks ignore case. Only matching paths got
            // a call that the customised Spine runtime had and spine-libgdx 3.8 lacks (README).
            String lowerPath = path.toLowerCase();
            if (lowerPath.contains("vfx") || lowerPath.contains("bullets")
                    || lowerPath.contains("splashscreen") || lowerPath.contains("story") ||
                    lowerPath.contains("semibosses/crawlerboss")

                    || lowerPath.contains("zodiacboss")
                    || lowerPath.contains("hud/wave")) {
                // no counterpart in spine-libgdx 3.8's SkeletonData
            }

        }

        long parseDuration = PlatformService.getTimeMillis() - parseStart;


        // Durations are wall-clock milliseconds, logged as "skel: <path> <atlas ms>-<parse ms>".
        LoadingTimeTracker.spineTracker.logSegment("skel: " + path + " " + atlasDuration + "-" + parseDuration);

        // Must follow the read, because it walks skeletonData's animations.
        parseAnimationEvents(path);

        setBasePath(path);
        ScreenLoading.logLoadMessage("" + path, "SKELETON"); // logging spine path
    }

    /**
     * Load animation events from a JSON data file, associating each event
     * with the appropriate animation and time/frame.
     */
    public final void loadAnimationEvents(String jsonFilePath) {
        // animationEvents is replaced before reading. On any failure (missing file, bad JSON, an
        // event name absent from the top-level events object) the exception is printed, and the
        // dictionary keeps whatever animations were added before the failure.
        try {
            animationEvents = new DictionaryKeyValue();
            JSONObject jsonObject = new JSONObject(LoadResources.readFileText(jsonFilePath));

            // Expected layout: a top-level "events" object of defaults keyed by event name, and an
            // "animations" object whose entries each hold an "events" array.
            JSONObject eventsJSON = jsonObject.getJSONObject("events");
            JSONObject animationsJSON = jsonObject.getJSONObject("animations");

            Iterator<String> animationNames = animationsJSON.keys();
            while (animationNames.hasNext()) {
                String animationName = animationNames.next();
                JSONObject animationJSON = animationsJSON.getJSONObject(animationName);
                JSONArray eventsJSONArray = animationJSON.getJSONArray("events");

                for (int i = 0; i < eventsJSONArray.length(); i++) {
                    JSONObject eventJSON = eventsJSONArray.getJSONObject(i);
                    // Every listed event needs a matching entry in the defaults object; otherwise
                    // getJSONObject throws and parsing stops.
                    JSONObject eventJSONDefaults = eventsJSON.getJSONObject(eventJSON.getString("name"));

                    String eventName = eventJSON.getString("name");
                    // A missing time or frame becomes 999.
                    float time = eventJSON.has("time") ? (float) eventJSON.getDouble("time") : 999;
                    int frame = eventJSON.has("frame") ? eventJSON.getInt("frame") : 999;

                    int intValue = readInt(eventJSON, eventJSONDefaults, "int", 0);
                    float floatValue = readFloat(eventJSON, eventJSONDefaults, "float", 0);
                    String stringValue = readString(eventJSON, eventJSONDefaults, "string", "");

                    addEvent(eventName, animationName, time, frame, intValue, floatValue, stringValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For 2D spine models, parse all events from the skeleton data.
     * Registers sound, VFX, and slow-motion events with unique indices.
     */
    public final void parseAnimationEvents(String path) {
        // Both tables are rebuilt from scratch on each call.
        eventFlags = new DictionaryKeyValue();
        spineEvents = new DictionaryKeyValue();
        int index = 2000;
        int[][] stopOnAnimChangeEvents = new int[0][];
        int[][] continuePlayingEvents = new int[0][];

        Array allAnimations = skeletonData.getAnimations();
        SpineEventData spineEventData;

        // Keys start at 2000 and rise by one only for accepted events, so skipped, unrecognised or
        // rejected events use no key; for example the first two accepted events get 2000.0 and
        // 2001.0. The key is a float because it is written into the event's float value.
        float eventIndex = index;

        // Visits every animation, then every event timeline in it, then every keyframe event on
        // that timeline.
        for (int i = 0; i < allAnimations.size; i++) {
            Animation animation = (Animation) allAnimations.get(i);

            Array timeLines = animation.getTimelines();

            for (int q = 0; q < timeLines.size; q++) {

                if (!(timeLines.get(q) instanceof Animation.EventTimeline)) {
                    continue;
                }

                Animation.EventTimeline eventTimeLine = (Animation.EventTimeline) timeLines.get(q);


                for (int j = 0; j < eventTimeLine.getEvents().length; j++) {
                    Event event = eventTimeLine.getEvents()[j];

                    String eventName = event.getString();

                    // Events whose string contains trailEffect are left untouched and get no key.
                    if (eventName.contains("trailEffect")) {
                        continue;
                    }


                    // Checks run in this order and the first match wins, so an event that matches
                    // 555 or 556 on getInt() is never tested against the getFloat() values.
                    if (event.getInt() == 555) {  //play sound
                        // Sound parameters are split on '|'.
                        String[] params = Utility.splitString(eventName, "|");
                        spineEventData = SpineEventData.createSound(params, path, animation);

                        // A null result drops the event without using a key.
                        if(spineEventData == null){
                            continue;
                        }

                        // A count of -1 marks a looping sound, and params[2] must then hold its
                        // handling tag. stopOnAnimChange ids go to the first list, continuePlaying
                        // ids to the second, and any other tag to neither. Each growIntMatrix call
                        // yields a matrix one row longer, so the new row is the last one.
                        if (spineEventData.count == -1) {
                            String handleSoundTag = params[2].trim();

                            int eventFlag = getEventFlag(handleSoundTag);
                            if (eventFlag == 1) {
                                stopOnAnimChangeEvents = Utility.growIntMatrix(stopOnAnimChangeEvents, 1);
                                stopOnAnimChangeEvents[stopOnAnimChangeEvents.length - 1] = spineEventData.soundIds;
                            } else if (eventFlag == 2) {
                                continuePlayingEvents = Utility.growIntMatrix(continuePlayingEvents, 1);
                                continuePlayingEvents[continuePlayingEvents.length - 1] = spineEventData.soundIds;
                            }
                        }
                        spineEvents.put(eventIndex, spineEventData);
                        // Writing the key into the event's float value links this keyframe to its
                        // entry in spineEvents.
                        event.setFloat(eventIndex);
                    } else if (event.getInt() == 556) { // stop sound
                        spineEventData = SpineEventData.createStopSound(eventName.trim());
                        if(spineEventData == null){
                            continue;
                        }
                        spineEvents.put(eventIndex, spineEventData);
                        event.setFloat(eventIndex);
                    } else if (event.getFloat() == 6000) {
                        eventName = eventName.trim();
                        Debug.print("parsing: particle start event: " + eventName + ", anim: " + animation + ", path: " + path);
                        String[] params = Utility.splitBy(eventName, ",");
                        spineEventData = SpineEventData.createVfx(eventName, params, path, animation, skeletonData.getName());
                        if(spineEventData == null){
                            continue;
                        }
                        spineEvents.put(eventIndex, spineEventData);
                        event.setFloat(eventIndex);
                    } else if (event.getFloat() == 6001) {
                        eventName = eventName.trim();
                        String[] params = Utility.splitBy(eventName, ",");
                        spineEventData = SpineEventData.createStopVfx(params);
                        if(spineEventData == null){
                            continue;
                        }
                        spineEvents.put(eventIndex, spineEventData);
                        event.setFloat(eventIndex);
                    } else if (event.getInt() == 620) { // slow motion
                        eventName = eventName.trim();
                        String[] params = Utility.splitBy(eventName, "-");
                        spineEventData = SpineEventData.createSlowMotion(params);
                        if(spineEventData == null){
                            continue;
                        }
                        spineEvents.put(eventIndex, spineEventData);
                        event.setFloat(eventIndex);
                    } else {
                        // Not valid event
                        continue;
                    }

                    eventIndex++;

                }
            }

        }

        // Stored once every animation has been scanned, so each list covers the whole skeleton.
        eventFlags.put(1, stopOnAnimChangeEvents);
        eventFlags.put(2, continuePlayingEvents);
    }

    /**
     * Exact, case-sensitive match; any other tag, including one with surrounding spaces, gives -1.
     */
    public final int getEventFlag(String value) {
        if (value.equals("stopOnAnimChange")) {
            return 1;
        } else if (value.equals("continuePlaying")) {
            return  2;
        }
        return -1;
    }

    /**
     * Load and prepare 3D animation event sounds.
     */
    public final void loadEventSounds() {
        // Must run after loadAnimationEvents, since it reads animationEvents.
        this.eventFlags = new DictionaryKeyValue();
        Object[] keys = animationEvents.keys();

        for (int i = 0; i < keys.length; i++) {
            // Event3D objects are handled as Spine Events here, so their int and float values are
            // rewritten in place.
            Event3D[] events = (Event3D[]) animationEvents.get((String) keys[i]); //get Event
            for (int j = 0; j < events.length; j++) {
                Event event = events[j];
                if (event.getInt() == 555) { //load and register play sounds
                    // A play-sound string is "name|repeat|tag|volume", where only the name is
                    // required. A repeat of -1 needs the tag part and switches the code to 557
                    // before encoding. Example: "Foot Step|-1|stopOnAnimChange|0.5" gives sound id
                    // Foot_Step and int 557, then 557 << 4 | 5 = 8917.
                    String[] animEvent = Utility.splitBy(event.getString(), "|");
                    String soundId = animEvent[0].trim().replace(" ", "_");
                    int repeat = 1;

                    if (animEvent.length > 1) {
                        // A non-numeric repeat throws NumberFormatException, which is not caught.
                        repeat = Integer.parseInt(animEvent[1].trim());
                    }
                    int id = SoundManager.getSoundIdForPath(soundId);
                    SoundManager.loadSound(id);
                    // The float value now holds the SoundManager id in place of the authored
                    // float.
                    event.setFloat(id);

                    if (repeat == -1) {//continuous loop
                        event.setInt(557);

                        String handleSoundTag =  animEvent[2].trim();
                        int eventFlag = getEventFlag(handleSoundTag);
                    }

                    int encodedValue = encodeEventValue(event.getInt(), animEvent);
                    event.setInt(encodedValue);
                } else if (event.getInt() == 556) { //load and register sound
                    // For stop events the whole trimmed string is the sound name; the int code 556
                    // is kept.
                    String soundId = event.getString().trim().replace(" ", "_");
                    int id = SoundManager.getSoundIdForPath(soundId);
                    SoundManager.loadSound(id);
                    event.setFloat(id);
                }
            }
        }
    }

    /**
     * Each call copies the animation's array into one a slot longer and appends, so events keep
     * file order; an animation's first event starts from an empty array.
     */
    public void addEvent(String eventName, String animationName, float time, int frame, int intValue, float floatValue, String stringValue) {
        if (animationEvents.get(animationName) == null) {
            Event3D[] events = new Event3D[0];
            animationEvents.put(animationName, events);
        }

        Event3D[] currentEvents =  (Event3D[]) animationEvents.get(animationName);
        Event3D[] newEvents = new Event3D[currentEvents.length + 1];


        System.arraycopy(currentEvents, 0, newEvents, 0, currentEvents.length);

        // Each event gets a new EventData, so two events with the same name keep separate values.
        EventData eventData = new EventData(eventName);
        eventData.setInt(intValue);
        eventData.setFloat(floatValue);
        eventData.setString(stringValue);

        Event3D event = new Event3D(time, frame, eventData);

        newEvents[newEvents.length - 1] = event;

        animationEvents.put(animationName, newEvents);
    }

    public void setBasePath(String path) {
        this.basePath = path;
    }

}
