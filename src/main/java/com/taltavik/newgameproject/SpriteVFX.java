/*
 * Plays frame-by-frame sprite effects as pooled game objects, and initVFXPool must run first. It
 * builds a pool of 30 instances and static tables keyed by the string id of each normalized image
 * path, holding a substitute path, a scale multiplier, a start offset and an animation time.
 * loadSpriteFrame fills the shared frame cache; a createVFX overload then takes a pooled instance,
 * resolves its path through the same tables, builds its FrameAnimation and adds it to PolygonMap.
 * Each update can follow a Spine bone and shifts against SimpleObject's velocity. When the
 * animation completes, the caller is told and the object is flagged for removal, and onDestroy
 * hands it back to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.ja4.Pseudo3DUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * One instance is one running effect, and instances are reused, so per-use fields are reset in the
 * private initialize overload rather than in the constructor.
 */
public class SpriteVFX extends GameObject {

    /**
     * Null until initVFXPool runs and again after either deallocation method; createVFX
     * dereferences it without a check.
     */
    public static ObjectPool pool;
    /**
     * Frame cache keyed by the resolved path id, after pathReplaceList substitution, so
     * loadSpriteFrame and initialize must resolve a path the same way to meet on one entry.
     */
    public static DictionaryKeyValue<Integer , SpriteFrame[]> spriteFramesLoaded;
    public static DictionaryKeyValue<Integer, Integer> regularRotation;
    /**
     * Per-path multiplier applied on top of the scale passed to createVFX; ids missing here use 1.
     */
    public static DictionaryKeyValue<Integer , Float> scaleTable;
    /**
     * Maps a path id to the id used instead; lookups apply it once and do not follow chains, so
     * smallBlast3 becomes smallBlast1 and stops there.
     */
    public static DictionaryKeyValue<Integer , Integer> pathReplaceList;
    /**
     * Time handed to FrameAnimation.addAnimation for a path id when createVFX gets -1; ids missing
     * here fall back to 1000 in getAnimationTime.
     */
    public static DictionaryKeyValue<Integer , Integer> animTime;


    /**
     * Start-position offsets per path id, added to the given point or bone position in initialize.
     */
    private static DictionaryKeyValue<Integer , Integer> offsetArrY = new DictionaryKeyValue<Integer, Integer>();
    private static DictionaryKeyValue<Integer , Integer> offsetArrX = new DictionaryKeyValue<Integer, Integer>();
    public boolean isImpVFX = false;
    /**
     * Set while _deallocateClass runs, so a re-entrant call on the same instance returns at once.
     */
    boolean blockDeallocation = false;

    private boolean moveWithBone;
    private boolean flipX;

    /**
     * Entity told through onSpriteVFXComplete when the animation finishes; the main createVFX
     * overload also copies its drawOrder.
     */
    private Entity caller;

    private float offsetX;
    private float offsetY;
    public int loopCount;
    private float offset;
    private Bone bone;
    /**
     * -999 is a sentinel meaning centre the frame on the position; any other value is a fraction
     * of the frame size, see paintSprite.
     */
    private double originX;
    private double originY;

    /**
     * When non-null, paintSprite places the sprite through Pseudo3DUtils.parallaxPoint instead of
     * subtracting the camera position, and updateFromParent moves it with the parent.
     */
    public Point pseudo3dPos;


    /**
     * All per-use state is set later by the private initialize overload when createVFX takes this
     * object from the pool; the no-argument initialize below does nothing.
     */
    public SpriteVFX() {
        super(433);
        initialize();

    }

    public void initialize() {


    }


