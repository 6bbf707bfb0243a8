/*
 * Represents one edge of a CollisionPoly as path-finding geometry. The constructor adds the
 * polygon offsets to the relative endpoints to get world points. From them it derives the x span,
 * minX/maxX, and two control points that sit between the endpoints. setNodes attaches the start
 * and end PathFindingNodes. link then connects those nodes to a neighbouring edge's nodes, taken
 * from PolygonMap's edgePathNodes, using reach, distance and drop tests. The static edgeCount
 * numbers edges as they are built and is reset to zero by link.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.PathFindingNode;
import com.taltavik.platform.ArrayList;

public class Edge {
    /**
     * Horizontal distance between the endpoints; it does not depend on xy, because both points are
     * shifted by the same offset.
     */
    public float span;
    public Point pointA;
    public Point pointB;
    public float minX;
    public float maxX;
    /**
     * The xy array itself, kept by reference; link compares offsets[1] of two edges.
     */
    public float[] offsets;
    public float angle;

    public PathFindingNode endNode;

    public Edge(float[] xy, Point inA, Point inB, float angle, final CollisionPoly collisionPly) {
        polygon = collisionPly;
        // The index comes from the shared counter, which link resets, so indices can repeat after
        // any link call.
        this.index =edgeCount;
        edgeCount++;
        this.angle = angle;

        this.maxX = 0;
        this.minX = 0;
        this.span = 0;

        this.span = Math.abs(inB.x - inA.x);
        this.pointA = new Point(xy[0] + inA.x, xy[1] + inA.y);
        // Each control point moves toward the other end. For example, with inA.x 0 and inB.x 400,
        // controlA sits right of pointA and controlB sits left of pointB, each by the clamped
        // amount.
        this.controlA = new Point(pointA.x + (inA.x > inB.x ? -1 : 1) *
                Utility.clamp(50, 50, (Math.min(120.0F, span * 0.1F))), pointA.y);
        pointB = new Point(xy[0] + inB.x, xy[1] + inB.y);
        this.controlB = new Point(pointB.x + (!(inA.x > inB.x) ? -1 : 1) *
                Utility.clamp(50, 50, (Math.min(120.0F, span * 0.1F))), pointB.y);

        this.offsets = xy;

        if (pointA.x > pointB.x) {
            this.maxX = pointA.x;
            this.minX = pointB.x;
        } else {
            this.maxX = pointB.x;
            this.minX = pointA.x;
        }
    }

    public Point controlA;
    public Point controlB;
    public int index;
    public static int edgeCount = 0;

    public CollisionPoly polygon;

    /**
     * Requires setNodes to have been called on both edges, and both edges to have node lists in
     * edgePathNodes.
     */
    public void link(Edge neighbor, boolean force) {
        // Every link call restarts edge numbering at zero.
        edgeCount = 0;
        boolean hasNeighbours = false;
        // Links this end to the neighbour's start in both directions when the neighbour starts
        // right of this edge's maxX, closer than DIAGONAL_LENGTH and within reach.
        if (this.endNode.position.x < neighbor.startNode.position.x && this.endNode.edge.maxX < neighbor.startNode.position.x && Utility.pointDistance(endNode.position, neighbor.startNode.position) < Constants.DIAGONAL_LENGTH && isWithinReach(endNode, neighbor.startNode)) {
            this.endNode.addNeighbor(neighbor.startNode);
            neighbor.startNode.addNeighbor(this.endNode);
            hasNeighbours = true;
        }


        // The mirror case: the neighbour ends left of this edge's minX.
        if (this.startNode.position.x > neighbor.endNode.position.x && this.startNode.edge.minX > neighbor.endNode.position.x && Utility.pointDistance(startNode.position, neighbor.endNode.position) < Constants.DIAGONAL_LENGTH && isWithinReach(startNode, neighbor.endNode)) {
            this.startNode.addNeighbor(neighbor.endNode);
            neighbor.endNode.addNeighbor(this.startNode);
            hasNeighbours = true;
        }
        // Stays true only when neither direct link above was made; it is cleared if a left-side
        // best link is added.
        boolean linkAcrossLevels = !hasNeighbours;
        // Unless forced, chains this edge's own nodes both ways; for example, [n0,n1,n2] gives
        // n0-n1 and n1-n2.
        if (!force) {
            ArrayList<PathFindingNode> ownNodes = PolygonMap.getInstance().edgePathNodes.get(this);
            for (int i = 0; i < ownNodes.size() - 1; ++i) {
                PathFindingNode ownNode = ownNodes.get(i);
                PathFindingNode nextOwnNode = ownNodes.get(i + 1);
                ownNode.addNeighbor(nextOwnNode);
                nextOwnNode.addNeighbor(ownNode);
            }
        }

        ArrayList<PathFindingNode> nodes = PolygonMap.getInstance().edgePathNodes.get(neighbor);

        PathFindingNode use = null;
        PathFindingNode previouslyUsed = null;

        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < nodes.size(); i++) {
            // Every node more than 50 left of minX that is a valid drop from startNode is linked
            // one way, with an extra link back, and replaces the previously linked one, so only
            // the last such node stays linked.
            if (nodes.get(i).position.x < this.minX - 50.0F &&
                    isValidNext(this.startNode, nodes.get(i))) {
                if (previouslyUsed != null) {
                    this.startNode.removeNeighbor(previouslyUsed);
                    previouslyUsed.removeExtraLink(this.startNode);
                }
                this.startNode.addNeighbor(nodes.get(i));
                nodes.get(i).addExtraLink(this.startNode);
                previouslyUsed = nodes.get(i);
            }

            if (isWithinReach(startNode, nodes.get(i))) {
                float distance = Utility.pointDistance(startNode.position, nodes.get(i).position);
                // Tracks the nearest reachable node more than 50 left of minX, skipping nodes with
                // smaller y whose edge reaches to within 50 of startNode's x.
                if (distance < bestDistance && (nodes.get(i).position.x < this.minX - 50.0F && (!(nodes.get(i).position.y < this.startNode.position.y && (nodes.get(i).edge.maxX + 50.0F) > this.startNode.position.x)))) {
                    bestDistance = distance;
                    use = nodes.get(i);
                }
            }
        }

        if (use != null && !hasNeighbours) {
            this.startNode.addNeighbor(use);
            use.addNeighbor(this.startNode);
            linkAcrossLevels = false;
        }

        bestDistance = Float.MAX_VALUE;
        use = null;
        previouslyUsed = null;
        for (int i = 0; i < nodes.size(); ++i) {
            // Unlike the left pass, this keeps the first qualifying node on the right, because it
            // links only while previouslyUsed is null.
            if (nodes.get(i).position.x > this.maxX + 50.0F && isValidNext(this.endNode, nodes.get(i))) {
                if (previouslyUsed == null) {
                    this.endNode.addNeighbor(nodes.get(i));
                    nodes.get(i).addExtraLink(this.endNode);
                    previouslyUsed = nodes.get(i);
                }
            }

            if (isWithinReach(this.endNode, nodes.get(i))) {
                float distance = Utility.pointDistance(this.endNode.position, nodes.get(i).position);

                if (distance < bestDistance && (nodes.get(i).position.x > this.maxX + 50.0F && (!(nodes.get(i).position.y < this.endNode.position.y && (nodes.get(i).edge.minX - 50.0F) < this.endNode.position.x)))) {
                    bestDistance = distance;
                    use = nodes.get(i);
                }
            }
        }
        // The best node is linked both ways only when no direct link was made; otherwise the
        // cross-level fallback runs if linkAcrossLevels is still true.
        if (use != null && !hasNeighbours) {
            this.endNode.addNeighbor(use);
            use.addNeighbor(this.endNode);
        } else if (linkAcrossLevels) {
            // nothing linked yet: join nearby nodes when the two edges lie at clearly different heights
            if (this.offsets[1] > neighbor.offsets[1] && Utility.magnitudeDiff(this.offsets[1], neighbor.offsets[1]) > 200.0F) {
                for (int i = 0; i < nodes.size(); i++) {
                    // Takes the first neighbour node within 35 in x and 325 in y that lies right
                    // of startNode, then stops.
                    if (Utility.magnitudeDiff(this.startNode.position.x, nodes.get(i).position.x) < 35.0F &&
                            Utility.magnitudeDiff(this.startNode.position.y, nodes.get(i).position.y) < 325.0F &&
                            this.startNode.position.x < nodes.get(i).position.x) {
                        this.startNode.addNeighbor(nodes.get(i));
                        nodes.get(i).addExtraLink(this.startNode);
                        break;
                    }
                }

                for (int i = 0; i < nodes.size(); i++) {
                    // Mirror of the loop above: the first matching node that lies left of endNode.
                    if (Utility.magnitudeDiff(this.endNode.position.x, nodes.get(i).position.x) < 35.0F &&
                            Utility.magnitudeDiff(this.endNode.position.y, nodes.get(i).position.y) < 325.0F &&
                            this.endNode.position.x > nodes.get(i).position.x) {
                        endNode.addNeighbor(nodes.get(i));
                        nodes.get(i).addExtraLink(endNode);
                        break;
                    }
                }
            }
        }
    }

    public int getWidth() {
        return (int) Utility.magnitudeDiff(pointA.x, pointB.x);
    }

    public int getControlGap() {
        return (int) Math.abs(controlA.x - controlB.x);
    }

    public final boolean isWithinReach(PathFindingNode inNode, PathFindingNode relativeNode) {
        // Box test, inclusive: a gap of 500 in x and 325 in y passes, and 501 in x fails.
        float xs = Math.abs(inNode.position.x - relativeNode.position.x);
        float ys = Math.abs(inNode.position.y - relativeNode.position.y);

        return xs <= 500.0F && ys <= 325.0F;
    }

    public final boolean isValidNext(PathFindingNode inNode, PathFindingNode relativeNode) {
        // True only when the target is closer than DIAGONAL_LENGTH, has a greater y, and lies 100
        // to 200 away in x and at most 600 in y. For example, from (0,0), (150,300) qualifies if
        // its distance of about 335 is under DIAGONAL_LENGTH.
        float dis = Utility.pointDistance(inNode.position, relativeNode.position);
        boolean ret = false;
        if (dis < Constants.DIAGONAL_LENGTH) {
            float xs = Math.abs(inNode.position.x - relativeNode.position.x);
            float ys = Math.abs(inNode.position.y - relativeNode.position.y);

            if (relativeNode.position.y > inNode.position.y && xs >= 100.0F && xs <= 200.0F && ys <= 600.0F) {
                ret = true;
            }
        }
        return ret;
    }

    public void draw(PolygonSpriteBatch batch, Point point) {
    }

    public PathFindingNode startNode;

    /**
     * Must be called before link, which dereferences both nodes.
     */
    public void setNodes(PathFindingNode newNode, PathFindingNode newNode1) {
        startNode = newNode;
        endNode = newNode1;
    }
}
