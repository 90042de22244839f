/*
 * Builds dotted action strings for exhibitor interactions and posts each one, with the stored
 * visitor token, through the secure backend client as a visitor event. Every public event method
 * starts from getBuilder, appends its own suffix and passes the result to scheduleSend.
 * scheduleSend drops the event when no non-empty token is set, and otherwise queues a SendRunnable
 * on the executor from ExecutorProvider. The token lives in the single shared instance, so
 * setToken must run before events are sent, and clearToken stops further sends.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;

import retrofit.RetrofitError;

/**
 * Tracks the exhibitor actions by sending the proper events in the background thread.
 */
public class AdfairsTracker {
    /**
     * Created eagerly at class load, so getInstance never returns null and all callers share one
     * token.
     */
    private static AdfairsTracker mTracker = new AdfairsTracker();

    private String mToken;

    private AdfairsTracker() {
    }

    public static AdfairsTracker getInstance() {
        return mTracker;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void clearToken() {
        mToken = null;
    }

    private boolean isTokenValid(){
        return mToken != null && !mToken.isEmpty();
    }

    public void exhibitorProfileOpened(long fairId, long exhibitorServerId) {
        final StringBuilder builder = getBuilder(fairId);
        builder.append(exhibitorServerId);
        scheduleSend(builder.toString());
    }

    /**
     * For fair 7, exhibitor 42 and event 9, the action is
     * adfairs.android.fair.7.exhibitor.42.event.9.
     */
    public void exhibitorEventOpened(long fairId, long exhibitorServerId, long eventServerId){
        final StringBuilder builder = getBuilder(fairId);
        builder.append(exhibitorServerId)
                .append(".event.")
                .append(eventServerId);
        scheduleSend(builder.toString());
    }

    /**
     * type must not be null, since its name is read, and LINK contributes www rather than its
     * constant name.
     */
    public void exhibitorLinkOpened(long fairId, long exhibitorServerId, LinkType type){
        final StringBuilder builder = getBuilder(fairId);
        builder.append(exhibitorServerId)
                .append(".link.")
                .append(type.getName());
        scheduleSend(builder.toString());
    }

    public void exhibitorAttachmentOpened(long fairId, long exhibitorServerId, long attachmentServerId){
        final StringBuilder builder = getBuilder(fairId);
        builder.append(exhibitorServerId)
                .append(".attachment.")
                .append(attachmentServerId);
        scheduleSend(builder.toString());
    }

    public void exhibitorDiscountOpened(long fairId, long exhibitorServerId, long discountId){
        final StringBuilder builder = getBuilder(fairId);
        builder.append(exhibitorServerId)
                .append(".discount.")
                .append(discountId);
        scheduleSend(builder.toString());
    }

    private StringBuilder getBuilder(long fairId){
        return new StringBuilder("adfairs.android.fair.")
                .append(fairId)
                .append(".exhibitor.");
    }

    /**
     * The token is copied into the runnable here, so a later clearToken or setToken does not
     * change an event already queued.
     */
    private void scheduleSend(String action){
        if (isTokenValid()){
            ExecutorProvider.getInstance().execute(new SendRunnable(mToken, action));
        }
    }

    private static class SendRunnable implements Runnable {
        private String token;
        private String action;

        public SendRunnable(String token, String action) {
            this.token = token;
            this.action = action;
        }

        /**
         * Only RetrofitError is caught and printed, and the event is not retried; any other
         * exception escapes to the executor.
         */
        @Override
        public void run() {
            final RetroBackendApi api = ApiClient.getSecureRetroClient();
            try{
                api.sendVisitorEvent(token, new VisitorEvent(action));
            } catch (RetrofitError e){
                e.printStackTrace();
            }
        }
    }

    public enum LinkType {
        FACEBOOK("facebook"),
        TWITTER("twitter"),
        LINK("www"),
        LINKEDIN("linkedin"),
        INSTAGRAM("instagram"),
        YOUTUBE("youtube");

        private String name;

        LinkType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
