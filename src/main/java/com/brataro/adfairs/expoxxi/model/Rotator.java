/*
 * Entries of a fair's rotation sequence, each with a URL, a rotation time, a place in the sequence
 * and an optional exhibitor id. save replaces the whole set for a fair by deleting its rows and
 * then saving the given ones stamped with that fair id. The comparator orders entries by
 * place_in_sequence, and equals and hashCode compare entries by server id and URL.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;

/**
 * Expo XXI ActiveAndroid
 */
@Table(name = "rotators")
public class Rotator extends BaseModel {

    /**
     * Ascending by place_in_sequence: places 3, 1 and 2 sort to 1, 2, 3; equal places compare as
     * 0.
     */
    public static Comparator<Rotator> mComparator = new Comparator<Rotator>() {
        @Override
        public int compare(Rotator r1, Rotator r2) {
            return r1.place_in_sequence == r2.place_in_sequence ? 0 : r1.place_in_sequence > r2.place_in_sequence ? 1 : -1;
        }
    };
    @SerializedName("id")
    @Column(name = "rotator_id")
    public int rotator_id;
    @SerializedName("url")
    @Column(name = "url")
    public String url;
    @SerializedName("rotation_time")
    @Column(name = "rotation_time")
    public int rotation_time;
    @SerializedName("place_in_sequence")
    @Column(name = "place_in_sequence")
    public int place_in_sequence;
    /**
     * Defaults to -1, a value that remains when the parsed JSON has no exhibitor_id.
     */
    @SerializedName("exhibitor_id")
    @Column(name = "exhibitor_id")
    public long exhibitor_id = -1;

    public static List<Rotator> getRotatorsByFairId(long fairID) {
        return new Select()
                .from(Rotator.class)
                .where("fairID = ?", fairID)
                .execute();
    }

    public static void deleteAllByFairId(long fairID) {
        new Delete()
                .from(Rotator.class)
                .where("fairID = ?", fairID)
                .execute();
    }

    /**
     * The delete runs even for a null list, so passing null just clears the fair's rotators.
     */
    public static void save(List<Rotator> rotators, long fairID) {
        deleteAllByFairId(fairID);
        if (rotators != null) {
            for (Rotator rotator : rotators) {
                rotator.fairID = fairID;
                rotator.save();
            }

        }
    }

    /**
     * rotator_id modulo 1000, e.g. 1234 and 234 both give 234; equal objects share rotator_id and
     * so also share this value.
     */
    @Override
    public int hashCode() {
        return rotator_id%1000;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o instanceof Rotator) {
            Rotator object = (Rotator) o;
            // Equal only when both the id and the url match; url is read from this side, so it
            // must be non-null.
            if(rotator_id == object.rotator_id && url.equals(object.url)) {
                result = true;
            }
        }
        return result;
    }
}
