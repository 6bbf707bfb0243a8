/*
 * Scores swipes that start on the first circle and pass through the later circles, one circle per
 * "swipeN" bone. onPointerDown clears every circle and checks the first one only if the press
 * lands on it. While the pointer stays over "boundingbox", onPointerDragged checks any later
 * circle it crosses, but only after the first circle was checked. update adds up the points of the
 * checked circles into swipeDelta, but only once the drag has gone more than 100 units from the
 * press point. onPointerUp adds that sum to percent, and reaching 100 or a timer tick plays the
 * exit animation, whose completion sets STATE_DONE.
 */
package com.taltavik.newgameproject.quicktimeevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CutsceneObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class QTEMultiSwipe extends QTEAbstract{
    /**
     * Spreads 100 points over circle count times this factor, so one full swipe earns only part of
     * the total and several swipes are needed.
     */
    public int segmentFactor = 5;
    public Bone clockBone;
    public Bone textBone;
    /**
     * Recomputed every idle or click update from the checked circles, then added to percent by
     * onPointerUp.
     */
    public int swipeDelta;
    public int percent;
    /**
     * Set once the pointer moves more than 100 units from the press point; cleared on every press.
     * Until then a swipe scores nothing.
     */
    public boolean draggedFar;
    public int startX, startY;
    public ArrayList circles = new ArrayList();
    /**
     * True only for a press that hit the bounding box during idle or click; it lets exactly one
     * release add points.
     */
    public boolean swiping;
    public QTEMultiSwipe(String overlayAnimated, float duration, CutsceneObject params) {
        super(overlayAnimated, duration, params);
        initCircles();
    }

    private void initCircles(){
        textBone = skeleton.skeleton.findBone("text");
        clockBone = skeleton.skeleton.findBone("clock");
        circles = new ArrayList();
        // Circles are found from "swipe1" upward and the search stops at the first missing number,
        // so bone numbering must have no gaps. At least "swipe1" must exist, since the split below
        // divides by the circle count.
        int i =1;
        Bone circleBone = skeleton.skeleton.findBone("swipe"+i);
        while (circleBone != null) {
            SwipeCheckCircle swipeCheckCircle = new SwipeCheckCircle(circleBone, i);
            circles.add(swipeCheckCircle);
            circleBone = skeleton.skeleton.findBone("swipe" + (++i));
        }

        // split 100 points over the circles; the last circle takes the remainder
        int each = 100 / (circles.size() * segmentFactor);
        int remainder = 100 % (circles.size() * segmentFactor);
        // Example with 3 circles: 100 / 15 = 6 each with remainder 10, so the last circle holds 16
        // and a full swipe earns 6 + 6 + 16 = 28.
        for (i = 0; i < circles.size(); i++) {
            SwipeCheckCircle swipeCheckCircle = (SwipeCheckCircle) circles.get(i);
            swipeCheckCircle.setPoints(each);
            if (i == circles.size() - 1) {
                swipeCheckCircle.points += remainder;
            }
        }
    }

    @Override
    public void start() {
        skeleton.setAnimationLooped(enterAnim, false);
        skeleton.skeleton.setX(GameManager.designWidth / 2);
        skeleton.skeleton.setY(GameManager.designHeight /2);
        skeleton.update();
        collision.updateBounds();
        state = STATE_RUNNING;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == enterAnim) {
            skeleton.setAnimationLooped(idleAnim, true);
            // timer.end() is called as the idle loop begins.
            timer.end();
        } else if (animationId == clickAnim) {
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
        Game.blackWhiteFont.drawAtBone(polygonSpriteBatch, percent +"%", textBone);
        Game.blackWhiteFont.drawAtBone(polygonSpriteBatch, ""+timer.getRemainingSeconds(), clockBone);
        for (int i = 0; i < circles.size(); i++) {
            SwipeCheckCircle swipeCheckCircle = (SwipeCheckCircle) circles.get(i);
            swipeCheckCircle.render(polygonSpriteBatch);
        }
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {
        // finger moving need to check the swipe
        if (!draggedFar) {
            // Comparing squared values against 100 * 100 avoids a square root; a drag of 80 by 70
            // (11300) counts as far.
            if (Utility.squaredDistance(startX, startY, x, y) > 100 * 100) {
                draggedFar = true;
            }
        }
        if(skeleton.animationId == idleAnim||skeleton.animationId == clickAnim){
            // Circle 0 is skipped here because it can only be checked at press time; a press that
            // misses it leaves every later circle unchecked for that drag.
            if(collision.attachmentNameOrEmpty(x,y).equals("boundingbox") && ((SwipeCheckCircle)circles.get(0)).checked){
                for (int i = 1; i < circles.size(); i++) {
                    SwipeCheckCircle swipeCheckCircle = (SwipeCheckCircle) circles.get(i);
                    if (swipeCheckCircle.containsPoint(x,y)) {
                        // Circles may be crossed in any order; each one under the pointer is
                        // checked, and checking again changes nothing.
                        swipeCheckCircle.markChecked();
                    }
                }
            }
        }
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        // finger down
        draggedFar = false;
        startX = x;
        startY = y;
        swiping = false;
        if(skeleton.animationId == idleAnim || skeleton.animationId == clickAnim){
            if(collision.attachmentNameOrEmpty(x,y).equals("boundingbox")) {
                swiping = true;
                //first circle check when finger downs
                for(int i = 0;i<circles.size();i++) {
                    SwipeCheckCircle swipeCheckCircle = (SwipeCheckCircle) circles.get(i);
                    // Clears the previous swipe's circles so each press starts scoring from zero.
                    swipeCheckCircle.checked = false;
                }
                // The click animation plays for any bounding-box press, even one that misses the
                // first circle.
                skeleton.setAnimationLooped(clickAnim,false);
                SwipeCheckCircle swipeCheckCircle = (SwipeCheckCircle) circles.get(0);
                if (swipeCheckCircle.containsPoint(x, y)) {
                    swipeCheckCircle.markChecked();
                }
            }
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // finger up checked circle will give the swipe points
        if(swiping){
            // Uses swipeDelta from the last update, which stays 0 if the drag never went farther
            // than 100 units.
            percent += swipeDelta;
            swiping = false;
        }
        // Exits once the total reaches 100; the total is capped at 100.
        if(percent >= 100){
            percent = 100;
            skeleton.setAnimationLooped(exitAnim,false);
        }
    }

    @Override
    public void update() {
        if(skeleton.animationId == idleAnim|| skeleton.animationId == clickAnim){
            // Starting from 0 each update keeps the sum equal to the currently checked circles
            // rather than growing frame by frame.
            swipeDelta = 0;
            if(draggedFar) {
                for (int i = 0; i < circles.size(); i++) {
                    SwipeCheckCircle swipeCheckCircle = (SwipeCheckCircle) circles.get(i);
                    if (swipeCheckCircle.checked) {
                        swipeDelta += swipeCheckCircle.getPoints();
                    }
                }
            }
            if(timer.tick()){
                skeleton.setAnimationLooped(exitAnim,false);
                timer.pause();
            }
        }
        skeleton.skeleton.getRootBone().setScale(cutsceneObject.getScaleX());
        skeleton.update();
        collision.updateBounds();
    }

    /**
     * Circular hit zone centred on a bone's world position, with a fixed radius, a checked flag
     * and the points it is worth.
     */
    public class SwipeCheckCircle {
        public Bone bone;
        public int radius = 70;
        public boolean checked;
        public int points;
        public int index;
        public SwipeCheckCircle(Bone bone, int index){
            this.bone = bone;
            this.index = index;
            checked = false;
        }

        public int getPoints() {
            return points;
        }

        public int setPoints(int points) {
            return this.points = points;
        }

        public boolean containsPoint(float x, float y){
            // Compares squared distances: with radius 70 the limit is 4900, so a point 60 away
            // (3600) is inside and one exactly 70 away is not.
            float distance = Utility.squaredDistance(x, y, bone.getWorldX(), bone.getWorldY());
            return distance < radius * radius;
        }
        public void markChecked(){
            checked = true;
        }
        public void render(PolygonSpriteBatch polygonSpriteBatch){
            if(checked) {
                // Drawn as a ring in green once checked and in orange otherwise, following the
                // bone every frame.
                Bitmap.drawCircleOffset(polygonSpriteBatch, bone.getWorldX(), bone.getWorldY(), radius, 2, 360, 50, 255, 50, 255, Point.ZERO);
            } else {
                Bitmap.drawCircleOffset(polygonSpriteBatch, bone.getWorldX(), bone.getWorldY(), radius,2, 360, 255,120,0, 255, Point.ZERO);
            }
        }
    }


}
