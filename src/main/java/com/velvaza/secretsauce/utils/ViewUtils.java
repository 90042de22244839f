package com.velvaza.secretsauce.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.secretsauce.Settings;
import com.velvaza.secretsauce.views.LinkClickListener;

import java.util.regex.Matcher;

import timber.log.Timber;

/**
 * Static view helpers. The toasts use the context kept by Settings.set.
 */
public class ViewUtils {

    protected ViewUtils() {
    }

    /**
     * Shows the view, or hides it with GONE. A null view is ignored.
     */
    public static void showView(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the text, a null text as empty. A null view is ignored.
     */
    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /**
     * Sets the text and shows the view, or hides the view when the text is empty.
     */
    public static void setTextForViewOrHideIt(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void showToast(int messageResId) {
        Context context = Settings.getContext();
        if (context != null) {
            Toast.makeText(context, messageResId, Settings.getToastDuration()).show();
        }
    }

    /**
     * Shows the message only when Settings was set with debug on; it is always logged.
     */
    public static void showDebugToast(String message) {
        Timber.d("Debug toast: %s", message);
        Context context = Settings.getContext();
        if (Settings.isDebug() && context != null) {
            Toast.makeText(context, message, Settings.getToastDuration()).show();
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Makes a list inside a scrolling page as tall as all its rows, so it does not scroll on its
     * own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Shows msg with the first occurrence of boldPart drawn with the given span. With a link
     * listener, the web addresses in msg become tappable and are handed to it.
     */
    public static void setStyledMsg(TextView view, String msg, String boldPart, CustomTypefaceSpan span,
                                    final LinkClickListener linkClickListener) {
        if (view == null || msg == null) {
            return;
        }
        SpannableString styled = new SpannableString(msg);
        int start = TextUtils.isEmpty(boldPart) ? -1 : msg.indexOf(boldPart);
        if (start >= 0 && span != null) {
            styled.setSpan(span, start, start + boldPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (linkClickListener != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(msg);
            while (matcher.find()) {
                final String url = matcher.group();
                styled.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        linkClickListener.onClick(url);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        view.setText(styled);
    }
}
