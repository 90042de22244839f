/*
 * Represents one shape on the map: either a venue polygon built from its shape vertices, or an
 * exit drawn as a rotated arrow bitmap. Vertices are divided by a scale and shifted by an offset
 * into bitmap coordinates. calculateBounds then derives the bounding box and the Region used for
 * tap hit tests. draw paints venues in layers, using lazily created paints chosen by isSelected
 * and the venue's room colour, plus a POI icon. Exits use the shared static arrow, which
 * setExitArrow must supply before any exit is built.
 */
package com.brataro.adfairs.expoxxi.activities.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.EventSpot;
import com.brataro.adfairs.expoxxi.model.Exit;
import com.brataro.adfairs.expoxxi.model.POI;
import com.brataro.adfairs.expoxxi.model.Venue;
import com.brataro.adfairs.expoxxi.utils.SimpleVertex;

import timber.log.Timber;

public class MapObject {

    private Paint fillPaint;
    private Paint borderPaint;
    private Paint selectedFillPaint;
    private Paint selectedBorderPaint;
    private Paint backgroundPaint;
    private Paint backgroundBorderPaint;
    private RectF bounds;
    /**
     * Null unless the venue is a POI or an EventSpot.
     */
    private POI.POITYPE poiType;

    public boolean isVenue = false;
    public boolean isPromotedVenue = false;
    public boolean isExit;
    public Exit.ExitDirection exitDirection;
    public long venueId;
    public long exitId;
    /**
     * Starts true. MapManager clears it on every object when one is selected and sets it back to
     * true on deselect; true selects the selected paints in draw.
     */
    boolean isSelected;
    public Venue venue;

    Path path;

    /**
     * Exit arrow center point. Null for venues.
     */
    private PointF exitCenter;
    /**
     * Shared by all instances; nudgeExit reads its size, so it must be set before an exit is
     * constructed.
     */
    private static Bitmap exitArrow;
    public Region region;

    /**
     * Each vertex maps to coordinate/scale minus offset: (1200, 800) with scale 10 and offset (20,
     * 0) lands at (100, 80). The first vertex is read unconditionally and every vertex is cast, so
     * the shape needs at least one SimpleVertex.
     */
    public MapObject(Venue venue, PointF offset, float scale){
        isExit = false;
        isSelected = true;
        path = new Path();

        SimpleVertex firstVertex = (SimpleVertex)venue.shape.getVertices().get(0);
        path.moveTo(firstVertex.xCoord/scale - offset.x, firstVertex.yCoord/scale - offset.y);
        for(int i=1; i<venue.shape.getVertices().size(); i++){
            SimpleVertex vertex = (SimpleVertex)venue.shape.getVertices().get(i);
            path.lineTo(vertex.xCoord/scale - offset.x, vertex.yCoord/scale - offset.y);
        }
        path.close();

        this.venue = venue;
        venueId = venue.venueID;

        if(venue instanceof POI) {
            poiType = ((POI) venue).getPoiType();
        } else if(venue instanceof EventSpot){
            poiType = POI.POITYPE.POI_TYPE_EVENTSPOT;
        }

        calculateBounds();
    }

    /**
     * Builds the outline from the Exit at scale 10, like a venue. Then nudgeExit replaces bounds
     * with the arrow rectangle kept inside the map.
     */
    public MapObject(float mapHeight, float mapWidth, Exit exit, PointF offset){
        this(exit, new PointF(0,0), 10);
        isExit = true;
        exitId = exit.getId();
        exitDirection = exit.getExitDirection();
        calculateBounds();
        nudgeExit(mapHeight, mapWidth);
    }

