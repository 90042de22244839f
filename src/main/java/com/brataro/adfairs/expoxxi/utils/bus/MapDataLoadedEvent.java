/*
 * Carries rooms together with fetched and promoted exhibitors, each list starting as an immutable
 * empty list.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.Room;

import java.util.Collections;
import java.util.List;

public class MapDataLoadedEvent {

	public List<Room> rooms = Collections.emptyList();
	public List<Exhibitor> fetchedExhibitors = Collections.emptyList();
	public List<Exhibitor> promotedExhibitors = Collections.emptyList();

}
