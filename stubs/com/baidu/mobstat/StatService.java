// Stand-in for Baidu Mobile Statistics' StatService (an analytics SDK that is not served and would
// send events to a remote service). Here an event is only written to the log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
        Log.i(TAG, "event " + eventId + " (" + label + ") x" + acc + " " + attributes);
    }
}
