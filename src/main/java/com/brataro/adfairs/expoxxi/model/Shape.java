/*
 * Stores a polygon as one flat float array column [x0, y0, x1, y1, ...] and rebuilds a
 * SimpleVertex list from it on first read; gravityCenter averages the vertices of that list.
 */
package com.brataro.adfairs.expoxxi.model;

import android.graphics.PointF;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.brataro.adfairs.expoxxi.utils.SimpleVertex;

import java.util.LinkedList;
import java.util.List;

/**
 * Expo XXI ActiveAndroid
 */
@Table(name = "shape")
public class Shape extends BaseModel {

    @Column(name = "verticesArray")
    private float[] verticesArray;

    /**
     * Not a column; getVertices fills it once and keeps it afterwards, including across later
     * setVertices calls.
     */
    private List<SimpleVertex> verticesList;

    public void setVertices(List<SimpleVertex> list) {
        int listSize = list.size();

        // Two floats per vertex: vertices (1,2) and (3,4) give [1, 2, 3, 4].
        verticesArray = new float[listSize * 2];
        for (int i = 0, n = list.size(); i < n; ++i) {
            verticesArray[i * 2] = list.get(i).xCoord;
            verticesArray[i * 2 + 1] = list.get(i).yCoord;
        }
    }

    public List<SimpleVertex> getVertices() {

        // Returns null when no array has been stored or set.
        if (verticesList == null && verticesArray != null) {
            verticesList = new LinkedList<>();
            for (int i = 0, n = verticesArray.length; i < n; i += 2) {
                verticesList.add(new SimpleVertex(verticesArray[i], verticesArray[i + 1]));
            }
        }

        return verticesList;
    }

    /**
     * Plain mean of the vertex coordinates, not the area centroid: square corners (0,0), (2,0),
     * (2,2), (0,2) give (1,1).
     */
    public PointF gravityCenter() {
        float xSum = 0f, ySum = 0f;
        List<SimpleVertex> vertices = this.getVertices();
        float count = vertices.size();
        for (SimpleVertex s : vertices) {
            xSum += s.xCoord;
            ySum += s.yCoord;
        }
        return new PointF(xSum / count, ySum / count);
    }


}