    /**
     * Moves the exit arrow rectangle so that it lies inside the map.
     */
    private void nudgeExit(float mapHeight, float mapWidth) {
        // Halves use integer division: a 41-pixel arrow gives 20.
        float centerOffsetH = MapObject.exitArrow.getHeight() / 2;
        float centerOffsetW = MapObject.exitArrow.getWidth() / 2;
        float deltaY = 0;
        float deltaX = 0;
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        // The rectangle is the size of the arrow, centred on the exit shape. Top and left are
        // fixed before bottom and right, so bottom and right win when the arrow is larger than the
        // map. An arrow 40 wide centred at x 10 has left -10 and shifts right by 10 to centre 20.
        RectF exitRect = new RectF(centerX - centerOffsetW, centerY - centerOffsetH, centerX + centerOffsetW, centerY + centerOffsetH);

        if(exitRect.top < 0){
            deltaY = 0 - exitRect.top;
            exitRect.top += deltaY;
            exitRect.bottom += deltaY;
        }

        if(exitRect.bottom > mapHeight){
            deltaY = mapHeight - exitRect.bottom;
            exitRect.top += deltaY;
            exitRect.bottom += deltaY;
        }

        if(exitRect.left < 0){
            deltaX = 0 - exitRect.left;
            exitRect.left += deltaX;
            exitRect.right += deltaX;
        }

        if(exitRect.right > mapWidth){
            deltaX = mapWidth - exitRect.right;
            exitRect.left += deltaX;
            exitRect.right += deltaX;
        }

        // draw places the arrow at exitCenter. The stored bounds are the same rectangle moved
        // right and down by half the arrow size.
        exitCenter = new PointF(exitRect.centerX(), exitRect.centerY());
        exitRect.right += centerOffsetW;
        exitRect.left += centerOffsetW;
        exitRect.top += centerOffsetH;
        exitRect.bottom += centerOffsetH;
        bounds = exitRect;
    }

    public MapObject(float mapHeight, float mapWidth, Exit exit){
        this(mapHeight, mapWidth, exit, new PointF(0,0));
    }

    public MapObject(Venue venue){
        // Scale 10 with no offset matches MapManager's bitmap, which is a tenth of the room size.
        this(venue, new PointF(0,0),10);
        isVenue = true;
    }

    /**
     * Also builds a Region clipped to the int-truncated box for contains; it must run again
     * whenever path changes.
     */
    public void calculateBounds(){
        bounds = new RectF();
        path.computeBounds(bounds, true);
        region = new Region();
        region.setPath(path, new Region((int)bounds.left,(int)bounds.top,(int)bounds.right,(int)bounds.bottom));
    }

    public RectF getBounds() {
        return bounds;
    }

    public PointF getCenterPoint(){
        return new PointF(bounds.centerX(), bounds.centerY());
    }

    /**
     * Recycles the previous shared arrow before replacing it.
     */
    public static void setExitArrow(Bitmap exitArrow) {
        if (MapObject.exitArrow != null) {
            MapObject.exitArrow.recycle();
            MapObject.exitArrow = null;
        }
        MapObject.exitArrow = exitArrow;
    }

    public void draw(Canvas canvas, Context context){
        if(isExit){

            Matrix matrix = new Matrix();
            Bitmap bitmap = exitArrow;
            if(bitmap != null) {
                // Moves the arrow's centre to the origin, rotates it by the direction's degrees,
                // then moves it to exitCenter, so it turns about its own centre.
                matrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
                matrix.postRotate(Exit.ExitDirection.enumToDegrees(exitDirection));
                matrix.postTranslate(exitCenter.x, exitCenter.y);
                if(canvas == null) {
                    Timber.e("canvas is null in draw");
                }else{
                    canvas.drawBitmap(bitmap, matrix, null);
                }
            }

        } else if(path != null && context != null && canvas != null) {
            // Venues are drawn in four passes: white fill, colour fill, white 3-pixel stroke,
            // colour border, with the colour paints chosen by isSelected.
            canvas.drawPath(path, getBackgroundPaint(context));
            canvas.drawPath(path, isSelected ? getSelectedFillPaint(context) : getFillPaint(context));
            canvas.drawPath(path, getBackgroundBorderPaint(context));
            canvas.drawPath(path, isSelected ? getSelectedBorderPaint(context) : getBorderPaint(context));

            if(poiType != POI.POITYPE.POI_TYPE_UNKNOWN) {

                // The icon variant depends on isSelected, and the icon is centred on the bounds'
                // centre.
                Bitmap poiIcon = PoiIconHelper.getPoiBitmap(context, poiType, isSelected);

                if (poiIcon != null) {
                    float bx = getBounds().centerX() - poiIcon.getWidth() / 2;
                    float by = getBounds().centerY() - poiIcon.getHeight() / 2;
                    canvas.drawBitmap(poiIcon, bx, by,  null);
                }

            }

        } else {
            Timber.e("path, context or canvas is null in draw");
        }
    }

