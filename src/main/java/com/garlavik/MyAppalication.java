/*
 * Records itself in a static field when Android creates it, and keeps the activities registered
 * through addActivity; exit finishes them all and empties the list, so a later exit does not
 * finish them again.
 */
package com.garlavik;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/** The app's Application: it tracks the activities that exit() closes. */
public class MyAppalication extends Application {
    private static MyAppalication instance;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static MyAppalication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes every added activity. */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
