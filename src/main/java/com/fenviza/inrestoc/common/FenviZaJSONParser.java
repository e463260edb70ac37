/*
 * Turns the server's JSON responses into the app's model objects: timelines, login and auth
 * results, feedback categories, B2C restaurant config, menus, orders, addresses, reviews, city
 * lists, coupons and time slots. Every method is static and reads keys mostly with opt* calls, so
 * missing values fall back to defaults. JSON errors are caught and give null, an empty result or a
 * partly filled result, depending on the method. Several parsers also write to the application's
 * shared preferences (category JSON, B2C config, payment settings, restaurant config), which
 * getPaytmInfo and other code read back later. parseOrderItems is the shared item parser used by
 * the timeline, future-reservation and order parsers.
 */
package com.fenviza.inrestoc.common;

import android.text.TextUtils;
import android.util.Log;

import com.fenviza.inrestoc.BuildConfig;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.cart.view.Coupon;
import com.fenviza.inrestoc.deliveryaddress.data.Address;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;
import com.fenviza.inrestoc.menu.view.Billing;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.menu.view.MenuFragment;
import com.fenviza.inrestoc.order.controller.CouponInfo;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.order.view.Order;
import com.fenviza.inrestoc.order.view.OrderItems;
import com.fenviza.inrestoc.order.view.Taxes;
import com.fenviza.inrestoc.ordertypeselector.controller.DeliveryGroup;
import com.fenviza.inrestoc.ordertypeselector.view.CityList;
import com.fenviza.inrestoc.paytm.Paytm;
import com.fenviza.inrestoc.preorder.OrderTimeSlot;
import com.fenviza.inrestoc.reviews.controller.Reviews;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Overview : This class is to parse json response to relevant model
 * classes and returns it.
 */
public class FenviZaJSONParser {

    /**
     * Log tag used by showServerData and by the error message in parseTablesListResult.
     */
    private static final String TAG = "InRestaurantJSONParser";

    /**
     * Writes only a start marker with the method name to the info log. The jsonString argument is
     * not logged, although callers still build it (for example with toString) before the call.
     */
    public static void showServerData(String jsonString, String method) {

        Log.i(TAG, "***********************" + method + "[START]***********************");
    }

