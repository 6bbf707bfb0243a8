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

/**
 * Ground chase along a path of edge nodes to a spot beside the player. Moves between nodes by
 * running, jumping up or down, or, for leapers, a roll.
 */
public class EnemyStateJumpCharge extends EnemyStateMoveAbstract {
    public boolean isLaunching;
    public boolean hasLanded;
    public ArrayList path;
    public PathFindingNode currentNode;
    public CollisionPoly platform;
    public boolean waitingForPlatform;
    public int pathIndex;
    public EdgeBasedPathFinding pathFinder;
    public boolean isPreparingRoll;

    protected EnemyStateJumpCharge() {
        super(null, null, 0);
    }

    @Override
    public void onAnimationEvent(int event) {
        if (owner.weapon != null) {
            if (event == Constants.EnemyAnimations.WEAPON_JUMP_START_ANIM) {
                owner.animation.play(Constants.EnemyAnimations.WEAPON_JUMP_AIR_ANIM, false, -1);
            } else if (event == Constants.EnemyAnimations.WEAPON_JUMP_LAND_ANIM) {
                isLaunching = true;
            }
        } else {
            if (event == Constants.EnemyAnimations.ROLL_START_ANIM) {
                isPreparingRoll = false;
                owner.animation.play(Constants.EnemyAnimations.ROLL_ANIM, false, -1);
            } else if (event == Constants.EnemyAnimations.ROLL_END_ANIM) {
                owner.isRolling = false;
            } else if (event == Constants.EnemyAnimations.JUMP_START_ANIM) {
                owner.animation.play(Constants.EnemyAnimations.JUMP_AIR_ANIM, false, -1);
            } else if (event == Constants.EnemyAnimations.JUMP_LAND_ANIM) {
                isLaunching = true;
            }
        }

    }

    @Override
    public void onEvent(int event, float f, String s) {

    }

    @Override
    public void onEnter(EnemyState previous) {
        owner.isRolling = false;
        isPreparingRoll = false;
        findPathToPlayer();

        // Set after pathfinding, because findPathToPlayer does not touch these flags.
        isLaunching = true;
        hasLanded = false;
    }

    @Override
    public void onExit(EnemyState next) {
        // Nodes still in the path are released on exit; nodes passed earlier were already released
        // in update.
        if (path != null) {
            for (int i = 0; i < path.size(); i++) {
                ((PathFindingNode) path.get(i)).release();
            }
        }
    }

    public EnemyState getNextState() {
        if (path == null) {
            // No path found, so fall back to state 7.
            return manager.getState(7);
        }
        if (hasLanded && !owner.isRolling) {
            if (owner.canPerformAction(owner.jumpAction, 2) && owner.isOnGround) {
                return manager.getJumpState();
            } else if (owner.canPerformAction(owner.grabAction, 0) && owner.isOnGround) {
                return owner.getGrabState();
            } else if (owner.canPerformAction(owner.attackAction, 1)) {
                return owner.getAttackState();
            } else
                return manager.getState(5);

        } else {
            return null;
        }
    }

