/*
 * Represents one point in the routing graph built for map navigation. A point is a venue's shape
 * centre, a path vertex, an exit's shape centre, or an extra vertex placed at given coordinates.
 * Model coordinates are scaled down by ten. Each node keeps a set of linked nodes that NodeFactory
 * fills and rewires in place. Equality rests on nodeId, which comes from a static counter at
 * construction, so nodes built from the same model object are still distinct.
 */
package com.brataro.adfairs.expoxxi.activities.map.routing;

import android.graphics.PointF;

import com.brataro.adfairs.expoxxi.model.Exit;
import com.brataro.adfairs.expoxxi.model.PathVertex;
import com.brataro.adfairs.expoxxi.model.Venue;

import java.util.HashSet;


public class MapNode extends PointF {

    public long roomId = -1;
    public long pathVertexId = -1;
    public long venueId = -1;
    public long exitId = -1;
    /**
     * Shared counter that hands out nodeId values. Nothing in this class resets it, so ids keep
     * rising across every graph built in the process.
     */
    public static int currentId = 0;


    public boolean isVenue = false;
    public boolean isPathVertex = false;
    /**
     * Set together with isPathVertex by the coordinate constructor. It marks vertices with no
     * model path vertex behind them; their pathVertexId stays -1.
     */
    public boolean isFakePathVertes = false;
    public boolean isExit = false;

    public MapNode(Venue venue) {
        PointF center = venue.shape.gravityCenter();
        // Model coordinates are divided by ten, as in the other model-based constructors, so all
        // nodes share one space. For example, a centre at (250, 120) becomes (25, 12).
        x = center.x / 10.f;
        y = center.y / 10.f;
        this.roomId = venue.room.roomID;
        this.venueId = venue.venueID;
        isVenue = true;
    }

    public MapNode(PathVertex pathVertex) {
        super(pathVertex.xCoord / 10.f, pathVertex.yCoord / 10.f);
        this.roomId = pathVertex.room.roomID;
        this.pathVertexId = pathVertex.pathVertexID;
        isPathVertex = true;
    }

    /**
     * Takes coordinates already in node scale, so no division happens here; NodeFactory passes a
     * point computed from existing nodes.
     */
    public MapNode(float x, float y, long roomId) {
        super(x, y);
        this.roomId = roomId;
        isPathVertex = isFakePathVertes = true;
    }

    public MapNode(Exit exit) {
        PointF center = exit.shape.gravityCenter();
        x = center.x / 10.f;
        y = center.y / 10.f;
        this.roomId = exit.room.roomID;
        this.isExit = true;
        // The exit's ActiveAndroid database id is what NodeFactory matches exits by.
        this.exitId = exit.getId();
    }


    /**
     * Nodes in different rooms get a flat 100000 instead of a real distance.
     */
    public float distanceToNode(MapNode node) {
        if (node.roomId == roomId) {
            return distanceToPoint(node);
        } else {
            return 100000.f;
        }
    }

    public float distanceToPoint(PointF point) {
        return (float) Math.sqrt(Math.pow((point.x - x), 2) + Math.pow((point.y - y), 2));
    }

    public float transitionCost(MapNode toNode) {
        // The cost depends only on this node, not on toNode: leaving a venue costs 10000, and
        // leaving anything else costs 1.
        return isVenue ? 10000.f : 1.f;
    }

    /**
     * Package-private so NodeFactory can remove and add links on it directly.
     */
    HashSet<MapNode> connectedNodes = new HashSet<MapNode>();

    public void addConnectedNode(MapNode node) {
        if (!connectedNodes.contains(node)) {
            connectedNodes.add(node);
        }
    }

    public void removeConnectedNode(MapNode node) {
        if (connectedNodes.contains(node)) {
            connectedNodes.remove(node);
        }
    }

    /**
     * Returns the live set, so a caller's changes alter this node's links.
     */
    public HashSet<MapNode> getConnectedNodes() {
        return connectedNodes;
    }

    public static final float MAGICAL_DIVISION = 10.f;

    public float F, G, H;
    public MapNode parentNode;

    // unique id given to every node on creation
    public int nodeId = currentId++;

    /**
     * Neighbours are printed with their plain toString, so the output stays one level deep even
     * when links form cycles.
     */
    public String toFancyString() {
        return toString() + ".connectedNodes=" + connectedNodes;
    }

    @Override
    public String toString() {
        return "MapNode{" +
                "roomId=" + roomId +
                ", pathVertexId=" + pathVertexId +
                ", venueId=" + venueId +
                ", exitId=" + exitId +
                ", isExit=" + isExit +
                ", isFakePathVertes=" + isFakePathVertes +
                ", isPathVertex=" + isPathVertex +
                ", isVenue=" + isVenue +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapNode)) return false;

        MapNode mapNode = (MapNode) o;

        // Only nodeId decides equality; coordinates and model ids are ignored.
        if (nodeId != mapNode.nodeId) return false;

        return true;
    }
}
