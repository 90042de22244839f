/*
 * Finds a path between two MapNode objects with A* search and returns it as a list of nodes. route
 * keeps an open set and a closed set, and each round it expands the open node with the lowest F,
 * which closestNodeInOpenSet finds by a linear scan. The search writes G, F and parentNode onto
 * the nodes themselves, so each call overwrites values left by the previous one. On success,
 * traceRoute follows the parentNode links back from the goal to build the list.
 */
package com.brataro.adfairs.expoxxi.activities.map.routing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class Router {

    /**
     * A* search from start to goal over connectedNodes. Stores G, F and parentNode directly on the
     * nodes, clearing the start node's parent at the beginning of each call. Returns null
     * when the open set empties without reaching goal.
     */
    public static ArrayList<MapNode> route(MapNode start, MapNode goal) {
        HashSet<MapNode> openSet = new HashSet<MapNode>();
        HashSet<MapNode> closedSet = new HashSet<MapNode>();
        ArrayList<MapNode> result = null;

        openSet.add(start);
        // Clearing this link matters because traceRoute stops only at a null parent; a link left
        // over from an earlier search would extend the route past start.
        start.parentNode = null;
        start.G = 0;
        start.F = start.distanceToNode(goal);

        while (!openSet.isEmpty()) {
            MapNode currentNode = closestNodeInOpenSet(openSet);

            if (currentNode.equals(goal)) {
                return traceRoute(goal);
            }

            openSet.remove(currentNode);
            closedSet.add(currentNode);

            for (MapNode neighbourNode : currentNode.connectedNodes) {

                if (closedSet.contains(neighbourNode)) {
                    continue;
                }

                float tentativeG = currentNode.G + currentNode.transitionCost(neighbourNode);

                // The not-in-open-set test comes first, so a newly reached node's G, which may be
                // stale from an earlier call, is overwritten without being compared.
                if (!openSet.contains(neighbourNode) || tentativeG < neighbourNode.G) {
                    neighbourNode.parentNode = currentNode;
                    neighbourNode.G = tentativeG;
                    neighbourNode.F = neighbourNode.G + neighbourNode.distanceToNode(goal);
                    if (!openSet.contains(neighbourNode)) {
                        openSet.add(neighbourNode);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Ties keep the node seen first in HashSet iteration order, so among equal F values the choice
     * is not fixed.
     */
    private static MapNode closestNodeInOpenSet(HashSet<MapNode> openSet) {
        MapNode result = null;

        for (MapNode current : openSet) {
            if (result == null) {
                result = current;
            } else if (current.F < result.F) {
                result = current;
            }
        }
        return result;
    }

    public static ArrayList<MapNode> traceRoute(MapNode lastNodeInRoute) {
        ArrayList<MapNode> route = new ArrayList<>();
        MapNode parent = lastNodeInRoute.parentNode;
        route.add(lastNodeInRoute);
        while (parent != null) {
            route.add(parent);
            parent = parent.parentNode;
        }
        // For start A, then B, then goal C, the list is built as [C,B,A] and reversed to [A,B,C];
        // removing index 0 gives [B,C]. If start equals goal, the result is empty.
        Collections.reverse(route);
        if (route.size() > 0) {
            route.remove(0); //don't need the first node of the route
        }
        return route;
    }
}
