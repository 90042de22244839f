/*
 * One page of fair news, in which, unlike the other pages, items arrive under news and there is no
 * utc_timestamp.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.brataro.adfairs.expoxxi.model.News;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsResponse {
    @SerializedName("last_edit_timestamp")
    public long last_edit_timestamp;
    @SerializedName("count_all")
    public int count_all;
    @SerializedName("news")
    public List<News> news;
    @SerializedName("removed")
    public List<Integer> removed;
}