    /**
     * Each non-null instance in each pooled list gets _deallocateClass, then the lists and the
     * pool are cleared and the frame cache emptied. The lookup tables are left in place; because
     * pool becomes null, a later initVFXPool rebuilds them, reusing the offset tables if they
     * still exist.
     */
    public static void _deallocateStatic(){
        if(pool!=null){
            Object[] objList = pool.entries.values();
            for(int i = 0; i< pool.entries.size(); i++){
                ArrayList<SpriteVFX> spriteVFXArray = (ArrayList<SpriteVFX>) objList[i];
                for(int j = 0; j< spriteVFXArray.size(); j++){
                    if(spriteVFXArray.get(j)!=null){
                        SpriteVFX spriteVFX = spriteVFXArray.get(j);
                        spriteVFX._deallocateClass();
                    }
                }

                spriteVFXArray.clear();
            }
           pool.clear();
        }

        if(spriteFramesLoaded!=null){
            spriteFramesLoaded.clear();
        }

        pool = null;
    }

    /**
     * Does nothing when the pool already exists, so repeated calls keep the current tables. Any
     * exception inside is printed and swallowed; since pool is assigned before the tables are
     * filled, a failure can leave the pool set with tables only partly filled, and later calls
     * will not retry.
     */
    public static void initVFXPool() {
        try {
            if (pool == null) {
                pool = new ObjectPool();
                pool.createObjects(SpriteVFX.class, 30);
                spriteFramesLoaded = new DictionaryKeyValue<>();
                animTime = new DictionaryKeyValue<>();
                regularRotation = new DictionaryKeyValue<>();
                scaleTable = new DictionaryKeyValue<Integer, Float>();
                pathReplaceList = new DictionaryKeyValue<Integer, Integer>();

                // Keys are string ids of normalized paths, so callers must pass createVFX the id
                // of the same normalized path for these entries to match.
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 700);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 700);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 700);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast4")), 700);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium1")), 850);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium2")), 850);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium3")), 850);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/big/big1")), 1000);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1000);

                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 1000);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 1000);

                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/sideConfetti/1")), 1500);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/sideConfetti_big/1")), 1500);

                animTime.put(PlatformService.getStringId(Utility.normalizePath("water/effects/waveSprite/waveSprite")), 1000);

                animTime.put(PlatformService.getStringId(Utility.normalizePath("/water/effects/acidSplash/acidInSplash")), 700);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("/water/effects/acidSplash/acidOutSplash")), 700);

                animTime.put(PlatformService.getStringId(Utility.normalizePath("/water/effects/purpleAcid/purpleAcid")), 566);

                // Registers fruitCollect1 to fruitCollect4 with the same time.
                for (int i = 0; i < 4; i++) {
                    animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/GameObjects/collectibles/collectVFX/fruitCollect" + (i + 1))), 400);
                }
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/GameObjects/collectibles/glow1/glow1")), 1200);
                animTime.put(PlatformService.getStringId(Utility.normalizePath("Images/GameObjects/collectibles/glow2/glow2")), 1200);

                // deallocateVFXPool sets both offset tables to null, so they are recreated here
                // before being filled again.
                if(offsetArrX == null) {
                    offsetArrX = new DictionaryKeyValue<Integer, Integer>();
                }
                if(offsetArrY == null) {
                    offsetArrY = new DictionaryKeyValue<Integer, Integer>();
                }

                // Only the two fire_smoke paths get an offset: x unchanged and y shifted by -60,
                // scaled by the bone's x scale when a bone is given.
                offsetArrX.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")) ,0);
                offsetArrY.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), -60);


                offsetArrX.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")) ,0);
                offsetArrY.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), -60);

                regularRotation.put(PlatformService.getStringId(Utility.normalizePath("water/effects/waveSprite/waveSprite")), 0);
                regularRotation.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 0);
                regularRotation.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/big/big1")), 0);

                regularRotation.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium1")), 0);
                regularRotation.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium2")), 0);
                regularRotation.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium3")), 0);
                regularRotation.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 0);
                regularRotation.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 0);

                regularRotation.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/sideConfetti/1")), 0);
                regularRotation.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/sideConfetti_big/1")), 0);


                // The smallBlast sprites are drawn at 2.6 times the requested scale, the medium
                // ones at 1.1 times.
                scaleTable.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 2.6f);
                scaleTable.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 2.6f);
                scaleTable.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 2.6f);
                scaleTable.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast4")), 2.6f);


                scaleTable.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium1")), 1.1f);
                scaleTable.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium2")), 1.1f);
                scaleTable.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium3")), 1.1f);

                scaleTable.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/big/big1")), 1.0f);
                scaleTable.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1.0f);
                scaleTable.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 1.0f);
                scaleTable.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 1.0f);



                // big1 is always replaced by gaint1 and fire_smoke1 by fire_smoke2, so those
                // requests take the target's frames, scale, offset and time.
                pathReplaceList.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/big/big1")), PlatformService.getStringId(Utility.normalizePath("Images/Sprites/gaint/gaint1")));
                pathReplaceList.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")));

                // Ids computed once for the replacements below.
                int smallBlast1 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1"));
                int smallBlast2 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2"));
                int smallBlast3 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3"));
                int smallBlast4 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast4"));

                int medium1 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium1"));
                int medium2 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium2"));
                int medium3 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium3"));

                try {
                    // the result is not used; the same replacements apply on every device
                    isLowMemoryDevice();

                    // Folds smallBlast3 and smallBlast4 onto the first two variants and medium3
                    // onto medium1, so a request for smallBlast4 loads and plays the smallBlast2
                    // frames.
                    pathReplaceList.put(smallBlast3, smallBlast1);
                    pathReplaceList.put(smallBlast4, smallBlast2);
                    pathReplaceList.put(medium3, medium1);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            Debug.print("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    private static boolean isLowMemoryDevice() {

        return PlatformService.isBelowThreshold(2.0f);
    }

    /**
     * Resolves the path the same way initialize does and loads its frames once; later calls for a
     * cached id, or for any path folded onto it, do nothing. Before initVFXPool or after
     * deallocateVFXPool the cache is null and the call is ignored silently.
     */
    public static void loadSpriteFrame(String hash) {
        int id = PlatformService.getStringId(Utility.normalizePath(hash));
        // Example: loading big1 stores frames under gaint1's id, which is the id initialize will
        // look up.
        if (pathReplaceList != null && pathReplaceList.get(id) != null) {
            id = pathReplaceList.get(id);
        }

        if (spriteFramesLoaded != null && spriteFramesLoaded.get(id) == null) {
            try {
                // Frames are loaded from the string of the resolved id, so a replaced path loads
                // the target's files.
                spriteFramesLoaded.put(id, SpriteFrame.loadFrames(PlatformService.getStringFromId(id)));
            } catch (IOException e) {
                // On an IOException nothing is cached, so a later call tries the load again; the
                // stack trace is printed only outside release builds.
                if(!Game.isReleaseBuild){
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Clears and drops the caches and tables, then hands the pooled instances to
     * Bullet.deallocatePool. scaleTable and regularRotation are cleared but keep their objects;
     * initVFXPool replaces them anyway and recreates the offset tables nulled here.
     */
    public static void deallocateVFXPool() {

        if(spriteFramesLoaded!=null) {
            spriteFramesLoaded.clear();
        }

        spriteFramesLoaded = null;
        if(pathReplaceList!=null) {
            pathReplaceList.clear();
        }


        pathReplaceList = null;

        if(spriteFramesLoaded!=null) {
            spriteFramesLoaded.clear();
        }

        if(animTime!=null) {
            animTime.clear();
        }
        animTime = null;
        if(scaleTable!=null) {
            scaleTable.clear();
        }
        if(regularRotation!=null) {
            regularRotation.clear();
        }

        if(offsetArrY!=null) {
            offsetArrY.clear();
        }

        offsetArrY = null;
        if(offsetArrX!=null) {
            offsetArrX.clear();
        }

        offsetArrX = null;
        // The pool is passed on before the field is set to null.
        Bullet.deallocatePool(pool, SpriteVFX.class);
        pool = null;
    }

     /**
      * Main factory: takes a free instance, initializes it and registers it with PolygonMap.
      * initVFXPool must have run, and caller must be non-null because its drawOrder is read.
      * Returns null and prints a message when the pool has no free instance, so callers must
      * handle null. singleAnimTime of -1 selects the animTime table.
      */
     public static SpriteVFX createVFX(int imageHash, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Bone bone, Entity caller, int singleAnimTime) {
        SpriteVFX vfx = (SpriteVFX) pool.getObject(SpriteVFX.class);
        if (vfx == null) {
            Debug.print("Sprite Pool Empty");
            return null;
        }

        vfx.initialize(imageHash, x, y, moveWithBone, loopCount, rotation, scale, flipX, r, g, b, a, bone, caller, singleAnimTime, caller.drawOrder);
        // Cleared on every reuse so no value from the previous use remains.
        vfx.gameObject = null;
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;

    }

    /**
     * The overloads below fill defaults and forward: rotation 0, scale 1, no flip, white opaque
     * tint (1,1,1,1), no bone and -1 for the table animation time.
     */
    public static SpriteVFX createVFX(int imageHash, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Entity caller) {
        return createVFX(imageHash, x, y, moveWithBone, loopCount, rotation, scale, flipX, r, g, b, a, null, caller, -1);
    }
    public static SpriteVFX createVFX(int imageHash, float x, float y, boolean moveWithBone, int loopCount, Entity caller) {
       return createVFX(imageHash, x, y, moveWithBone, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static SpriteVFX createVFX(int imageHash, float x, float y, int loopCount, Entity caller) {
        return createVFX(imageHash, x,y,false, loopCount, 0, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }
    public static SpriteVFX createVFX(int imageHash, float x, float y, int loopCount, float scale, Entity caller) {
        return createVFX(imageHash, x,y,false, loopCount, 0, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static SpriteVFX createVFX(int imageHash, Point pos, boolean moveWithParent, int loopCount, Entity caller) {
        return createVFX(imageHash, pos.x, pos.y, moveWithParent, loopCount, 0, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }
    public static SpriteVFX createVFX(int imageHash, Point pos, boolean moveWithParent, int loopCount, float rotation, float scale, Entity caller) {
        return createVFX(imageHash, pos.x, pos.y, moveWithParent, loopCount, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }
    public static SpriteVFX createVFX(int imageHash, Point pos, boolean moveWithParent, int loopCount, float rotation, float scale, boolean flipX, Entity caller) {
        return createVFX(imageHash, pos.x, pos.y, moveWithParent, loopCount, rotation, scale, flipX, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }


    public static SpriteVFX createVFX(int imageHash, float x, float y, boolean moveWithParent, int loopCount, float rotation, float scale, boolean flipX, Entity caller) {
        return createVFX(imageHash, x, y, moveWithParent, loopCount, rotation, scale, flipX, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static SpriteVFX createVFX(int imageHash, float x, float y, boolean moveWithParent, int loopCount, float rotation, float scale, Entity caller) {
        return createVFX(imageHash, x, y, moveWithParent, loopCount, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    /**
     * Integer channels become 0..1 floats: 255 gives 1.0, 128 gives about 0.502.
     */
    public static SpriteVFX createVFX(int imageHash, float x, float y, boolean moveWithParent, int loopCount, float rotation, float scale, int r, int g, int b, int a, Entity caller) {
        return createVFX(imageHash, x, y, moveWithParent, loopCount, rotation, scale, false, r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f, caller);
    }

    public static SpriteVFX createVFX(int imageHash, float x, float y, boolean moveWithParent, int loopCount, float rotation, float scale, Color color, Entity caller) {
        return createVFX(imageHash, x, y, moveWithParent, loopCount, rotation, scale, false, color.r , color.g, color.b, color.a, caller);
    }

    /**
     * Bone overloads pass 0,0 as position because initialize uses the bone's world position
     * whenever a bone is given.
     */
    public static SpriteVFX createVFX(int imageHash, Bone bone, boolean moveWithBone, int loopCount, Entity caller, int timePerAnim) {
        return createVFX(imageHash, 0, 0, moveWithBone, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, timePerAnim);
    }

    public static SpriteVFX createVFX(int imageHash, Bone bone, boolean moveWithBone, int loopCount, Entity caller) {
        return createVFX(imageHash, 0, 0, moveWithBone, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int imageHash, Bone bone, boolean moveWithBone, int loopCount, boolean flipX, Entity caller) {
        return createVFX(imageHash, 0, 0, moveWithBone, loopCount, 0.0f, 1.0f, flipX, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int imageHash, Bone bone, boolean moveWithBone, int loopCount, float scale, Entity caller) {
        return createVFX(imageHash, 0, 0, moveWithBone, loopCount, 0.0f, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, -1);
    }


    /**
     * Only flags the object for removal; the return to the pool is done in onDestroy.
     */
    private void removeVFX() {
        setRemove(true);
    }


    /**
     * Resets every per-use field of a pooled instance. Order matters: the path is resolved first
     * so all table lookups use the substitute id, and bone is stored before offsets are read
     * because getOffsetY uses the field, which would otherwise still hold the previous user's
     * bone.
     */
    private void initialize(int imageHash, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Bone bone, Entity caller, int timePerAnim, float drawOrder) {
        // Drops any origin set by setOrigin during the previous use, back to the centring
        // sentinel.
        this.originX = -999;
        this.originY = -999;

        if (pathReplaceList.get(imageHash) != null) {
            imageHash = pathReplaceList.get(imageHash);
        }

        this.bone = bone;

        // Example: fire_smoke1 resolves to fire_smoke2, so without a bone at (100, 200) the start
        // is (100, 140); with a bone it is the bone's world position plus 0 and -60 times the
        // bone's x scale.
        if (this.bone != null) {
            position.x = this.bone.getWorldX() + getOffsetX(imageHash);
            position.y = this.bone.getWorldY() + getOffsetY(imageHash);
        } else {
            position.x = x + getOffsetX(imageHash);
            position.y = y + getOffsetY(imageHash);
        }
        this.velocity.set(0, 0);
        this.moveWithBone = moveWithBone;
        this.type = imageHash;
        this.rotation = rotation;

        // Example: smallBlast3 resolves to smallBlast1, so a requested scale of 1 becomes 2.6;
        // medium1 at scale 2 becomes 2.2.
        Float scaleF = scaleTable.get(imageHash);
        if (scaleF == null) {
            scaleF = 1f;
        }
        this.setScale(scaleF * (scale));
        this.flipX = flipX;
        this.caller = caller;
        this.drawOrder = drawOrder;


        // The flip negates the x scale after the table scale is applied, so 2.2 becomes -2.2 while
        // y stays 2.2, and paintSprite passes the negative value to the draw call.
        if(flipX){
            this.setScale(this.getScaleX() * -1 , this.getScaleY());
        }
        // Frames must already be cached by loadSpriteFrame under the resolved id; a missing entry
        // is only printed and construction continues.
        SpriteFrame[] frames = spriteFramesLoaded.get(imageHash);

        if (frames == null) {
            Debug.print("SPRITE NOT LOADED: " + PlatformService.getStringFromId(imageHash));
        }
        // A new FrameAnimation is built on every use rather than reused.
        animation = new FrameAnimation(this);
        animation.addAnimation(frames, getAnimationTime(imageHash, timePerAnim));
        // Plays the single added animation, index 0, with the requested loop count.
        animation.setAnimation(0, true, loopCount);
        this.tintColor.set(r, g, b, a);
        // Bounds are set now so they match the start position before the first update.
        updateObjectBounds();
        setVolume();
        // Clears the removal flag left from the previous use, so a reused instance is not dropped
        // at once.
        this.setRemove(false);

        // outside these two views the sprite is drawn as a GUI entity
        this.isGUIEntity = GameManager.currentView.viewId != 500 && GameManager.currentView.viewId != 524 ? true : false;
        this.loopCount = loopCount;




      // For bone-attached effects an extra AdditiveVFX is started, its kind chosen by substring of
      // the resolved path, and the first matching test wins. Because big1 resolves to gaint1, a
      // big1 request creates GIANT_BLAST.
      String name =  PlatformService.getStringFromId(imageHash);

      if(bone != null ){
          if (name.contains("smallBlast")) {
              AdditiveVFX.createAdditiveVFX(AdditiveVFX.SMALL_BLAST ,1,caller, moveWithBone,bone);

          } else if (name.contains("medium")) {
              AdditiveVFX.createAdditiveVFX(AdditiveVFX.MEDIUM_BLAST ,1,caller, moveWithBone,bone);

          } else if (name.contains("gaint")) {
              AdditiveVFX.createAdditiveVFX(AdditiveVFX.GIANT_BLAST ,1,caller, moveWithBone,bone);

          } else if (name.contains("big")) {
              AdditiveVFX.createAdditiveVFX(AdditiveVFX.BIG_BLAST ,1,caller, moveWithBone,bone);


          }


      }


    }


    /**
     * -1 selects the table time; a missing entry makes the unboxing throw, which is caught and
     * turned into 1000. Any other value is used as given, so 0 or other negatives pass through
     * unchanged. Example: purpleAcid with -1 gives 566, an unlisted path gives 1000.
     */
    private int getAnimationTime(int imageHash, int timePerAnim) {

        if (timePerAnim == -1) {
            try {
                return animTime.get(imageHash);
            } catch (Exception e) {
                return 1000;
            }
        } else {
            return timePerAnim;
        }
    }

    /**
     * Returns the table value as a float, or 0 when the table is null or has no entry.
     */
    private float getOffsetX(int imageHash) {
        if( offsetArrX!=null && offsetArrX.get(imageHash) != null )
        return  (float) ((int) offsetArrX.get(imageHash)) ;
        else
        return 0;
    }

    /**
     * The y offset scales with the bone's x scale when a bone is set: -60 with scaleX 0.5 gives
     * -30; without a bone it stays -60.
     */
    private float getOffsetY(int imageHash) {

        if (offsetArrY != null && offsetArrY.get(imageHash) != null  ) {
            float scale = 1;
            if (bone != null) {
                scale = bone.getScaleX();
            }

            // The casts bind before the multiply, so the stored integer is multiplied by scale as
            // a float.
            return ((int) (float) offsetArrY.get(imageHash) * scale);
        } else {
            return 0;
        }
    }


    @Override
    public void update() {
        // A fixed step of 1, so velocity is measured in units per update call.
        deltaTime = 1.0f;
        if (moveWithBone && bone != null) {
            // While following the bone, the position is overwritten every frame, so the table
            // offsets set in initialize no longer apply. Without a bone the position is kept.
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        // Without a bone to follow, velocity.x accumulates: 3 per update gives 30 after ten
        // updates. While following a bone the position is reset first, so it shifts the effect by
        // one step only.
        position.x += velocity.x * deltaTime ;
        animation.update();

        // Each update moves the effect opposite to SimpleObject's velocity on both axes, when that
        // instance exists.
        if ( SimpleObject.getInstance() != null)
        {
            position.x -=  SimpleObject.getInstance().velocity.x * deltaTime ;
            position.y -=  SimpleObject.getInstance().velocity.y* deltaTime ;
        }
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box around the position, independent of frame size and scale.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public boolean shouldUpdateObject(Rect r) {
        // Returns true for any rect, whatever the effect's position.
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        // The effect is not placed into grid cells.
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public void onDestroy() {
        // initialize does not reset pseudo3dPos, so it is cleared before the instance goes back to
        // the pool; otherwise the next user would be drawn at a stale parallax point.
        this.pseudo3dPos = null;
        pool.returnObject(this);
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (hide){
            return;
        }
        paintSprite(polygonSpriteBatch, point);
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect r) {

        // Uses only the position point rather than the 20 by 20 bounds.
        return r.contains(position);
    }

    @Override
    public void deallocate() {
        // Only the caller reference is dropped here; _deallocateClass does the full teardown.
        this.caller = null;
    }

    @Override
    public void delayedUpdate() {

    }
    @Override
    public void _deallocateClass(){
        // If the caller's teardown reaches back into this instance, the nested call returns here
        // instead of recursing; the flag is cleared at the end so the instance can be torn down
        // again later.
        if(blockDeallocation) return;

        blockDeallocation = true;
        if(caller!=null){
            // The caller is torn down together with the effect.
            caller._deallocateClass();
        }

        caller = null;
        bone = null;
        if(animation!=null){
            animation.deallocate();
        }
        animation = null;
        animation = null;

        super._deallocateClass();
        blockDeallocation = false;
    }
    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationID) {
        // The caller is told before the removal flag is set.
        if (caller != null) {
            caller.onSpriteVFXComplete(this, animationID);
        }
        this.removeVFX();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        // Reports inside for any rect, so this check never excludes the effect.
        return true;
    }

    @Override
    public boolean ignoreBonusAreaExitFreeze() {
        return true;
    }

    public void setVelocity(float x, float y) {
        this.velocity.x = x;
        this.velocity.y = y;
    }

    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        // pseudo3dPos is moved by the same delta as the object, keeping the parallax anchor with
        // the parent.
        super.updateFromParent(dx, dy, dtheta, sin, cos);
        if (pseudo3dPos != null) {
            pseudo3dPos.x += dx;
            pseudo3dPos.y += dy;
        }
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    /**
     * Draws the current frame of the single animation around its origin. With pseudo3dPos the
     * screen point comes from the parallax helper and the camera is not subtracted again;
     * otherwise the camera position is subtracted from the world position. Rotation is negated for
     * the draw call.
     */
    public void paintSprite(PolygonSpriteBatch spriteBatch, Point cameraPos) {

        if (pseudo3dPos != null) {
            Point point = Pseudo3DUtils.parallaxPoint(pseudo3dPos, CameraController.getX(), CameraController.getY(), cameraPos);
            // The -999 sentinel gives half the frame width, unscaled; a set origin is fraction
            // times width times x scale. Example: width 100 gives 50 by default, and originX 0.5
            // with x scale 2 gives 100.
            float originOffX = (originX == -999) ? animation.getWidth() / 2 : (float) (animation.getWidth() * originX * getScaleX());
            float originOffY = (originY == -999) ? animation.getHeight() / 2 : (float) (animation.getHeight() * originY * getScaleY());
            Bitmap.drawFrameRotatedDefault(spriteBatch, animation.frames[animation.currentAnimation][animation.frameIndex], point.x - originOffX, point.y - originOffY, originOffX, originOffY, this.getScaleX(), this.getScaleY(), -rotation);
        } else {
            float originOffX = (originX == -999) ? animation.getWidth() / 2 : (float) (animation.getWidth() * originX * getScaleX());
            float originOffY = (originY == -999) ? animation.getHeight() / 2 : (float) (animation.getHeight() * originY * getScaleY());
            // Example: position (300, 200), camera (100, 50) and a default origin on a 100 by 80
            // frame give a draw corner of (150, 110) with pivot (50, 40).
            Bitmap.drawFrameRotatedDefault(spriteBatch, animation.frames[animation.currentAnimation][animation.frameIndex], this.position.x - originOffX - cameraPos.x, this.position.y - originOffY - cameraPos.y, originOffX, originOffY, this.getScaleX(), this.getScaleY(), -rotation);

            if (Debug.debugMode) {
                String path = animation.frames[animation.currentAnimation][animation.frameIndex].image.path;

            }

        }
    }

    /**
     * Fractions of the frame size used as the pivot; passing -999 restores centring. Call it after
     * createVFX, because initialize resets both values.
     */
    public void setOrigin(double x, double y) {
        this.originX = x;
        this.originY = y;
    }



    /**
     * Same as the main factory but takes drawOrder directly, so caller itself is not read here.
     */
    public static SpriteVFX createVFX(int imageHash, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Bone bone, Entity caller, int singleAnimTime, float drawOrder) {
        SpriteVFX vfx = (SpriteVFX) pool.getObject(SpriteVFX.class);
        if (vfx == null) {
            Debug.print("Sprite Pool Empty");
            return null;
        }

        vfx.initialize(imageHash, x, y, moveWithBone, loopCount, rotation, scale, flipX, r, g, b, a, bone, caller, singleAnimTime, drawOrder);
        vfx.gameObject = null;
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;

    }


}