    /**
     * Builds one list from two arrays in the response. Entries from "q" come first, each built
     * with the full constructor. Entries from "fb" follow, each marked with type 100. Each array
     * is read in its own try block, so a JSON error partway through "q" keeps the entries already
     * added and still goes on to parse "fb". When neither key is present the result is an empty
     * list.
     */
    public static ArrayList<UserTimeline> parseUserTimelineResponse(JSONObject jsonObject) {
        ArrayList<UserTimeline> userTimelineArrayList = null;

        showServerData(jsonObject.toString(), "parseUserTimelineResponse");


        userTimelineArrayList = new ArrayList<UserTimeline>();

        // Restaurant display names are resolved against the B2C config the application currently
        // holds. When that is null, every entry's restaurant name stays empty.
        FenviZaApplication application = FenviZaApplication.getInstance();
        B2CconfigResults b2ccategoryresults = application.getB2cCategoryResult();

        try {
            // The has/isNull pair skips both an absent key and an explicit JSON null. getJSONArray
            // would throw on either, which would end the "q" section early.
            if(jsonObject.has("q") && !jsonObject.isNull("q")) {
                JSONArray jsonArray = jsonObject.getJSONArray("q");
                int responseLength = jsonArray.length();
                UserTimeline userTimeline = null;

                if (responseLength > 0) {
                    for (int i = 0; i < responseLength; i++) {

                        JSONObject jsonSubObject = (JSONObject) jsonArray.get(i);

                        int reservationType = jsonSubObject.optInt("type");
                        String reservationId = jsonSubObject.optString(FenviZaConstant.GUEST_PREF_RESID);
                        int reservationStatus = jsonSubObject.optInt("status");
                        // Source defaults to 1 when "src" is absent. The "fb" section below reads
                        // its source from "type" with a default of 0 instead.
                        int reservationSource = jsonSubObject.optInt("src", 1);
                        String restaurantId = jsonSubObject.optString("restId");

                        String feedbackComments = jsonSubObject.optString(FenviZaConstant.GUEST_COMMENT);

                        String seatedTime = jsonSubObject.optString(FenviZaConstant.SEATED_TIME);

                        String reservationTime = jsonSubObject.optString(FenviZaConstant.RES_TIME);
                        String restaurantName = null;



                        String registeredTime = jsonSubObject.optString(FenviZaConstant.REGISTER_TIME);

                        // Linear, case-insensitive search of restIds. restIds, restNames and
                        // cities are filled in step by parseB2CconfigResults, one entry per
                        // restaurant, so a match at index i yields restNames[i] + " - " +
                        // cities[i], for example "Cafe - Pune". The first match wins.
                        if(b2ccategoryresults != null) {
                            for (int restIdIndex = 0; restIdIndex < b2ccategoryresults.restIds.size(); restIdIndex++) {
                                if (b2ccategoryresults.restIds.get(restIdIndex).equalsIgnoreCase(restaurantId)) {
                                    restaurantName = b2ccategoryresults.restNames.get(restIdIndex) + " - " +b2ccategoryresults.cities.get(restIdIndex);
                                    break;
                                }
                            }
                        }

                        // Without a config or a matching id, the name becomes "" so UserTimeline
                        // never receives null here.
                        if(restaurantName == null) {
                            restaurantName = "";
                        }


                        // A missing bill is taken as 0 rather than NaN, which is what optDouble
                        // would return with no fallback.
                        double bill = jsonSubObject.optDouble("bill", 0);

                        int groupCount = jsonSubObject.optInt(FenviZaConstant.GUEST_COUNT);
                        userTimeline = new UserTimeline(reservationId, reservationStatus, reservationType, feedbackComments, seatedTime, reservationTime, registeredTime, bill, reservationSource, restaurantName);

                        JSONArray tableNamesArray = jsonSubObject.optJSONArray("tableName");
                        // A table-name array is flattened into one string by
                        // FenviZaUtility.getStringFromArray. A missing array leaves the table
                        // names unset.
                        if (tableNamesArray != null)
                            userTimeline.setTableNames(FenviZaUtility.getStringFromArray(tableNamesArray));
                        userTimeline.setGroupCount(groupCount);
                        userTimeline.setFeedbackComments(feedbackComments);
                        // Reservation entries carry no rating. Only entries from the "fb" array
                        // get an overall rating.
                        userTimeline.setOverAllRating(0);
                        // deltype defaults to -2 when absent, so a missing value is not confused
                        // with 0.
                        userTimeline.setDelType(jsonSubObject.optInt("deltype", -2));
                        ArrayList<OrderItems> orderItemsArrayList = new ArrayList<>();

                        // Items placed directly on the entry take precedence. The pre-order block
                        // below is read only when this yields an empty list.
                        if(jsonSubObject.has("orderItems")) {
                            orderItemsArrayList = parseOrderItems(jsonSubObject.getJSONArray("orderItems"));
                        }

                        if(orderItemsArrayList.size() == 0) {
                            // The pre-order block has its own try, so a malformed
                            // "preOrderDetails" loses only the pre-order data and the entry is
                            // still added to the list.
                            if (jsonSubObject.has("preOrderDetails")) {
                                try {
                                    JSONObject preOrderDetails = jsonSubObject.getJSONObject("preOrderDetails");

                                    // discBill sets both the prepaid amount and the bill,
                                    // replacing the "bill" value passed to the constructor. It
                                    // falls back to 0 when absent.
                                    userTimeline.setPrepaidAmt(preOrderDetails.optDouble("discBill", 0));
                                    userTimeline.setBill(preOrderDetails.optDouble("discBill", 0));
                                    // The null fallback keeps an absent payment id as null instead
                                    // of "".
                                    userTimeline.setPaymentId(preOrderDetails.optString("instaMojoPaymentId", null));
                                    if (preOrderDetails.has("items")) {
                                        orderItemsArrayList = parseOrderItems(preOrderDetails.getJSONArray("items"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Always set: an empty list when there were neither order items nor
                        // pre-order items.
                        userTimeline.setOrderList(orderItemsArrayList);

                        userTimelineArrayList.add(userTimeline);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Second section: feedback entries. The outer catch takes any Exception, and the inner
        // catch silently drops JSON errors. Either way, the entries added so far, from both
        // sections, are returned.
        try {
            if (jsonObject.has("fb") && !jsonObject.isNull("fb"))
            {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("fb");
                    int responseLength = jsonArray.length();

                    if (responseLength > 0)
                    {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserTimeline userTimeline = new UserTimeline();

                            JSONObject jsonSubObject = (JSONObject) jsonArray.get(i);

                            // Unlike "q" entries, feedback entries use "cmt" for the comment text
                            // and "regtime" for the time, which is stored as the reserved time.
                            String reservationId = jsonSubObject.optString(FenviZaConstant.GUEST_PREF_RESID);

                            String feedbackComments = jsonSubObject.optString("cmt");

                            String reservationTime = jsonSubObject.optString("regtime");


                            int reservationSource = jsonSubObject.optInt("type", 0);

                            String restaurantId = jsonSubObject.optString("restId");

                            // Starts as "" rather than null, so the null check used in the first
                            // section is not needed here.
                            String restaurantName = "";

                            if(b2ccategoryresults != null) {
                                for (int restIdIndex = 0; restIdIndex < b2ccategoryresults.restIds.size(); restIdIndex++) {
                                    if (b2ccategoryresults.restIds.get(restIdIndex).equalsIgnoreCase(restaurantId)) {
                                        restaurantName = b2ccategoryresults.restNames.get(restIdIndex) + " - " +b2ccategoryresults.cities.get(restIdIndex);
                                        break;
                                    }
                                }
                            }

                            double overAllRating = jsonSubObject.optDouble("overallRating", 0);

                            JSONArray tableNamesArray = jsonSubObject.optJSONArray("tbl");
                            if (tableNamesArray != null)
                                userTimeline.setTableNames(FenviZaUtility.getStringFromArray(tableNamesArray));
                            // Feedback entries are built with setters on an empty UserTimeline
                            // rather than through the full constructor.
                            userTimeline.setId(reservationId);
                            userTimeline.setReservedTime(reservationTime);
                            // The general comment field is emptied. The feedback text goes into
                            // the feedback comments set below.
                            userTimeline.setComments("");
                            userTimeline.setBill(jsonSubObject.optDouble("bill", 0));
                            userTimeline.setSource(reservationSource);
                            userTimeline.setRestaurantName(restaurantName);
                            // Type 100 marks an entry as coming from the "fb" array. Entries from
                            // "q" get their type from the server.
                            userTimeline.setType(100);
                            // Group size comes from "pax" and defaults to 0.
                            userTimeline.setGroupCount(jsonSubObject.optInt("pax", 0));
                            userTimeline.setFeedbackComments(feedbackComments);
                            userTimeline.setOverAllRating(overAllRating);

                            userTimelineArrayList.add(userTimeline);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userTimelineArrayList;
    }

    /**
     * Never returns null and does not catch anything. Every field is read with opt*, so a missing
     * value gives "" for strings and leaves the two date fields null.
     */
    public static LoginResult parseLoginResponse(JSONObject jResponse) {
        LoginResult loginResult = (new FenviZaJSONParser()).new LoginResult();

        // optString returns "" for a missing key, so the phone string is not null on this path and
        // phLength is then 0.
        String phone = jResponse.optString("phno");
        Integer phLength = 0;
        if(phone != null){
            phLength = phone.length();
        }

        // A number longer than 10 characters is taken to start with the country code and is cut by
        // that code's length, without checking the prefix. For example, a 13-character value with
        // a 3-character code keeps its last 10 characters.
        if(phLength > 10) {
            phone = phone.substring(BuildConfig.COUNTRY_CODE.length());
        }
        loginResult.phno = phone;
        loginResult.name = jResponse.optString("name");
        loginResult._id = jResponse.optString("_id");
        loginResult.mailid = jResponse.optString("username");
        String bdate = jResponse.optString("bdate");
        if(bdate != null && !bdate.isEmpty()) {
            // Dates are expected in the form "Mon Jan 5 2015". They are parsed in the default
            // locale and time zone into epoch milliseconds. A value that fails to parse is logged
            // and leaves the field null.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d yyyy");

            try {
                Date date = sdf.parse(bdate);

                loginResult.bdate = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String adate = jResponse.optString("adate");
        if(adate != null && !adate.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d yyyy");

            try {
                Date date = sdf.parse(adate);

                loginResult.adate = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return loginResult;
    }

    /**
     * Parses only the older, fixed feedback layout. It does not check for a null or empty string,
     * does not store the JSON, ignores "fbver" and never fills key_wtg. Both the question array
     * and the options array are required; any JSON error logs the message and returns null.
     */
    public static CategoryResult parseDefaultCategoryResult(String jsonString) {
        CategoryResult categoryResult = null;

        showServerData(jsonString, "parseCategoryResult");

        categoryResult = new CategoryResult();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray feedbackQ = jsonObject.getJSONArray(FenviZaConstant.FEEDBACKQ);
            JSONArray feedbackKnwOpt = jsonObject.getJSONArray(FenviZaConstant.FEEDBACKKNWOPT);
            int length = feedbackQ.length();

            // numCategories counts the array elements, not the categories kept. One element may
            // hold several keyed categories, and categories with zero weight are dropped, so the
            // lists may be shorter or longer than this count.
            categoryResult.numCategories = length;
            categoryResult.groupTitle = new ArrayList<String>(length);
            categoryResult.groupKey = new ArrayList<String>(length);
            categoryResult.group = new ArrayList<List<String>>(length);
            categoryResult.name = new ArrayList<List<String>>(length);
            categoryResult.feedbackKnwOpt = new ArrayList<String>(length);
            categoryResult.key_wtg = new ArrayList<Integer>();

            for (int i = 0; i < length; i++) {
                JSONObject categoriesByKey = feedbackQ.getJSONObject(i);
                // Each element maps a category key to an object. In that object, "value", "wgt"
                // and "key" are the category's own fields, and every other key names a subcategory
                // object.
                Iterator<String> iterator = categoriesByKey.keys();
                while (iterator.hasNext()) {

                    String key = iterator.next();
                    JSONObject category = categoriesByKey.getJSONObject(key);

                    Iterator<String> it = category.keys();

                    List<String> group = new ArrayList<String>();
                    List<String> name = new ArrayList<String>();
                    while (it.hasNext()) {
                        String k = it.next();
                        if (k.equalsIgnoreCase("value")
                                || k.equalsIgnoreCase("wgt")
                                || k.equalsIgnoreCase("key")) {

                            continue;
                        }
                        // A non-reserved key whose value is not an object makes getJSONObject
                        // throw, which aborts the whole parse with a null result.
                        JSONObject jObj = category.getJSONObject(k);
                        int weight = jObj.optInt("wgt");
                        // Only subcategories with a positive weight are kept. For example,
                        // {"food":{"key":"Food","wgt":2,"taste":{"key":"Taste","wgt":1},"temp":{"key":"Temp","wgt":0}}}
                        // gives group [["taste"]] and name [["Taste"]].
                        if(weight>0){
                            group.add(k);
                            name.add(jObj.optString("key"));
                        }
                    }
                    int weight = category.optInt("wgt");
                    // A category is kept only when its own weight is positive. The four lists then
                    // grow together, so index i refers to the same category in groupKey,
                    // groupTitle, name and group. In the example above, groupKey is ["food"] and
                    // groupTitle is ["Food"].
                    if(weight>0) {
                        categoryResult.groupKey.add(key);
                        categoryResult.groupTitle.add(category.optString("key"));
                        categoryResult.name.add(name);
                        categoryResult.group.add(group);
                    }
                }

            }

            for (int i = 0; i < feedbackKnwOpt.length(); i++) {
                categoryResult.feedbackKnwOpt.add(feedbackKnwOpt.getString(i));
            }
        } catch (JSONException e) {
            // Logs under an empty tag and returns null, so callers must treat null as a failed
            // parse.
            Log.e("", e.getLocalizedMessage());
            return null;
        }
        return categoryResult;
    }

    /**
     * This method is used to parse the feedback categories json and
     * return the list of Category objects.
     */
    public static CategoryResult parseCategoryResult(String jsonString) {
        // Parses either feedback layout depending on "fbver" and stores the raw JSON and several
        // flags in shared preferences along the way. The question array and the options array are
        // required in both modes; a missing one ends in a null result.
        CategoryResult categoryResult = null;

        // Null, empty and the literal text "null" in any case are rejected before anything is
        // written to preferences.
        if (jsonString == null || jsonString.isEmpty() || jsonString.equalsIgnoreCase("null")) {
            return null;
        }

        showServerData(jsonString, "parseCategoryResult");
        // The raw string is cached before parsing, so even a string that then fails to parse is
        // stored under CATEGORY_JSON.
        FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON, jsonString);
        categoryResult = new CategoryResult();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            FenviZaApplication application = FenviZaApplication.getInstance()  ;

            JSONArray feedbackQ = jsonObject.getJSONArray(FenviZaConstant.FEEDBACKQ);
            JSONArray feedbackKnwOpt = jsonObject.getJSONArray(FenviZaConstant.FEEDBACKKNWOPT);
            // A missing "fbexp" is stored as 0.
            int fbExp = jsonObject.optInt("fbexp");
            application.setSharedPreferenceInt("fbexp", fbExp);
            JSONArray feedbackDynQ = jsonObject.optJSONArray(FenviZaConstant.FEEDBACK_DYN_Q);
            // "fbver" of 0, or a missing one, selects the keyed legacy layout. Any other value
            // selects the dynamic list. The stored preference is normalised to 0 or 1, so for
            // example fbver 3 is stored as 1.
            int fb_ver = jsonObject.optInt("fbver");
            int length;
            if(fb_ver == 0){
                length = feedbackQ.length();
                FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION, 0);
            } else {
                length = feedbackDynQ.length();
                FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION, 1);
            }

            // As in parseDefaultCategoryResult, numCategories is the source array length, not the
            // number of categories kept after weight filtering.
            categoryResult.numCategories = length;
            categoryResult.groupTitle = new ArrayList<String>(length);
            categoryResult.groupKey = new ArrayList<String>(length);
            categoryResult.group = new ArrayList<List<String>>(length);
            categoryResult.name = new ArrayList<List<String>>(length);
            categoryResult.feedbackKnwOpt = new ArrayList<String>(length);
            categoryResult.key_wtg = new ArrayList<Integer>();

            // The legacy branch uses the same walk and the same weight filter as
            // parseDefaultCategoryResult, and key_wtg stays empty.
            if(fb_ver == 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject categoriesByKey = feedbackQ.getJSONObject(i);
                    Iterator<String> iterator = categoriesByKey.keys();
                    while (iterator.hasNext()) {

                        String key = iterator.next();
                        JSONObject category = categoriesByKey.getJSONObject(key);

                        Iterator<String> it = category.keys();

                        List<String> group = new ArrayList<String>();
                        List<String> name = new ArrayList<String>();
                        while (it.hasNext()) {
                            String k = it.next();
                            if (k.equalsIgnoreCase("value")
                                    || k.equalsIgnoreCase("wgt")
                                    || k.equalsIgnoreCase("key")) {

                                continue;
                            }
                            JSONObject jObj = category.getJSONObject(k);
                            int weight = jObj.optInt("wgt");
                            if (weight > 0) {
                                group.add(k);
                                name.add(jObj.optString("key"));
                            }
                        }
                        int weight = category.optInt("wgt");
                        if (weight > 0) {
                            categoryResult.groupKey.add(key);
                            categoryResult.groupTitle.add(category.optString("key"));
                            categoryResult.name.add(name);
                            categoryResult.group.add(group);
                        }
                    }
                }
            } else {
                // The dynamic branch reads one object per category with a required "key", a "wgt"
                // and a "sub_ctg_key" array. The key serves as both title and key, and key_wtg
                // receives the weight. For example,
                // {"key":"Service","wgt":3,"sub_ctg_key":["Speed","Staff"]} adds "Service" to
                // groupTitle and groupKey, 3 to key_wtg, and ["Speed","Staff"] to both group and
                // name.
                for (int i = 0; i < length; i++) {
                    JSONObject jObj = feedbackDynQ.getJSONObject(i);
                    String title = jObj.getString("key");
                    int value = jObj.optInt("wgt");
                    // Entries with weight 0 or no weight are skipped entirely, so key_wtg stays
                    // index-aligned with groupKey in this mode.
                    if(value > 0) {
                        categoryResult.groupTitle.add(title);
                        categoryResult.groupKey.add(title);
                        categoryResult.key_wtg.add(value);

                        JSONArray sub_categories = jObj.getJSONArray("sub_ctg_key");
                        List<String> group = new ArrayList<String>();
                        List<String> name = new ArrayList<String>();
                        for(int j = 0; j < sub_categories.length(); j++){
                            // j always equals the list's current size, so add(j, …) simply
                            // appends.
                            group.add(j, sub_categories.getString(j));
                            name.add(j, sub_categories.getString(j));
                        }
                        categoryResult.name.add(name);
                        categoryResult.group.add(group);
                    }
                }
            }

                 // The options are copied as strings, in order, in both modes.
                 for (int i = 0; i < feedbackKnwOpt.length(); i++) {
                categoryResult.feedbackKnwOpt.add(feedbackKnwOpt.getString(i));
            }
        } catch(JSONException e) {
            Log.e("", e.getLocalizedMessage());
            return null;
        }
        return categoryResult;
    }

    /**
     * Reads the social-login user data and never returns null. "status" is read before "user" is
     * looked up, so when "user" is missing the result keeps the status while its other fields stay
     * null.
     */
    public static FacebookData parseFacebookData(String json) {
        FacebookData facebookData = new FacebookData();
        try {
            JSONObject mainObject = new JSONObject(json);
            facebookData.status = mainObject.optInt("status");

            JSONObject dataObject = (JSONObject) mainObject.get("user");
            facebookData.phoneNumber = dataObject.optString("phoneNo");
            // Same country-code rule as parseLoginResponse: a number longer than 10 characters
            // loses a prefix as long as BuildConfig.COUNTRY_CODE. TextUtils.isEmpty guards against
            // an empty value.
            if(!TextUtils.isEmpty(facebookData.phoneNumber)) {
                if (facebookData.phoneNumber.length() > 10) {
                    facebookData.phoneNumber = facebookData.phoneNumber.substring(BuildConfig.COUNTRY_CODE.length());
                }
            }
            facebookData.name = dataObject.optString("customername");
            facebookData.email = dataObject.optString("useremail");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return facebookData;
    }

    /**
     * Builds the per-restaurant B2C config and writes payment settings to shared preferences. It
     * returns null for null, empty or "null" input and for any JSON error. The preference writes
     * made before the error are kept.
     */
    public static B2CconfigResults parseB2CconfigResults(String jsonString) {
        B2CconfigResults b2CconfigResults = null;
        if (jsonString == null || jsonString.isEmpty() || jsonString.equalsIgnoreCase("null")) {
            return null;
        }
        // The raw string is stored under B2C_CATEGORY_JSON before parsing, whatever the outcome.
        FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON, jsonString);
        b2CconfigResults = new B2CconfigResults();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONObject pay = null;
            int enabled = 0;
            String MID = "";
            String key = "";
            String channelIdApp = "";
            String industryTypeId = "";
            String websiteApp = "";
            // When a "paytm" object exists, its "enabled" int is required; without it getInt
            // throws and the method returns null before writing any payment preference. The five
            // credential strings default to "".
            if(jsonObject.has("paytm")) {
                pay = jsonObject.getJSONObject("paytm");
                enabled = pay.getInt("enabled");
                MID = pay.optString("MID") == null ? "" : pay.optString("MID");
                key = pay.optString("key")== null ? "" : pay.optString("key");
                channelIdApp = pay.optString("channelIdApp")== null ? "" : pay.optString("channelIdApp");
                industryTypeId = pay.optString("industryTypeId")== null ? "" : pay.optString("industryTypeId");
                websiteApp = pay.optString("websiteApp")== null ? "" : pay.optString("websiteApp");

                FenviZaApplication.getInstance().setSharedPreferenceInt("enabled", enabled);
            }else {
                FenviZaApplication.getInstance().setSharedPreferenceInt("enabled", 0);
            }

            // The credentials are written whether or not "paytm" was present. A config without it
            // stores empty strings, clearing values from an earlier config. getPaytmInfo reads
            // these same keys back.
            FenviZaApplication.getInstance().setSharedPreferenceItem("MID", MID);
            FenviZaApplication.getInstance().setSharedPreferenceItem("key", key);
            FenviZaApplication.getInstance().setSharedPreferenceItem("channelIdApp", channelIdApp);
            FenviZaApplication.getInstance().setSharedPreferenceItem("industryTypeId", industryTypeId);
            FenviZaApplication.getInstance().setSharedPreferenceItem("websiteApp", websiteApp);




            JSONObject b2cConfig = jsonObject.optJSONObject(FenviZaConstant.B2CAPPCONFIG);
            JSONArray mBanners = b2cConfig.optJSONArray(FenviZaConstant.HOME_BANNERS);

            JSONArray restConfig = b2cConfig.optJSONArray(FenviZaConstant.RESTOS_CONF);

            // The list fields are created only when the restaurant array exists. Otherwise all of
            // them stay null, including restIds, so readers must check for null first.
            if(restConfig != null) {
                b2CconfigResults.restIds = new ArrayList<>();
                b2CconfigResults.locality = new ArrayList<>();
                b2CconfigResults.fb_id = new ArrayList<>();
                b2CconfigResults.ta_id = new ArrayList<>();
                b2CconfigResults.tw_id = new ArrayList<>();
                b2CconfigResults.ins_id = new ArrayList<>();
                b2CconfigResults.timings = new ArrayList<List<String>>();
                b2CconfigResults.menuVersion = new ArrayList<List<ArrayList<Integer>>>();
                b2CconfigResults.restNames = new ArrayList<>();
                b2CconfigResults.mContactNos = new ArrayList<String>();
                b2CconfigResults.holidays = new ArrayList<List<Long>>();
                b2CconfigResults.mngNums = new ArrayList<List<String>>();
                b2CconfigResults.genieMngNums = new ArrayList<List<String>>();
                b2CconfigResults.tableNames = new ArrayList<List<String>>();
                b2CconfigResults.location = new ArrayList<List<Double>>();
                b2CconfigResults.payReserveEnable = new ArrayList<Integer>();
                b2CconfigResults.paxLimit = new ArrayList<Integer>();
                b2CconfigResults.minPax = new ArrayList<Integer>();
                b2CconfigResults.bookingSlotLimit = new ArrayList<List<Integer>>();
                b2CconfigResults.discount = new ArrayList<Integer>();
                b2CconfigResults.social = new ArrayList<Integer>();
                b2CconfigResults.tabs = new ArrayList<Integer>();
                b2CconfigResults.cities = new ArrayList<>();

                for (int i = 0; i < restConfig.length(); i++) {
                    JSONObject json = (JSONObject) restConfig.get(i);
                    String restid = json.optString(FenviZaConstant.RESTOS);
                    String fb_id = json.optString(FenviZaConstant.FB_ID);
                    String ta_id = json.optString(FenviZaConstant.TA_ID);
                    String tw_id = json.optString(FenviZaConstant.TW_ID);
                    String ins_id = json.optString(FenviZaConstant.INS_ID);
                    JSONArray jTimes = json.optJSONArray(FenviZaConstant.TIMINGS);
                    JSONObject menuJson = json.optJSONObject(FenviZaConstant.MENUVERSION);
                    String restname = json.optString(FenviZaConstant.RESTO_NAMES);
                    String locality = json.optString(FenviZaConstant.LOCALITY);
                    JSONArray jholidays = json.optJSONArray("holidays");
                    JSONArray jmngNums = json.optJSONArray("mgrnums");
                    JSONArray jgenieMngNumArray = json.optJSONArray("geniemgrnums");
                    JSONArray jTables = json.optJSONArray("table");
                    String restNumbers = json.optString(FenviZaConstant.CONTACT_NUMBERS);
                    JSONArray jLocation = json.optJSONArray("location");
                    int payReserve = json.optInt("payrsrv");
                    int payReservePax = json.optInt("payrsrvpax");
                    int minReservePax = json.optInt("minrsrvpax");
                    int discount = json.optInt("discountpayrsrv");
                    JSONArray jBookingCapacity = json.optJSONArray("bookingcapacity");
                    int enableTab = json.optInt("b2cTabs");
                    int enableSocial = json.optInt("b2cSocial");
                    String city = json.optString("restocity");

                    // No tabs configured: fall back to the default tab set
                    if(enableTab == 0) {
                        enableTab = 7;
                    }

                    // These fifteen lists get exactly one entry per restaurant, in array order, so
                    // index i always means restaurant i in all of them. The nested lists below
                    // (location, timings, booking capacity, menu version, holidays, manager
                    // numbers, tables) are added only when the source array is present, so they
                    // stay aligned with restIds only if every restaurant supplies them.
                    b2CconfigResults.restIds.add(restid);
                    b2CconfigResults.restNames.add(restname);
                    b2CconfigResults.locality.add(locality);
                    b2CconfigResults.fb_id.add(fb_id);
                    b2CconfigResults.ta_id.add(ta_id);
                    b2CconfigResults.tw_id.add(tw_id);
                    b2CconfigResults.ins_id.add(ins_id);
                    b2CconfigResults.tabs.add(enableTab);
                    b2CconfigResults.payReserveEnable.add(payReserve);
                    b2CconfigResults.paxLimit.add(payReservePax);
                    b2CconfigResults.minPax.add(minReservePax);
                    b2CconfigResults.social.add(enableSocial);
                    b2CconfigResults.cities.add(city);
                    b2CconfigResults.discount.add(discount);
                    b2CconfigResults.mContactNos.add(restNumbers);
                    if(jLocation != null) {
                        List<Double> locs = new ArrayList<>();
                        for(int j = 0; j<jLocation.length(); j++) {
                            // JSON nulls are skipped and every other value is parsed from its text
                            // as a double. For example, [12.97, null, 77.59] gives [12.97, 77.59],
                            // so the list can be shorter than the source array.
                            if(jLocation.get(j) != null && !jLocation.get(j).toString().equalsIgnoreCase("null")) {
                                locs.add(Double.parseDouble(jLocation.get(j).toString()));
                            }
                        }

                        b2CconfigResults.location.add(locs);
                    }
                    if(jTimes != null) {
                        List<String> times = new ArrayList<>();
                        for(int j = 0; j<jTimes.length(); j++) {
                            // Timings are kept as the text of each element, whatever its JSON
                            // type.
                            times.add(jTimes.get(j).toString());
                        }
                        b2CconfigResults.timings.add(times);
                    }

                    if(jBookingCapacity != null)
                    {
                        List<Integer> reCapacity = new ArrayList<>();

                        for(int j = 0; j<jBookingCapacity.length(); j++) {
                            // Each capacity is parsed as an int from its text, so [10, "20"]
                            // becomes [10, 20].
                            reCapacity.add(Integer.parseInt(jBookingCapacity.get(j).toString()));
                        }
                        b2CconfigResults.bookingSlotLimit.add(reCapacity);
                    }
                    // Per-weekday menu versions are read only when cost estimation is enabled. All
                    // seven weekday arrays are then required, and a missing one makes the whole
                    // method return null. Empty-string entries are skipped and the rest are parsed
                    // as ints.
                    if (menuJson != null && FenviZaConstant.isCostEstimationEnabled) {

                        List<ArrayList<Integer>> menuList = new ArrayList<ArrayList<Integer>>();
                        ArrayList<Integer> time = new ArrayList<>();

                        JSONArray tJsonArray = menuJson.getJSONArray("Monday");
                        for (int k = 0; k < tJsonArray.length(); k++) {
                            if (tJsonArray.get(k).toString().equals("") || tJsonArray.get(k).toString().isEmpty()) {
                                continue;
                            }
                            time.add(Integer.parseInt(tJsonArray.get(k).toString()));
                        }
                        menuList.add(time);

                        time = new ArrayList<>();

                        tJsonArray = menuJson.getJSONArray("Tuesday");
                        for (int k = 0; k < tJsonArray.length(); k++) {
                            if (tJsonArray.get(k).toString().equals("") || tJsonArray.get(k).toString().isEmpty()) {
                                continue;
                            }
                            time.add(Integer.parseInt(tJsonArray.get(k).toString()));
                        }
                        menuList.add(time);

                        time = new ArrayList<>();

                        tJsonArray = menuJson.getJSONArray("Wednesday");
                        for (int k = 0; k < tJsonArray.length(); k++) {
                            if (tJsonArray.get(k).toString().equals("") || tJsonArray.get(k).toString().isEmpty()) {
                                continue;
                            }
                            time.add(Integer.parseInt(tJsonArray.get(k).toString()));
                        }
                        menuList.add(time);

                        time = new ArrayList<>();

                        tJsonArray = menuJson.getJSONArray("Thursday");
                        for (int k = 0; k < tJsonArray.length(); k++) {
                            if (tJsonArray.get(k).toString().equals("") || tJsonArray.get(k).toString().isEmpty()) {
                                continue;
                            }
                            time.add(Integer.parseInt(tJsonArray.get(k).toString()));
                        }
                        menuList.add(time);

                        time = new ArrayList<>();

                        tJsonArray = menuJson.getJSONArray("Friday");
                        for (int k = 0; k < tJsonArray.length(); k++) {
                            if (tJsonArray.get(k).toString().equals("") || tJsonArray.get(k).toString().isEmpty()) {
                                continue;
                            }
                            time.add(Integer.parseInt(tJsonArray.get(k).toString()));
                        }
                        menuList.add(time);

                        time = new ArrayList<>();

                        tJsonArray = menuJson.getJSONArray("Saturday");
                        for (int k = 0; k < tJsonArray.length(); k++) {
                            if (tJsonArray.get(k).toString().equals("") || tJsonArray.get(k).toString().isEmpty()) {
                                continue;
                            }
                            time.add(Integer.parseInt(tJsonArray.get(k).toString()));
                        }
                        menuList.add(time);

                        time = new ArrayList<>();

                        tJsonArray = menuJson.getJSONArray("Sunday");
                        for (int k = 0; k < tJsonArray.length(); k++) {
                            if (tJsonArray.get(k).toString().equals("") || tJsonArray.get(k).toString().isEmpty()) {
                                continue;
                            }
                            time.add(Integer.parseInt(tJsonArray.get(k).toString()));
                        }
                        menuList.add(time);

                        // The lists were added Monday through Sunday, so reversing them puts
                        // Sunday at index 0 and Monday at index 6. For example, Monday [1,2] and
                        // Sunday [5] end up as menuList[0] = [5] and menuList[6] = [1,2].
                        Collections.reverse(menuList);
                        b2CconfigResults.menuVersion.add(menuList);
                    }

                    if(jholidays != null) {
                        List<Long> holidays = new ArrayList<>();
                        for (int j = 0; j < jholidays.length(); j++) {
                            // Holiday timestamps use the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form read as
                            // GMT. The Calendar then truncates them to midnight in the device's
                            // default zone. An instant at 22:00 GMT is 03:30 the next day in a
                            // zone five and a half hours ahead, so it is stored as that next day's
                            // midnight.
                            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            dateTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                            try {
                                Calendar cal = Calendar.getInstance();

                                Log.e("Jordan", "parseB2CconfigResults: " + !jholidays.get(j).toString().equalsIgnoreCase("null"));
                                // JSON null entries are skipped. An unparsable entry is logged and
                                // skipped, so the list may be shorter than the source.
                                if (jholidays != null && jholidays.get(j) != null && !jholidays.get(j).toString().equalsIgnoreCase("null")) {
                                    cal.setTimeInMillis(dateTimeFormatter.parse(jholidays.get(j).toString()).getTime());
                                    cal.set(Calendar.HOUR_OF_DAY, 0);
                                    cal.set(Calendar.MINUTE, 0);
                                    cal.set(Calendar.SECOND, 0);
                                    cal.set(Calendar.MILLISECOND, 0);

                                    holidays.add(cal.getTimeInMillis());

                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        b2CconfigResults.holidays.add(holidays);
                    }
                    if(jmngNums != null) {
                        List<String> mgrnum = new ArrayList<>();
                        for (int j = 0; j < jmngNums.length(); j++) {
                            String manager = jmngNums.getString(j);

                            // Entries whose text equals "null" in any case are dropped. The genie
                            // numbers below use the same rule.
                            if(!manager.equalsIgnoreCase("null"))
                            mgrnum.add(manager);
                        }
                        b2CconfigResults.mngNums.add(mgrnum);
                    }
                    if(jgenieMngNumArray != null) {
                        List<String> mgrnum = new ArrayList<>();
                        for (int j = 0; j < jgenieMngNumArray.length(); j++) {
                            String manager = jgenieMngNumArray.getString(j);

                            if(!manager.equalsIgnoreCase("null"))
                                mgrnum.add(manager);
                        }
                        b2CconfigResults.genieMngNums.add(mgrnum);
                    }

                    if(jTables != null) {
                        List<String> tables = new ArrayList<>();
                        for (int j = 0; j < jTables.length(); j++) {
                            // Tables are objects, and only their "name" is kept; a missing name
                            // gives "".
                            JSONObject table = jTables.getJSONObject(j);
                            tables.add(table.optString("name"));
                        }
                        b2CconfigResults.tableNames.add(tables);
                    }
                }
            }

            // Banner URLs are the text of each element. Without a banner array, mUrls stays null.
            if(mBanners != null) {
                b2CconfigResults.mUrls = new ArrayList<>();

                for(int i = 0; i <mBanners.length(); i++ ) {
                    b2CconfigResults.mUrls.add(mBanners.get(i).toString());
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return b2CconfigResults;
    }

    /**
     * Groups menu items by category name, in the order each category first appears, with a
     * "RECOMMENDED" group first. It returns null for null, empty or "null" input, for a status of
     * 0 or a missing status (optInt defaults to 0), and for any JSON error.
     */
    public static LinkedHashMap<String, ArrayList<Menu>> parseMenuResults(String jsonString) {
        if (jsonString == null || jsonString.isEmpty() || jsonString.equalsIgnoreCase("null")) {
            return null;
        }

        LinkedHashMap<String, ArrayList<Menu>> menuItemMap = new LinkedHashMap<String, ArrayList<Menu>>();
        try {
            JSONObject jResponse = new JSONObject(jsonString);

            int status = jResponse.optInt("status");

            if(status == 0)
                return null;

            JSONObject menuObject = jResponse.optJSONObject("Menu");

            JSONArray menuArray = menuObject.optJSONArray("menu");

            // "RECOMMENDED" is inserted first so that it leads the LinkedHashMap's order. It is
            // removed at the end if it stayed empty.
            ArrayList<Menu> recommendedlist  = new ArrayList<>();
            menuItemMap.put("RECOMMENDED", recommendedlist);

            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject jMenuItem = (JSONObject) menuArray.get(i);

                Menu menu = null;
                String menuItemName = jMenuItem.optString(FenviZaConstant.TITLE);
                String menuItemDesc = jMenuItem.optString(FenviZaConstant.DESC);
                int is_avail = jMenuItem.optInt(FenviZaConstant.IS_AVAIL);
                String category = jMenuItem.optString(FenviZaConstant.CTG_NAME);
                // A missing category rating defaults to 9999.
                int ctg_rating = jMenuItem.optInt(FenviZaConstant.CTG_RATING, 9999);
                int cuisine = jMenuItem.optInt(FenviZaConstant.CUISINE);
                int menuType = jMenuItem.optInt(FenviZaConstant.MENU_TYPE);
                int foodType = jMenuItem.optInt(FenviZaConstant.FOOD_TYPE);
                int spiceIndex = jMenuItem.optInt(FenviZaConstant.SPICE);
                int availTime = jMenuItem.optInt(FenviZaConstant.AVAIL_TIME);
                int quantity = jMenuItem.optInt(FenviZaConstant.QUANTITY);
                double cost = FenviZaUtility.round(jMenuItem.optDouble(FenviZaConstant.COST), FenviZaConstant.ROUND_OFF);
                String posItemId = jMenuItem.optString(FenviZaConstant.POS_ITEM_ID);
                int posIdineCode = jMenuItem.optInt(FenviZaConstant.POS_IDINE_CODE);
                String posIdineUom = jMenuItem.optString(FenviZaConstant.POS_IDINE_UOM);
                // The discount is read with optInt and then widened to float, so a fractional
                // value such as 12.5 arrives as 12.0.
                float discount = jMenuItem.optInt(FenviZaConstant.DISCOUNT);
                String imageUrl = jMenuItem.optString(FenviZaConstant.IMAGE_URL);
                int isRecommended = jMenuItem.optInt("featured_item");
                int menuIndex = jMenuItem.optInt("index");

                String fenviZaKey = jMenuItem.optString("_id");

                JSONArray customizationArray = jMenuItem.optJSONArray("customization");

                MenuCustomization[] menuCustomizations = null;

                // Customizations are parsed only when the first element is an object. An array of
                // plain strings leaves them null. The array is sized from the full length, and
                // every element is read as an object.
                if(customizationArray != null && customizationArray.length() > 0 &&
                        (customizationArray.get(0) instanceof JSONObject))
                {
                        menuCustomizations = new MenuCustomization[customizationArray.length()];

                        for(int cust = 0; cust < customizationArray.length(); cust++)
                        {
                            JSONObject custJSON = customizationArray.getJSONObject(cust);

                            // "custItems" is required in each customization; without it, the JSON
                            // error makes the whole menu parse return null.
                            JSONArray custItemsArray = custJSON.getJSONArray("custItems");

                            MenuCustItem[] menuCustItemArray = new MenuCustItem[custItemsArray.length()];

                            if(custItemsArray != null) {
                                for (int custItemIndex = 0; custItemIndex < custItemsArray.length(); custItemIndex++) {
                                    JSONObject custItemJson = custItemsArray.getJSONObject(custItemIndex);
                                    // Each customization item also records its parent
                                    // customization's "_id" as the last argument, linking it back
                                    // to its group.
                                    MenuCustItem menuCustItem = new MenuCustItem(custItemJson.optString("_id"), custItemJson.optDouble("cost"),
                                            custItemJson.optInt("quantity"), custItemJson.optString("menuitem"), custJSON.optString("_id") );
                                    menuCustItemArray[custItemIndex] = menuCustItem;
                                }
                            }
                            // In menu data, the selection count and name come from the nested
                            // "itemType" object. parseOrderItems reads "select" and "name"
                            // directly from the customization instead.
                            JSONObject itemType = custJSON.getJSONObject("itemType");
                            MenuCustomization menuCustomization = new MenuCustomization(itemType.optInt("select") , itemType.optString("name"),
                                    menuCustItemArray,  custJSON.optString("_id"), custJSON.optInt("isMandatory"));
                            menuCustomizations[cust] = menuCustomization;
                        }
                }

                JSONArray addonsArray = jMenuItem.optJSONArray("addons");
                MenuAddons[] menuAddonsArr = null;
                // Add-ons use the same first-element check; a list of plain strings leaves them
                // null.
                if(addonsArray != null  && addonsArray.length() > 0 && (addonsArray.get(0) instanceof JSONObject)) {
                    menuAddonsArr = new MenuAddons[addonsArray.length()];

                    for(int addOnsIndex = 0; addOnsIndex < addonsArray.length(); addOnsIndex++)
                    {
                        JSONObject addonJson = addonsArray.getJSONObject(addOnsIndex);

                        MenuAddons menuAddons = new MenuAddons(addonJson.optString("_id"), addonJson.optDouble("cost"), addonJson.optInt("quantity"),
                                addonJson.optString("menuitem"), addonJson.optString("categoryName"), addonJson.optInt("addonsMin"), addonJson.optInt("addonsMax"));
                        menuAddonsArr[addOnsIndex] = menuAddons;
                    }
                }

                // The first item of a category creates its list, which fixes that category's
                // position in the map.
                ArrayList<Menu> menuArrayList = menuItemMap.get(category);
                if (menuItemMap.get(category) == null) {
                    menuArrayList = new ArrayList<Menu>();
                    menuItemMap.put(category, menuArrayList);
                }
                menu = new Menu(menuItemName, menuItemDesc, fenviZaKey, is_avail, category, ctg_rating, cuisine,
                        menuType, foodType, spiceIndex,
                        availTime, cost, discount, posItemId, posIdineCode,
                        posIdineUom);

                menu.setAddons(menuAddonsArr);
                menu.setCustomizations(menuCustomizations);
                menu.setImageUrl(imageUrl);
                menu.setMenuIndex(menuIndex);
                menu.setMinQuantity(quantity);
                menuArrayList.add(menu);

                // A featured item goes into both its category list and the recommended list as the
                // same Menu object, so changing one changes both.
                if(isRecommended == 1)
                    recommendedlist.add(menu);
                // Re-sorting after each insert keeps the category list in Menu's natural order at
                // every step. The final order is that same order.
                Collections.sort(menuArrayList);
            }

            // The recommended list is sorted once after all items have been read.
            if(recommendedlist.isEmpty())
                menuItemMap.remove("RECOMMENDED");
            else
                Collections.sort(recommendedlist);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return menuItemMap;
    }

    /**
     * Copies "status" into the result code (0 when missing) and "Msg" into the client message. It
     * never returns null.
     */
    public static AuthResponse parseAuthResponse(JSONObject jObject) {

        AuthResponse authResponse = (new FenviZaJSONParser()).new AuthResponse();

        authResponse.mResultCode = jObject.optInt("status");
        authResponse.mClientMessage = jObject.optString("Msg");

        return authResponse;
    }

    /**
     * Reads upcoming reservations from a copy of the response, made by serialising and re-parsing
     * it. Any JSON error logs the message and returns null.
     */
    public static ArrayList<FutureReservationItem> parseFutureReservationResponse(JSONObject jsonObject) {
        ArrayList<FutureReservationItem> items = new ArrayList<FutureReservationItem>();

        try {
            JSONObject jsonCopy = new JSONObject(jsonObject.toString());

            JSONArray jsonArray = jsonCopy.optJSONArray(("reservationList"));

            items = new ArrayList<FutureReservationItem>();
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonSubObject = (JSONObject) jsonArray.get(i);

                FutureReservationItem item = new FutureReservationItem();
                item.setId(jsonSubObject.optString(FenviZaConstant.GUEST_PREF_RESID));
                item.setPax(jsonSubObject.optInt(FenviZaConstant.GUEST_COUNT));
                item.setStatus(jsonSubObject.optInt("rsrvStatus"));
                item.setRsrvTime(jsonSubObject.optString(FenviZaConstant.RES_TIME));

                // Reservations with rsrvStatus -1 are left out; a missing status reads as 0 and is
                // kept. The list holds the same object, so pre-order fields set after this check
                // still show up on included items.
                if(item.getStatus() != -1)
                    items.add(item);
                if(jsonSubObject.has("preOrderDetails")) {
                    JSONObject preOrderDetails = jsonSubObject.getJSONObject("preOrderDetails");
                    // discBill becomes the prepaid amount (0 if missing). An absent payment id
                    // stays null. Pre-order items go through parseOrderItems, and there is an
                    // empty list when no items are given.
                    item.setPrepaidAmt(preOrderDetails.optDouble("discBill", 0));
                    item.setPaymentId(preOrderDetails.optString("instaMojoPaymentId", null));
                    ArrayList<OrderItems> orderItemsArrayList = new ArrayList<>();

                    if(preOrderDetails.has("items")) {
                        orderItemsArrayList = parseOrderItems(preOrderDetails.getJSONArray("items"));
                    }
                    item.setOrderList(orderItemsArrayList);

                }
            }

        } catch (JSONException e) {
            Log.e("", e.getLocalizedMessage());
            return null;
        }

        return items;
    }

    /**
     * A missing "address" array gives an empty list, and only a JSON error gives null. Every field
     * is read with optString, so a missing one is "".
     */
    public static ArrayList<Address> parseGetAddress(JSONObject jsonObject) {
        ArrayList<Address> items = new ArrayList<Address>();

        try {
            JSONArray jsonArray = jsonObject.optJSONArray(("address"));

            items = new ArrayList<Address>();
            if(jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonSubObject = (JSONObject) jsonArray.get(i);

                    Address address = new Address();

                    address.setAddress(jsonSubObject.optString("address"));
                    address.setCity(jsonSubObject.optString("city"));
                    address.setLandmark(jsonSubObject.optString("landmark"));
                    address.setName(jsonSubObject.optString("name"));
                    address.setPhno(jsonSubObject.optString("phno"));
                    address.setPincode(jsonSubObject.optString("pincode"));
                    address.setState(jsonSubObject.optString("state"));

                    address.setId(jsonSubObject.optString("_id"));

                    items.add(address);

                }
            }
        } catch (JSONException e) {
            Log.e("", e.getLocalizedMessage());
            return null;
        }

        return items;
    }

    /**
     * Walks the array from last to first, so the result reverses the server's order. Orders with
     * no items are skipped. A JSON error in any order, such as a missing "orderItems" or "taxes"
     * array, stops the walk, and the orders already built are returned.
     */
    public static ArrayList<Order> parseOrderResponse(JSONArray jArray) {
        ArrayList<Order> orderArrayList = new ArrayList<Order>();
        try {
            for (int i = jArray.length() - 1; i >= 0; i--) {
                ArrayList<Taxes> taxArrayList = new ArrayList<>();
                JSONObject jOrderObj = (JSONObject) jArray.get(i);
                String orderIdString = jOrderObj.optString("_id");
                JSONArray jOrderItemsArray = jOrderObj.getJSONArray("orderItems");
                ArrayList<OrderItems> orderItemsArrayList = parseOrderItems(jOrderItemsArray);
                JSONArray jTaxes = jOrderObj.getJSONArray("taxes");
                for (int taxesIndex = 0; taxesIndex < jTaxes.length(); taxesIndex++) {
                    JSONObject jtax = jTaxes.getJSONObject(taxesIndex);
                    // Only taxes with a positive amount are kept. A missing amount is NaN, which
                    // fails the test.
                    if(jtax.optDouble("amount") > 0)
                    taxArrayList.add(new Taxes(jtax.optString("name"), jtax.optDouble("amount"), jtax.optDouble("percent"),jtax.optString("_id")));
                }
                // A positive delivery charge is added as a pseudo-tax named "Delivery Cost" with 0
                // percent. Its id is the order id followed by the amount, so order "abc" with a
                // charge of 40.0 gets the id "abc40.0".
                if(jOrderObj.optDouble("deliveryCharge") > 0)
                taxArrayList.add(new Taxes("Delivery Cost", jOrderObj.optDouble("deliveryCharge"), 0.0,orderIdString + jOrderObj.optDouble("deliveryCharge") ));
                double discount = jOrderObj.optDouble("discount");
                if(discount <= 0)
                {

                }
                else {

                    // A positive discount is added the same way. Coupon code "SAVE" with 50.0 off
                    // order "abc" gives the name "Discount <SAVE>", amount 50.0 and id "abc50.0".
                    taxArrayList.add(new Taxes("Discount <" + jOrderObj.optString("couponCode") + ">", discount, 0.0, orderIdString + discount ));
                }

                Order orderObj;
                if (orderItemsArrayList.size() > 0) {

                    String orderIdNum = jOrderObj.optString("orderId");
                    String userIDString = jOrderObj.optString("userId");
                    String userNameString = jOrderObj.optString("username");
                    String userPhnNumberString = jOrderObj.optString("userphoneno");
                    String userEmailString = jOrderObj.optString("useremail");
                    String resIDString = jOrderObj.optString("resId");
                    String userAddressString = null;
                    // The address becomes one display string: "address, landmark, city, state",
                    // then lines "Pincode: …", the contact name, and the order's phone with a
                    // prefix as long as COUNTRY_CODE removed. Without "address_json" the address
                    // is null.
                    JSONObject addressobject = (JSONObject) jOrderObj.opt("address_json");
                    if (addressobject != null) {
                        userAddressString = addressobject.optString("address") +
                                ", " + addressobject.optString("landmark");

                        userAddressString += ", " + addressobject.optString("city");


                        userAddressString += ", " + addressobject.optString("state");

                        userAddressString += "\nPincode: " + addressobject.optString("pincode");
                        userAddressString += "\n" + addressobject.optString("name");

                        userAddressString += "\n" + userPhnNumberString.substring(BuildConfig.COUNTRY_CODE.length());
                    }


                    String timeString = jOrderObj.optString("time");
                    String accepted_timeString = jOrderObj.optString("acceptedtime");
                    String dispatched_timeString = jOrderObj.optString("dispatchedTime");
                    String delv_timeString = jOrderObj.optString("deliveredtime");
                    String cnl_timeString = jOrderObj.optString("cancelledTime");
                    String modified_timeString = jOrderObj.optString("modified_time");
                    int statusMode = jOrderObj.optInt("status");
                    int oldStatusMode = jOrderObj.optInt("oldStatus");
                    int modeTypeOfOrder = jOrderObj.optInt("type");
                    int mode_cnl_reason = jOrderObj.optInt("cancel_reason");
                    int source = jOrderObj.optInt("source");
                    double totalCost = jOrderObj.optDouble("totalCost");
                    int paymentMode = jOrderObj.optInt("payment_mode");
                    String paymentId = "";

                    if(paymentMode == 0){

                    }else{

                        // A payment id is read only for a non-zero payment mode that has
                        // "payment_details". There "uId" is required, and a missing one stops the
                        // whole walk through the JSON catch.
                        if(jOrderObj.has("payment_details")) {
                            JSONObject payment_details = jOrderObj.optJSONObject("payment_details");
                            paymentId = payment_details.getString("uId");
                        }

                    }


                    // orderForLater is null when the field is empty or missing. A non-empty value
                    // that fails to parse leaves it at the current time.
                    String orderForLaterTime=jOrderObj.optString("orderForLaterTime");
                    Date orderTime=new Date();
                    Date orderForLater =null;
                    // All order timestamps use the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form read as GMT,
                    // so "…T10:00:00.000Z" means 10:00 GMT whatever the device zone.
                    SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    dateTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    if (!orderForLaterTime.isEmpty())
                    {
                        orderForLater=new Date();
                        Calendar cal = Calendar.getInstance();
                        try {
                            cal.setTimeInMillis(dateTimeFormatter.parse(orderForLaterTime).getTime());
                            orderForLater=cal.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Each time defaults to now. A missing field is "", which fails to parse and
                    // is logged, so the field keeps the current time rather than staying null.
                    Date accepted_time = new Date();
                    Date dispatched_time = new Date();
                    Date delv_time = new Date();
                    Date cnl_time= new Date();
                    Date modified_time = new Date();
                    Calendar cal = Calendar.getInstance();
                    try {
                        cal.setTimeInMillis(dateTimeFormatter.parse(timeString).getTime());
                        orderTime = cal.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        cal = Calendar.getInstance();
                        cal.setTimeInMillis(dateTimeFormatter.parse(accepted_timeString).getTime());
                        accepted_time = cal.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    try {
                        cal = Calendar.getInstance();
                        cal.setTimeInMillis(dateTimeFormatter.parse(dispatched_timeString).getTime());
                        dispatched_time = cal.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    try {
                        cal = Calendar.getInstance();
                        cal.setTimeInMillis(dateTimeFormatter.parse(delv_timeString).getTime());
                        delv_time = cal.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    try {
                        cal = Calendar.getInstance();
                        cal.setTimeInMillis(dateTimeFormatter.parse(cnl_timeString).getTime());
                        cnl_time = cal.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    try {
                        cal = Calendar.getInstance();
                        cal.setTimeInMillis(dateTimeFormatter.parse(modified_timeString).getTime());
                        modified_time = cal.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    /**Vendor Details code**/
                    // Vendor details are optional too: without them the ids and links are
                    // empty and the numbers 0.
                    JSONObject vendor_details = jOrderObj.optJSONObject("vendor_details");
                    if (vendor_details == null) {
                        vendor_details = new JSONObject();
                    }
                    String delivery_id = vendor_details.optString("delivery_id");
                    String driver_name = vendor_details.optString("driver_name");
                    String driver_phno = vendor_details.optString("driver_phone");
                    vendor_details.optString("order_id");
                    String tracking_link = vendor_details.optString("tracking_link");
                    int billPndg = vendor_details.optInt("billPndg");
                    int state = vendor_details.optInt("state");
                    int vendor = vendor_details.optInt("vendor");


                    /**Serviceability details**/
                    JSONObject serviceability_details = jOrderObj.optJSONObject("serviceability_details");
                    // Without serviceability details, etp is 0 and serviceable is "".
                    int etp = 0;
                    String serviceable = "";
                    if(serviceability_details != null){
                        etp = serviceability_details.optInt("etp");
                        serviceable = serviceability_details.optString("serviceable");
                    }

                    orderObj = new Order(orderIdString, userIDString, userNameString, userEmailString, resIDString, userAddressString, orderTime, orderItemsArrayList, statusMode, totalCost, paymentMode,userPhnNumberString);
                    // Orders built from server data are marked synced with 1.
                    orderObj.setSynced(1);
                    orderObj.setPaymentId(paymentId);
                    orderObj.setType(modeTypeOfOrder);
                    orderObj.setSource(source);
                    orderObj.setAccepted_time(accepted_time);
                    // The delivered time is set only for status 3 and the cancelled time only for
                    // status 4. Other statuses leave Order's own values for those fields.
                    if (statusMode == 3) {
                        orderObj.setDelv_time(delv_time);
                    }
                    if (statusMode == 4) {
                        orderObj.setCnl_time(cnl_time);
                    }
                    orderObj.setDispatched_time(dispatched_time);
                    orderObj.setModified_time(modified_time);
                    orderObj.setCancel_reason(mode_cnl_reason);
                    orderObj.setOldStatus(oldStatusMode);
                    orderObj.setDelivery_id(delivery_id);
                    orderObj.setDriver_name(driver_name);
                    orderObj.setDriver_phno(driver_phno);
                    orderObj.setTracking_link(tracking_link);
                    orderObj.setBillPndg(billPndg);
                    orderObj.setState(state);
                    orderObj.setVendor(vendor);
                    orderObj.setEtp(etp);
                    orderObj.setOrderID(orderIdNum);
                    orderObj.setServiceable(serviceable);
                    orderObj.setTaxes(taxArrayList);
                    orderObj.setOrderForLater(orderForLater);
                    orderArrayList.add(orderObj);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return orderArrayList;
    }

    /**
     * Builds one OrderItems per element. Its cost is a per-unit total: the base "cost" plus cost ×
     * quantity of every customization item and every add-on. For example, base 100, one
     * customization item at 20 × 1 and an add-on at 15 × 2 give 150. The item's own quantity is
     * passed separately and not multiplied in. A JSON error ends the loop silently and returns the
     * items built so far.
     */
    private static ArrayList<OrderItems> parseOrderItems(JSONArray jOrderItemsArray) {
        ArrayList<OrderItems> orderItemsArrayList = new ArrayList<OrderItems>();
        try {

            for (int itemIndex = 0; itemIndex < jOrderItemsArray.length(); itemIndex++) {
                JSONObject jOrderItemsArrayObj = jOrderItemsArray.getJSONObject(itemIndex);
                JSONArray customizationarray = jOrderItemsArrayObj.optJSONArray("customization");
                // A missing base cost is NaN, and the sums added to it stay NaN.
                Double cost = jOrderItemsArrayObj.optDouble("cost");

                MenuCustomization[] menuCustomizations = null;

                // Unlike parseMenuResults, there is no first-element check: every customization
                // must be an object, or the JSON error ends parsing.
                if(customizationarray != null) {
                    menuCustomizations = new MenuCustomization[customizationarray.length()];

                    for (int cust = 0; cust < customizationarray.length(); cust++) {
                        JSONObject custJSON = customizationarray.getJSONObject(cust);

                        // "custItems" is required in each customization; a missing one ends the
                        // loop at this item.
                        JSONArray custItemsArray = custJSON.getJSONArray("custItems");

                        MenuCustItem[] menuCustItemArray = new MenuCustItem[custItemsArray.length()];

                        if(custItemsArray != null) {
                            for (int custItemIndex = 0; custItemIndex < custItemsArray.length(); custItemIndex++) {
                                JSONObject custItemJson = custItemsArray.getJSONObject(custItemIndex);
                                MenuCustItem menuCustItem = new MenuCustItem(custItemJson.optString("_id"), custItemJson.optDouble("cost"),
                                        custItemJson.optInt("quantity"), custItemJson.optString("menuitem"), custJSON.optString("_id"));
                                menuCustItemArray[custItemIndex] = menuCustItem;
                                cost += custItemJson.optDouble("cost") * custItemJson.optInt("quantity");
                            }
                        }
                        // Order data keeps "select" and "name" directly on the customization, not
                        // under "itemType" as in menu data.
                        MenuCustomization menuCustomization = new MenuCustomization(custJSON.optInt("select") , custJSON.optString("name"),
                                menuCustItemArray,  custJSON.optString("_id"), custJSON.optInt("isMandatory"));
                        menuCustomizations[cust] = menuCustomization;
                    }

                }



                JSONArray addonsArray = jOrderItemsArrayObj.optJSONArray("addons");
                MenuAddons[] menuAddonsArr = null;
                // Each add-on is read as an object. Its cost × quantity adds to the item cost, so
                // cost 15 × quantity 2 adds 30.
                if(addonsArray != null) {
                    menuAddonsArr = new MenuAddons[addonsArray.length()];

                    for(int addOnsIndex = 0; addOnsIndex < addonsArray.length(); addOnsIndex++)
                    {
                        JSONObject addonJson = addonsArray.getJSONObject(addOnsIndex);

                        MenuAddons menuAddons = new MenuAddons(addonJson.optString("_id"), addonJson.optDouble("cost"), addonJson.optInt("quantity"),
                                addonJson.optString("menuitem"), addonJson.optString("categoryName"), addonJson.optInt("addonsMin"), addonJson.optInt("addonsMax"));
                        menuAddonsArr[addOnsIndex] = menuAddons;
                        cost += addonJson.optDouble("cost") * addonJson.optInt("quantity");
                    }
                }

                OrderItems orderItems = new OrderItems(jOrderItemsArrayObj.optString("_id"), jOrderItemsArrayObj.optString("menuitem"),
                        cost, jOrderItemsArrayObj.optInt("quantity"), jOrderItemsArrayObj.optInt("itemId"), menuAddonsArr, menuCustomizations);
                orderItemsArrayList.add(orderItems);
            }
        } catch (JSONException e) {
        }
        return orderItemsArrayList;
    }

    /**
     * Builds one Reviews per feedback entry. "name", "_id", "phNo", "regtime", "cmt" and
     * "overallRating" are read with get* and are required. Any exception ends the loop, and the
     * reviews already built are returned.
     */
    public static ArrayList<Reviews> parseReviewsResponse(JSONArray feedbackArray) {
        showServerData(feedbackArray.toString(), "parseReviewsResponse");

        ArrayList feedbackList = null;

        feedbackList = new ArrayList<List<Map<String, Integer>>>();

        ArrayList<Reviews> reviewItemList = new ArrayList<Reviews>();

        try {
            for (int i = 0; i < feedbackArray.length(); i++) {
                LinkedHashMap<String, Integer> rating_group = new LinkedHashMap<String, Integer>();

                JSONObject feedbackJSON = feedbackArray.getJSONObject(i);

                Reviews reviews = new Reviews();

                reviews.setCustomerName(feedbackJSON.getString("name"));

                reviews.setId(feedbackJSON.getString("_id"));
                // The phone is read as a long, so a value that is not numeric throws and ends the
                // loop.
                if(feedbackJSON.getString("phNo") != null)
                reviews.setPhonenumber(feedbackJSON.getLong("phNo"));
                reviews.setEmail(feedbackJSON.optString("email"));

                reviews.setRegTime(feedbackJSON.getString("regtime"));
                reviews.setReviewComments(feedbackJSON.getString("cmt"));
                reviews.setOverAllRating(feedbackJSON.getDouble("overallRating"));
                // "_v" of 0, or a missing "_v", selects the keyed legacy layout. Any other value
                // selects the dynamic list of key/value pairs.
                if(feedbackJSON.optInt("_v") == 0){
                    JSONArray categories = feedbackJSON.getJSONArray(FenviZaConstant.FEEDBACKQ);
                    int length = categories.length();
                    for(int categoryIndex=0;categoryIndex<length;categoryIndex++){
                        JSONObject categoriesByKey = categories.getJSONObject(categoryIndex);
                        Iterator<String> iterator = categoriesByKey.keys();
                        // Walks each keyed category object the same way as in parseCategoryResult,
                        // but collects the category's own number into rating_group under the
                        // category key.
                        while(iterator.hasNext()){
                            String key = iterator.next();
                            JSONObject category = categoriesByKey.getJSONObject(key);
                            Iterator<String> it = category.keys();
                            while(it.hasNext()){
                                String k = it.next();
                                // Only the category's own numeric fields are read (a text title
                                // is skipped). The map entry for the category key keeps the last
                                // of them that is read.
                                if((k.equalsIgnoreCase("value")||k.equalsIgnoreCase("wgt")||k.equalsIgnoreCase("key"))
                                        && !Double.isNaN(category.optDouble(k))){
                                    int val = category.getInt(k);
                                    rating_group.put(key,val);

                                }
                            }
                        }
                    }
                }else {
                    // In the dynamic layout, each element adds one entry from "key" to "value",
                    // with 0 for a missing value. A repeated key keeps the later value.
                    JSONArray categories = feedbackJSON.getJSONArray(FenviZaConstant.FEEDBACK_DYN_Q);
                    int length = categories.length();
                    for(int categoryIndex=0;categoryIndex<length;categoryIndex++){
                        JSONObject jObj = categories.getJSONObject(categoryIndex);
                        int val = jObj.optInt("value");
                        rating_group.put(jObj.optString("key"), val);
                    }
                }

                feedbackList.add(rating_group);

                reviews.addRating(feedbackList);

                reviewItemList.add(reviews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reviewItemList;
    }
    /**
     * Non-static inner classes, so an FenviZaJSONParser instance is needed to create one.
     */
    public class AuthResponse extends CommonResult {
    }

    /**
     * Holds the login data. phno has the country-code prefix removed when the number was longer
     * than 10 characters. bdate and adate are epoch milliseconds, or null when missing or
     * unparsable.
     */
    public class LoginResult extends CommonResult {
        public String phno;
        public String name;
        public String _id;
        public String mailid;
        public Long bdate;
        public Long adate;
    }

    /**
     * Base holder for a numeric result code and a message. In the parsers shown, only
     * parseAuthResponse fills them.
     */
    public class CommonResult {
        public int mResultCode;
        public String mClientMessage;
    }

    private enum TOKEN {

        resultCode, clientMessage,
    }

    /**
     * mTables starts empty and is replaced by parseTablesListResult with the names it reads.
     */
    public class TableListResult extends CommonResult {
        public ArrayList<String> mTables;

        public TableListResult() {
            mTables = new ArrayList<String>();
        }
    }

    /**
     * groupKey, groupTitle, group and name are parallel, so index i is one kept category. key_wtg
     * is filled only in the dynamic layout. numCategories is the length of the source array, not
     * the number of categories kept.
     */
    public static class CategoryResult {
        public int numCategories;

        public List<String> groupTitle;

        public List<String> groupKey;

        public List<Integer> key_wtg;

        public List<List<String>> group;

        public List<List<String>> name;

        public List<String> feedbackKnwOpt;
    }

    /**
     * Each list is indexed by restaurant position in the config array. The flat lists always have
     * one entry per restaurant, while the nested lists are added only for restaurants that supply
     * the data.
     */
    public static class B2CconfigResults {
        public List<String> restIds;

        public ArrayList<String> locality;

        public List<Integer> payReserveEnable;

        public List<Integer> paxLimit;

        public List<Integer> minPax;
        public List<String> fb_id;

        public List<String> ta_id;

        public List<String> tw_id;

        public List<String> ins_id;

        public ArrayList<Integer> discount;

        /**
         * Per restaurant, holidays as epoch milliseconds at local midnight.
         */
        public List<List<Long>> holidays;

        public List<List<String>> mngNums;

        public List<List<String>> genieMngNums;

        public List<List<String>> timings;

        public List<Integer> social;
        /**
         * Per restaurant, seven int lists ordered from Sunday at index 0 to Monday at index 6.
         * Filled only when cost estimation is enabled.
         */
        public ArrayList<List<ArrayList<Integer>>> menuVersion;

        public List<List<String>> tableNames;

        public List<String> mContactNos;

        public List<String> mUrls;

        public List<List<Double>> location;

        public ArrayList<String> restNames;
        public List<String> cities;

        public List<Integer> tabs;

        public ArrayList<List<Integer>> bookingSlotLimit;

    }

    /**
     * Holds the social-login user fields. phoneNumber has the country code stripped when it was
     * longer than 10 characters.
     */
    public static class FacebookData {
        public int status;

        public String phoneNumber;

        public String name;

        public String email;
    }

    /**
     * Stores the restaurant-wide order settings in shared preferences. Defaults are 2 for
     * expedition and payment support, 0 for orderForLater, 30 for blankettime and "" for the
     * time-slot text. The hard-off flag is set to 1L when offline and 0L otherwise.
     */
    public static void parseRestroConfig(JSONObject jsonObject) {

        boolean isOffline = jsonObject.optBoolean("isOffline");

        int expedition = jsonObject.optInt(FenviZaConstant.EXPEDITION, 2);
        FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.EXPEDITION, expedition);

        int paymentSupport = jsonObject.optInt(FenviZaConstant.PAYMENT_SUPPORT, 2);
        FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.PAYMENT_SUPPORT, paymentSupport);

        String timeSlotText = "";

        int orderForLater = jsonObject.optInt("orderForLater",0);
        int blankettime = jsonObject.optInt("blankettime",30);
        timeSlotText = jsonObject.optString("timeSlotText", "");
        FenviZaApplication.getInstance().setSharedPreferenceInt("orderForLater",orderForLater);
        FenviZaApplication.getInstance().setSharedPreferenceInt("blankettime",blankettime);
        FenviZaApplication.getInstance().setSharedPreferenceItem("timeSlotText",timeSlotText);

        if(isOffline){
            FenviZaApplication.getInstance().setSharedPreferenceLong(FenviZaConstant.ORDER_HARD_OFF, 1L);
        }else{
            FenviZaApplication.getInstance().setSharedPreferenceLong(FenviZaConstant.ORDER_HARD_OFF, 0L);
            // Coming back online also dismisses the static MenuFragment snack bar if it is shown,
            // and clears the reference so it is not dismissed twice.
            if (MenuFragment.snack != null && MenuFragment.snack.isShown()) {
                MenuFragment.snack.dismiss();
                MenuFragment.snack = null;
            }
        }

        // The loyalty JSON is stored as text, or cleared with null when absent.
        // LoyaltyInfo.refresh runs last so it sees the value just written.
        JSONObject loyaltyInfoJson = jsonObject.optJSONObject("loyaltyInfo");
        if (loyaltyInfoJson != null) {
            FenviZaApplication.getInstance().setSharedPreferenceItem("loyaltyInfo", loyaltyInfoJson.toString());
        } else {
            FenviZaApplication.getInstance().setSharedPreferenceItem("loyaltyInfo", null);
        }
        LoyaltyInfo.refresh();
    }

    /**
     * Reads the billing rows of the getRestroConfig answer, in the order sent:
     * "billing": [ {"name": "CGST", "value": 2.5}, {"name": "DeliveryChargeThreshold", "value": 300},
     *              {"name": "Delivery Charge", "value": 30}, {"name": "Packaging Charge", "value": 5} ]
     * A tax's value is its percentage of the item total; "Delivery Charge" is a flat amount charged
     * below "DeliveryChargeThreshold". No "billing" array gives an empty list.
     */
    public static ArrayList<Billing> parseBillingData(JSONObject jsonObject) {
        ArrayList<Billing> billingList = new ArrayList<Billing>();
        JSONArray billingArray = jsonObject.optJSONArray("billing");
        if (billingArray != null) {
            for (int i = 0; i < billingArray.length(); i++) {
                // optJSONObject skips entries that are not objects. A missing value becomes 0.
                JSONObject billingJson = billingArray.optJSONObject(i);
                if (billingJson != null) {
                    billingList.add(new Billing(billingJson.optString("name"), billingJson.optDouble("value", 0)));
                }
            }
        }
        return billingList;
    }

    /**
     * Rebuilds the payment settings from the preferences that parseB2CconfigResults writes.
     * Payments count as enabled only when the stored int equals exactly 1.
     */
    public static Paytm getPaytmInfo(){
        FenviZaApplication application = FenviZaApplication.getInstance();

        Paytm paytm = new Paytm();

            paytm.setPaytmEnabled(application.getSharedPreferenceInt("enabled") == 1);
            paytm.setMid(application.getSharedPreferenceItem("MID"));
            paytm.setKey(application.getSharedPreferenceItem("key"));
            paytm.setChannelId(application.getSharedPreferenceItem("channelIdApp"));
            paytm.setIndustryTypeId(application.getSharedPreferenceItem("industryTypeId"));
            paytm.setWebsite(application.getSharedPreferenceItem("websiteApp"));

        return paytm;
    }

    /**
     * Builds one CityList per element. When neither the MDA flag nor the delivery-charge flag is
     * set, delivery areas are plain strings. Otherwise each area is an object with a name, an MDA
     * cost, a delivery charge and a threshold, and it feeds both the area names and a
     * DeliveryGroup. Any exception ends parsing, and the cities built so far are returned, sorted
     * only if the loop finished.
     */
    public static ArrayList<CityList> parseCityList(JSONArray cityListArray) {
        ArrayList<CityList> cityLists = new ArrayList<>();
        try {
            for(int i = 0; i<cityListArray.length();i++)
            {
                ArrayList<String> areas = new ArrayList<>();
                ArrayList<DeliveryGroup> deliveryGroupAreas = new ArrayList<>();

                JSONObject cityJSONobject = cityListArray.getJSONObject(i);

                String restName = cityJSONobject.optString(FenviZaConstant.REST_NAME);
                String restCity = cityJSONobject.optString(FenviZaConstant.REST_CITY);
                String restId = cityJSONobject.optString(FenviZaConstant.REST_ID);
                boolean isMDAavailable = cityJSONobject.optBoolean(FenviZaConstant.MDA_CHECK, false);
                boolean isDeliveryChargeAvailable = cityJSONobject.optBoolean(FenviZaConstant.DC_CHECK, false);

                JSONArray deliveryAreasJSONarray = cityJSONobject.optJSONArray(FenviZaConstant.DELIVERY_ADDRESSES);
                for(int areaIndex = 0; areaIndex < deliveryAreasJSONarray.length(); areaIndex++){

                    if(!isMDAavailable && !isDeliveryChargeAvailable){
                        String area = deliveryAreasJSONarray.optString(areaIndex);
                        areas.add(area);
                    }else {
                        JSONObject deliveryAreasInfoJSONobj = deliveryAreasJSONarray.getJSONObject(areaIndex);
                        String areaName = deliveryAreasInfoJSONobj.optString(FenviZaConstant.AREA_NAME);

                        // Missing costs come back from optDouble as NaN.
                        double mdaAmount = deliveryAreasInfoJSONobj.optDouble(FenviZaConstant.MDA_COST);
                        double deliveryCharges = deliveryAreasInfoJSONobj.optDouble(FenviZaConstant.DELIVERY_CHARGE);
                        double deliveryThreshold = deliveryAreasInfoJSONobj.optDouble(FenviZaConstant.DELIVERY_THRESHOLD);
                        DeliveryGroup deliveryGroup = new DeliveryGroup(areaName,
                                mdaAmount,
                                deliveryCharges,
                                deliveryThreshold);
                        deliveryGroupAreas.add(deliveryGroup);
                        areas.add(areaName);
                    }

                }

                // Area names and delivery groups are both sorted by area name, so index i matches
                // in both lists when every area has a name.
                Collections.sort(areas);
                Collections.<DeliveryGroup>sort(deliveryGroupAreas, new Comparator<DeliveryGroup>() {
                    @Override
                    public int compare(DeliveryGroup firstObj, DeliveryGroup secObj)
                    {
                        // When either area name is null, the comparator reports the two groups as
                        // equal.
                        if(firstObj.area != null && secObj.area != null)
                            return firstObj.area.compareTo(secObj.area);
                        else
                            return 0;
                    }
                });

                cityLists.add(new CityList(restName, restCity, restId, areas, isMDAavailable, isDeliveryChargeAvailable, deliveryGroupAreas));
            }

            // Cities are sorted by city name after all are built. Collections.sort is stable, so
            // restaurants in the same city keep their input order.
            Collections.sort(cityLists, new Comparator<CityList>() {
                @Override
                public int compare(CityList firstObj, CityList secObj)
                {
                    if(firstObj.restCity != null && secObj.restCity != null)
                        return firstObj.restCity.compareTo(secObj.restCity);
                    else
                        return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cityLists;
    }

    /**
     * Accepts only statuses 200–205 and 404; any other status, including a missing one, returns
     * null. A 404 still yields a Coupon carrying its message and status, so callers must check the
     * status. For example, {"status":201,"type":"Percent","d":10} gives type 0 with d = 10.
     * Missing numbers default to 0.
     */
    public static Coupon parseCouponData(JSONObject jsonObject) {
        Coupon coupon = null;
        try {
            int status = jsonObject.optInt("status");
            int type;
            if (status != 200 && status != 201 && status != 202 && status != 203 && status != 204 && status != 205 && status != 404) { // valid code
                return null;
            }
            String type_str = jsonObject.optString("type");

            // 0 = percentage coupon, 1 = flat coupon
            if (type_str != null && type_str.equalsIgnoreCase("percent")) {
                type = 0;
            } else {
                type = 1;
            }

            int d = jsonObject.optInt("d");
            int mB = jsonObject.optInt("mB");
            int maxB = jsonObject.optInt("maxB");
            String message = jsonObject.optString("message");

            coupon = new Coupon(d, type, mB, maxB, message, status);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return coupon;
    }

    /**
     * Produces one OrderTimeSlot per OrderTimeSlot.WEEK entry, in that order, numbering the days
     * from 1 for the first entry. A missing day key throws, which ends the loop and returns only
     * the days parsed before it.
     */
    public static ArrayList<OrderTimeSlot> parseOrderingTimeSlots(JSONObject timeSlotsObj) {
        ArrayList<OrderTimeSlot> orderTimeSlots =  new ArrayList<>();

        try {
            for (int i = 0; i < OrderTimeSlot.WEEK.length; i++)
            {
                JSONArray day = timeSlotsObj.getJSONArray(OrderTimeSlot.WEEK[i]);
                OrderTimeSlot orderTimeSlot = new OrderTimeSlot(OrderTimeSlot.WEEK[i]);
                orderTimeSlot.setDayOfWeek(i + 1);
                if(day != null) {
                    for (int j = 0; j < day.length(); j++) {
                        // Each day holds objects, each with a "range" array of {from, to}
                        // timestamps in the GMT yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form.
                        JSONObject orderTimes = day.getJSONObject(j);
                        JSONArray times = orderTimes.getJSONArray("range");
                        for (int k = 0; k < times.length(); k++) {
                            JSONObject timeRange = times.getJSONObject(k);
                            String fromTime = timeRange.optString("from");
                            String toTime = timeRange.optString("to");
                            Date fromDate = null;
                            Date toDate = null;
                            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            dateTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                            try {
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(dateTimeFormatter.parse(fromTime).getTime());
                                fromDate = cal.getTime();

                                cal.setTimeInMillis(dateTimeFormatter.parse(toTime).getTime());
                                toDate = cal.getTime();

                                // Both ends are added only after both have parsed. A range with
                                // either end unparsable is logged and skipped, so the from and to
                                // lists stay the same length.
                                orderTimeSlot.addFromTime(fromDate);
                                orderTimeSlot.addToTime(toDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                orderTimeSlots.add(orderTimeSlot);
                orderTimeSlot = null;
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        return orderTimeSlots;
    }

    /**
     * A null or empty array gives a result with an empty table list, and a JSON error gives null.
     * Each element must be an object, and a missing "name" adds "".
     */
    public static TableListResult parseTablesListResult(JSONArray jTables) {
        FenviZaJSONParser parser = new FenviZaJSONParser();
        TableListResult tableListResult = parser.new TableListResult();

        ArrayList<String> tables = new ArrayList<String>();

        try {
            if(jTables != null && jTables.length() > 0) {
                for (int a = 0; a < jTables.length(); a++) {
                    JSONObject jsonObject = jTables.getJSONObject(a);


                        tables.add(jsonObject.optString("name"));
                }
            }
        } catch (JSONException e) {
            Log.i(TAG, "Exception parseTablesListResult :::: " + e.getMessage());
            return null;
        }

        tableListResult.mTables = tables;

        return tableListResult;
    }


    /**
     * The string must be a JSON array; otherwise the method returns null. The coupon fields are
     * kept as text, without any number conversion.
     */
    public static ArrayList<CouponInfo> parseCoupons(String jsonString) {
        ArrayList<CouponInfo> couponInfo_arraylist = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            if(jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    CouponInfo couponInfo = new CouponInfo();
                    couponInfo.setCouponCode(jsonObject.optString("couponCode"));
                    couponInfo.setDiscountPercent(jsonObject.optString("discountPercent"));
                    couponInfo.setDiscountAmount(jsonObject.optString("discountAmount"));
                    couponInfo.setMinBillAmount(jsonObject.optString("minBillAmount"));

                    couponInfo_arraylist.add(couponInfo);
                }
            }
        } catch (JSONException e) {
            return null;
        }

        return couponInfo_arraylist;
    }

    /**
     * Maps each slot time to the total covers booked, in the order the slots are read. Null or
     * empty input gives an empty map, and a JSON error gives null.
     */
    public static Map<String,Integer> parseBookingSlots(JSONArray jsonArray) {
        LinkedHashMap<String, Integer> mTimings = new LinkedHashMap<>();
        if(jsonArray != null && jsonArray.length() > 0)
        try{
            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject object_slot = jsonArray.getJSONObject(i);
                JSONArray slots = object_slot.optJSONArray("slots");
                if(slots != null && slots.length()>0)
                {
                    for (int j = 0; j < slots.length(); j++) {
                        JSONObject sslot = slots.getJSONObject(j);
                        int pax = 0;
                        String slot = sslot.optString("timing");
                        // The key is the timing text before its first space, with colons removed
                        // and a zero added in front of a 3-digit result. "9:30 PM" becomes "930"
                        // and then "0930", while "12:15 PM" becomes "1215". Text after the space
                        // is dropped, so two timings that differ only there share a key, and the
                        // later one replaces the earlier.
                        slot = slot.substring(0, slot.indexOf(' '));
                        slot = slot.replaceAll(":", "");
                        if(slot.length() == 3)
                            slot = "0"+slot;
                        JSONArray info = sslot.optJSONArray("info");

                        if(info != null && info.length()>0) {
                            for(int k = 0; k < info.length(); k++) {
                                JSONObject info_obj = info.getJSONObject(k);
                                // Covers from every info entry of the slot are summed, so entries
                                // of 2 and 4 give 6.
                                pax += info_obj.optInt("covers");
                            }
                        }

                        // A key repeated across slot groups keeps the last total.
                        mTimings.put(slot, pax);
                    }
                }
            }
        }
        catch (JSONException e) {
            return null;
        }

        return mTimings;
    }

    /**
     * Copies the checksum fields from the "result" object as text. A missing field becomes "".
     */
    public static Paytm parsePaytmCredentials(JSONObject jsonObject) {
        JSONObject checksumObject = jsonObject.optJSONObject("result");

        Paytm paytm = new Paytm();

        paytm.setMid(checksumObject.optString("MID"));
        paytm.setChecksumHash(checksumObject.optString("CHECKSUMHASH"));
        paytm.setChannelId(checksumObject.optString("CHANNEL_ID"));
        paytm.setCallbackUrl(checksumObject.optString("CALLBACK_URL"));
        paytm.setIndustryTypeId(checksumObject.optString("INDUSTRY_TYPE_ID"));
        paytm.setTxnAmount(checksumObject.optString("TXN_AMOUNT"));
        paytm.setOrderId(checksumObject.optString("ORDER_ID"));
        paytm.setCustId(checksumObject.optString("CUST_ID"));
        paytm.setWebsite(checksumObject.optString("WEBSITE"));

        return paytm;
    }
}
