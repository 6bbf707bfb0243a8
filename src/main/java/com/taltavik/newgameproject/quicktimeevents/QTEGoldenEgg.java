/*
 * Runs a tap-to-fill egg event in which a bar drains over time and each accepted tap pushes it
 * back up. A tap on the "boundingbox" attachment during the idle or click animation replays the
 * click animation, widens the bar by hitStep percent of its maximum and raises crackCount, which
 * update turns into visible crack slots. Every update drains the bar toward zero and recomputes
 * percent from its width. When the enter animation completes, the idle loop starts and timer.end()
 * is called. Once timer.tick() returns true the exit animation plays, and its completion sets
 * STATE_DONE.
 */
package com.taltavik.newgameproject.quicktimeevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.CutsceneObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class QTEGoldenEgg extends QTEAbstract {
    public int percent;

    public Bone textBone;
    public Bone clockBone;

    /**
     * Nine crack slots, "goldenEgg/crack1" to "goldenEgg/crack9", revealed in index order by
     * update as crackCount grows.
     */
    public final Slot[] cracks;
    /**
     * Attachment to show in the slot at the same index of cracks.
     */
    public final Attachment[] crackAttachments;
    /**
     * Inner bar length: the shell bitmap's width minus one side-fill bitmap at each end; barWidth
     * stays between 0 and this value.
     */
    public float maxBarWidth;
    public float barWidth;
    public Bitmap shellBitmap;
    public Bitmap shellCapBitmap;
    /**
     * Counts accepted taps without a cap; update reads at most the first nine.
     */
    public int crackCount;
    /**
     * Percent of maxBarWidth added per accepted tap.
     */
    public float hitStep;
    public float duration;
    public final Bone barBone;

    public QTEGoldenEgg(String overlayAnimated, float duration, CutsceneObject params) {
        super(overlayAnimated, duration, params);
        hitStep = params.barIncreasePercent;
        // Drain time in seconds comes from params.durationSeconds; the constructor's duration
        // argument only goes to the base class.
        this.duration = params.durationSeconds;
        initBones();
        BitmapCacher.loadGoldenEggBar();
        cracks = new Slot[9];
        crackAttachments = new Attachment[9];
        for (int i = 0; i < 9; i++) {
            cracks[i] = skeleton.skeleton.findSlot("goldenEgg/crack" + (i + 1));
            // Only slots one to five have an attachment under their own name; slots six to nine
            // get theirs after the loop.
            if (i < 5) {
                crackAttachments[i] = skeleton.skeleton.getAttachment("goldenEgg/crack" + (i + 1), "goldenEgg/crack" + (i + 1));
            }
        }
        // the last cracks reuse the images of earlier ones
        crackAttachments[5] = skeleton.skeleton.getAttachment("goldenEgg/crack6", "goldenEgg/crack5");
        crackAttachments[6] = skeleton.skeleton.getAttachment("goldenEgg/crack7", "goldenEgg/crack1");
        crackAttachments[7] = skeleton.skeleton.getAttachment("goldenEgg/crack8", "goldenEgg/crack4");
        crackAttachments[8] = skeleton.skeleton.getAttachment("goldenEgg/crack9", "goldenEgg/crack1");
        // hide all cracks until the egg is hit
        for (int i = 0; i < crackAttachments.length; i++) {
            // Slots are emptied only after every attachment is fetched, so crackAttachments still
            // holds the references that update puts back.
            skeleton.skeleton.setAttachment("goldenEgg/crack" + (i + 1), null);
        }

        barBone = skeleton.skeleton.findBone("bar");
        shellBitmap = BitmapCacher.goldenEggBar;
        shellCapBitmap = BitmapCacher.goldenEggFrame;
        // For example, a 400-wide shell with a 20-wide side fill gives maxBarWidth 400 - 40 = 360.
        maxBarWidth = shellBitmap.getWidth() - (BitmapCacher.goldenEggSideFill.getWidth() * 2);
        // The bar starts 30% full, so with maxBarWidth 360 it begins at 108 and percent reads 30
        // after the first idle update.
        barWidth = maxBarWidth * 0.3f;

    }

    private void initBones() {
        textBone = skeleton.skeleton.findBone("text");
        clockBone = skeleton.skeleton.findBone("clock");
    }

    @Override
    public void start() {
        skeleton.setAnimationLooped(enterAnim, false);
        skeleton.skeleton.setX(GameManager.designWidth / 2);
        skeleton.skeleton.setY(GameManager.designHeight / 2);
        skeleton.update();
        collision.updateBounds();
        state = STATE_RUNNING;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == enterAnim) {
            skeleton.setAnimationLooped(idleAnim, true);
            timer.end();
        } else if (animationId == clickAnim) {
            // Going back to the idle loop keeps taps accepted, since onPointerDown only reacts
            // during idle or click.
            skeleton.setAnimationLooped(idleAnim, true);
        } else if (animationId == exitAnim) {
            state = STATE_DONE;
        }
    }

    @Override
    public int getPercent() {
        return percent;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);
        collision.debugDraw(polygonSpriteBatch, Point.ZERO);

        Game.blackWhiteFont.drawAtBone(polygonSpriteBatch, percent + "%", textBone);
        Game.blackWhiteFont.drawAtBone(polygonSpriteBatch, "" + timer.getRemainingSeconds(), clockBone);

        // The shell and then its cap are centred on the bar bone's world position, so the bar
        // follows the skeleton's animation.
        Bitmap.drawBitmap(polygonSpriteBatch, shellBitmap, barBone.getWorldX() - shellBitmap.getWidth() / 2, barBone.getWorldY() - shellBitmap.getHeight() / 2);
        Bitmap.drawBitmap(polygonSpriteBatch, shellCapBitmap, barBone.getWorldX() - shellCapBitmap.getWidth() / 2, barBone.getWorldY() - shellCapBitmap.getHeight() / 2);

        // Left end cap sits flush with the shell's left edge, and the fill starts right after it.
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.goldenEggSideFill, barBone.getWorldX() - shellBitmap.getWidth() / 2f, barBone.getWorldY() - BitmapCacher.goldenEggSideFill.getHeight() / 2f);

        float x = barBone.getWorldX() - shellBitmap.getWidth() / 2f + BitmapCacher.goldenEggSideFill.getWidth();
        // Stretches the fill horizontally so its drawn width equals barWidth; a 10-wide fill
        // bitmap with barWidth 108 gives scaleX 10.8.
        float scaleX = barWidth / (float) BitmapCacher.goldenEggFill.getWidth();
        Bitmap.drawTransformed(polygonSpriteBatch, BitmapCacher.goldenEggFill, x, barBone.getWorldY() - BitmapCacher.goldenEggFill.getHeight() / 2f, 0, BitmapCacher.goldenEggFill.getHeight() / 2f, 0, scaleX, 1f);

        // mirrored edge closes the filled part of the bar
        x += BitmapCacher.goldenEggFill.getWidth() * scaleX - 1;
        // The closing edge starts one unit before the fill's right end so no gap shows, and is
        // drawn with x scale -1 and y scale 0.97.
        Bitmap.drawTransformed(polygonSpriteBatch, BitmapCacher.goldenEggSideFill, x, barBone.getWorldY() - BitmapCacher.goldenEggSideFill.getHeight() / 2f, BitmapCacher.goldenEggSideFill.getWidth() / 2f, BitmapCacher.goldenEggSideFill.getHeight() / 2f, 0, -1f, 0.97f);


    }

    @Override
    public void onPointerDragged(int id, int x, int y) {
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        if (collision.attachmentNameOrEmpty(x, y).equals("boundingbox")) {
            // Taps during the enter or exit animation are ignored, so the bar cannot move before
            // idle starts or after time runs out.
            if (skeleton.animationId == clickAnim || skeleton.animationId == idleAnim) {
                skeleton.setAnimationLooped(clickAnim, false);
                // With hitStep 10 and maxBarWidth 360, each tap adds 36.
                barWidth += ((hitStep / 100) * maxBarWidth);
                if (barWidth > maxBarWidth) {
                    barWidth = maxBarWidth;
                }
                crackCount++;
            }
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
    }

    @Override
    public void update() {
        if (skeleton.animationId == idleAnim || skeleton.animationId == clickAnim) {
            // Cracks accumulate: with crackCount 3, slots one to three show; the min keeps the
            // index below nine however many taps land.
            for (int i = 0; i < Math.min(crackCount, 9); i++) {
                cracks[i].setAttachment(crackAttachments[i]);
            }
            // the bar drains steadily over the event's duration
            barWidth = Utility.moveTowards(barWidth, 0, maxBarWidth / (duration * 60));
            // Integer truncation: barWidth 107.9 of 360 gives 29, not 30; with duration 6 the bar
            // loses 360 / 360 = 1 per update.
            percent = (int) (barWidth * 100 / maxBarWidth);
            if (timer.tick()) {
                // Pausing the timer stops repeated timeouts, and the exit animation ends input
                // because update and onPointerDown only act during idle or click.
                skeleton.setAnimationLooped(exitAnim, false);
                timer.pause();
            }
        }
        // The scale is applied before the skeleton and then the collision bounds are updated, so
        // hit tests use this frame's pose.
        skeleton.skeleton.getRootBone().setScale(cutsceneObject.getScaleX());
        skeleton.update();
        collision.updateBounds();

    }
}
