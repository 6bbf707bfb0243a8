/*
 * Moves one skeleton bone after the JA4 player on each update, either pinned to the player or
 * placed along the line from a companion "_Starting" bone toward the player, no farther than
 * followDistance. The constructor resolves both bones by name and fetches the player once;
 * attachName is either "attachToPlayer" or a number parsed as the distance.
 */
package com.taltavik.newgameproject.enemies;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.views.ViewGameplay;

public class FollowBoneTracker {

    public Bone bone, startBone;
    public final PlayerJA4 player;
    public final Entity owner;
    public boolean active;
    public float followDistance;
    public boolean attachToPlayer;

    public Vector2 tempVector;

    public FollowBoneTracker(Entity owner, String name, String attachName) {
        bone = owner.animation.spineSkeleton.skeleton.findBone(name);
        this.owner = owner;
        startBone = owner.animation.spineSkeleton.skeleton.findBone(name+"_Starting");
        if(attachName.equals("attachToPlayer")){
            attachToPlayer = true;
        }
        else {
            // A non-numeric attachName makes Float.parseFloat throw NumberFormatException.
            followDistance = Float.parseFloat(attachName);
        }
        tempVector = new Vector2();
        active = true;
        player = ViewGameplay.getPlayerJA4();
    }

    public void update(){
        if(!active)return;

        if(attachToPlayer){
            bone.setPosition(player.position.x,player.position.y);
        }
        else{
            float boneX = startBone.getWorldX();
            float boneY = startBone.getWorldY();
            Vector2 toPlayer = Vector2.setFromPoints(boneX,boneY,player.position.x,player.position.y,tempVector);
            float playerDistanceSqr = toPlayer.lengthSquared();
            toPlayer.normalize();
            Vector2 scaledVector = Vector2.scaleBy(toPlayer, followDistance);

            // Compares squared lengths: within followDistance the bone sits on the player, beyond
            // it on the capped point, so start (0,0), player (30,40) and distance 20 give (12,16).
            if(playerDistanceSqr < scaledVector.lengthSquared()){
                bone.setPosition(player.position.x, player.position.y);
            }
            else{
                bone.setPosition(startBone.getWorldX() + scaledVector.xValue, startBone.getWorldY() + scaledVector.yValue);
            }
        }
    }
}
