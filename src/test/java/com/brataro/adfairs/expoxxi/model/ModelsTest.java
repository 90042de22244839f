/*
 * Saves fair 7 with a status, an exhibitor with a contact and a check-in, and two discounts for
 * that exhibitor, one current and one already ended. It then checks that getActiveByExhibitor
 * returns only the current discount and that deleteFairEventData leaves the fair without its
 * status. It runs on Robolectric without JobTest, touching only the database.
 */
package com.brataro.adfairs.expoxxi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The models on the ActiveAndroid stand-in: rows saved, found by the models' own finders, removed. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * One day in milliseconds. Dates are set relative to now, so the active window holds whenever
     * the test runs.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void activeDiscountsAreThoseRunningNowAndDeletingAFairRemovesItsData() {
        FairEvent fair = new FairEvent();
        fair.fairEventID = 7;
        fair.title = "Expo";
        fair.fromDate = new Date(System.currentTimeMillis() - DAY);
        fair.toDate = new Date(System.currentTimeMillis() + DAY);
        // The new FairStatus is not kept; the non-null found.status below shows that the
        // constructor stores the status for this fair.
        new FairStatus(fair);

        Exhibitor exhibitor = new Exhibitor();
        exhibitor.exhibitorID = 2001;
        exhibitor.title = "Acme";
        exhibitor.fairID = 7;
        exhibitor.save();
        Contact contact = new Contact(exhibitor);
        contact.save();
        new Checkin(55, exhibitor, 7).save();

        Discount active = new Discount();
        active.discountID = 1;
        active.fairID = 7;
        active.exhibitorObj = exhibitor;
        active.is_active = true;
        active.start_date = new Date(System.currentTimeMillis() - DAY);
        active.end_date = new Date(System.currentTimeMillis() + DAY);
        active.save();
        // Both discounts are flagged active and belong to the same exhibitor. Only their dates
        // differ, the second having ended a day ago, so the count of 1 comes from the date check.
        Discount ended = new Discount();
        ended.discountID = 2;
        ended.fairID = 7;
        ended.exhibitorObj = exhibitor;
        ended.is_active = true;
        ended.start_date = new Date(System.currentTimeMillis() - 2 * DAY);
        ended.end_date = new Date(System.currentTimeMillis() - DAY);
        ended.save();

        FairEvent found = FairEvent.getFairEvent(7);
        assertNotNull(found.status);
        assertEquals(1, Discount.getActiveByExhibitor(7, exhibitor.getId()).size());
        assertEquals(1, Discount.getActiveByExhibitor(7, exhibitor.getId()).get(0).discountID);

        // After deletion the fair lookup still returns an object, since .status is read from it,
        // but its status is null.
        FairEvent.deleteFairEventData(found);
        assertNull(FairEvent.getFairEvent(7).status);
    }
}
