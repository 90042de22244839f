package com.brataro.adfairs.expoxxi.model.junctionTables;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.BaseModel;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;

import java.util.List;

/**
 * Reprezentuje połączenie obj. @class Exhibitor z obj. @class ExhibitorCategory w bazie
 * @see {@link ExhibitorCategory}
 * @see {@link Exhibitor}
 */

@Table(name = "exhibitorCategoryJunction")
public class ExhibitorCategoryJunction extends BaseModel {

    // ----- Columns -----------------------------------------------------------------------------

    /** Exhibitor connected by junction table */
    @Column(name = "exhibitor", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, index = true)
    public Exhibitor exhibitor;

    /** @see #exhibitor */
    @Column(name = "exhibitorServerId", index = true)
    protected int exhibitorServerId;

    /** ExhibitorCategory connected by junction table */
    @Column(name = "category", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, index = true)
    public ExhibitorCategory category;

    /** @see #category */
    @Column(name = "categoryDbId", index = true)
    protected long categoryDbId;

    // ====================================================================

    public ExhibitorCategoryJunction() {
        super();
    }

    /**
     * Tworzy nowy obj. łączący odpowiednie ExhibitorCategory i Exhibitor
     *
     * @see Exhibitor
     * @see ExhibitorCategory
     */

    public ExhibitorCategoryJunction(long fairID, Exhibitor exhib, ExhibitorCategory category) {

        // fairID is inherited from BaseModel and is copied from the caller, not from the exhibitor
        // or category, so the junction's fair can differ from theirs.
        this.fairID = fairID;

        // An unsaved exhibitor has a null id, and the foreign key column stores that id, so it is
        // saved first to give the junction something to point at.
        if (exhib.getId() == null)
            exhib.save();
        this.exhibitor = exhib;
        // The server-side id is kept beside the foreign key so getAllCategoriesForExhibitor can
        // filter by it without joining the exhibitor table.
        this.exhibitorServerId = exhibitor.exhibitorID;

        // Same reason as for the exhibitor: categoryDbId below unboxes getId(), which would throw
        // on a null id if the category were never saved.
        if (category.getId() == null)
            category.save();
        this.category = category;
        this.categoryDbId = category.getId();
    }

    /**
     * Zwraca listę wszystkich Exhibitorów, należących do kategorii
     *
     * @param  category kategoria nadrzędna Exhibitorów szukanych w bazie
     * @return Lista obj. @link{Exhibitor}
     *
     * @see Exhibitor
     * @see ExhibitorCategory
     */
    public static List<Exhibitor> getExhibitors(ExhibitorCategory category) {

        // Rows come back once per matching junction, so an exhibitor linked twice to the same
        // category appears twice; there is no groupBy here, unlike the later queries.
        List<Exhibitor> exhibs = new Select()
                .from(Exhibitor.class)
                .innerJoin(ExhibitorCategoryJunction.class).on("exhibitor.id = exhibitorCategoryJunction.exhibitor")
                .where("exhibitorCategoryJunction.fairID = " + category.fairID + " AND exhibitorCategoryJunction.category = ?", category.getId())
                .execute();

        return exhibs;
    }

    /**
     * Zwraca liczbę Exhibitorów, należących do kategorii
     *
     * @param  category kategoria nadrzędna Exhibitorów szukanych w bazie
     * @return Liczba Exhibitorów należących do kategorii
     *
     * @see Exhibitor
     * @see ExhibitorCategory
     */
    public static int getExhibitorsCount(ExhibitorCategory category) {

        // Counts joined rows with the same filter as getExhibitors, so the number equals that
        // list's size, duplicates included.
        return new Select()
                .from(Exhibitor.class)
                .innerJoin(ExhibitorCategoryJunction.class).on("exhibitor.id = exhibitorCategoryJunction.exhibitor")
                .where("exhibitorCategoryJunction.fairID = " + category.fairID + " AND exhibitorCategoryJunction.category = ?", category.getId())
                .count();
    }

    /**
     * Zwraca listę wszystkich Exhibitorów, należących do kategorii
     *
     * @param  fairId id targów, do których należą Exhibitorzy
     * @param  categoryDbId kategoria nadrzędna Exhibitorów szukanych w bazie
     * @return Lista obj. @link{Exhibitor}
     *
     * @see Exhibitor
     * @see ExhibitorCategory
     */
    public static List<Exhibitor> getAllExhibitorsByCategory(long fairId, long categoryDbId) {

        // The second join's condition compares only the junction's categoryDbId with the argument
        // and never references exhibitorCategory columns, so each junction row pairs with every
        // category row; groupBy on exhibitor.id collapses those copies to one per exhibitor.
        List<Exhibitor> exhibs = new Select()
                .from(Exhibitor.class)
                .innerJoin(ExhibitorCategoryJunction.class).on("exhibitor.id = exhibitorCategoryJunction.exhibitor")
                .innerJoin(ExhibitorCategory.class).on("exhibitorCategoryJunction.categoryDbId = " + categoryDbId)
                .where("exhibitorCategoryJunction.fairID = " + fairId)
                .groupBy("exhibitor.id")
                .execute();

        return exhibs;
    }

