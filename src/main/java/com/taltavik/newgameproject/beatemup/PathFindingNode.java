/*
 * Node of a path-finding graph, placed at a point and tied to an Edge. Each node keeps its own
 * neighbour list. compareTo orders nodes by priority, so a PriorityQueue polls the lowest first,
 * and priority must be set before a node is queued. updateIntersections cuts links whose straight
 * segment crosses an edge, on both sides, while block and unblock add and remove a weight penalty.
 * Static counters tally checks across all nodes until resetCounters.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.math.Intersector;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.Edge;
import com.taltavik.newgameproject.Constants;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class PathFindingNode implements Comparable<PathFindingNode> {

    /**
     * Shared by all nodes, so ids are unique and rise in creation order.
     */
    public static int nextId = 0;
    public int nodeId = 0;
    public float weight;
    public boolean blocked;

    public float searchRadius = 25.f;
    public Edge edge;
    public ArrayList<PathFindingNode> neighbors;
    public DictionaryKeyValue<PathFindingNode, Float> visitedMap;

    public Float priority;
    public Point position;

    public static int edgeChecks = 0;
    public static int neighborTotal = 0;
    public static int skippedChecks = 0;

    public ArrayList<PathFindingNode> intersecting;
    public ArrayList<PathFindingNode> extraLinks;

    public Point scratchEdgeStart = new Point();
    public Point scratchEdgeEnd = new Point();

    public PathFindingNode(float x, float y, Edge edge) {
        this.edge = edge;

        position = new Point(x, y);
        neighbors = new ArrayList<>();
        nodeId = nextId++;
        visitedMap = new DictionaryKeyValue<>();
        intersecting = new ArrayList<>();
        extraLinks = new ArrayList<>();
    }

    public static void resetCounters() {
        edgeChecks = 0;
        neighborTotal = 0;
        skippedChecks = 0;
    }

    public void addExtraLink(PathFindingNode other) {
        extraLinks.add(other);
    }

    public void addNeighbor(PathFindingNode other) {
        // Duplicates are ignored here, unlike in addExtraLink.
        if (!neighbors.contains(other))
            neighbors.add(other);
    }

    @Override
    public int compareTo(PathFindingNode pathFindingNode) {
        return priority.compareTo(pathFindingNode.priority);
    }

    /**
     * Each call adds BLOCKED_NODE_WEIGHT even if the node is already blocked, so calls should pair with
     * unblock.
     */
    public void block() {
        blocked = true;
        weight += Constants.BLOCKED_NODE_WEIGHT;
    }

    public void removeExtraLink(PathFindingNode other) {
        extraLinks.remove(other);
    }

    // Unlinks neighbours whose connecting segment crosses one of the given edges
    public void updateIntersections(ArrayList<Edge> edges)
    {
        // Crossing neighbours are collected first and unlinked after the loops, so the list being
        // iterated does not shrink mid-loop.
        intersecting.clear();
        neighborTotal += neighbors.size();
        for (int j = 0; j < neighbors.size(); j++)
        {
            for (int i = 0; i < edges.size(); i++)
            {
                PathFindingNode nj = neighbors.get(j);
                Edge ei = edges.get(i);
                // Edges that belong to either end are never tested, and neither are pairs of nodes
                // on the same edge.
                if (ei.index == edge.index ||
                    ei.index == nj.edge.index ||
                    nj.edge.index == edge.index) {
                    skippedChecks++;
                    continue;
                }

                edgeChecks++;
                // Each edge is tested as a horizontal segment from minX to maxX at its start
                // node's y. The assignments fill the scratch points as the arguments are built,
                // and the null intersection point asks only whether the segments cross.
                if (Intersector.intersectSegments(position.x, position.y,
                                  nj.position.x, nj.position.y,
                                  scratchEdgeStart.x = ei.minX,
                                  scratchEdgeStart.y = ei.startNode.position.y,
                                  scratchEdgeEnd.x = ei.maxX,
                                  scratchEdgeEnd.y = ei.startNode.position.y,
                                  null)) {

                    intersecting.add(nj);
                }
            }
        }

        for (int i = 0; i < intersecting.size(); i++) {
            PathFindingNode other = intersecting.get(i);
            // The link is removed from both sides.
            this.removeNeighbor(other);
            other.removeNeighbor(this);
        }
    }

    public void removeNeighbor(PathFindingNode other) {
        neighbors.remove(other);
    }

    public void unblock() {
        blocked = false;
        weight -= Constants.BLOCKED_NODE_WEIGHT;
        // Clamped at zero, so an unblock without a matching block cannot leave a negative weight.
        if (weight < 0) weight = 0;
    }
}
