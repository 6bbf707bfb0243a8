/*
 * Turns the string arguments of a Spine animation event into a SpineEventData record that
 * describes one sound, visual effect or slow-motion command. Static factories read the argument
 * array by position and fill only the fields their type uses. As a side effect they register or
 * preload the assets the record needs: sound ids through PlatformService and SoundManager, and
 * particle effects and sprite frames for effects. Play and stop factories build their keys the
 * same way, so a stop record names the same sound ids, or the same effect and bone, as its start
 * record. copy duplicates a record and gives it its own VFXData.
 */
package com.taltavik.platform;

import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFXData;

public class SpineEventData {
    public enum Type {
        SOUND,
        VFX,
        SLOW_MOTION;

        /**
         * Returns a new array holding the constants in declaration order, so callers may change it
         * freely.
         */
        public static Type[] all() {
            return new Type[]{
                    SOUND,
                    VFX,
                    SLOW_MOTION,
            };
        }
    }

    public enum Command {
        PLAY_SOUND,
        STOP_SOUND,
        SPAWN_VFX,
        STOP_VFX,
        START_SLOW_MOTION;

        /**
         * Returns a new array with every command in declaration order.
         */
        public static Command[] all() {
            return new Command[]{
                    PLAY_SOUND,
                    STOP_SOUND,
                    SPAWN_VFX,
                    STOP_VFX,
                    START_SLOW_MOTION,
            };
        }
    }

    public Type type;
    public Command command;

    //Sound
    public float volume;

    //vfx
    public int count;
    public VFXData vfxData;
    public String boneName;
    public String drawOrderSlot;
    public String effectName;
    public String[] eventArgs;
    /**
     * Set to +1 unless a signed offset is parsed from the fourth effect argument; it is ignored in
     * favour of drawOrderSlot when that argument names a slot.
     */
    public float drawOrderOffset;
    public boolean boneRotation;
    /**
     * Fixed angle taken from the sixth effect argument; useAngle is also set when the angle comes
     * from the bone's rotation instead.
     */
    public int angle;
    public boolean useAngle;
    public boolean flipBoneRotation;

    /**
     * Filled only by createSlowMotion.
     */
    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionEase;

    public float offset;
    public String sourceName;

    public boolean moveWithBone;
    public boolean randomOnce;
    public float pitch;


    /**
     * Ids from PlatformService.hashAndStore, one for each expanded .ogg path; copy shares this
     * array rather than cloning it.
     */
    public int[] soundIds;


    /**
     * Loads a timelineFX effect from "Images/GameObjects/particleEffects/<parent>/<name>/", where
     * eventArgs[1] must have the form "parent/name". It returns true only when loading throws a
     * RuntimeException, which the caller treats as a missing effect. Any other vfx type returns
     * false without loading anything.
     */
    public static boolean preloadEffect(String[] eventArgs, String sourceName, Animation animation, String skeletonSource) {
        if (eventArgs[0].contains("timelineFX")) {
            String[] tmp = eventArgs[1].split("/");
            String parentDir = tmp[0];
            String effectName = tmp[1];
            String effectDir = "Images/GameObjects/particleEffects/" + parentDir + "/" + effectName + "/";


            try {
                ParticleEffectManager.getInstance().loadEffect(effectDir);
            } catch (RuntimeException e) {
                // The log call has its own try, so a failure while logging cannot stop the method
                // from reporting the missing effect.
                try {
                    Debug.printFiltered("Effect Missing: " + parentDir + "/" + effectName + " From  " + (sourceName == null ? skeletonSource : sourceName) + ", anim: " + animation, Debug.LOG_MISSING);
                }catch (Exception ex){

                }
                return true;
            }
        }

        return false;
    }

