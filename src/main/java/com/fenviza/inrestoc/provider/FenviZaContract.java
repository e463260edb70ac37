/*
 * Derives the provider's content URIs from a single authority: the restaurant collection URI and,
 * from it, the URI of each restaurant row.
 */
package com.fenviza.inrestoc.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Names the URIs that FenviZaContentProvider serves.
 */
public class FenviZaContract {
    public static final String CONTENT_AUTHORITY = "com.fenviza.inrestoc";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final class Restaurant {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("restaurant").build();

        public static Uri buildRestaurantUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
