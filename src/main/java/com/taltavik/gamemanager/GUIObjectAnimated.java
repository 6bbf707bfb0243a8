/*
 * A GUIObject whose look and hit area come from a Spine skeleton and its CollisionSpine rather
 * than from bitmaps. Four animation names are resolved to ids, where index n is played by
 * setState(n). The skeleton reports animation ends through animationStateCompleteOfSkeleton, which
 * moves between states: state 0 leads into the looping state 1, while state 2, started by a hit in
 * contains, calls the listener's onPointerUp before returning to 1. update runs once per tick. It
 * honours a start delay, optionally copies scale, rotation and colour from attachBone, and
 * advances the skeleton and its collision bounds.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public String label;
    public int animState;
    public Bone attachBone;
    public Level level;
    public float delay = 0;
    /**
     * This field is separate from GUIObject's enabled: getEnabled reads this one, while isEnabled
     * and setEnabled use the inherited one.
     */
    public boolean enabled = true;
    public short stateFlags = 0;
    public int currentAnimation;
    public Bone levelNumberBone;

    public int[] animationIds;
    public int stateIndex;
    public boolean disposingSkeleton = false;

    public GUIObjectAnimated(int id) {
        super(id);
    }


    public static GUIObjectAnimated create(int id, SkeletonResources library, float x, float y, String[] animationNames, GUIObjectEventListener listener) {
        GUIObjectAnimated anim = new GUIObjectAnimated(id);
        // The skeleton is built from the shared resources with a null first argument and then set
        // up by initialize.
        initialize(new SpineSkeleton(null, library), (int) x, (int) y, animationNames, listener, anim);
        return anim;
    }

    public static void initialize(SpineSkeleton s, int x, int y, String[] animationNames, GUIObjectEventListener listener, GUIObjectAnimated anim) {
        // Order matters: skeleton and collision must exist before update and setPosition use them,
        // and resolveAnimations must fill animationIds before setState reads it. animationNames
        // needs at least four entries, and a null entry becomes -999.
        anim.skeleton = s;
        anim.collision = new CollisionSpine(s.skeleton);
        anim.skeleton.update();
        anim.collision.updateBounds();
        // Marks the object as shown in GUIObject's sense, which affects isVisible and shouldSkip.
        anim.hidden = true;

        s.setListener(anim);
        anim.resolveAnimations(animationNames);
        anim.setState(0);
        anim.listener = listener;
        anim.setPosition(x, y);
        anim.update();

        anim.levelNumberBone = s.skeleton.findBone("levelNumber");
    }

    public static GUIObjectAnimated createWithSkeleton(int id, SpineSkeleton skeleton, float x, float y, String[] animationNames, GUIObjectEventListener listener) {
        GUIObjectAnimated anim = new GUIObjectAnimated(id);
        // Same setup as initialize except that hidden is never set, so it stays false and the
        // object counts as not shown for isVisible and shouldSkip.
        anim.skeleton = skeleton;
        anim.collision = new CollisionSpine(skeleton.skeleton);
        anim.skeleton.update();
        anim.collision.updateBounds();

        skeleton.setListener(anim);
        anim.resolveAnimations(animationNames);
        anim.setState(0);
        anim.listener = listener;
        anim.setPosition((int) x, (int) y);
        anim.update();
        anim.levelNumberBone = skeleton.skeleton.findBone("levelNumber");

        return anim;
    }

    @Override
    public void drawDebugBounds(PolygonSpriteBatch spriteBatch) { }

    @Override
    public void setPosition(float x, float y) {
        // Moves the skeleton first and refreshes the collision box, because the edges below are
        // read from that box.
        posX = x;
        posY = y;
        skeleton.skeleton.setPosition(x, y);
        collision.updateBounds();
        // The bounds come from the collision box; other code reads left,
        // right, top and bottom as they are set here.
        left = (int) collision.getMinX();
        right = (int) (collision.getMinX() + collision.getWidth());
        top = (int) collision.getMinY();
        bottom = (int) collision.getMaxY();
    }

    @Override
    public void nextFrame() { }


    @Override
    public void deallocate() {
        // Drops the references without disposing them; disposeAll is the method that releases the
        // skeleton and collision.
        collision = null;
        skeleton = null;
    }

    @Override
    public void disposeAll() {
        // The guard stops re-entry; super.disposeAll then releases any bitmaps and clears the
        // listener.
        if (disposingSkeleton) {
            return;
        }
        disposingSkeleton = true;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        if (collision != null) {
            collision.dispose();
        }
        collision = null;
        attachBone = null;
        animationIds = null;

        super.disposeAll();

        disposingSkeleton = false;
    }

    @Override
    public void update() {
        if (delay > 0) {
            // The delay is in milliseconds, reduced by one tick each update. Because the step is
            // slightly under 1000/60, a delay of 50 still has a tiny positive remainder after
            // three ticks and ends on the fourth.
            delay -= 16.6666F;
            return;
        }
        // Bit flags: 4 copies the bone scale, 8 copies the bone rotation, and 16 applies the
        // colour of the bone's skeleton.
        if (stateFlags != 0 && attachBone != null) {
            if ((stateFlags & 4) != 0) {
                skeleton.skeleton.getRootBone().setScale(attachBone.getScaleX(), attachBone.getScaleY());
            }

            if ((stateFlags & 8) != 0) {
                skeleton.skeleton.getRootBone().setRotation(attachBone.getRotation());
            }

            if ((stateFlags & 16) != 0) {
                skeleton.skeleton.setColor(attachBone.getSkeleton().getColor());
            }

        }

        // -999 marks a state without an animation
        if (currentAnimation != -999) {
            // The skeleton and its collision bounds advance only while an animation is set.
            skeleton.update();
            collision.updateBounds();
        }
    }

    public boolean isPointOnSkeleton(int x, int y) {
        // A pure hit test, unlike contains, which also changes state and plays a sound.
        return collision.containsPoint(x, y);
    }

    @Override
    public boolean contains(int x, int y) {
        // Unlike GUIObject.contains, hidden is not checked. A hit also starts state 2 and plays
        // the select sound, so each call can restart the press animation.
        boolean hit = collision.containsPoint(x, y);
        if (hit) {
            setState(2);
            Game.playSelectSound();
        }
        return hit;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public float getX() {
        return posX;
    }

    @Override
    public float getY() {
        return posY;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        // While delayed, nothing is drawn; once drawn, the label sits at the left edge and at
        // posY.
        if (delay > 0) {
            return;
        }
        SpineSkeleton.renderSkeleton(spriteBatch, skeleton.skeleton);
        collision.debugDraw(spriteBatch, Point.ZERO);
        if (label != null)
            Bitmap.drawString(spriteBatch, label, left, getY());
    }

    public void onComplete() { }

    public void drawSkeletonAndLabel(PolygonSpriteBatch spriteBatch, GameFont gameFont) {
        if (delay > 0) {
            return;
        }

        // Draws the same way as draw.
        SpineSkeleton.renderSkeleton(spriteBatch, skeleton.skeleton);
        collision.debugDraw(spriteBatch, Point.ZERO);
        if (label != null)
            Bitmap.drawString(spriteBatch, label, left, getY());
    }

    public final void playAnimation(int index, boolean loop) {
        // -999 plays nothing and only refreshes the world transform, so the pose still follows the
        // position.
        if (index != -999) {
            skeleton.setAnimationLooped(index, loop);
        } else {
            skeleton.skeleton.updateWorldTransform();
        }
        currentAnimation = index;
    }

    public int[] resolveAnimations(String[] animationNames) {
        // Always yields four ids, one per state, with -999 standing for a missing name.
        int[] ids = new int[4];
        ids[0] = animationNames[0] != null ? PlatformService.stringToId(animationNames[0]) : -999;
        ids[1] = animationNames[1] != null ? PlatformService.stringToId(animationNames[1]) : -999;
        ids[2] = animationNames[2] != null ? PlatformService.stringToId(animationNames[2]) : -999;
        ids[3] = animationNames[3] != null ? PlatformService.stringToId(animationNames[3]) : -999;
        animationIds = ids;
        return ids;
    }

    public void setState(int nextState) {
        stateIndex = nextState;
        // States outside 0–3 are recorded in stateIndex but play nothing; only state 1 loops.
        switch (nextState) {
            case 0:
                playAnimation(animationIds[0], false);
                break;
            case 1:
                playAnimation(animationIds[1], true);
                break;
            case 2:
                playAnimation(animationIds[2], false);
                break;
            case 3:
                playAnimation(animationIds[3], false);
                break;
        }

    }

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Ids are compared in order, so if two names resolve to the same id the earlier branch
        // wins. The end of state 1 does nothing. State 3 only notifies the listener. An unknown id
        // goes back to state 1 and notifies the listener.
        if (animationId == animationIds[0]) {
            setState(1);
        } else if (animationId == animationIds[1]) {
        } else if (animationId == animationIds[2]) {
            if (listener != null) {
                listener.onPointerUp(this);
            }
            setState(1);
            onComplete();
        } else if (animationId == animationIds[3]) {
            if (listener != null) {
                listener.onButtonAnimationComplete(this);
            }
        } else {
            setState(1);
            if (listener != null) {
                listener.onButtonAnimationComplete(this);
            }
        }

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String name) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }
}
