/*
 * Static helpers shared by activities. They cover the app version, restarting the app after a
 * system language change, and navigation to fairs, exhibitors and event details through back
 * stacks. Other helpers format dates, size a ListView to its content, build address and id
 * strings, clean "null" text from server data, and pull user names out of social media links with
 * regular expressions. Navigation helpers write the chosen fair id to PreferenceTools before
 * starting activities. Most methods expect a non-null Context or Activity.
 */
package com.brataro.adfairs.expoxxi.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.SplashActivity;
import com.brataro.adfairs.expoxxi.activities.agenda.AgendaDetailsActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.model.Event;
import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
	
	private static final String TAG = "AppUtils testD";
	/**
	 * Returns 0 for a null context; a package lookup failure is rethrown as a RuntimeException.
	 */
	public static int getAppVersion(Context context) {
	    int versionCode = 0;
	    try {
	        if (context != null) {
	            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	            versionCode = pInfo.versionCode;
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }

	    return  versionCode;
	}
	
	/**
	 * Compares the current system language with the one stored last time. An empty stored value
	 * counts as the current language, so a first run never restarts. The new value is stored
	 * before the comparison, so a change triggers one restart only.
	 */
	public static void reloadTranslationIfNeeded(Activity activity){
		String locale = Locale.getDefault().getLanguage();
		String oldLangauge = PreferenceTools.getLastSystemLanguage(activity);
		if(oldLangauge.isEmpty())
			oldLangauge = locale;
		PreferenceTools.setLastSystemLanguage(activity, locale);
		
		if(!oldLangauge.equals(locale))
			startAppEntryActivity(activity, true);
	}

	
	/**
	 * Finishing the calling activity leaves the splash screen as the new entry point, with no way
	 * back to the old screen.
	 */
	public static void startAppEntryActivity(Activity activity, boolean showUpdatedToast) {
		Intent intent = new Intent(activity, SplashActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

    /**
     * Stores the fair id first so MainActivity can read it on start. With an exhibitor id, a back
     * stack of MainActivity then ExhibitorDetailActivity is started, so Back from the details
     * returns to the main screen.
     */
    public static void openFair(Activity activity, long fairId, long exhibitIDToOpen){
        PreferenceTools.setFairID(activity, fairId);
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(exhibitIDToOpen != AppConst.EMPYT_ID) {
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
			stackBuilder.addNextIntent(intent);
			Intent detailsIntent = new Intent(activity, ExhibitorDetailActivity.class);
			detailsIntent.putExtra("exhibitor_server_id", exhibitIDToOpen);
			stackBuilder.addNextIntent(detailsIntent);
			stackBuilder.startActivities();
		} else activity.startActivity(intent);
		// The slide-in transition is applied in both branches.
		activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

	public static void openExhibitor(Activity activity, long exhibitIDToOpen){
		Intent detailsIntent = new Intent(activity, ExhibitorDetailActivity.class);
		detailsIntent.putExtra("exhibitor_server_id", exhibitIDToOpen);
		activity.startActivity(detailsIntent);
	}

	/**
	 * Shows the licenses dialog from the raw notices file plus two built-in notices; any failure,
	 * including the resource-type check, is caught and only printed.
	 */
	public static void showLicensesDialog(Context context) {
		try{
			final Resources resources = context.getResources();
			final String resourceType = resources.getResourceTypeName(R.raw.notices);
			if (!"raw".equals(resourceType)) {
				throw new IllegalStateException("not a raw resource");
			}

			final Notices notices = NoticesXmlParser.parse(resources.openRawResource(R.raw.notices));
			notices.addNotice(new Notice("Crashlytics", "https://crashlytics.com/", "Copyright Crashlytics, Inc.",
					new CustomLicense("Crashlytics", "http://crashlytics.com", R.raw.crashlytics_terms)));
			notices.addNotice(new Notice("Freepik", "http://www.freepik.com/", "designed by Freepik",
					new CustomLicense("Freepik", "http://www.freepik.com/", R.raw.flat_icon_terms)));
			final LicensesDialog.Builder builder = new LicensesDialog.Builder(context)
					.setNotices(notices)
					.setIncludeOwnLicense(true)
					.setCloseText(R.string.licenses_dialog_close)
					.setTitle(R.string.licenses_dialog_title);

			final LicensesDialog dialog = builder.build();
			dialog.show();
		}
		catch(Exception e){
			e.printStackTrace();
		}
    }

	public static void navigateToAdfairsWebsite(Context context){
		IntentTools.startUrlIntent(context, AppConst.ADFAIRS_WEBSITE);
	}

	/**
	 * Formats time first, then date, in the default locale, e.g. "3:05 PM, January 5, 2015".
	 */
	public static String getDateStrLongReverse(Date date){
		final DateFormat dataFormat = DateFormat.getDateInstance(DateFormat.LONG);
		final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

		return timeFormat.format(date) + ", " + dataFormat.format(date);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	public static String getDateStrLong(Context context, Date eventDate){
		Locale myLoc = context.getResources().getConfiguration().locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			SimpleDateFormat sdf = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(myLoc, "d MMMM yyyy ',' HH:mm"),
					Locale.getDefault());
			return sdf.format(eventDate);
		} else
		{
			final DateFormat dataFormat = android.text.format.DateFormat.getLongDateFormat(context);
			final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
			return dataFormat.format(eventDate) + ", " + timeFormat.format(eventDate);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	public static String getDateStrMedium(Context context, Date eventDate){
		Locale myLoc = context.getResources().getConfiguration().locale;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			SimpleDateFormat sdf = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(myLoc, "d MM yyyy ',' HH:mm"),
					Locale.getDefault());
			return sdf.format(eventDate);
		} else
		{
			final DateFormat dataFormat = android.text.format.DateFormat.getMediumDateFormat(context);
			final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
			return dataFormat.format(eventDate) + ", " + timeFormat.format(eventDate);
		}
	}

	/**
	 * Sets the list's height to the sum of its measured rows, so it can sit inside a scrolling
	 * parent. Example: three rows of 100 px with a 2 px divider give 300 + 4 + 120 = 424. With
	 * zero items the divider term goes negative, giving 120 minus one divider height.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
			int totalHeight = 0;
			View view = null;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// The previous row view is passed back as the convertView, so the adapter may
				// reuse it.
				view = listAdapter.getView(i, view, listView);
				if (i == 0)
					view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
							ViewGroup.LayoutParams.WRAP_CONTENT));

				view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				totalHeight += view.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 120;
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	/**
	 * Builds a PendingIntent that opens event details on top of MainActivity; returns null when
	 * the context is null.
	 */
	public static PendingIntent getIntentForEventAlert(Context context, Event event, long fairId){
		PendingIntent pendingIntent = null;
		if(context != null){
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			Intent resultIntent = new Intent(context, MainActivity.class);
			Intent detailsIntent = new Intent(context, AgendaDetailsActivity.class);
			detailsIntent.putExtra(AgendaDetailsActivity.EVENT_ID_KEY, event.eventID);
			// Only an object whose exact class is GlobalEvent counts as a global event; every
			// other class is sent as an exhibitor event.
			detailsIntent.putExtra(AgendaDetailsActivity.EVENT_TYPE_KEY, event.getClass().equals(GlobalEvent.class)? AgendaDetailsActivity.EventType.EVENT_TYPE_GLOBAL : AgendaDetailsActivity.EventType.EVENT_TYPE_EXHIBITOR);
			detailsIntent.putExtra(AgendaDetailsActivity.EVENT_FAIR_ID_KEY, fairId);
			detailsIntent.putExtra(AgendaDetailsActivity.ENABLED_KEY, true);
			stackBuilder.addNextIntent(resultIntent);
			stackBuilder.addNextIntent(detailsIntent);
			// The event id, cast to int, serves as the request code, giving each event its own
			// PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
			pendingIntent = stackBuilder.getPendingIntent((int)event.eventID, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pendingIntent;
	}

	/**
	 * Joins address parts with newlines and skips null, "null" and empty parts. A newline depends
	 * on the index, not on later parts, so ["A", "B", ""] gives "A\nB\n".
	 */
	public static String getAddress(String[] add){
		StringBuilder builder = new StringBuilder();
		if(add == null)
			return "";
		for(int i=0; i<add.length; i++){
			if(add[i] != null && !"null".equals(add[i]) && !"".equals(add[i])){
				builder.append(add[i]);
				if(i < add.length - 1)
					builder.append("\n");
			}
		}
		return builder.toString();
	}

	/**
	 * Builds a comma-separated id list by trimming the trailing comma, e.g. [3, 7, 9] → "3,7,9";
	 * an empty list gives "".
	 */
	public static String getQueryIds(List<? extends Number> removed){
		StringBuilder builder = new StringBuilder();
		for(Number id : removed){
			builder.append(id).append(",");
		}
		if(builder.length() > 0){
			builder.setLength(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * Treats a null value and the literal text "null" the same, returning "" for both.
	 */
	public static String checkString(String str){
		return str == null || "null".equals(str) ? "" : str;
	}

	/**
	 * A JsonNull or the string "null" becomes "".
	 */
	public static String getStringFromJson(JsonElement element){
		String value = "";
		if(!(element instanceof JsonNull)) {
			value = element.getAsString();
			if ("null".equals(value)) {
				value = "";
			}
		}
		return value;
	}

	public static String checkUrlHttp(String url){
		if(url == null){
			return "http://";
		}
		if(!url.startsWith("http://") && !url.startsWith("https://") ) {
			url = "http://" + url;
		}
		return url;
	}

	/**
	 * Divides by screen density; at density 2.0, 48 px → 24 dp.
	 */
	public static float dpFromPx(final Context context, final float px){
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Multiplies by screen density; at density 2.0, 24 dp → 48 px.
	 */
	public static float pxFromDp(final Context context, final float dp){
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static String getYoutubeUserFromLink(String link){
		String patternStr = "(?:https?:\\/\\/)?(?:www\\.)?youtube\\.com\\/user\\/(?:(?:\\w)*#!\\/)?(?:[\\w\\-]*\\/)*([\\w\\-\\.]*)";
		return getIdFromLink(link, patternStr);
	}

	public static String getFacebookUserFromLink(String link){
		// Segments here allow only digits, '-' and '.', so "facebook.com/pages/123/456" gives
		// "456", while a link with letters in its path gives null.
		String patternStr = "(?:https?:\\/\\/)?(?:www\\.)?facebook\\.com\\/(?:(?:\\d)*#!\\/)?(?:pages\\/)?(?:[\\d\\-]*\\/)*([\\d\\-\\.]*)";
		return getIdFromLink(link, patternStr);
	}

	public static String getTwitterUserFromLink(String link){
		String patternStr = "(?:https?:\\/\\/)?(?:www\\.)?twitter\\.com\\/(?:(?:\\w)*#!\\/)?(?:[\\w\\-]*\\/)*([\\w\\-\\.]*)";
		return getIdFromLink(link, patternStr);
	}

	public static String getInstagramUserFromLink(String link){
		String patternStr = "(?:https?:\\/\\/)?(?:www\\.)?instagram\\.com\\/(?:(?:\\w)*#!\\/)?(?:[\\w\\-]*\\/)*([\\w\\-\\.]*)";
		return getIdFromLink(link, patternStr);
	}

	/**
	 * matches() must cover the whole link, so links with extra text before or after give null. The
	 * pattern is compiled on each call.
	 */
	public static String getIdFromLink(String link, String patternStr) {
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(link);

		String pageId = null;
		if (matcher.matches() && matcher.groupCount() > 0) {
			pageId = matcher.group(1);
		}
		return pageId;
	}

}
