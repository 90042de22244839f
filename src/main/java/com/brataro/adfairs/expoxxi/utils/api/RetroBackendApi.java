/*
 * Declares the backend HTTP calls as a Retrofit interface, which ApiClient turns into the plain
 * and secure clients; every path is appended to the endpoint ending in /api. Methods that return a
 * value or Response block the calling thread and throw RetrofitError on network or HTTP failure.
 * Methods that take a Callback return void and deliver their result asynchronously. Fair content
 * is paged through start_id and limit, and each list has a sibling that puts a timestamp in the
 * path to fetch what changed since then. The check-in, attachment, VIP and visitor-action calls
 * carry the token as a query parameter, so the token appears in the URL.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.JsonElement;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;

public interface RetroBackendApi {

	/**
	 * Returns the raw Response, whose body can be decoded with ApiClient.parseResponse.
	 */
	@POST("/2.2/visitor/login/")
	Response loginUser(@Body VisitorLoginParams loginParams);

	@POST("/2.2/visitor/")
	Response registerVisitor(@Body VisitorLoginRegisterParams registerParams);


	/**
	 * Map data comes back as an untyped JsonElement, left for the caller to walk.
	 */
	@GET("/2.0/fairs/{fairEventId}/buildings/")
	JsonElement getMapJson(@Path("fairEventId") long fairEventId);

	@GET("/2.1/fairs/{fairEventId}/exhibitors/{lang}/")
	ExhibitorsListResponse getExhibitorsList(@Path("fairEventId") long fairEventId,
	                                         @Path("lang") String lang,
	                                         @Query("start_id") int startId,
	                                         @Query("limit") int limit);

	/**
	 * Same path as getExhibitorsList, but it sends the search keyword in place of limit.
	 */
	@GET("/2.1/fairs/{fairEventId}/exhibitors/{lang}/")
	ExhibitorsListResponse getExhibitorsSearch(@Path("fairEventId") long fairEventId,
	                                           @Path("lang") String lang,
	                                           @Query("start_id") int startId,
	                                           @Query("search") String keyword);

	@GET("/2.1/fairs/{fairEventId}/categories/{lang}/")
	ExhibitorCategoriesResponse getExhibitorsCategories(@Path("fairEventId") long fairEventId,
	                                          @Path("lang") String lang);

	/**
	 * timestamp fills a path segment, so fair 5, timestamp 1234 and lang en give
	 * /2.1/fairs/5/exhibitors/1234/en/.
	 */
	@GET("/2.1/fairs/{fairEventId}/exhibitors/{timestamp}/{lang}/")
	ChangedExhibitorsResponse getChangedExhibitors(@Path("fairEventId") long fairEventId,
	                                               @Path("timestamp") long timestamp,
	                                               @Path("lang") String lang,
	                                               @Query("start_id") int startId,
	                                               @Query("limit") int limit);


	@GET("/2.0/fairs/{fairEventId}/exhibitors/events/{lang}/")
	ExhibitorEventsResp getExhibitorEventsList(@Path("fairEventId") long fairEventId,
	                                           @Path("lang") String lang,
	                                           @Query("start_id") int startId,
	                                           @Query("limit") int limit);

	@GET("/2.0/fairs/{fairEventId}/exhibitors/events/{timestamp}/{lang}/")
	ExhibitorEventsResp getChangedExhibitorEvents(@Path("fairEventId") long fairEventId,
	                                              @Path("timestamp") long timestamp,
	                                              @Path("lang") String lang,
	                                              @Query("start_id") int startId,
	                                              @Query("limit") int limit);


	/**
	 * Retrofit binds arguments by annotation, so putting startId before lang changes only how
	 * callers pass them, not the URL; the changed variant below keeps the same order.
	 */
	@GET("/2.0/fairs/{fairEventId}/discounts/{lang}/")
	DiscountsResponse getDiscounts(@Path("fairEventId") long fairEventId,
	                               @Query("start_id") int startId,
	                               @Path("lang") String lang,
	                               @Query("limit") int limit);

	@GET("/2.0/fairs/{fairEventId}/discounts/{timestamp}/{lang}/")
	DiscountsResponse getChangedDiscounts(@Path("fairEventId") long fairEventId,
	                                      @Path("timestamp") long timestamp,
	                                      @Query("start_id") int startId,
	                                      @Path("lang") String lang,
	                                      @Query("limit") int limit);

	@GET("/2.0/fairs/{fairEventId}/events/{lang}/")
	GlobalEventsResp getGlobalEventsList(@Path("fairEventId") long fairEventId,
	                                     @Path("lang") String lang,
	                                     @Query("start_id") int startId,
	                                     @Query("limit") int limit);


	@GET("/2.0/fairs/{fairEventId}/events/{timestamp}/{lang}/")
	GlobalEventsResp getChangedGlobalEventsList(@Path("fairEventId") long fairEventId,
	                                            @Path("timestamp") long timestamp,
	                                            @Path("lang") String lang,
	                                            @Query("start_id") int startId,
	                                            @Query("limit") int limit);

	/**
	 * Unlike the other lists, this returns a bare JSON array of check-ins rather than a wrapper
	 * object.
	 */
	@GET("/2.2/checkins/")
	List<CheckinRegistrationItem> getAllUserCheckins(@Query("token") String token);

	/**
	 * Registers by spot and fair and returns the raw Response; registerSingleCheckin posts to the
	 * same path with a connected type and id instead.
	 */
	@POST("/2.2/checkins/")
	Response registerCheckin(@Query("token") String token, @Body CheckinRegistrationParams params);

	@POST("/2.2/checkins/")
	void registerSingleCheckin(@Query("token") String token, @Body CheckinRegistrationItem params,
							   Callback<CheckinRegisteredResponse> callback);

	@Multipart
	@POST("/2.2/checkins/{checkin_id}/attachments/")
	void sendAttachment(@Path("checkin_id") long checkin_id,
			@Query("token") String token,
			@Part("kind") String kind,
			@Part("file_content") TypedFile file_content,
			@Part("text_content") String text_content,
			@Part("contact_content") CheckinContactParams contact_content,
			Callback<CheckinAttachmentResponse> callback);

	@POST("/2.2/vip/{vipId}/message/")
	void sendVipMessage(@Path("vipId") int vipId,
	                    @Query("token") String token,
	                    @Body VipMessageParams params,
	                    Callback<VipMessageSentResp> callback
	);

	/**
	 * Deletion is a POST to a delete path, and the callback receives the raw Response.
	 */
	@POST("/2.2/checkins/{checkin_id}/delete/")
	void deleteCheckin(@Path("checkin_id") long checkinId, @Query("token") String token, Callback<Response> callback);

	@POST("/2.2/checkins/{checkin_id}/attachments/{attachment_id}/delete/")
	void deleteAttachment(@Path("checkin_id") long checkinId,
	                      @Path("attachment_id") long attachmentId,
	                      @Query("token") String token,
	                      Callback<Response> callback);

	/**
	 * Called synchronously from the AdfairsTracker runnable, which catches the RetrofitError this
	 * throws on failure.
	 */
	@POST("/2.2/visitor/action/")
	Response sendVisitorEvent(@Query("token") String token, @Body VisitorEvent params);

	/**
	 * The fair search and lookup paths carry no version prefix, unlike most calls here.
	 */
	@GET("/fairs_search/{lang}/")
	FairListResponse searchFairList(@Query("q") String value, @Path("lang") String lang);

	/**
	 * A list query value repeats the key once per element, as in fair_pk=1&fair_pk=2.
	 */
	@GET("/fairs/{lang}/")
	FairListResponse getSpecificFairList(@Query("fair_pk") List<Integer> fairsPKs, @Path("lang") String lang);

	@GET("/2.0/fairs/{lang}/")
	FairListResponse getFairsList(@Path("lang") String lang);

	/**
	 * Same path as getFairsList, narrowed by the name query.
	 */
	@GET("/2.0/fairs/{lang}/")
	FairListResponse getFairsByName(@Path("lang") String lang, @Query("name") String name);

	@GET("/2.0/fairs/{fairEventId}/details/{lang}/")
	FairResp getFair(@Path("fairEventId") long fairEventId,
					 @Path("lang") String lang);

	@POST("/fair_notifications/{fairEventId}/{lang}/")
	Response registerToPush(@Path("fairEventId") long fairEventId,
							@Path("lang") String lang,
	                        @Body GcmRegistrationParams params);

	/**
	 * Synchronous form; the overload below takes a Callback and returns at once.
	 */
	@GET("/instance/")
	InstanceResponse getInstanceData();

	@GET("/instance/")
	void getInstanceData(Callback<InstanceResponse> requestCallback);

	@GET("/{filePath}")
	@Streaming
	Response getFileByPath(@Path("filePath") String fileUrl);

	/*
	* News
	*/
	@GET("/2.0/fairs/{fairEventId}/news/{lang}/")
	NewsResponse getFairNewsList(@Path("fairEventId") long fairEventId,
	                         @Path("lang") String lang,
	                         @Query("start_id") int startId,
	                         @Query("limit") int limit);


	/**
	 * Changed-news variant with the same paging as getFairNewsList plus the timestamp segment.
	 */
	@GET("/2.0/fairs/{fairEventId}/news/{timestamp}/{lang}/")
	NewsResponse getChangedFairNewsList(@Path("fairEventId") long fairEventId,
	                                    @Path("timestamp") long timestamp,
	                                    @Path("lang") String lang,
	                                    @Query("start_id") int startId,
	                                    @Query("limit") int limit);

}
