/*
 * Has no fields; only its type tells a receiver what happened.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

public class AllExhibitorsDownloadedEvent {

}
