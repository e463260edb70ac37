package com.fenviza.inrestoc.common;

import com.fenviza.inrestoc.BuildConfig;

/**
 * App-wide settings, shared-preference keys and the JSON keys of the server's answers.
 * A key that is both stored and read from the server carries the same name in both places.
 */
public class FenviZaConstant {

    /**
     * Base address of the backend, without a trailing slash. The system property
     * "fenviza.serverURL" overrides the build's address (runs and tests point it at this machine).
     */
    public static final String serverURL = System.getProperty("fenviza.serverURL", BuildConfig.SERVER_URL);

    /** The outlet currently chosen; changes when another outlet is picked or located. */
    public static String RestaurantID = BuildConfig.REST_ID;
    public static final String DefaultRestaurantID = BuildConfig.DEFAULT_REST_ID;
    /** Prefix the server puts before every user name and mail id of this brand. */
    public static final String RestaurantUniqueID = BuildConfig.REST_UNIQUE_ID;
    public static final boolean isCostEstimationEnabled = BuildConfig.IS_COST_ESTIMATION_ENABLED;

    /**
     * A brand whose build sets this takes online payments through PayPal only; otherwise the cart
     * offers PayU and, when the app config enables it, Paytm. This brand takes PayU and Paytm; the
     * system property "fenviza.paypal" turns PayPal on for one run.
     */
    public static boolean isPaypalEnabled = Boolean.getBoolean("fenviza.paypal");
    /**
     * A brand whose build sets this offers catering on the order-type screen. Off for this brand;
     * the system property "fenviza.catering" turns it on for one run.
     */
    public static boolean isCateringEnabled = Boolean.getBoolean("fenviza.catering");
    public static final String isPaypalCurrencyCode = "INR";

    /** Money format; the "." decimal point is also what Double.parseDouble reads back. */
    public static final String DECIMAL_FORMAT = "0.00";
    public static final int ROUND_OFF = 2;
    public static final String CUSTOM_FONT = "fonts/DejaVuSans.ttf";
    public static final String MENUCART_TABLE = "menucart_table";

    // Shared-preference keys
    public static final String CATEGORY_JSON = "categoryJson";
    public static final String B2C_CATEGORY_JSON = "b2cCategoryJson";
    public static final String SERVER_TIME = "serverTime";
    public static final String COUPON_RESPONSE = "couponResponse";
    public static final String IS_BILLING_DETAILS_FETCHED = "isBillingDetailsFetched";
    public static final String IS_TABLE_LIST_FETCHED = "isTableListFetched";
    public static final String ORDER_HARD_OFF = "orderHardOff";
    public static final String GUEST_PREF_FB_VERSION = "fbVersion";

    // Stored settings that are also keys of the server's answers
    public static final String EXPEDITION = "expedition";
    public static final String PAYMENT_SUPPORT = "paymentSupport";
    public static final String MDA_CHECK = "mdaCheck";
    public static final String DC_CHECK = "dcCheck";
    public static final String MDA_COST = "mda";
    public static final String DELIVERY_CHARGE = "deliveryCharge";
    public static final String DELIVERY_THRESHOLD = "deliveryThreshold";

    // Reservations, timeline and feedback
    public static final String GUEST_PREF_RESID = "_id";
    public static final String GUEST_COMMENT = "guestcomment";
    public static final String SEATED_TIME = "seatedTime";
    public static final String RES_TIME = "reservedTime";
    public static final String REGISTER_TIME = "regTime";
    public static final String GUEST_COUNT = "guestcount";
    public static final String FEEDBACKQ = "feedbackQ";
    public static final String FEEDBACKKNWOPT = "feedbackKnwOpt";
    public static final String FEEDBACK_DYN_Q = "feedbackDynQ";

    // App config
    public static final String B2CAPPCONFIG = "b2cAppConfig";
    public static final String HOME_BANNERS = "homeBanners";
    public static final String RESTOS_CONF = "restosConf";
    public static final String RESTOS = "restoId";
    public static final String FB_ID = "fbId";
    public static final String TA_ID = "taId";
    public static final String TW_ID = "twId";
    public static final String INS_ID = "insId";
    public static final String TIMINGS = "timings";
    public static final String MENUVERSION = "menuVersion";
    public static final String RESTO_NAMES = "restoName";
    public static final String LOCALITY = "locality";
    public static final String CONTACT_NUMBERS = "contactNo";

    // Menu items
    public static final String TITLE = "menuitem";
    public static final String DESC = "description";
    public static final String IS_AVAIL = "isAvail";
    public static final String CTG_NAME = "categoryName";
    public static final String CTG_RATING = "categoryRating";
    public static final String CUISINE = "cuisine";
    public static final String MENU_TYPE = "menuType";
    public static final String FOOD_TYPE = "foodType";
    public static final String SPICE = "spice";
    public static final String AVAIL_TIME = "availTime";
    public static final String QUANTITY = "minQuantity";
    public static final String COST = "cost";
    public static final String POS_ITEM_ID = "posItemId";
    public static final String POS_IDINE_CODE = "posIdineCode";
    public static final String POS_IDINE_UOM = "posIdineUom";
    public static final String DISCOUNT = "discount";
    public static final String IMAGE_URL = "imageUrl";

    // Localities of the online-ordering outlets
    public static final String REST_NAME = "restName";
    public static final String REST_CITY = "restCity";
    public static final String REST_ID = "restId";
    public static final String DELIVERY_ADDRESSES = "deliveryAddresses";
    public static final String AREA_NAME = "area";
}
