/* Stand-in for the Testin crash-report service: it only logs that it was started. */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {
    public static void init(Context context, String appKey) {
        Log.i("TestinAgent", "init " + appKey);
    }
}
