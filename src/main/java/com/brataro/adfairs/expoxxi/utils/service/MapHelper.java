/*
 * Downloads one fair's map JSON from the backend and rebuilds the local database copy of it: room
 * colours first, then buildings, floors and rooms with their walking-path vertices and typed room
 * objects, and finally the links between navigation exits. Room colours, path vertices and exits
 * are collected in in-memory maps keyed by their server IDs, so that later entries can point at
 * earlier ones. Path links are resolved at the end of each room, and exit links only once every
 * building is stored. Progress is announced on the event bus, and the fair status flag
 * mapDownloaded is set to true only in the last transaction of the import.
 */
package com.brataro.adfairs.expoxxi.utils.service;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brataro.adfairs.expoxxi.model.Building;
import com.brataro.adfairs.expoxxi.model.EventSpot;
import com.brataro.adfairs.expoxxi.model.Exit;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.Floor;
import com.brataro.adfairs.expoxxi.model.POI;
import com.brataro.adfairs.expoxxi.model.PathVertex;
import com.brataro.adfairs.expoxxi.model.Room;
import com.brataro.adfairs.expoxxi.model.RoomColor;
import com.brataro.adfairs.expoxxi.model.Shape;
import com.brataro.adfairs.expoxxi.model.Stand;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.SimpleVertex;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ConnectionErrorEvent;
import com.brataro.adfairs.expoxxi.utils.bus.HideMapEvent;
import com.brataro.adfairs.expoxxi.utils.bus.MapRefreshEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;

import timber.log.Timber;

