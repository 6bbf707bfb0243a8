/*
 * Trails come from a lazily built pool of 20, and createTrail adds them to PolygonMap; onDestroy
 * hands them back. On each update the head position is copied from the bone or the owner and
 * pushed onto the front of two parallel arrays. paint joins the first count points with segments
 * whose thickness and alpha fall linearly towards the tail. After stopTrail nothing more is
 * recorded, and count shrinks by one per update until the trail flags itself for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Pooled ribbon (entity id 360) that records the path of a bone or of its owner and draws it as a
 * line that thins and fades towards the tail. stopTrail ends the recording; the trail then shrinks
 * away and removes itself.
 */
public class Trail extends GameObject {
    private static final int POOL_SIZE = 20;
    private static final float BASE_THICKNESS = 12;

    public static ObjectPool trailPool;
    /** Trail looks by trail id, when the level has a trail table. */
    public static DictionaryKeyValue trailDataTable;

    /**
     * Parallel point arrays with the newest point at index 0. Entries at or beyond count are stale
     * and never drawn.
     */
    private float[] xs = new float[0];
    private float[] ys = new float[0];
    /**
     * Number of valid points: 1 after initialize, rising to at most xs.length.
     */
    private int count;
    private float width;
    private int r, g, b, a;
    private boolean followBone;
    private boolean stopped;
    private Bone bone;
    private Entity owner;

    public static int getTrailId(String name) {
        return PlatformService.hashAndStore(name);
    }

    public static Trail createTrail(int trailId, int length, float x, float y, boolean followBone, float width, Bone bone, Entity owner) {
        if (trailPool == null) {
            trailPool = new ObjectPool();
            // Built on first use; later calls reuse the same 20 trails.
            trailPool.createObjects(Trail.class, POOL_SIZE);
        }
        Trail trail = (Trail) trailPool.getObject(Trail.class);
        if (trail == null) {
            Debug.log("Trail Pool Empty");
            // No free trail: the caller gets null and nothing is drawn.
            return null;
        }
        // Starts as opaque white; spawn then overwrites the colour from the trail data.
        trail.initialize(trailId, length, x, y, followBone, width, 255, 255, 255, 255, bone, owner);
        PolygonMap.getInstance().addEntity(trail);
        return trail;
    }

    public static Trail spawn(TrailJsonData data, float x, float y, boolean followBone, Bone bone, Entity owner) {
        Trail trail = createTrail(data.trailId, data.length, x, y, followBone, data.width, bone, owner);
        if (trail != null) {
            trail.r = data.r;
            trail.g = data.g;
            trail.b = data.b;
            trail.a = data.a;
        }
        return trail;
    }

    public Trail() {
        super(360);
    }

    private void initialize(int trailId, int length, float x, float y, boolean followBone, float width,
                            int r, int g, int b, int a, Bone bone, Entity owner) {
        this.type = trailId;
        // The arrays are reused when the length matches and reallocated otherwise. They always
        // hold at least 2 points, since a segment needs two.
        if (xs.length != Math.max(2, length)) {
            xs = new float[Math.max(2, length)];
            ys = new float[xs.length];
        }
        count = 0;
        this.width = width;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        // Following a bone needs a bone; without one, update falls back to the owner.
        this.followBone = followBone && bone != null;
        this.bone = bone;
        this.owner = owner;
        stopped = false;
        position.x = bone != null ? bone.getWorldX() : x;
        position.y = bone != null ? bone.getWorldY() : y;
        // One above the owner, so the trail draws over it.
        if (owner != null) drawOrder = owner.drawOrder + 1;
        // A pooled trail may still carry the remove flag from its last use.
        setRemove(false);
        // Seeds the first point, so count is 1 on return.
        record();
    }

    /** The newest point goes first; the oldest drops off once the trail is full. */
    private void record() {
        // arraycopy handles overlapping ranges as if through a temporary array, so a shift by one
        // is valid; the last entry drops off.
        System.arraycopy(xs, 0, xs, 1, xs.length - 1);
        System.arraycopy(ys, 0, ys, 1, ys.length - 1);
        xs[0] = position.x;
        ys[0] = position.y;
        if (count < xs.length) count++;
    }

    public void stopTrail() {
        stopped = true;
    }

    @Override
    public void update() {
        if (stopped) {
            // The tail catches up with the head one point per frame.
            count--;
            // With fewer than two points there is no segment left to draw.
            if (count <= 1) setRemove(true);
            return;
        }
        if (followBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else if (owner != null) {
            position.x = owner.position.x;
            position.y = owner.position.y;
        }
        record();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        if (hide) return;
        for (int i = 0; i + 1 < count; i++) {
            // Example with count 40 and width 1: segment 0 is 12 thick at full alpha, and segment
            // 20 is 6 thick at alpha 127. From segment 34 on, the thickness stays at the floor of
            // 1.
            float left = 1f - (float) i / count;
            int thickness = Math.max(1, (int) (BASE_THICKNESS * width * left));
            Bitmap.drawLineWithOffset(batch, xs[i], ys[i], xs[i + 1], ys[i + 1], thickness, r, g, b, (int) (a * left), cameraOffset);
        }
    }

    @Override
    public void onDestroy() {
        owner = null;
        bone = null;
        // Clears the references first, so a pooled trail holds no bone or owner.
        if (trailPool != null) trailPool.returnObject(this);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {
        // Drops every point; the trail draws nothing until it records again.
        count = 0;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Always counted as inside the view, so the trail is never culled.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box around the head, whatever the trail's length.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }
}
