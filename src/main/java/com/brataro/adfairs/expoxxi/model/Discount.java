/*
 * Stores discounts in the "discounts" table and offers static queries scoped to one fair, plus
 * helpers that format a discount's value, currency and remaining time. Every fair-scoped list
 * query goes through the three-argument getAllByFairId, which appends "fairID = ?" to an optional
 * caller filter and applies an optional sort column. The active, current and future variants
 * compare start_date and end_date with the current time in epoch milliseconds. setDateText builds
 * its countdown from the six getXTo methods, which round a millisecond gap to the nearest unit and
 * clamp negatives to zero through checkZero. Each time-based method reads the clock on its own.
 */
package com.brataro.adfairs.expoxxi.model;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.utils.DateFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table(name = "discounts")
public class Discount extends BaseModel {

    /**
     * Saving a discount whose discountID is already stored replaces that row, and getMap keys its
     * results by this id.
     */
    @SerializedName("id")
    @Column(name = "discountID", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int discountID;

    @SerializedName("exhibitor")
    public int exhibitorID;

    /**
     * getValueStr and getCurrencyStr branch on these codes, and any other kind gets an empty
     * currency string.
     */
    public static final int KIND_PERCENT = 1;
    public static final int KIND_MONEY = 2;
    public static final int KIND_OTHER = 3;

    /**
     * These are floats so that the divisions in the getXTo methods keep fractions for rounding; a
     * day here is 86,400,000 ms.
     */
    private static final float DAYS_MS = 1000 * 60 * 60 * 24f;
    private static final float HOURS_MS = 1000 * 60 * 60f;
    private static final float MINS_MS = 1000 * 60f;

    @Column(name = "kind")
    public int kind;
    @Column(name = "value")
    public float value;
    @Column(name = "is_active")
    public boolean is_active;
    @Column(name = "title")
    public String title;
    @Column(name = "description")
    public String description;
    @Column(name = "currency")
    public String currency;
    @Column(name = "start_date")
    public Date start_date;
    @Column(name = "end_date")
    public Date end_date;
    @Column(name = "modifiedDate")
    public Date modifiedDate;

    @Column(name = "reminder")
    public long reminder = -1;

    /**
     * Because of the cascade, deleting an exhibitor row also deletes its discounts.
     * getActiveByExhibitor filters on this column.
     */
    @Column(name = "exhibitor", index = true, onDelete = Column.ForeignKeyAction.CASCADE,
            onNullConflict = Column.ConflictAction.IGNORE, onUpdate = Column.ForeignKeyAction.NO_ACTION)
    public Exhibitor exhibitorObj;

    /**
     * Reloads from the database the stored discounts of this fair whose ids appear in the list,
     * keyed by discountID, so listed ids with no stored row are absent from the map. A null or
     * empty list returns the immutable empty map, otherwise a new HashMap is returned.
     */
    public static Map<Integer,Discount> getMap(long fairEventId, List<Discount> discountList) {
        Map<Integer, Discount> results;

        if (discountList == null || discountList.isEmpty()) {
            results = Collections.emptyMap();
        } else {
            // For example, ids 4 and 9 become "4,9", which fills the IN clause.
            String qString = getQueryBackendId(discountList);

            List<Discount> discountsList =
                    new Select().from(Discount.class).where("fairID = " + fairEventId + " AND discountID IN (" + qString + ")").execute();

            results = new HashMap<Integer, Discount>();
            for (Discount discount : discountsList) {
                results.put(discount.discountID, discount);
            }
        }
        return results;
    }

    /**
     * Joins the ids with commas and no trailing separator, so an empty list gives "" and a null
     * list throws a NullPointerException on size().
     */
    public static String getQueryBackendId(List<Discount> discountList) {
        StringBuilder queryNews = new StringBuilder();

        for (int i = 0; i < discountList.size(); i++) {
            queryNews.append(discountList.get(i).discountID);
            if (i < discountList.size() - 1) {
                queryNews.append(",");
            }
        }
        return queryNews.toString();
    }

    /**
     * Keeps active discounts of one exhibitor that have not yet ended, ordered by end_date so the
     * one ending soonest comes first.
     */
    public static List<Discount> getActiveByExhibitor(long fairEventId, long exhibitorId) {
        Date d = new Date();
        String whereString = "is_active > '0' AND exhibitor = " + exhibitorId + " AND end_date > '" + d.getTime() + "'";
        return getAllByFairId(fairEventId, whereString, "end_date");
    }

    /**
     * Keeps discounts that started before now and end after now, using strict bounds, whereas
     * isCurrent includes both ends.
     */
    public static List<Discount> getCurrentDiscounts(long fairEventId) {
        Date d = new Date();
        String whereString = "is_active > '0' AND start_date < '" + d.getTime() + "' AND end_date > '" + d.getTime() + "'";
        return getAllByFairId(fairEventId, whereString, "end_date");
    }

    /**
     * Keeps discounts not yet started, ordered by start_date.
     */
    public static List<Discount> getFutureDiscounts(long fairEventId) {
        Date d = new Date();
        String whereString = "is_active > '0' AND start_date > '" + d.getTime() + "'";
        return getAllByFairId(fairEventId, whereString, "start_date");
    }

    /**
     * For example, whereString "is_active > '0'" becomes "is_active > '0' AND fairID = ?" with
     * fairEventId bound to the placeholder. A null or empty filter leaves only the fair condition,
     * and a null order leaves the row order to the database.
     */
    public static List<Discount> getAllByFairId(long fairEventId, String whereString, String order) {
        String queryString = "";

        if (whereString != null && !whereString.equals("")) {
            queryString += whereString + " AND ";
        }
        queryString += "fairID = ?";

        if(order != null) return new Select().from(Discount.class).where(queryString,
                fairEventId).orderBy(order).execute();
        else return new Select().from(Discount.class).where(queryString, fairEventId).execute();
    }

    public static List<Discount> getAllByFairId(long fairEventId, String whereString) {
        return getAllByFairId(fairEventId, whereString, null);
    }

    public static List<Discount> getAllByFairId(long fairEventId) {
        return getAllByFairId(fairEventId, null);
    }

    /**
     * Within 7 days of the next boundary, the text shows a countdown in the accent colour: the end
     * for a running discount, the start otherwise. Further off, it shows the gray date range. The
     * calls below use mutate() on the clock drawable so the shared drawable is not tinted.
     */
    public static void setDateText(Context context, Discount discount, TextView date, ImageView clock) {
        // Each value is computed independently and clamped at zero, so they describe the same gap
        // in three units.
        int hoursToEnd = discount.getHoursToEnd();
        int minsToEnd = discount.getMinsToEnd();
        int daysToEnd = discount.getDaysToEnd();
        int hoursToStart = discount.getHoursToStart();
        int minsToStart = discount.getMinsToStart();
        int daysToStart = discount.getDaysToStart();

        if ((daysToEnd < 7 && discount.isCurrent()) || (daysToStart < 7 && !discount.isCurrent())) {
            date.setTextColor(context.getResources().getColor(R.color.accentColor));
            if(clock != null)
                clock.getDrawable().mutate().setColorFilter(context.getResources().getColor(R.color.accentColor),PorterDuff.Mode.SRC_ATOP);

            if (discount.isCurrent()) {
                // With 3 days 2 hours left, daysToEnd is 3 and hoursToEnd is 74, so days are
                // shown. With 20 hours left, daysToEnd rounds to 1 but hoursToEnd is 20, so hours
                // are shown. With 50 minutes left, minsToEnd is 50, which is not over 60, so
                // minutes are shown.
                if (daysToEnd < 7 && daysToEnd >= 1 && hoursToEnd > 24) {
                    date.setText(String.format(context.getString(R.string.days_to_end), daysToEnd));
                } else if (hoursToEnd <= 24 && hoursToEnd >= 1 && minsToEnd > 60) {
                    date.setText(String.format(context.getString(R.string.hours_to_end), hoursToEnd));
                } else {
                    date.setText(String.format(context.getString(R.string.minutes_to_end), minsToEnd));
                }
            } else {

                // The same three tiers are applied to the time until the start.
                if (daysToStart < 7 && daysToStart >= 1 && hoursToStart > 24) {
                    date.setText(String.format(context.getString(R.string.days_to_start), daysToStart));
                } else if (hoursToStart <= 24 && hoursToStart >= 1 && minsToStart > 60) {
                    date.setText(String.format(context.getString(R.string.hours_to_start), hoursToStart));
                } else {
                    date.setText(String.format(context.getString(R.string.minutes_to_start), minsToStart));
                }
            }

        } else {

            date.setTextColor(context.getResources().getColor(R.color.contentGrayTextColor));
            date.setText(DateFormatter.dateStringFromDateToData(discount.start_date, discount.end_date, true, true));

            // Clears any tint that an earlier call left on this drawable, so the clock matches the
            // gray text.
            if(clock != null) clock.getDrawable().mutate().setColorFilter(null);
        }


    }

    /**
     * Counts active discounts of the fair that were modified after the given time and have not yet
     * ended. A null query result counts as 0.
     */
    public static int getDiscountsCount(int fairEventId, long lastFairModifiedTime) {
        Date d = new Date();
        List<Discount> discounts = new Select().from(Discount.class)
                .where("fairID = ?", fairEventId)
                .and("is_active > ?", '0')
                .and("modifiedDate > ?", lastFairModifiedTime)
                .and("end_date > ?", d.getTime()).execute();
        if (discounts != null) {
            return discounts.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns false only for KIND_OTHER with value 0, since every other kind returns a non-empty
     * value string.
     */
    public boolean hasValueOrCurrencyStr() {
        if ("".equals(getValueStr()) && "".equals(getCurrencyStr())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The int cast truncates toward zero, so 12.9 gives "12". Zero shows as "0" for every kind
     * except KIND_OTHER.
     */
    public String getValueStr() {
        if (this.kind != KIND_OTHER) {
            return "" + (int) value;
        } else {
            if (value == 0.0) {
                return "";
            } else {
                return "" + (int) value;
            }
        }
    }

    public String getCurrencyStr() {
        String currencyStr;
        switch (this.kind) {
            case Discount.KIND_MONEY: {
                // Currency.getInstance throws for a code that is not a recognised ISO 4217 code,
                // and the symbol depends on the default locale.
                currencyStr = Currency.getInstance(currency).getSymbol();
                break;
            }
            case Discount.KIND_PERCENT: {
                currencyStr = "%";
                break;
            }
            case Discount.KIND_OTHER: {
                currencyStr = "";
                break;
            }
            default: {
                currencyStr = "";
            }
        }
        return currencyStr;
    }

    /**
     * Both bounds are inclusive, and a null start_date or end_date throws.
     */
    public boolean isCurrent() {
        Date date = new Date();
        return date.getTime() >= this.start_date.getTime() && date.getTime() <= this.end_date.getTime();
    }

    /**
     * Copies the content fields only. discountID, exhibitorObj and modifiedDate keep their current
     * values, so the row's identity is unchanged.
     */
    public void updateData(Discount discount) {
        this.kind = discount.kind;
        this.value = discount.value;
        this.is_active = discount.is_active;
        this.title = discount.title;
        this.description = discount.description;
        this.currency = discount.currency;
        this.start_date = discount.start_date;
        this.end_date = discount.end_date;
        this.reminder = discount.reminder;
    }

    /**
     * @return rounded days until the end date, never negative
     */
    public int getDaysToEnd() {
        Date date = new Date();
        // 36 hours left gives 1.5 + 0.5 = 2.0, which is 2 days. Once the end has passed, the
        // negative result is clamped to 0.
        int v = (int) ((this.end_date.getTime() - date.getTime()) / DAYS_MS + 0.5F);
        return checkZero(v);
    }

    public int getHoursToEnd() {
        Date date = new Date();
        // 90 minutes left gives 1.5 + 0.5, which is 2 hours.
        int v = (int) ((this.end_date.getTime() - date.getTime()) / HOURS_MS + 0.5F);
        return checkZero(v);
    }

    public int getMinsToEnd() {
        Date date = new Date();
        int v = (int) ((this.end_date.getTime() - date.getTime()) / MINS_MS + 0.5F);
        return checkZero(v);
    }

    /**
     * @return rounded days until the start date, never negative
     */
    public int getDaysToStart() {
        Date date = new Date();
        int v = (int) ((this.start_date.getTime() - date.getTime()) / DAYS_MS + 0.5F);
        return checkZero(v);
    }

    public int getHoursToStart() {
        Date date = new Date();
        int v = (int) ((this.start_date.getTime() - date.getTime()) / HOURS_MS + 0.5F);
        return checkZero(v);
    }

    public int getMinsToStart() {
        Date date = new Date();
        int v = (int) ((this.start_date.getTime() - date.getTime()) / MINS_MS + 0.5F);
        return checkZero(v);
    }

    /**
     * Clamps a negative count to 0 and returns any other value unchanged.
     */
    public int checkZero(int value){
        return value < 0 ? 0: value;
    }

}