    /**
     * Zwraca listę Exhibitorów promowanych, należących do kategorii
     *
     * @param  categoryDbId kategoria nadrzędna Exhibitorów szukanych w bazie
     * @return Lista obj. @link{Exhibitor}
     *
     * @see Exhibitor
     * @see ExhibitorCategory
     */
    public static List<Exhibitor> getPromotedExhibitorsByCategory(long fairId, long categoryDbId) {

        // Same join and grouping as getAllExhibitorsByCategory, narrowed to exhibitors whose
        // isPromoted column is above zero.
        List<Exhibitor> exhibs = new Select()
                .from(Exhibitor.class)
                .innerJoin(ExhibitorCategoryJunction.class).on("exhibitor.id = exhibitorCategoryJunction.exhibitor")
                .innerJoin(ExhibitorCategory.class).on("exhibitorCategoryJunction.categoryDbId = " + categoryDbId)
                .where("exhibitorCategoryJunction.fairID = " + fairId + " AND exhibitor.isPromoted > 0")
                .groupBy("exhibitor.id")
                .execute();

        return exhibs;
    }

    /**
     * Zwraca listę wszystkich Exhibitorów, należących do którejkolwiek zaznaczonej obj. @link{ExhibitorCategory}
     *
     * @param  fairId id targów, do których należą Exhibitorzy
     * @return Lista obj. @link{Exhibitor}
     *
     * @see Exhibitor
     * @see ExhibitorCategory
     */
    public static List<Exhibitor> getAllExhibitorsFiltered(long fairId) {

        // Unlike the by-category queries, this joins on the category's database id, so an
        // exhibitor qualifies through any category with filtered above zero; groupBy keeps one row
        // per exhibitor when several such categories match.
        List<Exhibitor> exhibs = new Select()
                .from(Exhibitor.class)
                .innerJoin(ExhibitorCategoryJunction.class).on("exhibitor.id = exhibitorCategoryJunction.exhibitor")
                .innerJoin(ExhibitorCategory.class).on("exhibitorCategoryJunction.category = exhibitorCategory.id")
                .where("exhibitorCategoryJunction.fairID = " + fairId + " AND exhibitorCategory.filtered > 0")
                .groupBy("exhibitor.id")
                .execute();

        return exhibs;
    }

    /**
     * Zwraca listę Exhibitorów promowanych, należących do którejkolwiek zaznaczonej obj. @link{ExhibitorCategory}
     *
     * @param  fairId id targów, do których należą Exhibitorzy
     * @return Lista obj. @link{Exhibitor}
     *
     * @see Exhibitor
     * @see ExhibitorCategory
     */
    public static List<Exhibitor> getPromotedExhibitorsFiltered(long fairId) {

        // Same as getAllExhibitorsFiltered with the extra isPromoted condition; both conditions
        // must hold on the same joined row.
        List<Exhibitor> exhibs = new Select()
                .from(Exhibitor.class)
                .innerJoin(ExhibitorCategoryJunction.class).on("exhibitor.id = exhibitorCategoryJunction.exhibitor")
                .innerJoin(ExhibitorCategory.class).on("exhibitorCategoryJunction.category = exhibitorCategory.id")
                .where("exhibitorCategoryJunction.fairID = " + fairId + " AND exhibitorCategory.filtered > 0 AND exhibitor.isPromoted > 0")
                .groupBy("exhibitor.id")
                .execute();

        return exhibs;
    }

    /**
     * Zwraca listę wszystkich połączeń obj. @link{Exhibitor} należących do obj. @link{ExhibitorCategory}
     *
     * @param  exhibitorServerId id serwerowe Exhibitora szukanego w bazie
     * @return Lista obj. @link{ExhibitorCategoryJunction}
     *
     * @see Exhibitor
     * @see ExhibitorCategory
     * @see ExhibitorCategoryJunction
     */
    public static List<ExhibitorCategoryJunction> getAllCategoriesForExhibitor(int exhibitorServerId) {

        // Filters on the stored server id only, not on fairID, so junctions from every fair are
        // returned for that exhibitor.
        List<ExhibitorCategoryJunction> junctions = new Select()
                .from(ExhibitorCategoryJunction.class)
                .where("exhibitorServerId="+exhibitorServerId)
                .execute();

        return junctions;
    }

    /**
     * Ustawia obj. @see{Exhibitor} dla połączenia
     *
     * @param exhibitor obj. @see{Exhibitor} docelowy
     *
     * @see Exhibitor
     * @see ExhibitorCategoryJunction
     */
    public void setExhibitor(Exhibitor exhibitor) {

        // A null exhibitor is stored as is; a non-null unsaved one is saved first so its id exists
        // for the foreign key. exhibitorServerId follows it, as in the constructor.
        if (exhibitor != null && exhibitor.getId() == null)
            exhibitor.save();

        this.exhibitor = exhibitor;
        this.exhibitorServerId = exhibitor != null ? exhibitor.exhibitorID : 0;
    }

    /**
     * Ustawia obj. @see{ExhibitorCategory} dla połączenia
     *
     * @param category obj. @see{ExhibitorCategory} docelowy
     *
     * @see ExhibitorCategory
     * @see ExhibitorCategoryJunction
     */
    public void setCategory(ExhibitorCategory category) {

        // As in setExhibitor: null passes through, and unsaved categories are saved first.
        // categoryDbId follows the category, as in the constructor.
        if (category != null && category.getId() == null)
            category.save();

        this.category = category;
        this.categoryDbId = category != null ? category.getId() : 0;
    }
}
