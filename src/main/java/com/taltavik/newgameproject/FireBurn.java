/*
 * Spawns one particle effect for each fire bone in a caller entity's skeleton and keeps itself at
 * the caller's position and bounds, one step above the caller's draw order. The constructor keeps
 * only the bones whose name contains "fire" in any case and loads the fire blast descriptor.
 * spawnParticles re-syncs with the caller, then spawns an effect on each of those bones that
 * removes itself when done. When animation state 0 completes, the effects' timelines restart; any
 * other completed state marks this object for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class FireBurn extends GameObject {
    /**
     * Set while _deallocateClass runs so that a nested call returns at once; it is cleared at the
     * end so that a later teardown still works.
     */
    public boolean blockDeallocation = false;
    public static int fireCount;

    public boolean isPlaying;
    public VFXData vfxData; //Data to instantiate ParticleFX from
    public Array fireBones;
    public ArrayList particles;
    public Entity caller;

    /**
     * caller must be non-null, because initialize reads its position and draw order straight away.
     */
    public FireBurn(Entity caller, Array bones) {
        super(431);

        this.caller = caller;
        collectFireBones(bones);
        initialize();
    }

    public static void _initStatic() {
        fireCount = 0;
    }

    public static void _deallocateStatic() {
    }

    public void stopAllParticles() {
        isPlaying = false;
        // Index i pairs each restarted effect with fire bone i, which is the order spawnParticles
        // added them in.
        for (int i = 0; i < fireBones.size; i++) {
            ((ParticleFX) particles.get(i)).restartTimeline();
        }
    }

    public final void collectFireBones(Array bones) {
        fireBones = new Array();
        particles = new ArrayList();
        vfxData = VFXData.parseDescriptor("timelineFX/fire/fireBlast_human");

        // only bones whose name mentions fire get a particle effect
        for (int i = 0; i < bones.size; i++) {
            Bone bone = (Bone) bones.get(i);
            // Lowercasing makes the match case-insensitive, so a bone named "FireL" or "hand_fire"
            // qualifies.
            if (bone.toString().toLowerCase().contains("fire")) {
                fireBones.add(bone);
            }
        }

    }

    public void spawnParticles(int direction) {
        // Re-syncing first means the effects spawn where the caller is now, not where it was at
        // construction.
        initialize();

        isPlaying = true;

        for (int i = 0; i < fireBones.size; i++) {
            ParticleFX p = (ParticleFX) VFXData.spawnAtPoint(vfxData, position, true, -1, 0, 1, false, this, true, (Bone) fireBones.get(i));
            p.setRemoveOnComplete();

            particles.add(p);

        }
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        fireBones = null;

        if (caller != null) {
            caller._deallocateClass();
        }
        caller = null;

        if (particles != null) {
            //remove particle systems
            int cs = particles.size();

            for (int i = 0; i < cs; i++) {
                if (particles.get(i) != null) {
                    ((ParticleFX) particles.get(i))._deallocateClass();
                }
            }

            particles.clear();
        }
        particles = null;


        super._deallocateClass();
        blockDeallocation = false;
    }

    public void deallocate() {

    }

    public void paint(PolygonSpriteBatch g, Point offset) {

    }


    public void paintDebug(PolygonSpriteBatch g, Point offset) {
        for (int i = 0; i < fireBones.size; i++) {
            Bone sklb = ((Bone) fireBones.get(i));
            Bitmap.drawDotOffsetColored(g, sklb.getWorldX(), sklb.getWorldY(), offset, ColorRGBA.GREEN);
        }
    }

    public void update() {

    }

    public void delayedUpdate() {

    }

    public void animationEvent(int eventId, float value, String event) { /*nothing*/ }


    public boolean onCollision(GameObject anotherGameObject) {
        return false;
    }

    public void animationStateComplete(int stateIndex) {
        // State 0 restarts the effects and keeps this object alive; any other index removes it.
        if (stateIndex == 0) {
            stopAllParticles();
        } else {
            setRemove(true);
        }
    }

    public void initialize() {
        position.set(caller.position.x, caller.position.y, caller.position.z);
        drawOrder = caller.drawOrder + 1f;
        setRemove(false);
        isPlaying = false;
    }

    public void resetGameObject() {

    }

    @Override
    public void updateObjectBounds() {
        // Bounds are copied from the caller, so anything that uses these bounds sees the caller's
        // area.
        left = caller.left;
        right = caller.right;
        top = caller.top;
        bottom = caller.bottom;
    }
}
