package com.garlavik;

import android.app.Activity;
import android.content.Context;

import java.io.File;

/** Where the game's files live: preloadPath, a folder in the app's own files the engine preloads from. */
public class GameUpdateComponent {
    public String preloadPath;

    public GameUpdateComponent(Context context, Activity activity) {
        File folder = new File(context.getFilesDir(), "preload");
        folder.mkdirs();
        preloadPath = folder.getAbsolutePath() + "/";
    }
}
