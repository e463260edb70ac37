/*
 * Lazily created singleton around one Volley RequestQueue; getInstance is synchronized, so
 * concurrent first calls still build only one queue.
 */
package com.fenviza.inrestoc.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class FenviZaNetworkReqManager {
    private static FenviZaNetworkReqManager sInstance;
    private final RequestQueue mRequestQueue;

    private FenviZaNetworkReqManager(Context context) {
        // Keeps the application context rather than the caller's, so the queue never holds an
        // activity; the context passed on any later call is ignored.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized FenviZaNetworkReqManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FenviZaNetworkReqManager(context);
        }
        return sInstance;
    }

    public void sendRequest(Request<?> request) {
        mRequestQueue.add(request);
    }
}
