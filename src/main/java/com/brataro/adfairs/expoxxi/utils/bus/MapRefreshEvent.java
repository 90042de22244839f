/*
 * Has no fields; receiving its type is the whole message.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

public class MapRefreshEvent {
}
