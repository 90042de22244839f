/*
 * Lets a component ask its host for the fair currently being viewed.
 */
package com.brataro.adfairs.expoxxi.activities;

import com.brataro.adfairs.expoxxi.model.FairEvent;

public interface FairHolder {

    /**
     *
     * @return currently visited fair
     */
    public FairEvent getFair();
}
