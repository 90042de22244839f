/*
 * Category list of a fair; since no @SerializedName is given, the JSON keys equal the field names.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;

import java.util.List;

public class ExhibitorCategoriesResponse {
    public long last_edit_timestamp;
    public List<ExhibitorCategory> categories;
}
