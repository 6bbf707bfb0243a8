/*
 * Implements a destructible node that fires a timed beam toward another node once the two are
 * linked. The map attribute "belongsTo" names other nodes; after all objects exist, linkSlaves
 * makes this node the anchor of each named node and gives that node its own LaserBeam. Each frame,
 * a node with an anchor switches its beam on and off through triggerTimer and durationTimer,
 * reshapes the beam collider to span the two positions, and turns to face its anchor or target.
 * Switch and cinematic events can force the beam on or off. Destroying a node through
 * destroyLinkedNodes also removes its anchor, its target, the listed nodes anchored to it, and
 * their beams.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class LaserNode extends Enemy {
    public boolean isVisible = true;
    /**
     * Chooses between the master animations and the slave animation for the idle and firing
     * states.
     */
    public boolean isAnimated = true;
    public boolean destroyed = false;
    /**
     * Counts triggerDelay before the beam switches on; durationTimer then counts laserDuration
     * before it switches off.
     */
    public Timer triggerTimer;
    public Timer durationTimer;
    public float triggerDelay;
    public float laserDuration;
    public LaserBeam beam;
    /**
     * Set by the anchor's linkSlaves; only a node with an anchor owns a beam, runs the timers and
     * reshapes the collider.
     */
    public LaserNode anchorNode;
    /**
     * Set on the anchor to the linked node, and to the last one when several are listed.
     */
    public LaserNode beamTarget;
    public Bone muzzleBone;
    public AdditiveVFX muzzleVfx;
    public VFXData explosionVfx;
    /**
     * Once a switch sends "activate", the timers stop toggling the beam; nothing here resets it
     * after construction.
     */
    public boolean switchActivated;

    /**
     * CSV defaults shared by all nodes and loaded once, used for any attribute missing from a
     * node's map info.
     */
    public static ConfigrationAttributes defaultAttributes;
    public boolean disposed = false;

    public LaserNode(EntityMapInfo mapInfo) {
        super(337, mapInfo);
        targetable = false;

        BitmapCacher.loadLaserNode();
        animation = new SkeletonAnimation(this, BitmapCacher.laserNodeSkeleton);
        collision = new CollisionAABB(this);
        collision.setLayer("enemyLayer");
        // Must run before loadAttributes, which reads defaultAttributes; the timers are built
        // afterwards so they use the parsed durations.
        loadConstantsFromConfig();
        loadAttributes();
        if (isAnimated) {
            animation.setAnimation(Constants.LASER.MASTER_ANTICIPATION, false, -1);
        } else {
            animation.setAnimation(Constants.LASER.SLAVE, false, -1);
        }

        currentHP = maxHP;
        triggerTimer = new Timer(triggerDelay);
        durationTimer = new Timer(laserDuration);
        this.rotation = Utility.normalizeAngle(rotation);
        // findBone may give no bone, so the later muzzle-effect code checks muzzleBone for null.
        muzzleBone = animation.spineSkeleton.skeleton.findBone("B");
        switchActivated = false;
        targetable = true;
    }

    public static void _deallocateStatic() {
        if (defaultAttributes != null) defaultAttributes.deallocate();
        defaultAttributes = null;
    }

    public static void _initStatic() {
        defaultAttributes = null;
    }

    private void loadAttributes() {
        // Each value comes from the node's map attributes, otherwise from the CSV defaults.
        // Numeric strings go through Float.parseFloat, which throws on text that is not a number.
        // Boolean.parseBoolean yields true only for "true" in any case, and explosionVFX falls
        // back to "inAirExplosionBIG".
        maxHP = (entityMapInfo.attributes.containsKey("HP") ? Float.parseFloat((String) entityMapInfo.attributes.get("HP")) : defaultAttributes.maxHP);
        damage = (entityMapInfo.attributes.containsKey("damage") ? Float.parseFloat((String) entityMapInfo.attributes.get("damage")) : defaultAttributes.damage);
        movementSpeed = (entityMapInfo.attributes.containsKey("movespeed") ? Float.parseFloat((String) entityMapInfo.attributes.get("movespeed")) : defaultAttributes.movementSpeed);
        isVisible = Boolean.parseBoolean((String) (entityMapInfo.attributes.containsKey("isVisible") ? entityMapInfo.attributes.get("isVisible") : defaultAttributes.values.get("isVisible")));
        triggerDelay = Float.parseFloat((String) (entityMapInfo.attributes.containsKey("triggerTimer") ? entityMapInfo.attributes.get("triggerTimer") : defaultAttributes.values.get("triggerTimer")));
        laserDuration = Float.parseFloat((String) (entityMapInfo.attributes.containsKey("laserDurationTimer") ? entityMapInfo.attributes.get("laserDurationTimer") : defaultAttributes.values.get("laserDurationTimer")));
        isAnimated = Boolean.parseBoolean((String) (entityMapInfo.attributes.containsKey("isAnimated") ? entityMapInfo.attributes.get("isAnimated") : defaultAttributes.values.get("isAnimated")));
        String explosionVfxDesc= (String) (entityMapInfo.attributes.containsKey("explosionVFX") ? entityMapInfo.attributes.get("explosionVFX") : defaultAttributes.values.getOrDefault("explosionVFX", "inAirExplosionBIG"));
        explosionVfx = VFXData.parseDescriptor(explosionVfxDesc);
    }

    public static void loadConstantsFromConfig() {
        // Later calls return at once, so the CSV is read once until _deallocateStatic or
        // _initStatic clears it.
        if (defaultAttributes != null) return;
        defaultAttributes = new ConfigrationAttributes("Configs/GameObjects/laserNode.csv");
    }

    private void updateCollision() {
        // Builds a rectangle of half-width 8 around the segment from this node to its anchor, in
        // coordinates relative to this node. For example, an anchor 100 to the right gives
        // rotation 0, xDisp 0 and yDisp 8, so the corners are (0,8), (0,-8), (100,-8) and (100,8).
        // The slope ratio drops which side the anchor is on, which the symmetric ±8 corners do not
        // need.
        float laserRotation = Utility.atanDeg((position.y - anchorNode.position.y) / (position.x - anchorNode.position.x));
        float laserWidth = 8;
        float xDisp = Utility.sinDeg(laserRotation) * laserWidth;  //width perpendicular to laser at local origin
        float yDisp = laserWidth * Utility.cosDeg(laserRotation);

        // The local origin is this node itself, so these are always 0.
        float localX1 = position.x - position.x;
        float localY1 = position.y - position.y;  //local origin props

        float localX2 = anchorNode.position.x - position.x;
        float localY2 = anchorNode.position.y - position.y;

        float[][] positionData = new float[4][2];  //x,y values for each corner

        positionData[0][0] = localX1 - xDisp; //adds/subtracts width and sets the points
        positionData[0][1] = localY1 + yDisp; //local origin

        positionData[1][0] = localX1 + xDisp;
        positionData[1][1] = localY1 - yDisp;

        positionData[2][0] = localX2 + xDisp;
        positionData[2][1] = localY2 - yDisp; //local end

        positionData[3][0] = localX2 - xDisp;
        positionData[3][1] = localY2 + yDisp;

        // The collider is placed at this node's position, and the corners above are relative to
        // it.
        float[] offset = {position.x, position.y};  //collider offset
        beam.updateColliderShape(offset, positionData);

        // Passes the live position objects, so the drawn beam follows both nodes without another
        // call.
        beam.setEndpoints(position, anchorNode.position);  //the beam is drawn between the nodes
    }

    @Override
    public void onTouch(GameObject other) {

    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if (isVisible) {
            EnemyUtils.paintEnemy(this, spriteBatch, cameraPoint);
        }
        // The collider is painted even when the node itself is hidden.
        collision.paint(spriteBatch, cameraPoint);
    }

    @Override
    public void applyDamage(Entity inflictor, float damage) {
        // A node whose beam exists but is neither active nor visible ignores damage; an anchor,
        // which has no beam, always takes it. For example, HP 3 and hits of 1 call
        // destroyLinkedNodes on the third hit.
        if (beam != null && !beam.isFiring()) return;
        onHitFlash(inflictor);
        currentHP -= damage;
        if (currentHP <= 0) destroyLinkedNodes();
    }

    @Override
    public void updateBehaviour() {
        LaserNode bd = this;
        // Follows the parent bone except while a cinematic plays.
        if (bd.parentBone != null && !bd.isCinematicPlaying) {
            bd.position.x = bd.parentBone.getWorldX();
            bd.position.y = bd.parentBone.getWorldY();
            bd.setScale(bd.parentBone.getScaleX(),bd.parentBone.getScaleY());
        }

        if (!destroyed && pathWay != null) {
            followPathway();
        }
        Entity target = beamTarget;
        // The anchor side turns opposite to its target's rotation, and the slave side faces its
        // anchor with a 90-degree correction.
        if (target != null) rotation = target.rotation + 180;
        else if (anchorNode != null) {
            rotation = (float) Utility.pointAngle(position, anchorNode.position) - 90;
        }

        if (anchorNode != null) {
            // Trigger expiry turns the beam on, and duration expiry turns it off. The two timers
            // hand over through end and stop, so the beam alternates, and both branches are
            // skipped once switchActivated is set.
            if (triggerTimer.tickBy(deltaTime) && !switchActivated) {
                if (isAnimated) {
                    // Adding 90 undoes the -90 above, so with no beamTarget this is the angle from
                    // this node to its anchor.
                    float flipAngle = rotation + 90;
                    animation.setAnimation(Constants.LASER.MASTER, true, -1);
                    if (muzzleBone != null) {
                        float muzzleScale = 0.31f;
                        muzzleVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.PLAYER_LASER_MUZZLE, muzzleBone.getWorldX(), muzzleBone.getWorldY(), false, -1, flipAngle, muzzleScale, this);
                    }
                } else {
                    animation.setAnimation(Constants.LASER.SLAVE, true, -1);
                }
                beam.setActive(true);
                durationTimer.end();
                triggerTimer.stop();
            }

            if (durationTimer.tickBy(deltaTime) && !switchActivated) {
                // Sets the muzzle effect's loop count to 1 instead of removing it.
                if (muzzleVfx != null) muzzleVfx.animation.setLoopCount(1);
                if (isAnimated) {
                    animation.setAnimation(Constants.LASER.MASTER_ANTICIPATION, true, -1);
                } else {
                    animation.setAnimation(Constants.LASER.SLAVE, true, -1);
                }
                beam.setActive(false);
                durationTimer.stop();
                triggerTimer.end();
            }
            // Rebuilt every frame because either node can move by pathway or bone.
            updateCollision();
        }

        animation.update();
        collision.update();
    }

    @Override
    public void _deallocateClass() {
        // Anchor and target refer to each other, so this flag stops the mutual _deallocateClass
        // calls from recursing; it is never cleared, so later calls do nothing.
        if (disposed) return;
        disposed = true;
        if (anchorNode != null) anchorNode._deallocateClass();
        anchorNode = null;

        if (beamTarget != null) beamTarget._deallocateClass();
        beamTarget = null;

        if (beam != null) beam._deallocateClass();
        beam = null;

        if (triggerTimer != null) triggerTimer.deallocate();
        triggerTimer = null;

        if (durationTimer != null) durationTimer.deallocate();
        durationTimer = null;

        muzzleBone = null;

        if (muzzleVfx != null) muzzleVfx._deallocateClass();
        muzzleVfx = null;

        super._deallocateClass();
    }

    public final void destroyLinkedNodes() {
        // destroyNode returns early once the node is marked for removal, so reaching a node twice
        // through these links is harmless.
        destroyNode();
        if (anchorNode != null) anchorNode.destroyNode();
        if (beamTarget != null) beamTarget.destroyNode();
        // Among the listed nodes, only those still anchored to this node are destroyed.
        if (entityMapInfo.attributes.get("belongsTo") != null) {
            for (String nodeName : Utility.splitBy((String) entityMapInfo.attributes.get("belongsTo"), ",")) {
                LaserNode node = (LaserNode) PolygonMap.entityMap.get(nodeName);
                if (node != null && node.anchorNode == this) node.destroyNode();
            }
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    public final void linkSlaves() {
        // Every listed name must resolve to a LaserNode in PolygonMap.entityMap, because the cast
        // and the field access that follow assume it.
        String[] slaveArray = Utility.splitBy((String) entityMapInfo.attributes.get("belongsTo"), ",");

        for (String nodeName : slaveArray) {
            LaserNode node = (LaserNode) PolygonMap.entityMap.get(nodeName);

            if (node.anchorNode == null) {
                node.anchorNode = this;
                beamTarget = node;

                // The anchor takes the slave animation; the firing animations run on the linked
                // node, which owns the beam.
                animation.setAnimation(Constants.LASER.SLAVE, false, -1);

                node.beam = new LaserBeam(ID, entityMapInfo, node.damage, node.maxVolume);
                // The beam gets a draw order one below the lower of the two nodes' orders.
                node.beam.setDrawOrder(Math.min(node.drawOrder, node.anchorNode.drawOrder) - 1);
                // The beam is shown while inactive only if both nodes are visible.
                node.beam.setVisible(node.isVisible && node.anchorNode.isVisible);
                PolygonMap.getInstance().addEntity(node.beam);

                node.updateCollision();
                // Calling end on the slave's trigger timer here comes before its first frame of
                // timer updates.
                node.triggerTimer.end();
            } else {
                // This node already has an anchor
                GameError.showError("Only One slave Allowed for node = " + name);
            }
        }
    }

    public final void destroyNode() {
        if (shouldRemove()) return;

        setRemove(true);
        // The explosion spawns at the node position, and removal of the muzzle effect and beam is
        // requested alongside.
        VFXData.spawn( explosionVfx, position.x, position.y, false, 1, 0, 1, false, this, false, null);

        if (muzzleVfx != null) muzzleVfx.setRemove(true);
        if (beam != null) beam.setRemove(true);

        destroyed = true;
        breakFromParent();
    }

    @Override
    public void onAnimComplete(int animID) {

    }

    @Override
    public void onCinematicEvent(String event, String[] values, Cinematic cinematic) {
        // Unlike switch events, these leave switchActivated false, so the timers keep toggling the
        // beam afterwards.
        if (event.equals("activate")) {
            if (beam != null) beam.setActive(true);
        } else if (event.equals("deactivate")) {
            if (beam != null) beam.setActive(false);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        // Linking waits until every object exists, because linkSlaves looks other nodes up by
        // name.
        super.onCreatedAllObjects();
        if (entityMapInfo.attributes.get("belongsTo") != null) {
            linkSlaves();
        }
    }

    @Override
    public void onCollisionEnemy(GameObject other) {
    }

    @Override
    public void animationEvent(int eventId, float value, String event){

    }

    @Override
    public void onSwitchEvent(Switch_v2 triggerSwitch, String event, float value) {
        if (event.equals("activate")) {
            // A value of exactly 1 turns the beam on and any other value turns it off; either way
            // the timers stop toggling from now on.
            switchActivated = true;
            if (value == 1f) {
                if (beam != null) beam.setActive(true);
            } else {
                if (beam != null) beam.setActive(false);
            }
        } else if (event.equals("movespeed")) {
            movementSpeed = value;
        } else if (event.equals("destroy")) {
            destroyLinkedNodes();
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        LaserNode bd = this;
        // Unlike updateBehaviour, this follows the parent bone during cinematics and always faces
        // the anchor, not beamTarget.
        if (bd.parentBone != null) {
            bd.position.x = bd.parentBone.getWorldX();
            bd.position.y = bd.parentBone.getWorldY();
            bd.setScale(bd.parentBone.getScaleX(),bd.parentBone.getScaleY());
        }
        if (anchorNode != null) {
            updateCollision();
            rotation = (float) Utility.pointAngle(position, anchorNode.position) - 90;
        }
        updateHitTimers();
        animation.update();
        collision.update();
        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        // Adds the parent's translation first, then applies the affine step about the parent's
        // position with the given sin and cos. The node is re-registered in the map grid
        // afterwards so grid lookups see its new place.
        saveOldParameters();

        position.x += dx;
        position.y += dy;

        float movementPointX = position.x;
        float movementPointY = position.y;

        float a = Utility.affineX(parent.position.x, parent.position.y, movementPointX, movementPointY, sin, cos);
        float b = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);

        // These reduce to l = a and m = b.
        float l = position.x + (a - position.x);
        float m = position.y + (b - position.y);

        position.x = l;
        position.y = m;

        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.addGameObject(this);
        }
        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }
}
