package com.taltavik.newgameproject.beatemup;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.PriorityQueue;

/**
 * Searches over PathFindingNode links in order of accumulated squared distance. The collections
 * are reused between calls, so they must be assigned before findPath runs.
 */
public class EdgeBasedPathFinding {

    public DictionaryKeyValue<PathFindingNode, PathFindingNode> cameFrom;
    public DictionaryKeyValue<PathFindingNode, Float> costs;
    public PriorityQueue<PathFindingNode> openSet;
    public ArrayList<PathFindingNode> path;


    public ArrayList<PathFindingNode> getNeighbors(PathFindingNode node) {
        return node.neighbors;
    }

    /**
     * Cost is the squared distance, so nodes 3 and 4 apart cost 25. A link longer than
     * DIAGONAL_LENGTH costs Float.MAX_VALUE, which pushes it behind every reachable route.
     */
    public final float edgeCost(PathFindingNode current, PathFindingNode next, PathFindingNode goal) {
        float accessibleDist = Constants.DIAGONAL_LENGTH * Constants.DIAGONAL_LENGTH;
        float distance = Utility.pointDistanceSquared(current.position, next.position);
        if (distance <= accessibleDist) return distance;
        else return Float.MAX_VALUE;
    }

    public ArrayList<PathFindingNode> findPath(ArrayList<PathFindingNode> graph, PathFindingNode start, PathFindingNode goal) {

        // Clears the state of the previous search, then seeds the start with cost 0 and no
        // predecessor.
        openSet.clear();
        openSet.add(start);
        cameFrom.clear();
        costs.clear();
        cameFrom.put(start, null);
        costs.put(start, 0f);

        PolygonMap.getInstance().resetPathNodes();
        while (!openSet.isEmpty()) {
            PathFindingNode current = openSet.poll();
            // Stops as soon as the goal is taken from the queue.
            if (current == goal) break;

            ArrayList<PathFindingNode> neighbors = getNeighbors(current);
            for (int j = 0; j < neighbors.count(); j++) {
                PathFindingNode neighbor = neighbors.get(j);
                PathFindingNode next = neighbor;
                float cost = edgeCost(current, next, goal);
                float newCost = costs.get(current) + cost;
                // A node is queued again whenever a cheaper route is found. There is no closed
                // set, so a node already polled may be queued and polled again.
                if (costs.get(next) == null || newCost < costs.get(next)) {
                    costs.put(next, newCost);
                    // Any waiting entry is taken out before its priority changes, so the heap
                    // order stays valid.
                    openSet.remove(next);
                    // Priority must be set before add, because compareTo reads it to place the
                    // node.
                    next.priority = newCost;
                    openSet.add(next);
                    cameFrom.put(next, current);
                }
            }
        }

        path.clear();
        // The caller's list is emptied and reused as the result.
        graph.clear();

        // Walk back from the goal to the start, then copy the path reversed into the given list
        PathFindingNode current = goal;
        // Walks predecessors back from the goal. If goal equals start, the result is just [start].
        while (current != start && current != null) {
            path.add(current);
            if (cameFrom.get(current) == null) {
                // Only a goal with no recorded predecessor means it was never reached, so null is
                // returned.
                if(current.equals(goal)) return null;
                break;
            }

            current = cameFrom.get(current);

        }
        path.add(start);
        // Copies in reverse so the result runs from start to goal.
        for (int i = path.size() - 1; i >= 0; i--) graph.add(path.get(i));

        return graph;
    }

}
