package com.brataro.adfairs.expoxxi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brataro.adfairs.expoxxi.activities.map.routing.MapNode;
import com.brataro.adfairs.expoxxi.activities.map.routing.NodeFactory;
import com.brataro.adfairs.expoxxi.activities.map.routing.Router;
import com.brataro.adfairs.expoxxi.adfairs.DownloadUpdateFairRunnable;
import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.model.Exit;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.Room;
import com.brataro.adfairs.expoxxi.model.Venue;
import com.brataro.adfairs.expoxxi.utils.service.MapHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The routing rules of the venue map over the path vertices, stands and exits that MapHelper stores from
 * the stand-in's map: Hall A (room 401) has the corridor 1-2-3-4 at y=600, Hall B (402) the
 * corridor 11-12-13, and exit E2 (681) of Hall A leads to E3 (682) of Hall B.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest extends JobTest {

    private List<Room> mRooms;

    @Before
    public void storeTheMap() throws Exception {
        new DownloadUpdateFairRunnable(101).run();
        MapHelper.downloadMap(FairEvent.getFairEvent(101));
        mRooms = Room.getAllByFairId(101);
    }

    @Test(timeout = 20000)
    public void routeInOneHallTakesTheCorridorBetweenTheStands() {
        Venue a1 = Venue.getByVenueId(501);
        Venue a3 = Venue.getByVenueId(503);
        MapNode start = new MapNode(a1);
        MapNode goal = new MapNode(a3);
        HashSet<MapNode> graph = NodeFactory.generateNodeGraph(mRooms, start, goal, a1, a3);

        // every stored vertex of the hall; an edge is stored once, yet the dead end 4 links back
        HashSet<Long> vertices = new HashSet<>();
        for (MapNode node : graph) {
            if (node.pathVertexId != -1) vertices.add(node.pathVertexId);
            if (node.pathVertexId == 4) {
                assertEquals(1, node.getConnectedNodes().size());
                assertEquals(3, node.getConnectedNodes().iterator().next().pathVertexId);
            }
        }
        assertEquals(new HashSet<>(List.of(1L, 2L, 3L, 4L)), vertices);

        ArrayList<MapNode> route = Router.route(start, goal);
        // stand A1 (centre x 35) joins the corridor straight below it, then vertex 2, then the
        // point below A3 (centre x 125); the dead ends 1 and 4 are left out
        assertEquals(4, route.size());
        assertEquals(35f, route.get(0).x, 0.01f);
        assertEquals(60f, route.get(0).y, 0.01f);
        assertEquals(2, route.get(1).pathVertexId);
        assertEquals(125f, route.get(2).x, 0.01f);
        assertSame(goal, route.get(3));

        // the way back over the same graph ends where the first route began
        ArrayList<MapNode> back = Router.route(goal, start);
        assertEquals(4, back.size());
        assertSame(start, back.get(3));
    }

    @Test
    public void routeToAnotherHallGoesThroughTheLinkedExits() {
        Venue a1 = Venue.getByVenueId(501);
        Venue b1 = Venue.getByVenueId(504);
        MapNode start = new MapNode(a1);
        MapNode goal = new MapNode(b1);
        NodeFactory.generateNodeGraph(mRooms, start, goal, a1, b1);
        ArrayList<MapNode> route = Router.route(start, goal);

        int firstInB = 0;
        while (route.get(firstInB).roomId == 401) firstInB++;
        for (int i = firstInB; i < route.size(); i++) assertEquals(402, route.get(i).roomId);
        assertEquals((long) Exit.getExit(101, 681).getId(), route.get(firstInB - 1).exitId);
        assertEquals((long) Exit.getExit(101, 682).getId(), route.get(firstInB).exitId);
        assertSame(goal, route.get(route.size() - 1));
    }

    @Test
    public void noRouteBetweenGraphsThatAreNotLinked() {
        Venue a1 = Venue.getByVenueId(501);
        Venue a2 = Venue.getByVenueId(502);
        Venue b1 = Venue.getByVenueId(504);
        Venue b2 = Venue.getByVenueId(505);
        MapNode start = new MapNode(a1);
        MapNode goalB = new MapNode(b2);
        // each hall's own graph, with nothing joining them
        NodeFactory.generateNodeGraph(mRooms, start, new MapNode(a2), a1, a2);
        NodeFactory.generateNodeGraph(mRooms, new MapNode(b1), goalB, b1, b2);
        assertNull(Router.route(start, goalB));
        assertTrue(Router.route(start, start).isEmpty());
    }
}
