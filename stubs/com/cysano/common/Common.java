// Stand-in for the maker's common library's entry point: init(Context) keeps the application
// context that the other stand-ins (Preferences, AppRater) read.
package com.cysano.common;

import android.content.Context;

public class Common {

    private static Context appContext;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** The context given to init, or null before init. */
    public static Context getContext() {
        return appContext;
    }
}
