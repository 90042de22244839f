/*
 * Stores a venue of the exit kind, with a direction kept as a small integer code, and reads exits
 * back by fair and venue ID. Connections between exits are rows in the ExitExit junction table.
 * addConnectedExit writes one row, and connectedExits reads rows where this exit is on either
 * side, which makes each link usable in both directions. The nested enum converts between
 * direction values, the stored codes and compass-style rotation degrees.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.junctionTables.ExitExit;

import java.util.ArrayList;
import java.util.List;

@Table(name = "exit")
public class Exit extends Venue {
    /**
     * Stored as the integer code from ExitDirection.enumToInt; any code outside 1 to 4 reads back
     * as EXIT_DIRECTION_UNKNOWN.
     */
    @Column(name = "exitDirection")
    private int exitDirection;


    public Exit() {
        super();
    }


    /**
     * Matches on both fairID and venueID, so the same venue ID can exist in different fairs;
     * returns null when no row matches.
     */
    public static Exit getExit(long fairID, long exitID) {
        String whereString = "fairID = " + fairID + " AND venueID = " + exitID;

        return new Select().from(Exit.class)
                .where(whereString)
                .executeSingle();
    }


    public ExitDirection getExitDirection() {
        return ExitDirection.intToEnum(exitDirection);
    }


    public void setExitDirection(ExitDirection exitDirection) {
        this.exitDirection = ExitDirection.enumToInt(exitDirection);
    }


    /**
     * Accepts only the exact lowercase words up, down, left and right; any other string, including
     * null, leaves the current direction unchanged.
     */
    public void setExitDirectionFromString(String string) {
        if ("up".equals(string)) {
            this.setExitDirection(ExitDirection.EXIT_DIRECTION_UP);
        } else if ("down".equals(string)) {
            this.setExitDirection(ExitDirection.EXIT_DIRECTION_DOWN);
        } else if ("left".equals(string)) {
            this.setExitDirection(ExitDirection.EXIT_DIRECTION_LEFT);
        } else if ("right".equals(string)) {
            this.setExitDirection(ExitDirection.EXIT_DIRECTION_RIGHT);
        }
    }


    /**
     * Saves the link immediately, so both exits should already be saved so that their IDs can be
     * referenced.
     */
    public void addConnectedExit(Exit exit) {
        ExitExit exitExit = new ExitExit(this, exit);
        exitExit.save();
    }


    /**
     * A link is stored once, with this exit in either column, so the query checks both columns to
     * find every neighbour.
     */
    public List<Exit> connectedExits() {
        String whereString = "firstExitID=" + this.getId() + " OR secondExitID=" + this.getId();
        List<ExitExit> exitExits = new Select().from(ExitExit.class)
                .where(whereString)
                .execute();
        List<Exit> results = new ArrayList<>();

        for (ExitExit element : exitExits) {
            // Takes whichever end of the link is not this exit; for a row (A, B) read from B, the
            // result is A.
            results.add(element.firstExit.getId().equals(this.getId()) ? element.secondExit : element.firstExit);
        }

        return results;
    }


    public enum ExitDirection {
        EXIT_DIRECTION_UNKNOWN, EXIT_DIRECTION_UP, EXIT_DIRECTION_DOWN, EXIT_DIRECTION_LEFT, EXIT_DIRECTION_RIGHT;


        /**
         * Code 0 and any unrecognised value both map to EXIT_DIRECTION_UNKNOWN.
         */
        public static ExitDirection intToEnum(int exitDirection) {
            switch (exitDirection) {
                case 1:
                    return EXIT_DIRECTION_UP;
                case 2:
                    return EXIT_DIRECTION_DOWN;
                case 3:
                    return EXIT_DIRECTION_LEFT;
                case 4:
                    return EXIT_DIRECTION_RIGHT;
                default:
                    return EXIT_DIRECTION_UNKNOWN;
            }
        }


        /**
         * Mirrors intToEnum, so a value survives a round trip, for example LEFT to 3 and back to
         * LEFT.
         */
        public static int enumToInt(ExitDirection exitDirection) {
            switch (exitDirection) {
                case EXIT_DIRECTION_UP:
                    return 1;
                case EXIT_DIRECTION_DOWN:
                    return 2;
                case EXIT_DIRECTION_LEFT:
                    return 3;
                case EXIT_DIRECTION_RIGHT:
                    return 4;
                case EXIT_DIRECTION_UNKNOWN:
                    return 0;
            }
            return -1;

        }


        /**
         * Degrees run clockwise from up: up 0, right 90, down 180, left 270; UNKNOWN gives 0, the
         * same as up.
         */
        public static int enumToDegrees(ExitDirection exitDirection) {
            switch (exitDirection) {
                case EXIT_DIRECTION_UP:
                    return 0;
                case EXIT_DIRECTION_DOWN:
                    return 180;
                case EXIT_DIRECTION_LEFT:
                    return 270;
                case EXIT_DIRECTION_RIGHT:
                    return 90;
                case EXIT_DIRECTION_UNKNOWN:
                    return 0;
            }
            return 0;
        }
    }

}
