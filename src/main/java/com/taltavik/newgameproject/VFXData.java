/*
 * Describes one visual effect as lists of candidates of a single kind, then turns it into a live
 * effect on demand. The factory methods ofIds, ofNames and parseDescriptorWithType fill at most
 * one list, picked by a type code or by a descriptor prefix. spawnVFX checks the lists in a fixed
 * order and spawns from the first non-null one, picking one of its entries. Descriptor parsing
 * also loads timeline effects and sprite frames before the data is built, and type 6 preloads its
 * particle files.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

// type: 1 spine, 2 additive spine, 3 timeline FX, 4 sprite, 5 trail sprite, 6 gdx particle, 7 trail VFX
public class VFXData {
    /**
     * Each array holds alternatives of one kind, and spawnVFX uses one entry of the first non-null
     * array per call. When built by ofNames, the three int arrays hold values from
     * PlatformService.hashAndStore of the names.
     */
    public int[] spineIds = null;
    public int[] additiveSpineIds = null;
    public int[] trailVfxIds = null;
    /**
     * These keep names as given by ofNames; ofIds recovers them from ids through
     * PlatformService.getHashedString.
     */
    public String[] timelineFxNames = null;
    public String[] spriteNames = null;
    /**
     * When built from names, this holds the ids from Trail.getTrailId.
     */
    public int[] trailIds = null;

    /**
     * Filled only by ofNames for type 6, with full .p paths.
     */
    public String[] particleEffectNames = null;
    /**
     * Spawn modes Entity checks for spine-event VFX (mirrored by facing, on-screen only, mirrored by
     * bone scale, one instance per bone). No descriptor prefix of this version selects them, so
     * they stay null unless code sets them.
     */
    public int[] mirroredVfxData = null;
    public int[] screenVfxData = null;
    public int[] boneScaledVfxData = null;
    public int[] singleInstanceVfxData = null;

    /**
     * Passes trail_id -1, so a trail is always picked from trailIds and never looked up in
     * Trail.trailDataTable.
     */
    public static Entity spawn(VFXData data, float x, float y, boolean alignToLeft, int zOrder, float scaleX,
                               float scaleY, boolean replayInReverse, Entity entity, boolean continousAnimation, Bone bone) {

        return spawnVFX(data, x, y, alignToLeft, zOrder, scaleX, scaleY, replayInReverse, entity, continousAnimation, bone, -1);
    }

    /**
     * Checks the lists in the order additive spine, spine, trail VFX, sprite, timeline FX, trail,
     * so this order decides the kind when several are set. alignToLeft reaches only the additive
     * spine branch. Returns null when nothing applies, for example when only timelineFxNames is
     * set and Game.isAssetsLoaded is false.
     */
    public static Entity spawnVFX(VFXData data, float x, float y, boolean alignToLeft, int zOrder, float scaleX,
                                  float scaleY, boolean replayInReverse, Entity entity, boolean continousAnimation, Bone bone, int trail_id) {

        GameObject spawnedEntity = null;

        if (data.additiveSpineIds != null) {
            spawnedEntity = AdditiveVFX.createAdditiveVFX(data.additiveSpineIds[PlatformService.nextIntBelow(data.additiveSpineIds.length)], x, y, alignToLeft, zOrder, scaleX, scaleY, replayInReverse, 1.0f, 1.0f, 1.0f, 1.0f, 1, entity, continousAnimation, bone, false);
        } else if (data.spineIds != null) {
            spawnedEntity = VFX.createVFX(data.spineIds[PlatformService.nextIntBelow(data.spineIds.length)], x, y, continousAnimation, zOrder, scaleX, scaleY, replayInReverse, 1.0f, 1.0f, 1.0f, 1.0f, bone, entity, true, false);
        } else if (data.trailVfxIds != null) {
            spawnedEntity = TrailVFX.createVFX(data.trailVfxIds[PlatformService.nextIntBelow(data.trailVfxIds.length)], x, y, continousAnimation, zOrder, scaleX, scaleY, replayInReverse, 1.0f, 1.0f, 1.0f, 1.0f, bone, entity, true, false);

            // Lets the owner entity act on the new trail VFX; this is skipped for effects with no
            // owner.
            if (entity != null) {
                entity.checkForGroundMovementForVFX(spawnedEntity);
            }

        } else if (data.spriteNames != null) {
            // The list keeps strings, so the chosen name is turned into an id with hashAndStore at
            // each spawn.
            spawnedEntity = SpriteVFX.createVFX(PlatformService.hashAndStore(data.spriteNames[PlatformService.nextIntBelow(data.spriteNames.length)]), x, y, continousAnimation, zOrder, scaleX, scaleY, replayInReverse, 1.0f, 1.0f, 1.0f, 1.0f, bone, entity, -1);
        } else if (data.timelineFxNames != null && Game.isAssetsLoaded) {
            ParticleFX fx = ParticleFX.create(data.timelineFxNames[PlatformService.nextIntBelow(data.timelineFxNames.length)], x, y, continousAnimation, 1, scaleX, scaleY, false, 255.0f, 255.0f, 255.0f, 255.0f, bone, entity, false, false, true);
            spawnedEntity = fx;
            if (fx != null) {
                // create may return null, so removal on completion is only set on a real effect.
                fx.setRemoveOnComplete();
            }
        } else {
            if (data.trailIds != null) {
                TrailJsonData trailJsonData = null;
                // A table entry for trail_id wins over the random pick from trailIds. An id of -1,
                // a null table or a missing entry falls back to createTrail.
                if (trail_id != -1)
                    if (Trail.trailDataTable != null)
                        trailJsonData = (TrailJsonData) Trail.trailDataTable.get(trail_id);

                if (trailJsonData == null)
                    spawnedEntity = Trail.createTrail(data.trailIds[PlatformService.nextIntBelow(data.trailIds.length)], 40, x, y, continousAnimation, scaleY, bone, entity);
                else
                    spawnedEntity = Trail.spawn((TrailJsonData) Trail.trailDataTable.get(trail_id), x, y, continousAnimation, bone, entity);
            }


        }
        return spawnedEntity;
    }

    /**
     * Unpacks point into x and y for spawn, so point must not be null.
     */
    public static Entity spawnAtPoint(VFXData data, Point point, boolean alignToLeft, int zOrder, float scaleX,
                               float scaleY, boolean replayInReverse, Entity entity, boolean continousAnimation, Bone bone) {
        return spawn(data, point.x, point.y, alignToLeft, zOrder, scaleX, scaleY, replayInReverse, entity, continousAnimation, bone);
    }

    /**
     * Alias of spawnAtPoint with the same arguments.
     */
    public static Entity createVFX(VFXData data, Point point, boolean alignToLeft, int zOrder, float scaleX,
                                   float scaleY, boolean replayInReverse, Entity entity, boolean continousAnimation, Bone bone) {
        return spawnAtPoint(data, point, alignToLeft, zOrder, scaleX, scaleY, replayInReverse, entity, continousAnimation, bone);
    }

    /**
     * Wraps one id in a one-element array; any type code accepted by ofIds applies, not only
     * spine.
     */
    public static VFXData ofSpineId(int id, int type) {
        return ofIds(new int[]{id}, type);
    }

    public static VFXData ofName(String name, int type) {
        return ofNames(new String[]{name}, type);
    }

    public static VFXData create(String name, int type) {
        return ofName(name, type);
    }

    public static VFXData createFromNames(String[] names, int type) {
        return ofNames(names, type);
    }

    /**
     * Types 1, 2, 5 and 7 keep the caller's array itself, so later writes to it show through.
     * Types 3 and 4 turn each id back into a name. Any other type, 6 included, returns an instance
     * with every list null, which spawnVFX turns into null.
     */
    public static VFXData ofIds(int[] ids, int type) {
        VFXData data = new VFXData();

        if(type==1){
            data.spineIds = ids;
        }else if(type==2){
            data.additiveSpineIds = ids;
        }else if(type==7){
            data.trailVfxIds = ids;
        }else if(type==3){
            data.timelineFxNames = new String[ids.length];
            for (int i = 0; i < data.timelineFxNames.length; i++) {
                data.timelineFxNames[i] = PlatformService.getHashedString(ids[i]);
            }
        }else if(type==4){
            data.spriteNames = new String[ids.length];
            for (int i = 0; i < data.spriteNames.length; i++) {
                data.spriteNames[i] = PlatformService.getHashedString(ids[i]);
            }
        }else if(type==5){
            data.trailIds = ids;
        }
        return data;
    }

    /**
     * Builds fresh arrays: types 1, 2 and 7 hash the names, 3 and 4 copy them, 5 maps them through
     * Trail.getTrailId and 6 builds effect paths. Unknown types leave every list null.
     */
    public static VFXData ofNames(String[] names, int type) {
        VFXData data = new VFXData();

        if(type==1){

            data.spineIds = new int[names.length];
            for (int i = 0; i < data.spineIds.length; i++) {
                data.spineIds[i] = PlatformService.hashAndStore(names[i]);
            }
        }else if(type==2){

            data.additiveSpineIds = new int[names.length];
            for (int i = 0; i < data.additiveSpineIds.length; i++) {
                data.additiveSpineIds[i] = PlatformService.hashAndStore(names[i]);
            }
        }else if(type==3){

            data.timelineFxNames =new String[names.length];
            for (int i = 0; i < data.timelineFxNames.length; i++) {
                data.timelineFxNames[i] = names[i];
            }
        }else if(type==4){

            data.spriteNames = new String[names.length];
            for (int i = 0; i < data.spriteNames.length; i++) {
                data.spriteNames[i] = names[i];
            }
        }else if(type==5){

            data.trailIds = new int[names.length];
            for (int i = 0; i < data.trailIds.length; i++) {
                data.trailIds[i] = Trail.getTrailId(names[i]);
            }
        } else if(type==7){

            data.trailVfxIds = new int[names.length];
            for (int i = 0; i < data.trailVfxIds.length; i++) {
                data.trailVfxIds[i] = PlatformService.hashAndStore(names[i]);
            }
        }else if(type==6){

            data.particleEffectNames = new String[names.length];
            for (int i = 0; i < data.particleEffectNames.length; i++) {
                // For the name spark the path is particleEffect/spark/spark.p. The same path goes
                // to preloadEffect, so the effect is loaded when the data is built.
                data.particleEffectNames[i] = "particleEffect/" + names[i] + "/" + names[i]+ ".p";
                GdxParticleVFXManager.preloadEffect("particleEffect/" + names[i] + "/" + names[i]+ ".p");
            }
        }
        return data;
    }

    /**
     * Loads from Images/GameObjects/particleEffects/ plus fx. A RuntimeException is reported by
     * returning false, which lets parseDescriptorWithType return null for a missing effect.
     */
    public static boolean loadParticleEffect(String fx) {
        try {
            ParticleEffectManager.getInstance().loadEffect("Images/GameObjects/particleEffects/" + fx);
        } catch (RuntimeException e){
            // The logging is wrapped again so that a failure while reporting still ends in return
            // false.
            try{
                e.printStackTrace();
                Debug.print("VFXData Effect Missing: " + fx, (short)2);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
            return true;
    }

    /**
     * Loads frames from Images/Sprites/ once per hashed name and sets that name's animTime to
     * 1000. Nothing happens when SpriteVFX.spriteFramesLoaded is null or already holds the id.
     * Returns true in every case, an IOException included.
     */
    public static boolean loadSpriteFrames(String string) {
        int id = PlatformService.hashAndStore(string);
        if (SpriteVFX.spriteFramesLoaded != null && SpriteVFX.spriteFramesLoaded.get(id) == null) {
            try {
                SpriteVFX.spriteFramesLoaded.put(id, SpriteFrame.loadFrames("Images/Sprites/" + string));
                SpriteVFX.animTime.put(PlatformService.hashAndStore(string), 1000);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Reads unprefixed descriptors as additive spine (type 2).
     */
    public static VFXData parseDescriptor(String descriptor) {
        return parseDescriptorWithType(descriptor, 2);
    }

    /**
     * Strips a known prefix and maps it to its type. For example, "spine/hit" gives ofName("hit",
     * 1), where 6 is the length of "spine/". Unprefixed text uses type, and for type 3 it must
     * load as a particle effect first. Null or "---" returns null, and prefixes match
     * case-sensitively.
     */
    public static VFXData parseDescriptorWithType(String descriptor, int type) {

        if (descriptor != null && !descriptor.equals("---")) {

            if (descriptor.startsWith("spine/")) {
                return ofName(descriptor.substring(6), 1);

            } else if (descriptor.startsWith("additiveSpine/")) {
                return ofName(descriptor.substring(14), 2);

            } else if (descriptor.startsWith("timelineFX/")) {
                String temp = descriptor.substring(11);
                // A timeline effect that fails to load yields null instead of VFXData.
                if (!loadParticleEffect(temp)) {
                    return null;
                }
                return ofName(temp, 3);

            } else if (descriptor.startsWith("trailSprite/")) {
                return ofName(descriptor.substring(12), 5);

            } else if (descriptor.startsWith("sprite/")) {
                String temp = descriptor.substring(7);
                if (!loadSpriteFrames(temp)) {
                    return null;
                }
                return ofName(temp, 4);

            } else {
                if (type == 3 && !loadParticleEffect(descriptor)) {
                    return null;
                }
                return ofName(descriptor, type);

            }
        }
        return null;
    }

    /**
     * The int id arrays are cloned, but timelineFxNames, spriteNames, trailIds and
     * particleEffectNames are shared with the source. The four spawn-mode arrays are not carried
     * over and stay null in the copy.
     */
    public VFXData copy() {
        VFXData data = new VFXData();

        if (spineIds != null) {
            data.spineIds = spineIds.clone();
        }

        if (additiveSpineIds != null) {
            data.additiveSpineIds = additiveSpineIds.clone();
        }

        if (trailVfxIds != null) {
            data.trailVfxIds = trailVfxIds.clone();
        }

        data.timelineFxNames = timelineFxNames;
        data.spriteNames = spriteNames;
        data.trailIds = trailIds;

        data.particleEffectNames = particleEffectNames;
        return data;
    }

}
