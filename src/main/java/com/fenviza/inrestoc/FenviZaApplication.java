/*
 * Process-wide application object: it sets up crash reporting and the default font at start,
 * publishes itself through a static instance, and lazily builds shared helpers such as a Volley
 * image loader and a cloud messaging handle. Typed get and set helpers wrap the default shared
 * preferences. Category and B2C config results are parsed on first request from JSON stored in
 * those preferences, then cached in memory. Every preference helper goes through getInstance(), so
 * they work only after onCreate has stored the instance.
 */
package com.fenviza.inrestoc;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.MainQueue;
import com.fenviza.inrestoc.database.DatabaseNotifier;
import com.fenviza.inrestoc.network.BitmapLruCache;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class FenviZaApplication extends Application {
    private ImageLoader mImageLoader;
    private static FenviZaApplication sInstance;
    private GoogleCloudMessaging gcm;
    /**
     * Cached category parse; null means not loaded yet, so getCategoryResult reads preferences
     * again.
     */
    private FenviZaJSONParser.CategoryResult mCategoryResult;
    /**
     * Static, unlike the category cache, so this value is held at class level and shared by every
     * caller.
     */
    private static FenviZaJSONParser.B2CconfigResults mB2CconfigResults;

    /**
     * Shared spinner positions that stay -1 until a screen sets them; placeSpinner is used as a
     * list index when a buzz is sent.
     */
    public static int citySpinnerPosition = -1;
    public static int placeSpinner        = -1;

    public static FenviZaApplication getInstance() {
        return sInstance;
    }

    /**
     * True for large and extra-large screens. The mask keeps only the size bits, and with the
     * platform values NORMAL=2, LARGE=3 and XLARGE=4, a value of 3 or 4 passes and 2 does not.
     */
    public static boolean isXlargeUI(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads the stored fbusername preference and returns true only when no value is stored under
     * that key.
     */
    public static boolean isFBLoginComplete() {
        String id = PreferenceManager.getDefaultSharedPreferences(getInstance()).getString("fbusername", null);
        return (id == null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(FenviZaConstant.CUSTOM_FONT)
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // Assigned after the library setup; until this line runs, getInstance() returns null.
        sInstance = this;
    }

    /**
     * Built on first call with its own Volley request queue and an in-memory bitmap cache, then
     * reused. No locking guards the null check.
     */
    public ImageLoader getImageLoaderInstance() {
        if (mImageLoader == null) {
            BitmapLruCache bitmapCache = new BitmapLruCache();
            mImageLoader = new ImageLoader(Volley.newRequestQueue(getApplicationContext()), bitmapCache);
        }
        return mImageLoader;
    }

    /**
     * Returns null when the key is absent; the numeric getters below default to 0 and the boolean
     * getter to false.
     */
    public String getSharedPreferenceItem(String key) {
        return PreferenceManager.getDefaultSharedPreferences(getInstance()).getString(key, null);
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is ignored; the
     * other setters follow the same pattern.
     */
    public void setSharedPreferenceItem(String key, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getInstance());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setSharedPreferenceBoolean(String key, boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getInstance());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();

    }

    public void setSharedPreferenceInt(String key, int value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getInstance());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setSharedPreferenceLong(String key, long value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getInstance());
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public int getSharedPreferenceInt(String key) {
        return PreferenceManager.getDefaultSharedPreferences(getInstance()).getInt(key, 0);
    }

    public long getSharedPreferenceLong(String key) {
        return PreferenceManager.getDefaultSharedPreferences(getInstance()).getLong(key, 0l);
    }

    public boolean getSharedPreferenceBoolean(String key) {
        return PreferenceManager.getDefaultSharedPreferences(getInstance()).getBoolean(key, false);
    }

    public void setCategoryData(FenviZaJSONParser.CategoryResult cr) {
        mCategoryResult = cr;
    }

    /**
     * On first call, parses the JSON string saved under CATEGORY_JSON. If parsing yields null, the
     * next call tries again. A value passed to setCategoryData is returned instead of the stored
     * string.
     */
    public FenviZaJSONParser.CategoryResult getCategoryResult() {
        if (mCategoryResult == null) {
            mCategoryResult = FenviZaJSONParser.parseCategoryResult(getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON));
        }
        return mCategoryResult;
    }

    public void setB2CCategoryData(FenviZaJSONParser.B2CconfigResults cr) {
        mB2CconfigResults = cr;
    }

    public FenviZaJSONParser.B2CconfigResults getB2cCategoryResult() {
        if (mB2CconfigResults == null) {
            mB2CconfigResults = FenviZaJSONParser.parseB2CconfigResults(getSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON));
        }
        return mB2CconfigResults;
    }

    /**
     * Posts a message with what 100 and arg1 1 to the main queue for DatabaseNotifier to handle;
     * nothing is reloaded here directly.
     */
    public void refreshB2CData() {
        MainQueue.post(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 100;
                msg.arg1 = 1;
                DatabaseNotifier.getInstance().sendMessage(msg);
            }
        });
    }

    public GoogleCloudMessaging getGcmInstance() {
        if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(this);
        }
        return gcm;
    }

    public boolean showMenuWithImage() {
        return true;
    }

    /**
     * Stored under SERVER_TIME; getServerTime returns 0 until the first save.
     */
    public void saveServerTime(long serverTime) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getInstance());
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(FenviZaConstant.SERVER_TIME, serverTime);
        editor.commit();
    }

    public long getServerTime() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance()).getLong(FenviZaConstant.SERVER_TIME, 0l);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
