package com.velvaza.secretsauce;

import android.content.Context;

/**
 * The library's global configuration, set first thing in Application.onCreate. It keeps the
 * application context for helpers that take none (ViewUtils.showToast), whether debug-only output
 * is shown, and the toast duration (0 is Toast.LENGTH_SHORT).
 */
public class Settings {

    private static Context sContext;
    private static boolean sDebug;
    private static int sToastDuration;

    private Settings() {
    }

    /**
     * The last three are library options this app leaves unset (null); they are not kept.
     */
    public static void set(Context context, boolean debug, int toastDuration,
                           Object option1, Object option2, Object option3) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sDebug = debug;
        sToastDuration = toastDuration;
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static int getToastDuration() {
        return sToastDuration;
    }
}
