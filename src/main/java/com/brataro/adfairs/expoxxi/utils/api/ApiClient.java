/*
 * Builds and caches the Retrofit clients for the backend API, with helpers around them. Both
 * clients share one Gson converter and differ only in their endpoint; each is created on first
 * request under the class lock and then reused. The base address comes from the adfairs.api.base
 * system property, and /api is appended for API calls. Photo and privacy-policy URLs use the same
 * base without /api, and responses or error bodies can be decoded by hand with the shared
 * converter.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

public class ApiClient {

    public static final String HTTP = "http://";
    // * Successful HTTP requests* /

    public static final int OK = 200;

    public static final int CREATED_CODE = 201;

    public static final int DONE = 204;

    //* Unsuccessful HTTP requests
    public static final int BAD_REQUEST_CODE = 400;
    public static final int ACCOUNT_ALREADY_EXIST = 403;//(Forbidden)

    /**
     * Run-time setting: the server root (the API is under /api) for both clients, e.g.
     * -Dadfairs.api.base=http://127.0.0.1:8080
     */
    public static final String BASE_PROPERTY = "adfairs.api.base";

    private static Converter mDefaultConverter;
    private static RetroBackendApi mRetroClient;
    private static RetroBackendApi mSecureRetroClient;

    public static Converter getDefaultConverter() {
        if (mDefaultConverter == null) {
            synchronized (ApiClient.class) {
                if (mDefaultConverter == null) {
                    // Fields that are final, transient or static are skipped in both directions,
                    // so constants never reach JSON. Date fields use the pattern given here, which
                    // has no time-zone part.
                    final Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                            .create();
                    mDefaultConverter = new GsonConverter(gson);
                }
            }
        }
        return mDefaultConverter;
    }

    public static RetroBackendApi getRetroClient() {
        if (mRetroClient == null) {
            synchronized (ApiClient.class) {
                if (mRetroClient == null) {
                    final RestAdapter adapter = new RestAdapter.Builder()
                            .setEndpoint(endpoint(false))
                            .setLogLevel(RestAdapter.LogLevel.NONE)
                            .setConverter(getDefaultConverter())
                            .build();

                    mRetroClient = adapter.create(RetroBackendApi.class);
                }
            }
        }
        return mRetroClient;
    }

    /**
     * Identical to getRetroClient, except that its endpoint falls back to an https base when the
     * property is unset; once the property is set, both clients reach the same address.
     */
    public static RetroBackendApi getSecureRetroClient() {
        if (mSecureRetroClient == null) {
            synchronized (ApiClient.class) {
                if (mSecureRetroClient == null) {
                    final RestAdapter adapter = new RestAdapter.Builder()
                            .setEndpoint(endpoint(true))
                            .setLogLevel(RestAdapter.LogLevel.NONE)
                            .setConverter(getDefaultConverter())
                            .build();

                    mSecureRetroClient = adapter.create(RetroBackendApi.class);
                }
            }
        }
        return mSecureRetroClient;
    }

    private static String getBaseUrl() {
        return System.getProperty(BASE_PROPERTY, "http://backend.example");
    }

    private static String getSecureBaseUrl() {
        return System.getProperty(BASE_PROPERTY, "https://backend.example");
    }

    /** Read on every request, so a changed setting takes effect without new clients. */
    private static Endpoint endpoint(final boolean secure) {
        return new Endpoint() {
            @Override
            public String getUrl() {
                return (secure ? getSecureBaseUrl() : getBaseUrl()) + "/api";
            }

            @Override
            public String getName() {
                return "api";
            }
        };
    }

    /**
     * Decodes a raw Response body with the shared converter. A malformed body raises
     * ConversionException, and the cast throws ClassCastException if another type comes back.
     */
    public static <T> T parseResponse(final Response response, Class<T> genericType)
            throws ConversionException {
        final T result = genericType.cast(getDefaultConverter().fromBody(response.getBody(), genericType));
        return result;
    }

    /**
     * Keeps list order and duplicates, and an empty input gives an empty list; the result fits the
     * fair_pk list query of getSpecificFairList.
     */
    public static List<Integer> buildSpecificFairsQuery(List<FairEvent> fairEvents) {
        List<Integer> list = new ArrayList<Integer>();
        for (FairEvent fairEvent : fairEvents) {
            list.add(fairEvent.fairEventID);
        }
        return list;
    }

    public static String getPrivacyPolicyURL() {
        return getBaseUrl() + AppConst.POLICY;
    }

    /**
     * The argument is appended as is, so it needs a leading slash: /media/a.jpg gives the base
     * followed by /media/a.jpg.
     */
    public static String getPhotoUrl(String url){
        return getBaseUrl() + url;
    }

    /**
     * Decodes the error body with the converter of the adapter that raised the error; the
     * unchecked cast relies on type matching what comes back.
     */
    public static <T> T getErrorBody(RetrofitError error, Class<T> type) {
        final T bodyAs = (T) error.getBodyAs(type);
        return bodyAs;
    }
}
