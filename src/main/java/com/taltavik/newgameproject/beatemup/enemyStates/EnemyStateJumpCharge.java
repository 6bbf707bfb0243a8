/*
 * Moves an enemy along a node path over the platform map to a spot beside the player: walking,
 * jumping up or down between polygons and, for rolling enemies, rolling over long flat runs.
 * findPathToPlayer plans only while the enemy stands on a polygon and the player holds a weapon.
 * It claims a side through flags shared with the player object and blocks the found nodes, which
 * are unblocked as they are passed or on exit. update steers toward path[pathIndex] and replans on
 * landing somewhere unexpected. isLaunching and hasLanded gate the cycle, and animation events
 * close jumps and rolls.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.Edge;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EdgeBasedPathFinding;
import com.taltavik.newgameproject.beatemup.PathFindingNode;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class EnemyStateJumpCharge extends EnemyStateMoveAbstract {
    /**
     * True while the enemy may walk and take the next node; cleared for a jump's flight and set
     * again by the land animation's event.
     */
    public boolean isLaunching;
    /**
     * Set once the last node is reached; chooseNextState leaves the state only after this.
     */
    public boolean hasLanded;
    /**
     * PathFindingNode entries toward the player, null when no plan exists.
     */
    public ArrayList path;
    public PathFindingNode currentNode;
    /**
     * Polygon of the node being approached; standing on any other one triggers a replan unless
     * waitingForPlatform is set.
     */
    public CollisionPoly platform;
    /**
     * Set when the next node lies close below, so the enemy walks off instead of jumping; cleared
     * once it starts falling.
     */
    public boolean waitingForPlatform;
    public int pathIndex;
    public EdgeBasedPathFinding pathFinder;
    /**
     * While true, update skips moving, holding the enemy still until ROLL_START's event switches
     * to the roll loop.
     */
    public boolean isPreparingRoll;

    protected EnemyStateJumpCharge() {
        super(null, null, 0);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        // Jump starts hand over to the in-air pose, lands re-enable isLaunching so the next node
        // can be taken, and ROLL_END clears isRolling, which chooseNextState waits for.
        if (enemy.meleeWeapon != null) {
            if (animationId == Constants.EnemyAnimations.WEAPON_JUMP_START) {
                enemy.animation.play(Constants.EnemyAnimations.WEAPON_JUMP_IN_AIR, false, -1);
            } else if (animationId == Constants.EnemyAnimations.WEAPON_JUMP_LAND) {
                isLaunching = true;
            }
        } else {
            if (animationId == Constants.EnemyAnimations.ROLL_START) {
                isPreparingRoll = false;
                enemy.animation.play(Constants.EnemyAnimations.ROLL_LOOP, false, -1);
            } else if (animationId == Constants.EnemyAnimations.ROLL_END) {
                enemy.isRolling = false;
            } else if (animationId == Constants.EnemyAnimations.JUMP_START) {
                enemy.animation.play(Constants.EnemyAnimations.JUMP_IN_AIR, false, -1);
            } else if (animationId == Constants.EnemyAnimations.JUMP_LAND) {
                isLaunching = true;
            }
        }

    }

    @Override
    public void onEvent(int event, float value, String eventName) {

    }

    @Override
    public void onEnter(EnemyState previous) {
        enemy.isRolling = false;
        isPreparingRoll = false;
        findPathToPlayer();

        // Set after planning, so the first node is approached on foot.
        isLaunching = true;
        hasLanded = false;
    }

    @Override
    public void onExit(EnemyState next) {
        // Releases every node of the path, passed or not, so none stays blocked after this state.
        if (path != null) {
            for (int i = 0; i < path.size(); i++) {
                ((PathFindingNode) path.get(i)).unblock();
            }
        }
    }

    public EnemyState chooseNextState() {
        // path is null when the enemy was airborne at planning, the player held no weapon, no side
        // was open or the finder found nothing; state 7 then takes over.
        if (path == null) {
            return stateManager.getState(7);
        }
        // Shoot and attack also need ground contact, charge does not; otherwise state 5.
        if (hasLanded && !enemy.isRolling) {
            if (enemy.canPerformAction(enemy.shootRange, 2) && enemy.isOnGround) {
                return stateManager.getDefaultState();
            } else if (enemy.canPerformAction(enemy.attackRange, 0) && enemy.isOnGround) {
                return enemy.nextAttackState();
            } else if (enemy.canPerformAction(enemy.chargeRangeValue, 1)) {
                return enemy.nextChargeState();
            } else
                return stateManager.getState(5);

        } else {
            return null;
        }
    }

    @Override
    public EnemyState update() {
        // Standing on a polygon other than the expected one means the plan is stale: the nodes not
        // yet passed are released and a new path is sought.
        if (enemy.isOnGround && platform != null) {
            if (!waitingForPlatform &&
                    !platform.equals(enemy.belowCollisionPoly)) {
                if (path != null) {
                    for (int i = pathIndex; i < path.size(); i++) {
                        ((PathFindingNode) path.get(i)).unblock();
                    }
                }
                findPathToPlayer();
            }
        }
        if (path != null) {
            PathFindingNode node = (PathFindingNode) path.get(pathIndex);
            platform = node.edge.polygon;

            float dir = 0;
            if (node.position.x > enemy.position.x) { // target is on the right
                dir = 1.0f;
            } else {
                dir = -1;
            }

            // With isLaunching false, dir 0 gives no new ground speed toward the node.
            if (!isLaunching) dir = 0;

            // Stops when the gap to the node is smaller than one frame's horizontal speed while
            // airborne or on the last node, or while jump_land plays.
            if (
                    (Utility.magnitudeDiff(enemy.position.x, node.position.x) < Math.abs(enemy.velocity.x)
                            && (!enemy.isOnGround || pathIndex == path.size() - 1)
                    ) || PlatformService.getStringFromId(enemy.animation.spineSkeleton.animationId).equals("jump_land")
            ) {
                enemy.stopMoving();
                setSpeedAndDirection(0);
            } else if (enemy.isOnGround && !hasLanded) {
                // A rolling enemy whose rolling timer is not running moves at a fixed 10 instead
                // of movementSpeed.
                if (enemy.isRolling && !enemy.rollingTimer.isRunning()) {
                    setSpeedAndDirection(dir * 10);
                } else {
                    setSpeedAndDirection(dir * enemy.movementSpeed);
                }
            }
            // targetSpeed times movingDirection gives the signed heading; at 0 the old facing is
            // kept.
            enemy.facingDirection = Utility.signOrDefault(targetSpeed * enemy.movingDirection, enemy.facingDirection);

            if (!isPreparingRoll) {
                super.moveStep(false);
            }
            if (enemy.isOnGround) {
                // Grounded with isLaunching false means a jump just ended: stop and play the land
                // animation, whose event lets the walk resume.
                if (!isLaunching) {
                    setSpeedAndDirection(0);
                    enemy.stopMoving();

                    if (enemy.meleeWeapon != null) {
                        enemy.animation.play(Constants.EnemyAnimations.WEAPON_JUMP_LAND, false, 1);
                    } else {
                        enemy.animation.play(Constants.EnemyAnimations.JUMP_LAND, false, 1);
                    }
                } else if (enemy.velocity.x != 0) { // running
                    if (enemy.isRollingEnemy) {
                        if (!enemy.isRolling && !enemy.rollingTimer.isRunning()) {
                            // A roll starts only when the last node is 300 to 500 units away and
                            // the feet are within 6 units of its height: 400 away and 3 off starts
                            // one, 250 away just runs.
                            float diffAmount = Utility.magnitudeDiff(enemy.position.x, ((PathFindingNode) path.get(path.size() - 1)).position.x);
                            float diffAmountY = Utility.magnitudeDiff(enemy.position.y + enemy.distanceFromCenterToBottom, ((PathFindingNode) path.get(path.size() - 1)).position.y);

                            if ((diffAmount >= 300 && diffAmount <= 500) && diffAmountY <= 6) {
                                isPreparingRoll = true;
                                enemy.isRolling = true;
                                enemy.animation.play(Constants.EnemyAnimations.ROLL_START, false, 1);
                            } else {
                                playRunAnimation();
                            }
                        } else {
                            playRunAnimation();
                        }
                    } else if (enemy.meleeWeapon != null) {
                        if (!(enemy.animation.spineSkeleton.animationId == Constants.EnemyAnimations.WEAPON_CHARGE))
                            enemy.animation.play(Constants.EnemyAnimations.WEAPON_CHARGE, false, -1);
                    } else {
                        playRunAnimation();
                    }
                } else {
                    if (!enemy.isRolling) {
                        if (enemy.meleeWeapon != null) {
                            enemy.animation.play(Constants.EnemyAnimations.WEAPON_JUMP_IN_AIR, false, -1);
                        } else {
                            enemy.animation.play(Constants.EnemyAnimations.IN_AIR, false, -1);
                        }
                    }
                }
            } else { // air
                // Positive velocity.y is falling, since smaller y is higher; from here the next
                // ground contact counts as a jump end.
                if (enemy.velocity.y > 0) { // falling
                    waitingForPlatform = false;
                    isLaunching = false;
                    if (enemy.meleeWeapon != null) {
                        enemy.animation.play(Constants.EnemyAnimations.WEAPON_JUMP_IN_AIR, false, -1);
                    } else {
                        enemy.animation.play(Constants.EnemyAnimations.JUMP_IN_AIR, false, -1);
                    }
                }
            }

            // The feet, center plus distanceFromCenterToBottom, must come within 12 units of the
            // node.
            if (Utility.pointDistance(new Point(enemy.position.x, enemy.position.y + enemy.distanceFromCenterToBottom), node.position) < 12) {
                this.currentNode = node;

                // A node reached while isLaunching is false does not advance the path.
                if (isLaunching) {
                    node.unblock();
                    pathIndex++;
                    // go to next node on path
                    if (pathIndex > path.size() - 1) {
                        // reached the end
                        platform = null;
                        enemy.stopMoving();
                        setSpeedAndDirection(0);
                        // pathIndex goes back to 0 because hasLanded now ends the state through
                        // chooseNextState.
                        pathIndex = 0;
                        hasLanded = true;
                        // The roll winds down only if the rolling timer is not running: the timer
                        // is ended and ROLL_END plays, and its event clears isRolling.
                        if (enemy.isRolling && !enemy.rollingTimer.isRunning()) {
                            enemy.rollingTimer.end();
                            enemy.animation.play(Constants.EnemyAnimations.ROLL_END, false, 1);
                        }
                    } else {

                        node = (PathFindingNode) path.get(pathIndex);
                        Edge edge = node.edge;
                        platform = edge.polygon;

                        float ownerY = (enemy.position.y + enemy.distanceFromCenterToBottom);
                        float pointDiff = Utility.magnitudeDiff(edge.startNode.position.y, this.currentNode.edge.startNode.position.y);
                        // try to jump to higher node
                        if (node.position.y < enemy.position.y && this.currentNode != null
                                && !node.edge.equals(this.currentNode.edge)
                                && (!node.edge.polygon.equals(this.currentNode.edge.polygon) || pointDiff >= 10)) {
                            isLaunching = false;
                            dir = (node.position.x > enemy.position.x) ? 1.0f : -1f;
                            // Taken when the node sits above the enemy's center on another edge,
                            // and on another polygon or with edge start nodes 10 or more apart in
                            // y. Height is the vertical gap plus 50 but at least 375, and reach is
                            // the horizontal gap plus 100; a node 100 up gives height 375. The
                            // vertical speed below is at least Player.jumpSpeed upward.
                            Point launchVelocity = Utility.launchVelocity(Math.max(375, Utility.magnitudeDiff(ownerY, node.position.y) + 50), Math.abs(node.position.x - enemy.position.x) + 100, 1f);
                            setSpeedAndDirection(dir * launchVelocity.x);

                            if (launchVelocity.y > -Player.jumpSpeed) {
                                enemy.velocity.y = -Player.jumpSpeed;
                            } else {
                                enemy.velocity.y = launchVelocity.y;
                            }

                            if (enemy.meleeWeapon != null) {
                                enemy.animation.play(Constants.EnemyAnimations.WEAPON_JUMP_START, false, 1);
                            } else {
                                enemy.animation.play(Constants.EnemyAnimations.JUMP_START, false, 1);
                            }
                        } else if (node.position.y > enemy.position.y && this.currentNode != null
                                && !node.edge.equals(this.currentNode.edge)
                                && (!node.edge.polygon.equals(this.currentNode.edge.polygon) || pointDiff >= 10)) {
                            dir = (node.position.x > enemy.position.x) ? 1.0f : -1;
                            float distanceX = Utility.magnitudeDiff(enemy.position.x, node.position.x);
                            // A node below the feet within 200 units is reached by walking off the
                            // edge; waitingForPlatform holds off replanning until the fall starts.
                            if (distanceX < 200 && node.position.y > ownerY) {
                                // wait for the platform to over
                                waitingForPlatform = true;

                            } else {
                                isLaunching = false;
                                // Otherwise a drop jump: height 200 when under 200 away (possible
                                // only when the node is not below the feet) and 250 beyond, reach
                                // the horizontal gap plus 50.
                                Point launchVelocity = Utility.launchVelocity(distanceX < 200 ? 200 : 250, Math.abs(node.position.x - enemy.position.x) + 50, 1.0f);

                                setSpeedAndDirection(dir * launchVelocity.x);
                                enemy.velocity.y = launchVelocity.y;

                                if (enemy.meleeWeapon != null) {
                                    enemy.animation.play(Constants.EnemyAnimations.WEAPON_JUMP_START, false, 1);
                                } else {
                                    enemy.animation.play(Constants.EnemyAnimations.JUMP_START, false, 1);
                                }
                            }
                        } else if (pathIndex > 1 && !enemy.isRolling) {
                            ArrayList oldPath = new ArrayList(path);
                            int oldindex = pathIndex;
                            for (int i = 0; i < oldPath.size(); i++) {
                                ((PathFindingNode) oldPath.get(i)).unblock();
                            }
                            findPathToPlayer();
                            if (path == null) {
                                path = oldPath;
                                pathIndex = oldindex;
                            }
                        }
                    }
                }
            }
        }
        return chooseNextState();
    }

    /**
     * Speed, index, path and platform are reset before planning, so any failure leaves path null.
     */
    public final void findPathToPlayer() {
        setSpeedAndDirection(0);
        pathIndex = 0;
        path = null;
        platform = null;

        if (enemy.belowCollisionPoly != null) {
            enemy.velocity.x = 0;
        } else {
            return;
        }

        float targetPointX = 0;
        // if the player is holding an item, look for a path to a spot beside him
        if (ViewGameplay.getBeatEmUpPlayer().heldWeapon != null && path == null) {
            PlayerBeatEmUp player = ViewGameplay.getBeatEmUpPlayer();
            // Leapers aim 150 units to the side, others 100; a side already reserved by this owner
            // wins over the player's free-side flags.
            if (enemy.isRollingEnemy && !enemy.rollingTimer.isRunning()) {
                // A rolling enemy right of the player that holds no right side aims left, at -150,
                // only if that side is free or already its own; otherwise targetPointX stays 0 and
                // no path is sought.
                if ((enemy.position.x > player.position.x && !enemy.holdsRightSide) || enemy.holdsLeftSide) {
                    if (player.rollerLeftSideFree || enemy.holdsLeftSide) {
                        targetPointX = -150;
                    }
                } else if (player.rollerRightSideFree || enemy.holdsRightSide) {
                    targetPointX = 150;
                }
            } else {
                // Walkers prefer the side they are on and fall back to the other: an enemy at x
                // 500 with the player at 400 and the right side free aims at 100, a node near x
                // 500.
                if (enemy.position.x > player.position.x) {
                    if (enemy.holdsRightSide || (player.walkerRightSideFree)) {
                        targetPointX = 100;
                    } else if (enemy.holdsLeftSide || (player.walkerLeftSideFree)) {
                        targetPointX = -100;
                    }
                } else {
                    if (enemy.holdsLeftSide || (player.walkerLeftSideFree)) {
                        targetPointX = -100;
                    } else if (enemy.holdsRightSide || (player.walkerRightSideFree)) {
                        targetPointX = 100;
                    }
                }
            }


            ArrayList localRes = new ArrayList();
            if (targetPointX != 0) {
                // Both ends snap to the map's nearest path nodes: one near the enemy, one near the
                // player's position shifted by targetPointX.
                path = pathFinder.findPath(localRes, PolygonMap.getInstance().getNearestPathNode(enemy.position.x, enemy.position.y),
                        PolygonMap.getInstance().getNearestPathNode(player.position.x + (targetPointX), player.position.y));
            }

            // A found path claims the side: the owner's holds flag is set and the player's
            // free-side flag cleared, so others don't take the same spot.
            if (path != null) {
                if (enemy.isRollingEnemy) {
                    if (targetPointX == -150) {
                        player.rollerLeftSideFree = false;
                        enemy.holdsLeftSide = true;
                    } else if (targetPointX == 150) {
                        player.rollerRightSideFree = false;
                        enemy.holdsRightSide = true;
                    }
                } else if (targetPointX == -100) {
                    player.walkerLeftSideFree = false;
                    enemy.holdsLeftSide = true;
                } else if (targetPointX == 100) {
                    player.walkerRightSideFree = false;
                    enemy.holdsRightSide = true;
                }
            } else {
                Debug.log("");
            }

            // Nodes the finder left in localRes are blocked; the unblock calls in update and
            // onExit release them.
            for (int i = 0; i < localRes.size(); i++) {
                ((PathFindingNode) localRes.get(i)).block();
            }
        }
    }


    /**
     * Skips the call when WALK already plays, so it is not restarted each update, and never
     * interrupts a roll.
     */
    public final void playRunAnimation() {
        if (!enemy.isRolling && enemy.animation.spineSkeleton.animationId != Constants.EnemyAnimations.WALK) {
            enemy.animation.play(Constants.EnemyAnimations.WALK, false, -1);
        }
    }

}