    /**
     * For exits, the Region comes from the exit's shape, not from the nudged arrow bounds.
     */
    public boolean contains(int x, int y){
        return region.contains(x, y);
    }

    /**
     * Both background getters share one Paint and reset its style on every call, so each must be
     * fetched right before its own drawPath.
     */
    public Paint getBackgroundBorderPaint(Context context){
        if(backgroundBorderPaint == null){
            backgroundBorderPaint = new Paint();
            backgroundBorderPaint.setColor(context.getResources().getColor(android.R.color.white));
        }
        backgroundBorderPaint.setStyle(Paint.Style.STROKE);
        backgroundBorderPaint.setStrokeWidth(3);
        backgroundBorderPaint.setAntiAlias(true);
        return backgroundBorderPaint;
    }

    public Paint getBackgroundPaint(Context context){
        if(backgroundBorderPaint == null){
            backgroundBorderPaint = new Paint();
            backgroundBorderPaint.setColor(context.getResources().getColor(android.R.color.white));
        }
        backgroundBorderPaint.setStyle(Paint.Style.FILL);
        backgroundBorderPaint.setAntiAlias(true);
        return backgroundBorderPaint;
    }

    /**
     * All four colour paints are cached on first use, so later roomColor changes are not picked
     * up. With a room colour, alpha is 50 for the border, 30 for the fill, 50 for the selected
     * fill and 255 for the selected border; without one, resource colours are used.
     */
    public Paint getBorderPaint(Context context) {
        if(borderPaint == null){
            borderPaint = new Paint();
            if(venue.roomColor != null) {
                borderPaint.setARGB(50, venue.roomColor.red, venue.roomColor.green, venue.roomColor.blue);
            } else {
                borderPaint.setColor(context.getResources().getColor(R.color.mapLineColor));
            }
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(3);
            borderPaint.setAntiAlias(true);
        }
        return borderPaint;
    }

    public Paint getFillPaint(Context context){
        if(fillPaint == null){
            fillPaint = new Paint();
            if(venue.roomColor != null) {
                fillPaint.setARGB(30,venue.roomColor.red, venue.roomColor.green, venue.roomColor.blue);
            } else {
                fillPaint.setColor(context.getResources().getColor(R.color.mapBackgroundColor));
            }
            fillPaint.setStyle(Paint.Style.FILL);
        }
        return fillPaint;
    }

    public Paint getSelectedFillPaint(Context context){
        if(selectedFillPaint == null){
            selectedFillPaint = new Paint();
            if(venue.roomColor != null) {
                selectedFillPaint.setARGB(50, venue.roomColor.red, venue.roomColor.green, venue.roomColor.blue);
            } else {
                selectedFillPaint.setColor(context.getResources().getColor(R.color.mapSelectedBackgroundColor));
            }
            selectedFillPaint.setStyle(Paint.Style.FILL);
            selectedFillPaint.setAntiAlias(false);
        }
        return selectedFillPaint;
    }

    public Paint getSelectedBorderPaint(Context context) {
        if(selectedBorderPaint == null){
            selectedBorderPaint = new Paint();
            if(venue.roomColor != null) {
                selectedBorderPaint.setARGB(255, venue.roomColor.red,venue.roomColor.green, venue.roomColor.blue);
            } else {
                selectedBorderPaint.setColor(context.getResources().getColor(R.color.mapSelectedLineColor));
            }
            selectedBorderPaint.setStyle(Paint.Style.STROKE);
            selectedBorderPaint.setStrokeWidth(3);
            selectedBorderPaint.setAntiAlias(true);
        }
        return selectedBorderPaint;
    }

    @Override
    public String toString() {
        return "MapObject{" +
                "bounds=" + bounds +
                ", isVenue=" + isVenue +
                ", isExit=" + isExit +
                ", exitDirection=" + exitDirection +
                ", venueId=" + venueId +
                ", exitId=" + exitId +
                ", isSelected=" + isSelected +
                ", exitCenter=" + exitCenter +
                '}';
    }

}
