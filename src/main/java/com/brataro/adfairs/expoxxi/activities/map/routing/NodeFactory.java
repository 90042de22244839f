/*
 * Builds the node graph that routing searches between a start node and an end node on the map.
 * generateNodeGraph picks the graph's extent from the two venues. When both venues are in the same
 * room, it uses that room's path network. When an exit of the start room links straight to the
 * goal room, it uses both rooms plus those exit pairs; otherwise it uses every room with path
 * vertices plus their exits. Path networks come from a depth-first walk over PathVertex links.
 * Each extra node is spliced in by insertNodeIntoGraph, which mutates MapNode link sets in place.
 */
package com.brataro.adfairs.expoxxi.activities.map.routing;

import android.graphics.PointF;

import com.brataro.adfairs.expoxxi.model.Exit;
import com.brataro.adfairs.expoxxi.model.PathVertex;
import com.brataro.adfairs.expoxxi.model.Room;
import com.brataro.adfairs.expoxxi.model.Venue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class NodeFactory {

    public static ArrayList<NodeCandidate> lines = new ArrayList<NodeCandidate>();
    public static ArrayList<MapNode> ignoredNodes = new ArrayList<>();

    /**
     * Both venues and their rooms must be non-null, since their room ids are read first. Returns
     * null when the chosen rooms have no path vertex or the graph comes out empty. Start and end
     * are inserted last, so they can attach to any vertex or exit node already present.
     */
    public static HashSet<MapNode> generateNodeGraph(List<Room> rooms, MapNode navigationStartNode, MapNode navigationEndNode, Venue navigationStartVenue, Venue navigationEndVenue) {

        HashSet<MapNode> nodeGraph = null;

        if (navigationStartVenue.room.roomID != navigationEndVenue.room.roomID) {

            boolean connected = false;

            Room startRoom = navigationStartVenue.room;
            Room goalRoom = navigationEndVenue.room;

            // This pass only detects whether some exit of the start room connects to an exit in
            // the goal room, and stops at the first match.
            for (Exit e : startRoom.exits()) {
                for (Exit exit : e.connectedExits()) {
                    if (exit.room.roomID == goalRoom.roomID) {
                        connected = true;
                        break;
                    }
                }
                if (connected) {
                    break;
                }
            }

            if (connected) {

                // Both rooms need at least one path vertex here; otherwise there is nothing to route.
                if (startRoom.pathVerticles().isEmpty() || goalRoom.pathVerticles().isEmpty()) {
                    return null;
                }
                // Only the first path vertex of each room seeds its graph; vertices that cannot be
                // reached from it through pathVerticles() links are left out.
                HashSet<MapNode> startRoomGraph = createNodesGraphWithPathVertex(startRoom.pathVerticles().get(0));
                HashSet<MapNode> goalRoomGraph = createNodesGraphWithPathVertex(goalRoom.pathVerticles().get(0));

                nodeGraph = new HashSet<MapNode>();
                nodeGraph.addAll(startRoomGraph);
                nodeGraph.addAll(goalRoomGraph);


                MapNode startExitNode = null;
                for (Exit e : startRoom.exits()) {
                    // Reset for each start exit, so that exit gets at most one node, shared by all
                    // its links into the goal room. Exits that lead elsewhere get no node.
                    startExitNode = null;
                    for (Exit exit : e.connectedExits()) {
                        if (exit.room.roomID == goalRoom.roomID) {
                            if (startExitNode == null) {
                                startExitNode = new MapNode(e);
                                insertNodeIntoGraph(startExitNode, nodeGraph);
                            }
                            MapNode endExitNode = new MapNode(exit);
                            insertNodeIntoGraph(endExitNode, nodeGraph);
                            // Exit pairs are linked both ways. In this branch these are the only
                            // links that cross between the two rooms, because insertNodeIntoGraph
                            // joins nodes within one room only.
                            startExitNode.addConnectedNode(endExitNode);
                            endExitNode.addConnectedNode(startExitNode);
                        }
                    }
                }
            } else {
                // Covers every room that has a path vertex. Exits are collected from those rooms
                // only, but insertExitsIntoGraph pulls in their connected exits wherever they are.
                nodeGraph = new HashSet<MapNode>();
                HashSet<Exit> exits = new HashSet<>();
                for (Room r : rooms) {
                    if (!r.pathVerticles().isEmpty()) {
                        HashSet<MapNode> graph = createNodesGraphWithPathVertex(r.pathVerticles().get(0));
                        nodeGraph.addAll(graph);
                        exits.addAll(r.exits());
                    }
                }
                insertExitsIntoGraph(exits, nodeGraph);
            }
        } else {
            Room room = navigationStartVenue.room;
            if (room.pathVerticles() != null && !room.pathVerticles().isEmpty()) {
                PathVertex pathVertex = room.pathVerticles().get(0);
                nodeGraph = createNodesGraphWithPathVertex(pathVertex);
            } else {
                return null;
            }
        }


        if (nodeGraph == null || nodeGraph.isEmpty()) {
            return null;
        }

        // Exit nodes are not venues, so start and end may attach to them as well as to path
        // vertices.
        insertNodeIntoGraph(navigationStartNode, nodeGraph);
        insertNodeIntoGraph(navigationEndNode, nodeGraph);

        return nodeGraph;
    }

    /**
     * Adds a node for each exit not yet present (matched by exitId), then recursively adds its
     * connected exits before linking to them both ways. An exit already present is skipped, which
     * also ends the recursion when exits list each other.
     */
    public static void insertExitsIntoGraph(Collection<Exit> exits, HashSet<MapNode> nodeGraph) {
        for (Exit exit : exits) {
            MapNode mapNode = getNodeFromGraphForExit(nodeGraph, exit.getId());
            if (mapNode == null) {
                MapNode node = new MapNode(exit);
                // The node must enter the graph before the recursive call; otherwise a connected
                // exit listing this one back would find nothing and create it again without end.
                insertNodeIntoGraph(node, nodeGraph);

                insertExitsIntoGraph(exit.connectedExits(), nodeGraph);
                for (Exit connectedExit : exit.connectedExits()) {
                    // Found here because the recursive call above has added every connected exit.
                    MapNode connected = getNodeFromGraphForExit(nodeGraph, connectedExit.getId());

                    node.addConnectedNode(connected);
                    connected.addConnectedNode(node);
                }
            }
        }
    }


    private static HashSet<MapNode> createNodesGraphWithPathVertex(PathVertex pathVertex) {
        HashSet<MapNode> nodeGraph = new HashSet<MapNode>();
        populateGraphWithPathVertex(nodeGraph, new MapNode(pathVertex), pathVertex);
        return nodeGraph;
    }

    /**
     * Depth-first walk: adds the node, then for each neighbouring path vertex either reuses the
     * node already made for its id or creates one and recurses. Links run only from the current
     * node outward, so an edge is two-way only when both vertices list each other.
     */
    private static void populateGraphWithPathVertex(HashSet<MapNode> nodeGraph, MapNode node, PathVertex pathVertex) {

        nodeGraph.add(node);
        MapNode connectedNode = null;

        for (PathVertex connectedPathVertex : pathVertex.pathVerticles()) {
            // A linear scan over the set, so building a room's graph takes time quadratic in its
            // vertex count.
            connectedNode = getNodeFromGraphForId(nodeGraph, connectedPathVertex.pathVertexID);

            if (connectedNode != null) {
                node.addConnectedNode(connectedNode);
            } else {
                connectedNode = new MapNode(connectedPathVertex);
                node.addConnectedNode(connectedNode);
                populateGraphWithPathVertex(nodeGraph, connectedNode, connectedPathVertex);
            }
        }
    }


    private static MapNode getNodeFromGraphForId(HashSet<MapNode> graph, long pathVertexId) {
        for (MapNode node : graph) {
            if (node.pathVertexId == pathVertexId) {
                return node;
            }
        }
        return null;
    }

    private static MapNode getNodeFromGraphForExit(HashSet<MapNode> graph, long exitId) {
        for (MapNode node : graph) {
            if (node.exitId == exitId) {
                return node;
            }
        }
        return null;
    }



    /**
     * Collects candidates among the non-venue nodes in mapNode's room. Each such node is a
     * candidate at its distance to mapNode. For each of its edges to a neighbour not yet scanned,
     * the axis projection of mapNode onto that edge is also a candidate. Every candidate within 1
     * unit of the closest distance is then linked to mapNode.
     */
    private static void insertNodeIntoGraph(MapNode mapNode, HashSet<MapNode> nodeGraph) {

        HashSet<MapNode> checkedNodes = new HashSet<MapNode>();
        HashSet<NodeCandidate> nodeCandidates = new HashSet<NodeCandidate>();

        for (MapNode node : nodeGraph) {

            // Marking a node before scanning its edges means each edge is examined only from
            // whichever end the loop reaches first.
            checkedNodes.add(node);

            if (!node.isVenue && node.roomId == mapNode.roomId) {

                // A vertex candidate has nodeA equal to nodeB, which later means linking straight
                // to that node.
                NodeCandidate candidate = new NodeCandidate(node, node.distanceToPoint(mapNode), node, node);
                nodeCandidates.add(candidate);

                for (MapNode connectedNode : node.connectedNodes) {
                    if (!connectedNode.isVenue && !checkedNodes.contains(connectedNode) && connectedNode.roomId == mapNode.roomId) {
                        PointF intersection = intersectionPoint(mapNode, node, connectedNode);
                        if (intersection != null) {
                            candidate = new NodeCandidate(intersection, mapNode.distanceToPoint(intersection), node, connectedNode);
                            nodeCandidates.add(candidate);
                        }
                    }
                }
            }

        }

        NodeCandidate nodeCandidate = null;

        // Keeps the smallest distance; on a tie, the one the HashSet yields first wins. With no
        // candidates this stays null, and the loops below run over an empty set.
        for (NodeCandidate candidate : nodeCandidates) {
            if (nodeCandidate == null) {
                nodeCandidate = candidate;
            } else {
                if (candidate.distance < nodeCandidate.distance) {
                    nodeCandidate = candidate;
                }
            }
        }

        ArrayList<NodeCandidate> matchingCandidates = new ArrayList<NodeCandidate>();

        for (NodeCandidate candidate : nodeCandidates) {
            // For example, with candidates at 3.2, 3.9 and 5.0, the first two are within 1 of 3.2
            // and both get linked, so mapNode may join several points.
            if (Math.abs(candidate.distance - nodeCandidate.distance) < 1.f) {
                matchingCandidates.add(candidate);
            }
        }

        for (NodeCandidate candidate : matchingCandidates) {
            if (candidate.nodeA == candidate.nodeB) {
                candidate.nodeA.addConnectedNode(mapNode);
                mapNode.addConnectedNode(candidate.nodeA);
            } else {
                // Edge candidate: a new coordinate-built vertex at the projected point turns edge
                // nodeA–nodeB into nodeA–node–nodeB and links to mapNode.
                MapNode node = new MapNode(candidate.pointF.x, candidate.pointF.y, candidate.nodeA.roomId);

                node.addConnectedNode(mapNode);
                mapNode.addConnectedNode(node);

                // Direct set access removes the old link in each direction separately; remove on a
                // link that is absent does nothing.
                candidate.nodeA.connectedNodes.remove(candidate.nodeB);
                candidate.nodeA.connectedNodes.add(node);
                node.addConnectedNode(candidate.nodeA);

                candidate.nodeB.connectedNodes.remove(candidate.nodeA);
                candidate.nodeB.connectedNodes.add(node);
                node.addConnectedNode(candidate.nodeB);

                nodeGraph.add(node);
            }
        }

        // mapNode is added only after the scan, so unless it was already in the set it could not
        // be its own candidate.
        nodeGraph.add(mapNode);
    }

    /**
     * Projects point onto segment a–b along both axes: a vertical drop at point.x and a horizontal
     * one at point.y. A projection counts only if it lies inside the segment's bounding box. For
     * example, with a=(0,0), b=(10,5) and point=(4,4), the projections are (4,2) at distance 2 and
     * (8,4) at distance 4, so (4,2) is returned. Null means that neither projection falls within
     * the segment.
     */
    private static PointF intersectionPoint(MapNode point, MapNode a, MapNode b) {
        // line through nodes a, b: y = aA * x + bA (for a vertical line bA holds its x)
        float bA;
        float aA;
        // A slope of 100000 flags a vertical segment, with bA holding its x. The 90000 check below
        // reads this flag back, so any slope above 90000 is also handled as vertical.
        if (a.x == b.x) {
            aA = 100000;
            bA = b.x;
        } else {
            aA = (a.y - b.y) / (a.x - b.x);
            bA = a.y - (aA * a.x);
        }

        boolean vertical = false;
        if (aA > 90000) {
            vertical = true;
        }

        PointF intersectionX = new PointF(point.x, 0);
        if (!vertical) {
            intersectionX.y = aA * intersectionX.x + bA;
        } else {
            // A vertical drop at point.x meets a vertical line only when point.x equals its x, and
            // then point itself lies on that line.
            if (bA == point.x) {
                intersectionX.y = point.y;
            }
        }

        PointF intersectionY = new PointF(0, point.y);
        if (vertical) {
            intersectionY.x = bA;
        } else {
            // For a horizontal segment aA is 0, so the float division gives an infinite or NaN x
            // that fails the bounding-box test, leaving only the vertical drop.
            intersectionY.x = (intersectionY.y - bA) / aA;
        }


        boolean intersectionYOnLine = intersectionY.x >= Math.min(a.x, b.x) && intersectionY.x <= Math.max(a.x, b.x) && intersectionY.y >= Math.min(a.y, b.y) && intersectionY.y <= Math.max(a.y, b.y);
        boolean intersectionXOnLine = intersectionX.x >= Math.min(a.x, b.x) && intersectionX.x <= Math.max(a.x, b.x) && intersectionX.y >= Math.min(a.y, b.y) && intersectionX.y <= Math.max(a.y, b.y);

        if (intersectionYOnLine && intersectionXOnLine) {
            float distY = point.distanceToPoint(intersectionY);
            float distX = point.distanceToPoint(intersectionX);
            if (distX < distY) {
                return intersectionX;
            } else {
                return intersectionY;
            }
        } else if (intersectionXOnLine) {
            return intersectionX;
        } else if (intersectionYOnLine) {
            return intersectionY;
        }
        return null;
    }

    /**
     * Previews where a route would meet a venue. Builds its room's graph from the first path
     * vertex, splices in a venue node, and returns one point it got linked to: an existing vertex
     * or a new point on an edge. When several are linked, which one comes back depends on set
     * order. Returns null for a null venue or room, a room without path vertices, or when nothing
     * in the room could take a link.
     */
    public static PointF expectedNavigationPointForVenue(Venue venue) {
        if (venue != null && venue.room != null && !venue.room.pathVerticles().isEmpty()) {
            PathVertex pathVertex = venue.room.pathVerticles().get(0);
            HashSet<MapNode> nodeGraph = createNodesGraphWithPathVertex(pathVertex);
            if (nodeGraph != null && !nodeGraph.isEmpty()) {
                MapNode venueNode = new MapNode(venue);
                insertNodeIntoGraph(venueNode, nodeGraph);
                if (!venueNode.getConnectedNodes().isEmpty()) {
                    return venueNode.getConnectedNodes().iterator().next();
                }
            }
        }
        return null;
    }


    /**
     * One possible attachment point for a node being inserted: pointF and its distance, plus the
     * edge nodeA–nodeB it lies on, or the same node twice when the point is that vertex.
     */
    public static class NodeCandidate {

        public PointF pointF;
        public float distance;
        public MapNode nodeA;
        public MapNode nodeB;

        private NodeCandidate(PointF pointF, float distance, MapNode nodeA, MapNode nodeB) {
            this.pointF = pointF;
            this.distance = distance;
            this.nodeA = nodeA;
            this.nodeB = nodeB;
        }
    }


}