    /**
     * Arguments are scale, duration and an optional ease that defaults to 0.2. The object is
     * created before parsing, so a bad number is printed and the record comes back with only the
     * fields set before the failure.
     */
    public static SpineEventData createSlowMotion(String[] eventArgs) {
        SpineEventData spineEventData = null;
        try {
            spineEventData = new SpineEventData();
            spineEventData.command = Command.START_SLOW_MOTION;
            spineEventData.type = Type.SLOW_MOTION;

            spineEventData.slowMotionScale = Float.parseFloat(eventArgs[0]);
            spineEventData.slowMotionDuration = Float.parseFloat(eventArgs[1]);
            spineEventData.slowMotionEase = eventArgs.length > 2 ? Float.parseFloat(eventArgs[2]) : 0.2f;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return spineEventData;
    }

    /**
     * Reads arguments by position: [0] sound path, [1] count, [3] volume, [4] the literal
     * "randomOnce", [5] pitch; [2] is not read. A blank path returns null, and any other exception
     * is printed and also yields null.
     */
    public static SpineEventData createSound(String[] eventArgs, String sourceName, Animation animation) {
        SpineEventData spineEventData = null;
        try {
            String s = eventArgs[0].trim();
            if(s.equals(""))return null;

            // Normalises the path so that "SFX\hit 1-3.wav" becomes "SFX/hit_1-3.wav". The name
            // then runs from just after the last slash to the first dot, giving "hit_1-3".
            String formatedPath = s.replace(" ", "_").replace('\\', '/');
            int slashIndex = formatedPath.lastIndexOf("/");
            int extIndex = formatedPath.indexOf(".");
            String soundName = null;
            try {
                soundName = formatedPath.substring(slashIndex + 1, extIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each name produced by Utility.splitRangeOrList is turned back into
            // "folder/name.ogg", whatever extension the event gave. Its id is stored and
            // registered with SoundManager, so every variant is known before playback.
            String[] soundNames = Utility.splitRangeOrList(soundName);
            int[] soundIds = new int[soundNames.length];

            String folderPath = formatedPath.substring(0, slashIndex + 1);

            for (int i = 0; i < soundNames.length; i++) {
                String filePath = folderPath + soundNames[i] + ".ogg";
                int id = PlatformService.hashAndStore(filePath);
                Debug.print("Loading Sound : " + filePath + " from " + (sourceName) + ", anim: " + animation);
                SoundManager.registerSound(id, filePath);
                soundIds[i] = id;
            }

            int count = 1;
            count = eventArgs.length > 1 ? Integer.parseInt(eventArgs[1].trim()) : count;
            float volume = eventArgs.length > 3 ? Float.parseFloat(eventArgs[3]) : 1;
            boolean randomOnce = eventArgs.length > 4 && eventArgs[4].equals("randomOnce");
            float pitch = eventArgs.length > 5 ? Float.parseFloat(eventArgs[5]) : 1;

            spineEventData = new SpineEventData();
            spineEventData.type = Type.SOUND;
            spineEventData.command = Command.PLAY_SOUND;
            spineEventData.randomOnce = randomOnce;
            spineEventData.pitch = pitch;
            spineEventData.volume = volume;
            spineEventData.count = count;
            spineEventData.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spineEventData;
    }

    /**
     * Applies the same path formatting as createSound, so the .ogg strings passed to hashAndStore
     * match those of the play event for the same key. This parsing sits outside the try, so a key
     * with no dot throws to the caller.
     */
    public static SpineEventData createStopSound(String key) {
        String formatedPath = key.replace(" ", "_").replace('\\', '/');
        int slashIndex = formatedPath.lastIndexOf("/");
        int extIndex = formatedPath.indexOf(".");
        String soundName = formatedPath.substring(slashIndex + 1, extIndex);

        String folderPath = formatedPath.substring(0, slashIndex + 1);
        String[] soundNames = Utility.splitRangeOrList(soundName);
        int[] soundIds = new int[soundNames.length];

        SpineEventData spineEventData = null;
        try {
            spineEventData = new SpineEventData();
            spineEventData.type = Type.SOUND;
            spineEventData.command = Command.STOP_SOUND;

            for (int i = 0; i < soundNames.length; i++) {
                soundIds[i] = PlatformService.hashAndStore(folderPath + soundNames[i] + ".ogg");
            }
            spineEventData.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spineEventData;
    }

    /**
     * Arguments by position: [0] vfx type, [1] effect name or numbered range, [2] bone, [3]
     * draw-order option, [4] count, [5] angle option, [6] offset, [7] "moveWithBone". Any
     * exception is printed and returns null, as does a timelineFX effect that fails to preload.
     */
    public static SpineEventData createVfx(String sourceName, String[] eventArgs, String eventsourceName, Animation animation, String skeletonSource) {
        try {
            SpineEventData spineEventData = new SpineEventData();
            spineEventData.sourceName = sourceName;
            spineEventData.type = Type.VFX;
            spineEventData.command = Command.SPAWN_VFX;

            String vfxType = eventArgs[0];
            String boneName = eventArgs[2];

            String effectName = eventArgs[1];
            String[] tempNames = null;

            // For "fx1-3", effectName becomes "fx1" and the range start is the single character
            // before the dash. That gives fromIndex 1, totalCount 3 - 1 + 1 = 3, and tempNames
            // {fx1, fx2, fx3}.
            if (effectName.contains("-")) {
                effectName = eventArgs[1].substring(0, eventArgs[1].indexOf("-"));
                String rangeStr = eventArgs[1].substring(eventArgs[1].indexOf("-") - 1);
                String rangeBase = eventArgs[1].substring(0, eventArgs[1].indexOf("-") - 1);
                String[] rangeArr = Utility.splitString(rangeStr, "-");

                int fromIndex = Integer.parseInt(rangeArr[0]);
                int totalCount = Integer.parseInt(rangeArr[1]) - fromIndex + 1;

                tempNames = new String[totalCount];
                for (int i = 0; i < totalCount; i++) {
                    tempNames[i] = rangeBase + (fromIndex + i);
                }
            }

            int drawOrderOffset = 1;
            String drawOrderSlot = null;
            if (eventArgs.length > 3) {
                String str = eventArgs[3];
                // "drawOrderSlot+" is 14 characters long, so a slot name follows it. Otherwise the
                // first nine characters are skipped and the rest is a signed offset: "+1" gives 1,
                // "-1" gives -1, "+3" gives 3 and "-2" gives -2.
                if (str.contains("drawOrderSlot+")) {
                    drawOrderSlot = str.substring(14);
                } else {
                    String valStr = str.substring(9);
                    drawOrderOffset = valStr.equals("+1") ? 1 : (valStr.equals("-1") ? -1 : (valStr.charAt(0) == '+' ? 1 : -1) * Integer.parseInt(valStr.substring(1, valStr.length())));
                }
            }

            int count = 1;
            count = eventArgs.length > 4 ? Integer.parseInt(eventArgs[4]) : count;

            int angle = 0;
            boolean useAngle = false;
            boolean boneRotation = false;
            boolean flipBoneRotation = false;
            // "boneRotation" and "boneRotationFlip" take the angle from the bone, the latter also
            // setting flipBoneRotation. Any other value must parse as an integer angle.
            if (eventArgs.length > 5) {
                if (eventArgs[5].equals("boneRotation")) {
                    useAngle = boneRotation = true;
                } else if (eventArgs[5].equals("boneRotationFlip")) {
                    useAngle = boneRotation = flipBoneRotation = true;
                } else {
                    angle = Integer.parseInt(eventArgs[5]);
                    useAngle = true;
                }
            }

            float offset = eventArgs.length > 6 ? Float.parseFloat(eventArgs[6]) : 0;
            boolean moveWithBone = eventArgs.length > 7 ? eventArgs[7].equals("moveWithBone") : false;


            VFXData vfxData = null;


            // Branches match by substring in this order, so an earlier test wins when a type
            // string contains several keywords. Each branch passes a different integer code to
            // VFXData, and a range builds the data from all of its names. An unmatched type
            // ignores any range.
            if(vfxType.contains("timelineFX")){
                final boolean errorInEffectLoading = preloadEffect(eventArgs, eventsourceName, animation, skeletonSource);
                if (errorInEffectLoading) return null;

                vfxData = tempNames != null ? VFXData.createFromNames(tempNames, 3) : VFXData.create(effectName, 3);
            }else if(vfxType.contains("trailSprite")){
                vfxData = tempNames != null ? VFXData.createFromNames(tempNames, 5) : VFXData.create(effectName, 5);
            }else if(vfxType.contains("additiveSpine")){
                vfxData = tempNames != null ? VFXData.createFromNames(tempNames, 2) : VFXData.create(effectName, 2);
            }else if(vfxType.contains("sprite")){
                if (effectName.contains("-")) {
                    String baseName = effectName.substring(0, effectName.indexOf("1"));
                    String[] animRange = effectName.substring(effectName.indexOf("1")).split("-");
                    int fromInd = Integer.parseInt(animRange[0]);
                    int toInd = Integer.parseInt(animRange[1]);

                    for (int j = fromInd; j <= toInd; j++) {
                        SpriteVFX.loadSpriteFrame(baseName + j);
                    }

                    effectName = baseName + PlatformService.random(fromInd, toInd + 1);
                    effectName = Utility.normalizePath(effectName);

                }else{
                    // tempNames[0] equals effectName (for "fx1-3" both are "fx1"), so the loop
                    // starts at 1 to avoid loading that frame twice.
                    SpriteVFX.loadSpriteFrame(effectName);
                    for (int j = 1; tempNames != null && j < tempNames.length; j++) {
                        SpriteVFX.loadSpriteFrame(tempNames[j]);
                    }
                    effectName = Utility.normalizePath(effectName);
                }
                vfxData = tempNames != null ? VFXData.createFromNames(tempNames, 4) : VFXData.create(effectName, 4);
            }else if(vfxType.contains("gdxParticles")){
                vfxData = tempNames != null ? VFXData.createFromNames(tempNames, 6) : VFXData.create(effectName, 6);
            }else if(vfxType.contains("trailSpine")){
                vfxData = tempNames != null ? VFXData.createFromNames(tempNames, 7) : VFXData.create(effectName, 7);
            }else{
                vfxData = VFXData.create(effectName, 1);
            }

            spineEventData.boneName = boneName;
            spineEventData.count = count;
            spineEventData.drawOrderOffset = drawOrderOffset;
            spineEventData.drawOrderSlot = drawOrderSlot;
            spineEventData.vfxData = vfxData;
            spineEventData.effectName = effectName;
            spineEventData.angle = angle;
            spineEventData.boneRotation = boneRotation;
            spineEventData.flipBoneRotation = flipBoneRotation;
            spineEventData.useAngle = useAngle;
            spineEventData.offset = offset;
            spineEventData.moveWithBone = moveWithBone;

            return spineEventData;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the effect name only up to its first dash, as createVfx does for a range name, and
     * reads the bone from eventArgs[2]. A short array prints the exception and returns a record
     * with only command and type set.
     */
    public static SpineEventData createStopVfx(String[] eventArgs) {
        SpineEventData spineEventData = null;
        try {
            spineEventData = new SpineEventData();
            spineEventData.command = Command.STOP_VFX;
            spineEventData.type = Type.VFX;

            String effectName = eventArgs[1];
            spineEventData.effectName = effectName.contains("-") ? effectName.substring(0, eventArgs[1].indexOf("-")) : effectName;
            spineEventData.boneName = eventArgs[2];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return spineEventData;
    }

    /**
     * Gives the result its own VFXData through vfxData.copy(), so vfxData must be set. This holds
     * for records from createVfx. Both arrays, eventArgs and soundIds, are shared with the
     * original.
     */
    public SpineEventData copy() {
        SpineEventData spineEventData = new SpineEventData();
        spineEventData.type = type;
        spineEventData.command = command;

        spineEventData.volume = volume;

        spineEventData.count = count;
        spineEventData.vfxData = vfxData.copy();
        spineEventData.boneName = boneName;
        spineEventData.drawOrderSlot = drawOrderSlot;
        spineEventData.effectName = effectName;
        spineEventData.eventArgs = eventArgs;
        spineEventData.drawOrderOffset = drawOrderOffset;
        spineEventData.boneRotation = boneRotation;
        spineEventData.angle = angle;
        spineEventData.useAngle = useAngle;
        spineEventData.flipBoneRotation = flipBoneRotation;

        spineEventData.slowMotionScale = slowMotionScale;
        spineEventData.slowMotionDuration = slowMotionDuration;
        spineEventData.slowMotionEase = slowMotionEase;

        spineEventData.offset = offset;
        spineEventData.sourceName = sourceName;

        spineEventData.moveWithBone = moveWithBone;

        spineEventData.soundIds = soundIds;
        spineEventData.pitch = pitch;
        spineEventData.randomOnce = randomOnce;

        return spineEventData;
    }
}
