/*
 * Stores exhibitor categories per fair, with a filtered flag persisted by setFiltered and a
 * per-fair placeholder row marked noCategory that getNoCategory creates on first use.
 * COMPARATOR_INSTANCE sorts that placeholder ahead of named categories. count is an in-memory
 * value with no column, read by hasCategories.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table(name = "exhibitorCategory")
public class ExhibitorCategory extends BaseModel {
    /**
     * A noCategory entry sorts first; other pairs compare by name ignoring case, so both names
     * must be non-null.
     */
    public static Comparator COMPARATOR_INSTANCE = new Comparator<ExhibitorCategory>() {
        @Override
        public int compare(ExhibitorCategory lhs, ExhibitorCategory rhs) {
            return lhs.noCategory ? -1 : rhs.noCategory ? 1 : lhs.name.compareToIgnoreCase(rhs.name);
        }
    };

    @Column(name = "categoryID")
    @SerializedName("id")
    public int categoryID;

    @Column(index = true, name = "name")
    @SerializedName("category")
    public String name;

    @Column(name = "desc")
    @SerializedName("category_desc")
    public String desc = "";

    /**
     * Defaults to true for new and parsed categories, as the server JSON never sets it.
     */
    @Column(index = true, name = "filtered")
    public boolean filtered = true;

    @Column(name = "noCategory")
    public boolean noCategory = false;

    @Column(index = true, name = "fairStatus", onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, onUpdate = Column.ForeignKeyAction.NO_ACTION)
    public FairStatus fairStatus;

    /**
     * No column, so the value is lost when the row is reloaded.
     */
    public int count;

    public static List<ExhibitorCategory> getAllByFairId(long fairId) {
        return new Select().from(ExhibitorCategory.class).where("fairID = ?", fairId).orderBy("name").execute();
    }


    @Override
    public String toString() {
        return name;
    }

    /**
     * Saves each category in one transaction; if a save throws, endTransaction runs in finally
     * without setTransactionSuccessful and the whole batch is rolled back.
     */
    public static void setFiltered(List<ExhibitorCategory> filter) {
        ActiveAndroid.beginTransaction();
        try {
        for (ExhibitorCategory exhibitorCategory : filter) {
            exhibitorCategory.save();
        }
        ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Returns the fair's placeholder, creating and saving it with an empty name when absent; a
     * null fairEvent uses fairId -1, so such calls share one placeholder stored under -1.
     */
    public static ExhibitorCategory getNoCategory(FairEvent fairEvent) {
        ExhibitorCategory toret;
        long fairId = -1;
        if (fairEvent != null) {
            fairId = fairEvent.fairEventID;
        }

        toret = new Select().from(ExhibitorCategory.class).where("fairID = " + fairId + " AND noCategory > 0").executeSingle();
        if (toret == null) {
            toret = new ExhibitorCategory();
            toret.fairID = fairId;
            toret.fairStatus = fairEvent != null ? fairEvent.status : null;
            toret.name = "";
            toret.noCategory = true;
            toret.save();
        }
        return toret;
    }

    /**
     * id is the local row id, not the backend categoryID.
     */
    public static ExhibitorCategory getCategoryById(long fairId, long id) {
        return new Select().from(ExhibitorCategory.class).where("fairID = " + fairId + " AND id = " + id).executeSingle();
    }

    /**
     * Keyed by backend categoryID; when two rows share one, the later row in the result wins.
     */
    public static Map<Integer, ExhibitorCategory> getCategoriesMapById(long fairId) {
        final List<ExhibitorCategory> execute = new Select().from(ExhibitorCategory.class).where("fairID = " + fairId).execute();
        Map<Integer, ExhibitorCategory> map = new HashMap<>();
        for (int i = 0; i < execute.size(); i++) {
            map.put(execute.get(i).categoryID, execute.get(i));
        }
        return map;
    }

    public boolean hasCategories() {
        return count>0;
    }
}