    @Override
    public EnemyState update() {
        // Landing on a polygon other than the current target platform means the route is off, so
        // plan again. This is skipped while waiting for a platform to pass.
        if (owner.isOnGround && platform != null) {
            if (!waitingForPlatform &&
                    !platform.equals(owner.belowCollisionPoly)) {
                findPathToPlayer();
            }
        }
        if (path != null) {
            PathFindingNode node = (PathFindingNode) path.get(pathIndex);
            platform = node.edge.poly;

            float dir = 0;
            if (node.position.x > owner.position.x) { // target is on the right
                dir = 1.0f;
            } else {
                dir = -1;
            }

            // isLaunching false means a jump is underway or about to land, so no horizontal
            // steering is added.
            if (!isLaunching) dir = 0;

            // Stop when the next step would overshoot the node, but only in the air or at the last
            // node, or while the land animation plays.
            if (
                    (Utility.magnitudeDiff(owner.position.x, node.position.x) < Math.abs(owner.velocity.x)
                            && (!owner.isOnGround || pathIndex == path.size() - 1)
                    ) || PlatformService.animationNameOf(owner.animation.currentId).equals("jump_land")
            ) {
                owner.stopMoving();
                setSpeedAndDirection(0);
            } else if (owner.isOnGround && !hasLanded) {
                if (owner.isRolling && !owner.rollTimer.isRunning()) {
                    // A roll moves at a fixed speed of 10 instead of moveSpeed.
                    setSpeedAndDirection(dir * 10);
                } else {
                    setSpeedAndDirection(dir * owner.moveSpeed);
                }
            }
            owner.facingDirection = Utility.signOrDefault(targetSpeed * owner.movingDirection, owner.facingDirection);

            if (!isPreparingRoll) {
                super.moveStep(false);
            }
            if (owner.isOnGround) {
                if (!isLaunching) {
                    setSpeedAndDirection(0);
                    owner.stopMoving();

                    if (owner.weapon != null) {
                        owner.animation.play(Constants.EnemyAnimations.WEAPON_JUMP_LAND_ANIM, false, 1);
                    } else {
                        owner.animation.play(Constants.EnemyAnimations.JUMP_LAND_ANIM, false, 1);
                    }
                } else if (owner.velocity.x > 0) { // running
                    if (owner.isLeaper) {
                        if (!owner.isRolling && !owner.rollTimer.isRunning()) {
                            float diffAmount = Utility.magnitudeDiff(owner.position.x, ((PathFindingNode) path.get(path.size() - 1)).position.x);
                            float diffAmountY = Utility.magnitudeDiff(owner.position.y + owner.distanceFromCenterToBottom, ((PathFindingNode) path.get(path.size() - 1)).position.y);

                            // Roll only when the final node is 300 to 500 units away in x and at
                            // about the same foot height, within 6 units.
                            if ((diffAmount >= 300 && diffAmount <= 500) && diffAmountY <= 6) {
                                isPreparingRoll = true;
                                owner.isRolling = true;
                                owner.animation.play(Constants.EnemyAnimations.ROLL_START_ANIM, false, 1);
                            } else {
                                playRunAnimation();
                            }
                        } else {
                            playRunAnimation();
                        }
                    } else if (owner.weapon != null) {
                        if (!(owner.animation.currentId == Constants.EnemyAnimations.WEAPON_RUN_ANIM))
                            owner.animation.play(Constants.EnemyAnimations.WEAPON_RUN_ANIM, false, -1);
                    } else {
                        playRunAnimation();
                    }
                } else {
                    if (!owner.isRolling) {
                        if (owner.weapon != null) {
                            owner.animation.play(Constants.EnemyAnimations.WEAPON_FALL_ANIM, false, -1);
                        } else {
                            owner.animation.play(Constants.EnemyAnimations.FALL_ANIM, false, -1);
                        }
                    }
                }
            } else { // air
                if (owner.velocity.y > 0) { // falling
                    waitingForPlatform = false;
                    isLaunching = false;
                    if (owner.weapon != null) {
                        owner.animation.play(Constants.EnemyAnimations.WEAPON_JUMP_AIR_ANIM, false, -1);
                    } else {
                        owner.animation.play(Constants.EnemyAnimations.JUMP_AIR_ANIM, false, -1);
                    }
                }
            }

            // A node counts as reached when the feet are within 12 units of it.
            if (Utility.pointDistance(new Point(owner.position.x, owner.position.y + owner.distanceFromCenterToBottom), node.position) < 12) {
                this.currentNode = node;

                if (isLaunching) {
                    // The node is released as soon as it is passed.
                    node.release();
                    pathIndex++;
                    // go to next node on path
                    if (pathIndex > path.size() - 1) {
                        // reached the end
                        platform = null;
                        owner.stopMoving();
                        setSpeedAndDirection(0);
                        // pathIndex goes back to 0 because hasLanded now ends the state through
                        // getNextState.
                        pathIndex = 0;
                        hasLanded = true;
                        if (owner.isRolling && !owner.rollTimer.isRunning()) {
                            owner.rollTimer.end();
                            owner.animation.play(Constants.EnemyAnimations.ROLL_END_ANIM, false, 1);
                        }
                    } else {

                        node = (PathFindingNode) path.get(pathIndex);
                        Edge edge = node.edge;
                        platform = edge.poly;

                        float ownerY = (owner.position.y + owner.distanceFromCenterToBottom);
                        // Runs before the null check on currentNode; it is safe here only because
                        // currentNode was set just above.
                        float pointDiff = Utility.magnitudeDiff(edge.start.y, this.currentNode.edge.start.y);
                        // try to jump to higher node
                        if (node.position.y < owner.position.y && this.currentNode != null
                                && !node.edge.equals(this.currentNode.edge)
                                && (!node.edge.poly.equals(this.currentNode.edge.poly) || pointDiff >= 10)) {
                            isLaunching = false;
                            dir = (node.position.x > owner.position.x) ? 1.0f : -1f;
                            // The launch height is at least 375, and 100 is added to the x span so
                            // the jump clears the edge.
                            Point noob = Utility.launchVelocity(Math.max(375, Utility.magnitudeDiff(ownerY, node.position.y) + 50), Math.abs(node.position.x - owner.position.x) + 100, 1f);
                            setSpeedAndDirection(dir * noob.x);

                            // Upward is negative y: the jump is always at least MAX_JUMP_SPEED
                            // upward, and a stronger launch is kept.
                            if (noob.y > -Player.MAX_JUMP_SPEED) {
                                owner.velocity.y = -Player.MAX_JUMP_SPEED;
                            } else {
                                owner.velocity.y = noob.y;
                            }

                            if (owner.weapon != null) {
                                owner.animation.play(Constants.EnemyAnimations.WEAPON_JUMP_START_ANIM, false, 1);
                            } else {
                                owner.animation.play(Constants.EnemyAnimations.JUMP_START_ANIM, false, 1);
                            }
                        } else if (node.position.y > owner.position.y && this.currentNode != null
                                && !node.edge.equals(this.currentNode.edge)
                                && (!node.edge.poly.equals(this.currentNode.edge.poly) || pointDiff >= 10)) {
                            dir = (node.position.x > owner.position.x) ? 1.0f : -1;
                            float distanceX = Utility.magnitudeDiff(owner.position.x, node.position.x);
                            // A close lower node below the feet is reached by waiting for the
                            // moving platform instead of jumping.
                            if (distanceX < 200 && node.position.y > ownerY) {
                                // wait for the platform to over
                                waitingForPlatform = true;

                            } else {
                                isLaunching = false;
                                Point noob = Utility.launchVelocity(distanceX < 200 ? 200 : 250, Math.abs(node.position.x - owner.position.x) + 50, 1.0f);

                                setSpeedAndDirection(dir * noob.x);
                                owner.velocity.y = noob.y;

                                if (owner.weapon != null) {
                                    owner.animation.play(Constants.EnemyAnimations.WEAPON_JUMP_START_ANIM, false, 1);
                                } else {
                                    owner.animation.play(Constants.EnemyAnimations.JUMP_START_ANIM, false, 1);
                                }
                            }
                        } else if (pathIndex > 1 && !owner.isRolling) {
                            // Copy before releasing the nodes so the old route can be put back if
                            // replanning fails.
                            ArrayList ps = new ArrayList(path);
                            int oldindex = pathIndex;
                            for (int i = 0; i < ps.size(); i++) {
                                ((PathFindingNode) ps.get(i)).release();
                            }
                            findPathToPlayer();
                            if (path == null) {
                                // The nodes of the restored path have already been released.
                                path = ps;
                                pathIndex = oldindex;
                            }
                        }
                    }
                }
            }
        }
        return getNextState();
    }

