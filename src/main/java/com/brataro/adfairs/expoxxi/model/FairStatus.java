/*
 * Holds the local sync and UI state of one fair, one row per fairEventID in the fairStatus table.
 * For each data section it keeps a backend timestamp, copied from the parsed FairEvent by setData,
 * and a local timestamp of the data already held. Each is*UpdateNeeded check reports stale data
 * when the backend value is newer. The constructor that takes a fair builds the row, saves it, and
 * then links and saves the fair, so that both rows reference each other.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

import timber.log.Timber;

@Table(name = "fairStatus")
public class FairStatus extends Model {

    /**
     * FairEvent.getAllValid and getAllOpened read this column to keep fairs that have ended once
     * they have been opened.
     */
    @Column(name = "wasOpened")
    public boolean wasOpened = false;


    @Column(name = "isRegisteredToPush")
    public boolean isRegisteredToPush = false;


    @Column(name = "showPushDialog")
    public boolean showPushDialog = true;


    @Column(name = "shouldBeRegisteredToPush")
    public boolean shouldBeRegisteredToPush = false;


    /**
     * setData never sets this field, and isCategoriesUpdateNeeded does not read it.
     */
    @Column(name = "categoriesTimestampBackend")
    public long categoriesTimestampBackend = 0L;


    /**
     * The *Backend fields hold what the server reports; setData refreshes all of them except the
     * categories one.
     */
    @Column(name = "exhibitorsTimestampBackend")
    public long exhibitorsTimestampBackend = 0L;


    @Column(name = "discountsTimestampBackend")
    public long discountsTimestampBackend = 0L;


    @Column(name = "globalEventsTimestampBackend")
    public long globalEventsTimestampBackend = 0L;


    @Column(name = "exhibitorEventsTimestampBackend")
    public long exhibitorEventsTimestampBackend = 0L;


    @Column(name = "newsTimestampBackend")
    public long newsTimestampBackend = 0L;


    @Column(name = "mapTimestampBackend")
    public long mapTimestampBackend = 0L;


    /**
     * Local counterparts of the backend timestamps; a section is stale while its backend value is
     * greater than the value here.
     */
    @Column(name = "categoriesTimestamp")
    public long categoriesTimestamp = 0L;


    @Column(name = "exhibitorsTimestamp")
    public long exhibitorsTimestamp = 0L;


    @Column(name = "discountsTimestamp")
    public long discountsTimestamp = 0L;


    @Column(name = "globalEventsTimestamp")
    public long globalEventsTimestamp = 0L;


    @Column(name = "exhibitorEventsTimestamp")
    public long exhibitorEventsTimestamp = 0L;


    @Column(name = "newsTimestamp")
    public long newsTimestamp = 0L;


    @Column(name = "mapTimestamp")
    public long mapTimestamp = 0L;


    @Column(name = "exhibitorsTimestampUpdate")
    public long exhibitorsTimestampUpdate = 0L;


    @Column(name = "discountsTimestampUpdate")
    public long discountsTimestampUpdate = 0L;


    @Column(name = "globalEventsTimestampUpdate")
    public long globalEventsTimestampUpdate = 0L;


    @Column(name = "exhibitorEventsTimestampUpdate")
    public long exhibitorEventsTimestampUpdate = 0L;


    @Column(name = "newsTimestampUpdate")
    public long newsTimestampUpdate = 0L;


    @Column(name = "lastExhibitorId")
    public long lastExhibitorId = 0L;


    @Column(name = "lastGlobalId")
    public long lastGlobalId = 0L;


    @Column(name = "lastExhibitorEventId")
    public long lastExhibitorEventId = 0L;


    @Column(name = "lastDiscountId")
    public long lastDiscountId = 0L;


    @Column(name = "lastNewsId")
    public long lastNewsId = 0L;


    @Column(name = "allCategoriesDownloaded")
    public boolean allCategoriesDownloaded = false;


    @Column(name = "allExhibitorsDownloaded")
    public boolean allExhibitorsDownloaded = false;


    @Column(name = "allGlobalEventsDownloaded")
    public boolean allGlobalEventsDownloaded = false;


    @Column(name = "allExhibitorEventsDownloaded")
    public boolean allExhibitorEventsDownloaded = false;


    @Column(name = "mapDownloaded")
    public boolean mapDownloaded = false;


    @Column(name = "allDiscountsDownloaded")
    public boolean allDiscountsDownloaded = false;


    @Column(name = "allNewsDownloaded")
    public boolean allNewsDownloaded = false;


    /**
     * The constructor starts this at 1 ms after the epoch, so any real date compares as later.
     */
    @Column(name = "lastNewsOpenedDate")
    public Date lastNewsOpenedDate;


    @Column(name = "lastDiscountsOpenedDate")
    public Date lastDiscountsOpenedDate;


    /**
     * Unique with REPLACE, so saving a second status for the same fair replaces the existing row.
     */
    @Column(name = "fairEventID", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public long fairEventId;


    public FairStatus() {
        super();
    }


    /**
     * The status is saved before the fair is assigned to it, so it has a row ID that the fair's
     * foreign key can reference. The fair is saved once if it is new and again after the link is
     * set.
     */
    public FairStatus(FairEvent fairEvent) {
        super();

        this.fairEventId = fairEvent.fairEventID;
        this.lastNewsOpenedDate = new Date();
        lastNewsOpenedDate.setTime(1);
        this.lastDiscountsOpenedDate = new Date();
        lastDiscountsOpenedDate.setTime(1);

        setData(fairEvent);
        save();

        if (fairEvent.getId() == null) {
            fairEvent.save();
        }

        fairEvent.status = this;
        fairEvent.save();
    }


    /**
     * Null backend timestamps become 0, so a section the server did not report never appears newer
     * than the local value.
     */
    public void setData(FairEvent fairEvent) {
        this.exhibitorsTimestampBackend = zeroIfNull(fairEvent.exhibitorsTimestampBackend);
        this.discountsTimestampBackend = zeroIfNull(fairEvent.discountsTimestampBackend);
        this.mapTimestampBackend = zeroIfNull(fairEvent.mapTimestampBackend);
        this.newsTimestampBackend = zeroIfNull(fairEvent.newsTimestampBackend);
        this.exhibitorEventsTimestampBackend = zeroIfNull(fairEvent.exhibitorEventsTimestampBackend);
        this.globalEventsTimestampBackend = zeroIfNull(fairEvent.globalEventsTimestampBackend);
    }

    private long zeroIfNull(Long val) {
        return val == null ? 0 : val;
    }


    /**
     * For example, backend 200 and local 150 give true; once the local value is raised to 200 it
     * gives false.
     */
    public boolean isExhibitorsUpdateNeeded() {
        return this.exhibitorsTimestampBackend > this.exhibitorsTimestamp;
    }


    /**
     * Logs both values before comparing them, which shows why a map download did or did not start.
     */
    public boolean isMapUpdateNeeded() {
        Timber.i("isMapUpdateNeeded");
        Timber.i("mapTimestampBackend %s", this.mapTimestampBackend);
        Timber.i("mapTimestamp %s", this.mapTimestamp);

        return this.mapTimestampBackend > this.mapTimestamp;
    }


    public boolean isGlobalEventsUpdateNeeded() {
        return this.globalEventsTimestampBackend > this.globalEventsTimestamp;
    }


    public boolean isExhibitorsEventsUpdateNeeded() {
        return this.exhibitorEventsTimestampBackend > this.exhibitorEventsTimestamp;
    }


    public boolean isDiscountsUpdateNeeded() {
        return this.discountsTimestampBackend > this.discountsTimestamp;
    }


    public boolean isNewsUpdateNeeded() {
        return this.newsTimestampBackend > this.newsTimestamp;
    }


    /**
     * Always true, so categories are fetched on every check whatever their timestamps are.
     */
    public boolean isCategoriesUpdateNeeded() {
        return true;
    }

}
