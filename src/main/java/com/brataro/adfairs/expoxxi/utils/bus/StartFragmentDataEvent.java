/*
 * Carries reminder and favourite counts, which start at zero, and rotators, which start as an
 * immutable empty list.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.Rotator;

import java.util.Collections;
import java.util.List;

public class StartFragmentDataEvent {

	public int remindersCount;
	public int favouritesCount;
	public List<Rotator> rotators = Collections.emptyList();

}