    /**
     * Clears the current path and, if the owner stands on a polygon and the player holds an item,
     * plans a route to a reserved side of the player. Otherwise path stays null.
     */
    public final void findPathToPlayer() {
        setSpeedAndDirection(0);
        pathIndex = 0;
        path = null;
        platform = null;

        if (owner.belowCollisionPoly != null) {
            owner.velocity.x = 0;
        } else {
            return;
        }

        float targetPointX = 0;
        // if the player is holding an item, look for a path to a spot beside him
        if (ViewGameplay.getPlayer().heldItem != null && path == null) {
            PlayerBeatEmUp player = ViewGameplay.getBeatEmUpPlayer();
            // Leapers aim 150 units to the side, others 100; a side already reserved by this owner
            // wins over the player's request flags.
            if (owner.isLeaper && !owner.rollTimer.isRunning()) {
                if ((owner.position.x > player.position.x && !owner.reservedRight) || owner.reservedLeft) {
                    if (player.throwRequested || owner.reservedLeft) {
                        targetPointX = -150;
                    }
                } else if (player.comboResetRequested || owner.reservedRight) {
                    targetPointX = 150;
                }
            } else {
                if (owner.position.x > player.position.x) {
                    if (owner.reservedRight || (player.shootRequested)) {
                        targetPointX = 100;
                    } else if (owner.reservedLeft || (player.dropPending)) {
                        targetPointX = -100;
                    }
                } else {
                    if (owner.reservedLeft || (player.dropPending)) {
                        targetPointX = -100;
                    } else if (owner.reservedRight || (player.shootRequested)) {
                        targetPointX = 100;
                    }
                }
            }


            ArrayList localRes = new ArrayList();
            // An offset of 0 means no side was granted, so no path is searched.
            if (targetPointX != 0) {
                path = pathFinder.findPath(localRes, PolygonMap.getInstance().getNearestPathNode(owner.position.x, owner.position.y),
                        PolygonMap.getInstance().getNearestPathNode(player.position.x + (targetPointX), player.position.y));
            }

            // A found path claims the side: the owner's reserve flag is set and the player's
            // request flag cleared, so others don't take the same spot.
            if (path != null) {
                if (owner.isLeaper) {
                    if (targetPointX == -150) {
                        player.throwRequested = false;
                        owner.reservedLeft = true;
                    } else if (targetPointX == 150) {
                        player.comboResetRequested = false;
                        owner.reservedRight = true;
                    }
                } else if (targetPointX == -100) {
                    player.dropPending = false;
                    owner.reservedLeft = true;
                } else if (targetPointX == 100) {
                    player.shootRequested = false;
                    owner.reservedRight = true;
                }
            } else {
                Debug.log("");
            }

            // Nodes collected by the search are reserved even when no path came back.
            for (int i = 0; i < localRes.size(); i++) {
                ((PathFindingNode) localRes.get(i)).reserve();
            }
        }
    }


    public final void playRunAnimation() {
        if (!owner.isRolling && owner.animation.currentId != Constants.EnemyAnimations.RUN_ANIM) {
            owner.animation.play(Constants.EnemyAnimations.RUN_ANIM, false, -1);
        }
    }

}
