/*
 * Runs a swipe quick-time event on a Spine skeleton. Each bone named swipe1, swipe2 and so on gets
 * a hit circle. A press inside the bounding box clears every touched flag, and later circles are
 * marked by dragging only while the first circle is touched. Each update rebuilds percent from the
 * touched circles once the drag has gone more than 100 units from the press point. Releasing at
 * 100 percent, or the timer running out, plays the exit animation, and its completion sets
 * STATE_DONE.
 */
package com.taltavik.newgameproject.quicktimeevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CutsceneObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class QTESingleSwipe extends QTEAbstract {

    /**
     * Hit circle tied to one swipe bone. It reads the bone's world position on every check and
     * draw, so it follows the animated skeleton.
     */
    public class SwipeCheckCircle{
        public Bone bone;
        public int radius = 70;
        public boolean touched;
        public int index;

        public int value;

        public SwipeCheckCircle(Bone bone,int index){
            this.bone = bone;
            this.index = index;
            this.touched = false;
        }

        public boolean isInside(float x , float y){
           // Compares against the squared radius, 4900 for radius 70, which avoids a square root.
           // A point exactly 70 away counts as outside.
           return Utility.squaredDistance(x,y,this.bone.getWorldX(),this.bone.getWorldY())<this.radius*this.radius;
        }

        public void markTouched(){
            touched = true;
        }

        public void draw(PolygonSpriteBatch pbatch) {
            if (touched) {
                Bitmap.drawCircleOffset(pbatch, bone.getWorldX(), bone.getWorldY(), radius, 2, 360, 50, 255, 50, 255, Point.ZERO);
            } else {
                Bitmap.drawCircleOffset(pbatch, bone.getWorldX(), bone.getWorldY(), radius, 2, 360, 255, 120, 0, 255, Point.ZERO);
            }
        }
    }

    public ArrayList circles = new ArrayList();
    public Bone textBone, clockBone;
    public int percent;

    public boolean hasMovedFar;
    public int startX;
    public int startY;


    public QTESingleSwipe(String eventName , float duration, CutsceneObject c) {
        super(eventName, duration, c);
        initCircles();
    }

    private void initCircles() {
        textBone = skeleton.skeleton.findBone("text");
        clockBone = skeleton.skeleton.findBone("clock");
        circles = new ArrayList(); //>  Reset the circles array
        int j=1;
        // Bones are looked up by consecutive numbers from 1, and the loop stops at the first
        // missing number, so a gap hides every later bone.
        for(Bone bone = skeleton.skeleton.findBone("swipe" + j); bone!=null;bone = skeleton.skeleton.findBone("swipe" + j)){
            SwipeCheckCircle circle = new SwipeCheckCircle(bone,j);
            circles.add(circle);
            j++;
        }

        // At least swipe1 must exist, since with no circles this integer division throws
        // ArithmeticException.
        int increment = 100/circles.size();
        int remainder = 100%circles.size();

        // Each circle gets the even share and the last one also gets the remainder, so the values
        // add up to exactly 100: with 3 circles they are 33, 33 and 34.
        for(int i=0 ; i<circles.size(); i++){
            SwipeCheckCircle circle = (SwipeCheckCircle)circles.get(i);
            circle.value = increment;
            if(i == circles.size()-1){
                circle.value += remainder;
            }
        }
    }

    @Override
    public void start() {
        skeleton.setAnimationLooped(enterAnim, false);

        skeleton.skeleton.setX(GameManager.designWidth/2);
        skeleton.skeleton.setY(GameManager.designHeight/2);

        // The skeleton and collision bounds are refreshed before the state becomes running, so the
        // first hit tests use the centred pose.
        skeleton.update();
        collision.updateBounds();
        state = STATE_RUNNING;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId ) {
        // Only the enterAnim and exitAnim completions act: the first hands over to the looping
        // idle animation and the timer, and the second ends the event.
        if(animationId == enterAnim){
            skeleton.setAnimationLooped(idleAnim , true);
            timer.end();
        }else if(animationId == clickAnim){
            //> Do nothing
        }else if(animationId == exitAnim){
            this.state = STATE_DONE;
        }
    }

    @Override
    public int getPercent() {
        return percent;
    }

    @Override
    public void render(PolygonSpriteBatch pbatch) {
        SpineSkeleton.renderSkeleton(pbatch, skeleton.skeleton);
        collision.debugDraw(pbatch, Point.ZERO);
        Game.blackWhiteFont.drawAtBone(pbatch,percent+"%",textBone);
        Game.blackWhiteFont.drawAtBone(pbatch,timer.getRemainingSeconds()+"",clockBone);

        for(int i=0; i<circles.size(); i++){
            SwipeCheckCircle circle = (SwipeCheckCircle)circles.get(i);
            circle.draw(pbatch);
        }
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {

        if(!this.hasMovedFar){
            // Comparing squared distance with 10000 means a drag of more than 100 units.
            if(Utility.squaredDistance(startX,startY,x,y)>10000f)
                this.hasMovedFar = true;
        }


        int curAnim  = skeleton.animationId;

        if(curAnim == idleAnim || curAnim == clickAnim){
            if(collision.attachmentNameOrEmpty(x,y).equals("boundingbox")){
                SwipeCheckCircle mainCircle = (SwipeCheckCircle)circles.get(0);
                if(mainCircle.touched){
                    // Circles after the first may be touched in any order; only the first must
                    // have been touched by the press.
                    for(int i=1 ; i<circles.size();i++){
                        SwipeCheckCircle circle = (SwipeCheckCircle)circles.get(i);
                        if(circle.isInside(x,y))
                            circle.touched = true;
                    }
                }
            }
        }
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

        this.hasMovedFar = false;
        this.startX = x;
        this.startY = y;

        int curAnim  = skeleton.animationId;

        if(curAnim == idleAnim ||curAnim == clickAnim){
            if(collision.attachmentNameOrEmpty(x,y).equals("boundingbox")){

                for(int i=0; i<circles.size();i++){
                    ((SwipeCheckCircle)circles.get(i)).touched = false;
                }
                skeleton.setAnimationLooped(clickAnim, false);
                SwipeCheckCircle circle = (SwipeCheckCircle)circles.get(0);
                // If the press lands in the box but outside the first circle, no drag can mark any
                // circle until the next press.
                if(circle.isInside(x,y))
                    circle.markTouched();
            }
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // Exactly 100 needs every circle touched, since the values sum to 100, and hasMovedFar
        // set.
        if(this.percent == 100)
            skeleton.setAnimationLooped(exitAnim,false);
    }


    @Override
    public void update() {
        int curAnim  = skeleton.animationId;

        if(curAnim == idleAnim || curAnim == clickAnim) {

            // Rebuilt from zero on every update, so percent follows the current flags: with 3
            // circles and the first and last touched it is 33 + 34 = 67.
            this.percent = 0;
            if(this.hasMovedFar) {
                for (int i = 0; i < circles.size(); i++) {
                    SwipeCheckCircle circle = (SwipeCheckCircle) circles.get(i);
                    if (circle.touched)
                        this.percent = percent +circle.value;
                }
            }
            // When the timer runs out, the exit animation starts whatever percent has reached, and
            // the timer is paused.
            if(timer.tick()){
                skeleton.setAnimationLooped(exitAnim, false);
                this.timer.pause();
            }
        }
        // Root scale follows the cutscene object's horizontal scale on every update. The bounds
        // are updated after the skeleton so that hit tests match the drawn pose.
        skeleton.skeleton.getRootBone().setScale((cutsceneObject.getScaleX()));
        skeleton.update();
        collision.updateBounds();
    }

}
