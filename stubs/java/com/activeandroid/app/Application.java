// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project from
// its callers: the Application base class that opens the model database.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // A fresh helper per Application instance, so each (test) process start gets its own state.
        ActiveAndroid.initialize(this);
    }

    @Override
    public void onTerminate() {
        ActiveAndroid.dispose();
        super.onTerminate();
    }
}
