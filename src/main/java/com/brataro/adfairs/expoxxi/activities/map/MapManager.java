/*
 * Keeps the MapObjects of one room and renders them into a Bitmap owned by the manager, which a
 * PhotoView displays. setRoom sizes that bitmap to a tenth of the room plus a margin and rebuilds
 * the venue and exit objects. Selection, route display and taps then call draw, which repaints the
 * whole bitmap in layers and invalidates the view. Taps arrive as fractions of the image and are
 * scaled by mapWidth and mapHeight into bitmap coordinates for hit tests. Selection changes go out
 * through MapListener. createMapPreview builds a separate fixed-size snapshot, scaled and centred
 * on one venue.
 */
package com.brataro.adfairs.expoxxi.activities.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.map.routing.MapNode;
import com.brataro.adfairs.expoxxi.model.Exit;
import com.brataro.adfairs.expoxxi.model.Room;
import com.brataro.adfairs.expoxxi.model.Venue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MapManager implements PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnViewTapListener {

    /**
     * A copy-on-write list lets draw and the tap loops iterate over a snapshot while another call
     * clears or refills it. It is created lazily by setRoom or createMapPreview, so it is null
     * until one of them runs.
     */
    private CopyOnWriteArrayList<MapObject> mapObjects;
    /**
     * The single backing bitmap, recycled and replaced whenever a room or preview is set;
     * mapCanvas draws into it and is nulled together with it.
     */
    private Bitmap mapBitmap;
    private Canvas mapCanvas;
    private Paint background;
    private Context context;
    /**
     * Bitmap size in map units: the room dimension divided by 10, at least 1, plus 5; onPhotoTap
     * multiplies tap fractions by these.
     */
    public float mapHeight;
    public float mapWidth;
    /**
     * Drawn a second time by draw so it sits on top; a non-null value is what
     * deselectSelectedMapObject reports to the listener.
     */
    public MapObject selectedMapObject;
    private Paint navigationPaint;
    /**
     * Route polyline in bitmap coordinates, or null when no route is shown; while set, exits also
     * get an enlarged tap area.
     */
    private Path navigationPath;
    /**
     * Held weakly so the manager does not keep the view alive; it is invalidated after each draw
     * if it still exists.
     */
    private WeakReference<PhotoView> photoViewWeakReference;
    private MapListener mapListener;

    public interface MapListener {
        void onMapRoomChanged(long roomId);
        void onMapObjectSelected(long venueId);
        void onMapExitSelected(long exitId);
        void onMapObjectDeselected(boolean shouldUpdateRoom);
        void onEmptySpaceTap();
    }

    /**
     * Only this constructor gives draw a view to invalidate; the other one leaves the reference
     * null.
     */
    public MapManager(Context context, PhotoView photoView) {
        this(context);
        this.photoViewWeakReference = new WeakReference<>(photoView);
    }

    /**
     * Sets the static exit arrow shared by all MapObjects and recycles the one set before, so
     * every new manager replaces the arrow for all exits.
     */
    public MapManager(Context context) {
        this.context = context;
        MapObject.setExitArrow(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_exit_arrow));
    }

    /**
     * Wraps the bitmap that exists at call time; a bitmap created later by setupBitmapUsingRoom or
     * createMapPreview does not appear in a drawable already returned.
     */
    public BitmapDrawable getDrawable(){
        return new BitmapDrawable(context.getResources(), mapBitmap);
    }

    /**
     * Draws a one-off thumbnail of the room centred on venue and returns the manager's own bitmap,
     * which a later setRoom, preview or clearMemory recycles. Returns null for a null room or
     * venue, or for a room without venues.
     */
    public Bitmap createMapPreview(Room room, Venue venue, float maxWidth, float maxHeight){
        if(room == null || room.venues().isEmpty() || venue == null)
            return null;
        if(mapObjects == null)
            mapObjects = new CopyOnWriteArrayList<>();
        if(mapBitmap != null){
            mapBitmap.recycle();
            mapBitmap = null;
        }
        mapCanvas = null;

        // RGB_565 has no alpha channel; every pixel is first covered by the background rectangle.
        mapBitmap = Bitmap.createBitmap((int)maxWidth, (int)maxHeight, Bitmap.Config.RGB_565);
        mapCanvas = new Canvas(mapBitmap);
        background = new Paint();
        background.setColor(context.getResources().getColor(R.color.mapBackgroundColor));

        mapObjects.clear();
        // A scale divides coordinates. The larger room-to-preview ratio fits the whole room: a
        // 2000x1000 room in a 400x400 preview gives 5 and 2.5, so 5.
        float scaleH = room.height/maxHeight;
        float scaleW = room.width/maxWidth;

        float maxAvaiableScale = Math.max(scaleH,scaleW);
        MapObject scaleLessVenue = new MapObject(venue, new PointF(0,0),1);

        // This is the scale at which the venue fills 20% of the preview. The smaller scale wins. A
        // venue 100 wide gives 100/80 = 1.25, so min(1.25, 5) zooms in. A venue 1000 wide gives
        // 12.5, so the scale falls back to 5 and the whole room fits.
        float percent  = 0.2f;
        float venueScaleW = scaleLessVenue.getBounds().width() / (maxWidth*percent);
        float venueScaleH = scaleLessVenue.getBounds().height() / (maxHeight*percent);
        float roomScale = Math.max(venueScaleH, venueScaleW);

        float scale = Math.min(roomScale, maxAvaiableScale);
        MapObject scaledVenue = new MapObject(venue, new PointF(0,0),scale);

        // The offset moves the scaled venue's centre to the preview centre, and MapObject
        // subtracts it after scaling. A centre at (300, 200) in a 400x400 preview gives an offset
        // of (100, 0).
        PointF offset = new PointF();
        offset.x = scaledVenue.getBounds().centerX() - maxWidth/2 ;
        offset.y = scaledVenue.getBounds().centerY() - maxHeight/2;


        for(Venue v : room.venues()){
            MapObject mapObject = new MapObject(v, offset, scale);
            // Matched by id rather than by reference. Every object already has isSelected true
            // from the MapObject constructor, so this mainly records selectedMapObject.
            if(v.venueID == venue.venueID){
                mapObject.isSelected = true;
                selectedMapObject = mapObject;
            }
            mapObjects.add(mapObject);
        }

        mapCanvas.drawRect(0, 0, mapCanvas.getWidth(), mapCanvas.getHeight(), background);

        for(MapObject mapObject : mapObjects){
            mapObject.draw(mapCanvas, context);
        }
        // Reuses the background paint as a 10-pixel stroke that frames the preview edge.
        background.setStyle(Paint.Style.STROKE);
        background.setColor(context.getResources().getColor(R.color.mapBackgroundLineColor));
        background.setStrokeWidth(10);
        mapCanvas.drawRect(0, 0, mapCanvas.getWidth(), mapCanvas.getHeight(), background);
        return mapBitmap;
    }

    /**
     * room must not be null, because it is dereferenced before any check. The old selection is
     * dropped without a redraw and the bitmap is resized. Venues are added before exits, so exits
     * paint over them. Nothing is drawn here, so draw must be called afterwards.
     */
    public void setRoom(Room room){
        if(mapObjects == null)
            mapObjects = new CopyOnWriteArrayList<>();
        deselectSelectedMapObject(false);
        setupBitmapUsingRoom(room);
        mapObjects.clear();
        List<Venue> venues = room.venues();
        if(room != null && venues != null) {
            for (Venue v : venues) {
                MapObject mapObject = new MapObject(v);
                mapObjects.add(mapObject);
            }

            for (Exit e : room.exits()) {
                // Exits need the new mapHeight and mapWidth from setupBitmapUsingRoom above, so
                // their arrows can be kept inside the bitmap.
                MapObject exit = new MapObject(mapHeight, mapWidth, e);
                mapObjects.add(exit);
            }
        }
        if(mapListener != null && room != null){
            mapListener.onMapRoomChanged(room.roomID);
        }
    }

    public void setMapListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    /**
     * After this, draw does nothing until setRoom or createMapPreview allocates a new bitmap.
     */
    public void clearMemory(){
        if(mapBitmap != null){
            mapBitmap.recycle();
            mapBitmap = null;
        }
        mapCanvas = null;
    }

    public void setupBitmapUsingRoom(Room room){
        deselectSelectedMapObject(false);
        if(mapBitmap != null){
            mapBitmap.recycle();
            mapBitmap = null;
        }
        mapCanvas = null;

        // Map units are a tenth of room units, matching the scale of 10 that MapObject uses. A
        // 4000x2500 room gives 400x250, then 405x255 after the margin. A room 5 wide gives 0.5,
        // clamped to 1, so createBitmap never gets a zero size.
        mapWidth = room.width/10f;
        mapHeight = room.height/10f;

        if(mapWidth < 1){
            mapWidth = 1;
        }
        if(mapHeight < 1){
            mapHeight = 1;
        }
        mapHeight += 5;
        mapWidth += 5;

        mapBitmap = Bitmap.createBitmap((int)mapWidth, (int)mapHeight, Bitmap.Config.ARGB_8888);
        mapCanvas = new Canvas(mapBitmap);
    }

    /**
     * Joins the nodes in list order and redraws; an empty list clears any route. Node coordinates
     * are used as they are, so they must already be in bitmap units.
     */
    public void displayPath(ArrayList<MapNode> nodeList) {
        if(nodeList.size() < 1) {
            clearPath();
        } else {
            navigationPath = new Path();
            MapNode node = nodeList.get(0);
            navigationPath.moveTo(node.x, node.y);
            for (int i = 1; i < nodeList.size(); i++) {
                node = nodeList.get(i);
                navigationPath.lineTo(node.x, node.y);
            }
            draw();
        }
    }

    /**
     * Dropping the route also shrinks exit tap areas back to their normal bounds on the next tap.
     */
    public void clearPath() {
        navigationPath = null;
        draw();
    }

    /**
     * Selects the first object in list order whose venueId matches. Returns false when v is null,
     * no room has been set, or no id matches.
     */
    public boolean selectVenue(Venue v){
        if(v == null || mapObjects == null)
            return false;

        for(MapObject mo : mapObjects){
            if(mo.venueId == v.venueID){
                selectMapObject(mo);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets MapObject as selected map object. Method automatically performs [draw] call.
     */
    public void selectMapObject(MapObject mapObject){
        // Any earlier selection is cleared first: with a redraw and onMapObjectDeselected(true)
        // for a venue, without them for an exit. Then only a venue is marked selected, so
        // selecting an exit leaves every venue in the unselected paints. The listener hears the
        // exit id or the venue id after draw.
        deselectSelectedMapObject(mapObject.isExit ? false : true);
        selectedMapObject = mapObject;
        for(MapObject mo : mapObjects){
            mo.isSelected = false;
        }
        if(!mapObject.isExit)
            selectedMapObject.isSelected = true;
        draw();
        if(mapListener != null){
            if(mapObject.isExit){
                mapListener.onMapExitSelected(mapObject.exitId);
            } else {
                mapListener.onMapObjectSelected(mapObject.venueId);
            }

        }
    }

    /**
     * Does nothing when nothing is selected. Otherwise every object goes back to isSelected true,
     * the constructor's state, so all venues use the selected paints. draw runs only when
     * shouldUpdateRoom is true, and the listener receives that same flag.
     */
    public void deselectSelectedMapObject(boolean shouldUpdateRoom) {
        if(selectedMapObject != null) {
            if(mapObjects != null) {
                for (MapObject mo : mapObjects) {
                    mo.isSelected = true;
                }
            }
            selectedMapObject = null;
            if(shouldUpdateRoom) {
                draw();
            }
            if(mapListener != null){
                mapListener.onMapObjectDeselected(shouldUpdateRoom);
            }
        }
    }

    private void invalidatePhotoView(){
        if(photoViewWeakReference != null) {
            PhotoView photoView = photoViewWeakReference.get();
            if (photoView != null) {
                photoView.invalidate();
            }
        }
    }

    /**
     * Returns the paint createMapPreview already made if one exists; otherwise it creates a fill
     * paint once and caches it.
     */
    public Paint getBackground() {
        if(background == null){
            background = new Paint();
            background.setColor(context.getResources().getColor(R.color.mainBackgroundColor));
            background.setStyle(Paint.Style.FILL);
        }
        return background;
    }

    /**
     * Repaints from scratch in layers: background, all objects, the selected object again on top,
     * the route, then exits again so their arrows cover the route. Does nothing while no bitmap
     * exists.
     */
    public void draw(){
        if(mapCanvas != null){
            mapCanvas.drawRect(0, 0, mapCanvas.getWidth(), mapCanvas.getHeight(), getBackground());
            if(mapObjects != null) {
                for (MapObject mapObject : mapObjects) {
                    mapObject.draw(mapCanvas, context);
                }
            }

            if(selectedMapObject != null){
                selectedMapObject.draw(mapCanvas, context);
            }

            if(navigationPath != null){
                // Created once. Corner rounding with radius 10 is applied first, then 5-on/5-off
                // dashes, since ComposePathEffect applies its inner effect before its outer one.
                if(navigationPaint == null){
                    navigationPaint = new Paint();
                    navigationPaint.setAntiAlias(true);
                    navigationPaint.setStyle(Paint.Style.STROKE);
                    navigationPaint.setColor(context.getResources().getColor(R.color.mapNaviColor));
                    navigationPaint.setStrokeWidth(5);
                    PathEffect lineEffect = new DashPathEffect(new float[]{5,5}, 0);
                    PathEffect cornersEffect = new CornerPathEffect(10);
                    PathEffect mapPathEffect = new ComposePathEffect(lineEffect, cornersEffect);
                    navigationPaint.setPathEffect(mapPathEffect);
                }

                if(mapCanvas == null) {
                    Timber.e("mapCanvas shouldn't be null here!");
                    return;
                }

                mapCanvas.drawPath(navigationPath, navigationPaint);
                if(mapObjects != null) {
                    for (MapObject mapObject : mapObjects) {
                        if(mapObject.isExit){
                            mapObject.draw(mapCanvas, context);
                        }
                    }
                }
            }

            // The view repaints from the bitmap it already holds, which draw has just changed in
            // place.
            invalidatePhotoView();
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        float xReal = x * mapWidth;
        float yReal = y * mapHeight;
        if(mapObjects != null) {
            for (MapObject mapObject : mapObjects) {

                // exits get a larger tap area while a route is shown
                if(navigationPath != null && mapObject.isExit){
                    // Copied so the stored bounds stay unchanged; an inset of -50 grows each side
                    // by 50 map units.
                    RectF inflatedExitBounds = new RectF(mapObject.getBounds());
                    inflatedExitBounds.inset(-50, -50);
                    if(inflatedExitBounds.contains(xReal, yReal)){
                        selectMapObject(mapObject);
                        return;
                    }
                }

                // Uses the object's Region, which follows the polygon outline rather than its box;
                // the point is truncated to int.
                if (mapObject.contains((int)xReal, (int)yReal)) {
                    selectMapObject(mapObject);
                    return;
                }
            }

            deselectSelectedMapObject(true);
        }

        if(mapListener != null){
            mapListener.onEmptySpaceTap();
        }
    }

    /**
     * Returns the first match in list order, or null when none matches or no room has been set.
     */
    public MapObject getMapObjectForVenueId(long venueId) {
        if(mapObjects != null) {
            for(MapObject mo : mapObjects){
                if(mo.venueId == venueId){
                    return mo;
                }
            }
        }
        return null;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        deselectSelectedMapObject(true);
    }
}