public class MapHelper {
    /**
     * Runs synchronously and makes the network request on the calling thread. Success is signalled
     * by a MapRefreshEvent and a RetrofitError by a ConnectionErrorEvent. Any other exception,
     * such as a failed cast or a missing JSON key, propagates to the caller after the flag below
     * has already been cleared.
     */
    public static void downloadMap(FairEvent fair){
        Timber.d("dowloadMap e");
        // Clearing and saving the flag first means that if the import stops part way, the fair is
        // left marked as having no downloaded map rather than pointing at a half-written one.
        if(fair.status.mapDownloaded) {
            fair.status.mapDownloaded = false;
            fair.status.save();
        }
        // Posted before any rows are deleted, so listeners hear of the hide before the stored map
        // changes.
        BusProvider.getInstance().post(new HideMapEvent());

        try {
            RetroBackendApi apiService = ApiClient.getRetroClient();
            // These lookup tables span the whole fair, not one room. They hold exits and their raw
            // "connected_to" ID lists by venue ID, path vertices by vertex ID, and colours by
            // colour ID. A repeated ID replaces the earlier entry.
            Map<Integer, Exit> exitsMap = new HashMap<>();
            Map<Integer, List<Integer>> exitsConnectionsMap =  new HashMap<>();
            Map<Integer, PathVertex> pathMap = new HashMap<>();
            Map<Long, RoomColor> roomColorMap = new HashMap<>();
            Locale.getDefault().getLanguage();
            // The response is cast straight to JsonObject; the top-level keys read below are
            // "room_colors", "fair" and "last_edit_timestamp".
            JsonObject mapJson = (JsonObject) apiService.getMapJson(fair.fairEventID);

            // Old data is removed only if the fair already has buildings. In that case shapes and
            // room colours are deleted by fairID in the same transaction, so either all three
            // deletions commit or none do.
            List<Building> blds = Building.getAllByFairId(fair.fairEventID);
            if(!blds.isEmpty()){
                Timber.d("downloadMap Deleting buildings");
                ActiveAndroid.beginTransaction();
                try {
                Building.deleteByFairId(fair.fairEventID);
                new Delete().from(Shape.class).where("fairID = " + fair.fairEventID).execute();
                new Delete().from(RoomColor.class).where("fairID = " + fair.fairEventID).execute();
                ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }else {
                Timber.d("downloadMap Not deleting");
            }
            //room color list
            JsonArray colors = (JsonArray) mapJson.get("room_colors");
            // A missing "room_colors" key skips colour import, and then every later color_id
            // lookup in roomColorMap yields null.
            if(colors!=null) {
                ActiveAndroid.beginTransaction();
                try {
                for (int i = 0; i < colors.size(); i++) {
                    JsonObject color = (JsonObject) colors.get(i);
                    RoomColor roomColor = new RoomColor();
                    roomColor.fairStatus = fair.status;
                    roomColor.fairID = fair.fairEventID;
                    roomColor.roomColorId = color.get("id").getAsLong();
                    roomColor.red = color.get("red").getAsInt();
                    roomColor.green = color.get("green").getAsInt();
                    roomColor.blue = color.get("blue").getAsInt();
                    roomColor.save();
                    // Kept by server colour ID so that room objects parsed later can attach the
                    // saved RoomColor instance without a database query.
                    roomColorMap.put(roomColor.roomColorId, roomColor);
                }
                ActiveAndroid.setTransactionSuccessful();
                } finally {
                ActiveAndroid.endTransaction();
                }
            }


            // The "fair" key holds the array of buildings, each with its "floors" and each floor
            // with its "rooms".
            JsonArray buildings = (JsonArray) mapJson.get("fair");
            for(int i=0;i< buildings.size();i++){
                JsonObject buildingJson = (JsonObject) buildings.get(i);
                Building building = new Building();
                building.fairStatus = fair.status;
                building.fairID=fair.fairEventID;
                building.setBuildingId(buildingJson.get("id").getAsLong());
                building.setName(AppUtils.getStringFromJson(buildingJson.get("name")));
                building.setAddress(AppUtils.getStringFromJson(buildingJson.get("address")));

                // When the same building ID shows up again for this fair, the row saved earlier is
                // deleted and the new one takes its place.
                Building oldBuilding =
                    Building.getByBuildingId(fair.fairEventID,building.getBuildingId());
                if(oldBuilding!=null){
                    oldBuilding.delete();
                }
                building.save();

                // Buildings and floors are saved outside any transaction; only the work for each
                // room below is grouped into one.
                JsonArray floors = (JsonArray) buildingJson.get("floors");
                for(int j=0;j<floors.size();j++){
                    JsonObject floorJson = (JsonObject) floors.get(j);
                    Floor floor = new Floor();
                    floor.building=building;
                    floor.number=floorJson.get("number").getAsInt();
                    floor.fairID=fair.fairEventID;
                    floor.save();
                    JsonArray rooms = (JsonArray) floorJson.get("rooms");
                    for(int k=0;k<rooms.size();k++){
                        // Path connections are collected per room and resolved at the end of that
                        // room, whereas pathMap keeps every vertex seen so far in the fair.
                        Map<Integer, List<Integer>> pathConnectionsMap =  new HashMap<>();
                        // One transaction per room: if parsing a room throws, endTransaction
                        // without setTransactionSuccessful rolls back that room's rows, while
                        // rooms already committed stay.
                        ActiveAndroid.beginTransaction();
                        try {
                        JsonObject roomObj = (JsonObject) rooms.get(k);
                        JsonObject roomBlob = (JsonObject) roomObj.get("room_blob");
                        JsonObject roomJson = (JsonObject) roomBlob.get("Room");

                        Room room = new Room();
                        room.floor=floor;
                        room.roomID = roomJson.get("room_id").getAsInt();
                        room.fairID=fair.fairEventID;
                        room.name = AppUtils.getStringFromJson(roomJson.get("name"));
                        room.angle = roomJson.get("north_angle").getAsFloat();
                        double wD = roomJson.get("width").getAsDouble();
                        double hD = roomJson.get("height").getAsDouble();
                        room.width =  roomJson.get("width").getAsFloat();
                        room.height =  roomJson.get("height").getAsFloat();

                        // The room outline is stored as its four corners in the local frame, in
                        // this order: for width 10 and height 4 that is (0,0), (10,0), (0,4),
                        // (10,4).
                        List<SimpleVertex> vertices = new LinkedList<>();
                        vertices.add(new SimpleVertex(0.0, 0.0));
                        vertices.add(new SimpleVertex(wD, 0.0));
                        vertices.add(new SimpleVertex(0.0, hD));
                        vertices.add(new SimpleVertex(wD, hD));
                        room.addVertices(vertices, fair.fairEventID);
                        vertices.clear();
                        room.save();

                        // Each path vertex is saved at once with integer coordinates, while its
                        // neighbour IDs are held back until every vertex of the room exists.
                        JsonArray path = (JsonArray) roomJson.get("path");
                        for(int m=0;m<path.size();m++){
                            JsonObject pathVertexJson = (JsonObject) path.get(m);
                            JsonObject coords = (JsonObject) pathVertexJson.get("coords");
                            PathVertex pathVertex = new PathVertex();
                            pathVertex.pathVertexID = pathVertexJson.get("id").getAsInt();
                            pathVertex.xCoord = coords.get("x").getAsInt();
                            pathVertex.yCoord = coords.get("y").getAsInt();
                            pathVertex.room = room;
                            pathVertex.fairID=fair.fairEventID;
                            JsonArray connectedTo = (JsonArray) pathVertexJson.get("connected_to");
                            List<Integer> connectedToVals =  new LinkedList<>();
                            for(int n=0;n<connectedTo.size();n++){
                                connectedToVals.add(connectedTo.get(n).getAsInt());
                            }
                            pathVertex.save();
                            pathMap.put(pathVertex.pathVertexID, pathVertex);
                            pathConnectionsMap.put(pathVertex.pathVertexID, connectedToVals);
                        }

                        // The "type" string picks the model class: "stand", "event_spot", "poi" or
                        // "navigation_point"; any other type is skipped without error. Each branch
                        // copies id, object_id, name and the shape's point list.
                        JsonArray roomObjects = (JsonArray) roomJson.get("room_objects");
                        for(int n=0;n<roomObjects.size();n++){
                            JsonObject venueJson = (JsonObject) roomObjects.get(n);
                            JsonArray shapePoints = (JsonArray) venueJson.get("points");
                            String venueType = venueJson.get("type").getAsString();
                            if(venueType.equals("stand")){
                                Stand stand = new Stand();
                                stand.venueID = venueJson.get("id").getAsInt();
                                stand.venueObjectID = AppUtils.getStringFromJson(venueJson.get("object_id"));
                                stand.name = AppUtils.getStringFromJson(venueJson.get("name"));
                                stand.room=room;
                                stand.fairID=fair.fairEventID;
                                // A JSON null color_id leaves roomColor unset, and an ID that is
                                // not in roomColorMap also yields null.
                                if(!venueJson.get("color_id").isJsonNull())
                                    stand.roomColor=roomColorMap.get(venueJson.get("color_id").getAsLong());
                                List<SimpleVertex> shapeVertices =  new LinkedList<>();
                                for(int o=0;o<shapePoints.size();o++){
                                    JsonObject shapeVertexJsonObj = (JsonObject) shapePoints.get(o);
                                    SimpleVertex shapeVertex = new SimpleVertex(shapeVertexJsonObj.get("x").getAsDouble(),shapeVertexJsonObj.get("y").getAsDouble()) ;
                                    shapeVertices.add(shapeVertex);
                                }
                                stand.addVertices(shapeVertices,fair.fairEventID);
                                stand.save();
                            }else if(venueType.equals("event_spot")){
                                EventSpot eventSpot = new EventSpot();
                                eventSpot.venueID = venueJson.get("id").getAsInt();
                                eventSpot.venueObjectID = AppUtils.getStringFromJson(venueJson.get("object_id"));
                                eventSpot.name = AppUtils.getStringFromJson(venueJson.get("name"));
                                eventSpot.room=room;
                                eventSpot.fairID=fair.fairEventID;
                                if(!venueJson.get("color_id").isJsonNull())
                                    eventSpot.roomColor=roomColorMap.get(venueJson.get("color_id").getAsLong());
                                List<SimpleVertex> shapeVertices =  new LinkedList<>();
                                for(int o=0;o<shapePoints.size();o++){
                                    JsonObject shapeVertexJsonObj = (JsonObject) shapePoints.get(o);
                                    SimpleVertex shapeVertex = new SimpleVertex(shapeVertexJsonObj.get("x").getAsDouble(),shapeVertexJsonObj.get("y").getAsDouble()) ;
                                    shapeVertices.add(shapeVertex);
                                }
                                eventSpot.addVertices(shapeVertices,fair.fairEventID);
                                eventSpot.save();
                            }else if(venueType.equals("poi")){
                                POI poi = new POI();
                                poi.venueID = venueJson.get("id").getAsInt();
                                poi.venueObjectID = AppUtils.getStringFromJson(venueJson.get("object_id"));
                                poi.name = AppUtils.getStringFromJson(venueJson.get("name"));
                                poi.room=room;
                                // Only points of interest read a "subtype", stored as poiTypeName.
                                poi.poiTypeName = AppUtils.getStringFromJson(venueJson.get("subtype"));
                                poi.fairID=fair.fairEventID;
                                if(!venueJson.get("color_id").isJsonNull())
                                    poi.roomColor=roomColorMap.get(venueJson.get("color_id").getAsLong());
                                List<SimpleVertex> shapeVertices =  new LinkedList<>();
                                for(int o=0;o<shapePoints.size();o++){
                                    JsonObject shapeVertexJsonObj = (JsonObject) shapePoints.get(o);
                                    SimpleVertex shapeVertex = new SimpleVertex(shapeVertexJsonObj.get("x").getAsDouble(),shapeVertexJsonObj.get("y").getAsDouble()) ;
                                    shapeVertices.add(shapeVertex);
                                }
                                poi.addVertices(shapeVertices,fair.fairEventID);
                                poi.save();
                            }else if(venueType.equals("navigation_point")){

                                Exit exit= new Exit();
                                exit.room=room;
                                exit.fairID=fair.fairEventID;
                                //direction is in metadata field
                                exit.setExitDirectionFromString(AppUtils.getStringFromJson(venueJson.get("metadata")));
                                exit.venueID = venueJson.get("id").getAsInt();
                                exit.venueObjectID =  AppUtils.getStringFromJson(venueJson.get("object_id"));
                                exit.name =  AppUtils.getStringFromJson(venueJson.get("name"));
                                if(!venueJson.get("color_id").isJsonNull())
                                    exit.roomColor=roomColorMap.get(venueJson.get("color_id").getAsLong());
                                List<SimpleVertex> shapeVertices =  new LinkedList<>();
                                for(int o=0;o<shapePoints.size();o++){
                                    JsonObject shapeVertexJsonObj = (JsonObject) shapePoints.get(o);
                                    SimpleVertex shapeVertex = new SimpleVertex(shapeVertexJsonObj.get("x").getAsDouble(),shapeVertexJsonObj.get("y").getAsDouble()) ;
                                    shapeVertices.add(shapeVertex);
                                }
                                exit.addVertices(shapeVertices,fair.fairEventID);


                                // Exit links are only recorded here and are resolved after the
                                // whole fair has been parsed, so they can name exits in any room
                                // or building.
                                JsonArray connections = (JsonArray) venueJson.get("connected_to");
                                List<Integer> connectionsList =  new LinkedList<>();
                                for(int o=0;o<connections.size();o++){
                                    connectionsList.add(connections.get(o).getAsInt());
                                }
                                // Keyed by venue ID, the same key used in exitsMap, so the loop
                                // after parsing can pair each list with its exit.
                                exitsConnectionsMap.put(exit.venueID, connectionsList);
                                exit.save();
                                exitsMap.put(exit.venueID, exit);
                            }
                        }
                        // Resolves this room's path links. A neighbour ID already in pathMap, from
                        // this room or an earlier one, is linked; an ID not yet seen, such as one
                        // from a room parsed later, is logged and dropped.
                        for(Map.Entry<Integer, List<Integer>> entry :pathConnectionsMap.entrySet()){
                            Integer key = entry.getKey();
                            List<Integer> connected = entry.getValue();
                            PathVertex curPath = pathMap.get(key);
                            for(Integer connectedID:connected){
                                PathVertex connectedPath = pathMap.get(connectedID);
                                if(connectedPath!=null) {
                                    curPath.addPathVertex(connectedPath);
                                }else{
                                    Timber.e("Can't find connected path vertex!!! %s",connectedID);
                                }
                            }
                        }
                        ActiveAndroid.setTransactionSuccessful();
                        } finally {
                        ActiveAndroid.endTransaction();
                        }
                    }
                }
            }
        // Exit links and the final status update share one transaction, so mapDownloaded is saved
        // as true only together with the exit connections.
        ActiveAndroid.beginTransaction();
        try {
            Timber.d("CONNECTING EXITS");
            for(Map.Entry<Integer, List<Integer>> entry :exitsConnectionsMap.entrySet()){
                Integer key = entry.getKey();
                List<Integer> connected = entry.getValue();
                Exit curExit = exitsMap.get(key);
                for(Integer connectedID:connected){
                    Exit connectedExit = exitsMap.get(connectedID);
                    if(connectedExit!=null) {
                        curExit.addConnectedExit(connectedExit);
                    }else{
                        Timber.e("Can't find connected exit!!! %s",connectedID);
                    }
                }
            }
            fair.status.mapDownloaded =true;
            // A missing or JSON-null "last_edit_timestamp" stores 0 as the map timestamp.
            if(mapJson.get("last_edit_timestamp")!=null && !(mapJson.get("last_edit_timestamp") instanceof  JsonNull)) {
                fair.status.mapTimestamp = mapJson.get("last_edit_timestamp").getAsLong();
            }else{
                fair.status.mapTimestamp=0;
            }
            fair.status.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
            // Reached only when no exception escaped the import, so listeners are told to refresh
            // after the status has been saved.
            BusProvider.getInstance().post(new MapRefreshEvent());
        } catch (RetrofitError e) {
            Timber.w("Retrofit Error!!! %s", e.getLocalizedMessage());

            BusProvider.getInstance().post(new ConnectionErrorEvent());
        }
        Timber.d("dowloadMap x");
    }
}
