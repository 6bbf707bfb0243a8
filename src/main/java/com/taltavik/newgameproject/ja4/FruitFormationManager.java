/*
 * Turns a fruit count and a centre point into fruit positions read from a Spine skeleton of
 * formation animations. initialize must run first. It loads the skeleton and groups each
 * animation's hashed id under the text before the first hyphen in its name, so "5-ring" is filed
 * under "5". playFormation picks a random animation from the group for the count, poses the
 * skeleton at the point and reads the world positions of bones fruit1 to fruitN. dispose releases
 * the skeleton and drops both tables.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FruitFormationManager
{
    public static SpineSkeleton skeleton;
    public static DictionaryKeyValue formations;
    public static ArrayList fruitPoints;

    public static void dispose(){
        if(skeleton != null){
            skeleton.dispose();
            skeleton = null;
        }

        formations = null;
        fruitPoints = null;
    }

    public static ArrayList playFormation(int fruitCount, float x, float y)
    {
        // The same list object is cleared and refilled on every call, so a caller that keeps the
        // returned list will see it change on the next formation.
        fruitPoints.clear();

        // Groups are keyed by the count as a string, so fruitCount must match the prefix of at
        // least one animation name; there is no fallback group.
        ArrayList formationArray = (ArrayList) formations.get(fruitCount + "");
        int randomIndex = PlatformService.nextIntBelow(formationArray.size());
        int animationHash = (int) formationArray.get(randomIndex);

        // The skeleton is updated after positioning so the bones' world coordinates reflect both
        // the chosen animation and the new position before they are read.
        skeleton.setAnimationQueued(animationHash, true, -1);

        skeleton.skeleton.setPosition(x, y);
        skeleton.update();
        skeleton.update();

        for(int i = 0; i < fruitCount; i++)
        {
            Point fruitPoint = new Point();
            Skeleton skeleton1 = skeleton.skeleton;
            // Bone names start at fruit1, so index i reads bone fruit(i+1). The animation must
            // define a bone for every index below fruitCount.
            Bone fruit = skeleton1.findBone("fruit" + (i + 1));
            fruitPoint.x = fruit.getWorldX();
            fruitPoint.y = fruit.getWorldY();
            fruitPoints.add(fruitPoint);
        }

        return fruitPoints;
    }

    /** The fruit positions of a random formation for this count, centred at (x, y). */
    public static ArrayList createFormation(int fruitCount, float x, float y) {
        return playFormation(fruitCount, x, y);
    }

    public static void initialize()
    {
        fruitPoints = new ArrayList();

        // The skeleton scale comes from fruitFormationScale in the scale config, defaulting to 1.
        SkeletonResources skeletonResources = new SkeletonResources(
                "Images/GameObjects/fruitFormations", Float.parseFloat((String) BitmapCacher.scaleConfig.getOrDefault("fruitFormationScale", "1"))
        );

        // Animation callbacks are ignored; positions are read directly from bones.
        skeleton = new SpineSkeleton(new AnimationEventListener() {
            @Override
            public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

            }

            @Override
            public void animationEventOfSkeleton(int eventId, float value, String animationEvent) {

            }

            @Override
            public void animationStateCompleteOfSkeleton(int animationId) {

            }
        }, skeletonResources);

        //Load formations
        formations = new DictionaryKeyValue();
        Array<Animation> animations = skeleton.skeleton.getData().getAnimations();
        for(int i = 0; i < animations.size; i++)
        {
            String animationName = animations.get(i).getName();
            String fruitCount = animationName.split("-")[0];
            ArrayList formationArray = (ArrayList) formations.get(fruitCount);
            // The first animation for a count starts a new list. put runs on every pass, so for an
            // existing list it stores the same list again.
            if(formationArray == null) formationArray = new ArrayList();
            formationArray.add(PlatformService.hashAndStore(animationName));
            formations.put(fruitCount, formationArray);
        }
    }
}
