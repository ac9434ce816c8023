/*
 * Persists the app's user, location, search, selected-business, cart and image-cache state as
 * key-value pairs in the default SharedPreferences reached through the Activity passed in. Every
 * method is static and nothing is cached in memory, so each call reads or commits storage afresh.
 * Simple values are stored directly, while lists and business records are kept as JSON text and
 * parsed with org.json on each read, falling back to empty, zero or null results when parsing
 * fails. The selected business string feeds a recent-business list each time it is set. The
 * business profile string supplies the delivery cost and tax rates that the cart methods combine
 * with item prices and the selected deal to work out discount, taxes, total and a printable
 * summary, while the image and thumbnail lists map URLs to local file paths and delete the oldest
 * entry's file when a list grows past its cap.
 */
package in.tordelia.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and key constants; the Activity argument is used solely as the Context for
 * PreferenceManager, so any Activity of the app reaches the same preference file.
 */
public class PreferenceAdapter {
    /**
     * Keys into the default preference file. Each key must always be read with the same type it
     * was written with, because SharedPreferences throws ClassCastException when, for example,
     * getString is used on a key holding a long.
     */
    private static final String ID_NAME = "name";
    private static final String ID_PHONE = "phone";
    private static final String ID_TOKEN = "token";
    private static final String ID_OTP = "otp";
    private static final String ID_DEVICE_TOKEN= "devicetoken";
    /**
     * Latitude and longitude are stored as long entries holding the raw bits of a double, not as
     * float or string entries.
     */
    private static final String ID_LATITUDE = "latitude";
    private static final String ID_LONGITUDE = "longitude";
    /**
     * Holds a JSON array of {placeId, description} objects, newest first, kept to at most 25
     * entries by addLocationList.
     */
    private static final String ID_LOCATION_LIST= "location_list";
    private static final String ID_ADDRESS = "address";
    private static final String ID_ADMINISTRATIVE_LEVEL_1= "administrative_level_1";
    private static final String ID_ADMINISTRATIVE_LEVEL_2= "administrative_level_2";
    private static final String ID_COUNTRY = "country";
    /**
     * search_result holds a string written as given, and search_time holds a
     * System.currentTimeMillis() stamp read by isSearchUpdated.
     */
    private static final String ID_SEARCH_RESULT = "search_result";
    private static final String ID_SEARCH_TIME = "search_time";
    private static final String ID_SEARCH_PRODUCT_TYPE = "search_product_type";
    /**
     * Product type lists hold JSON array text; getSelectedProductTypeName expects the available
     * list to contain objects with "typeId" and "name".
     */
    private static final String ID_AVAILABLE_PRODUCT_TYPES = "available_product_types";
    private static final String ID_ACTIVE_PRODUCT_TYPES = "active_product_types";
    private static final String ID_SELECTED_PRODUCT_TYPE = "selected_product_type";
    /**
     * Both keys hold JSON object text; their getters default to "{}" so a never-set record still
     * parses.
     */
    private static final String ID_SELECTED_BUSINESS = "selected_business";
    private static final String ID_SELECTED_BUSINESS_PROFILE = "selected_business_profile";

    private static final String ID_SELECTED_LATITUDE = "selected_latitude";
    private static final String ID_SELECTED_LONGITUDE = "selected_longitude";
    /**
     * registered and registered_location are booleans, while registered_time is a millisecond
     * timestamp read by isRegisteredUpdated.
     */
    private static final String ID_REGISTERED = "registered";
    private static final String ID_REGISTERED_TIME = "registered_time";
    private static final String ID_REGISTERED_LOCATION = "registered_location";
    private static final String ID_SELECTED_BUSINESS_TABS = "selected_business_tabs";
    /**
     * Holds a JSON array of whole business objects, newest first, maintained by
     * addChaseBusinessList.
     */
    private static final String ID_CHASE_BUSINESS_LIST = "chase_business_list";
    private static final String ID_ADMINISTRATIVE_LEVEL_3= "administrative_level_3";
    private static final String ID_ADMINISTRATIVE_LEVEL_4= "administrative_level_4";
    /**
     * The cart is a JSON array of {id, name, price, count} objects, the counter is an int of
     * units, the selected deal is JSON object text or "" for none, and comments are free text.
     */
    private static final String ID_CART = "cart";
    private static final String ID_CART_COUNTER = "cart_counter";
    private static final String ID_CART_SELECTED_DEAL = "cart_selected_deal";
    private static final String ID_CART_COMMENTS = "cart_comments";

    /**
     * Both lists hold JSON arrays of {url, path} objects in insertion order, so index 0 is always
     * the oldest entry.
     */
    private static final String ID_IMAGE_LIST= "image_list";
    private static final String ID_THUMBNAIL_LIST= "thumbnail_list";

    /**
     * Returns "" until setName has stored a value.
     */
    public static String getName(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_NAME, "");
    }
    public static void setName(Activity activity, String name) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_NAME, name);
        // commit() updates the in-memory preferences and writes to disk before returning, so a
        // getter called right after sees the new value; every setter in this class uses commit
        // rather than apply.
        editor.commit();
    }
    public static String getAddress(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_ADDRESS, "");
    }
    public static void setAddress(Activity activity, String name) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_ADDRESS, name);
        editor.commit();
    }


    /**
     * The "[]" default lets callers always parse the result as a JSON array, even before anything
     * was saved.
     */
    public static String getActiveProductTypes(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_ACTIVE_PRODUCT_TYPES, "[]");
    }
    /**
     * The string is stored exactly as passed; no JSON check happens here, so malformed text is
     * only noticed when a reader tries to parse it.
     */
    public static void setActiveProductTypes(Activity activity, String list) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_ACTIVE_PRODUCT_TYPES, list);
        editor.commit();
    }


    /**
     * Same "[]" default as the active list; getSelectedProductTypeName parses this list to map an
     * id to a name.
     */
    public static String getAvailableProductTypes(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_AVAILABLE_PRODUCT_TYPES, "[]");
    }
    /**
     * Stored as given, with no parsing, as with setActiveProductTypes.
     */
    public static void setAvailableProductTypes(Activity activity, String list) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_AVAILABLE_PRODUCT_TYPES, list);
        editor.commit();
    }

    /**
     * Returns 0 when no type has been selected, so 0 is also what getSelectedProductTypeName looks
     * up in that case.
     */
    public static int getSelectedProductType(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getInt(ID_SELECTED_PRODUCT_TYPE, 0);
    }
    public static void setSelectedProductType(Activity activity, int type) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ID_SELECTED_PRODUCT_TYPE, type);
        editor.commit();
    }

    /**
     * Maps the stored type id to its name through the available list. Example: selected id 3 with
     * list [{"typeId":1,"name":"A"},{"typeId":3,"name":"B"}] returns "B".
     */
    public static String getSelectedProductTypeName(Activity activity) {
        int typeId = getSelectedProductType(activity);
        String list = getAvailableProductTypes(activity);
        try {
            JSONArray array = new JSONArray(list);
            // Scans in array order and returns the first match, so with duplicate ids the earlier
            // entry wins.
            for (int i=0; i<array.length(); i++) {
                JSONObject value = array.getJSONObject(i);
                // getInt throws JSONException when an element has no numeric "typeId", which ends
                // the whole search and falls through to "".
                if (value.getInt("typeId") == typeId)
                    return value.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when nothing matches, when the list is empty or when the stored text is not a
        // JSON array of objects.
        return "";
    }

    /**
     * Returns "" when no token has been stored, the same default as the other plain string
     * getters.
     */
    public static String getToken(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_TOKEN, "");
    }
    public static void setToken(Activity activity, String token) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_TOKEN, token);
        editor.commit();
    }

    /**
     * Returns "" until setPhone has stored a value.
     */
    public static String getPhone(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_PHONE, "");
    }
    public static void setPhone(Activity activity, String token) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_PHONE, token);
        editor.commit();
    }

    /**
     * Returns "" until setOtp has stored a value.
     */
    public static String getOtp(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_OTP, "");
    }
    public static void setOtp(Activity activity, String token) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_OTP, token);
        editor.commit();
    }

    /**
     * Returns "" until setDeviceToken has stored a value.
     */
    public static String getDeviceToken(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_DEVICE_TOKEN, "");
    }
    public static void setDeviceToken(Activity activity, String deviceToken) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_DEVICE_TOKEN, deviceToken);
        editor.commit();
    }

    /**
     * SharedPreferences has no double type, so the coordinate is decoded from the long bit
     * pattern; the default long 0 decodes to exactly 0.0.
     */
    public static double getLatitude(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return Double.longBitsToDouble(preferences.getLong(ID_LATITUDE, 0));
    }

    /**
     * doubleToLongBits keeps every bit of the value, so the coordinate comes back unchanged rather
     * than losing precision as putFloat would.
     */
    public static void setLatitude(Activity activity, double latitude) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(ID_LATITUDE, Double.doubleToLongBits(latitude));
        editor.commit();
    }


    /**
     * Same bit-pattern decoding as getLatitude, with 0.0 when unset.
     */
    public static double getLongitude(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return Double.longBitsToDouble(preferences.getLong(ID_LONGITUDE, 0));
    }
    /**
     * Same encoding as setLatitude, so this key must never be written with putFloat or putString.
     */
    public static void setLongitude(Activity activity, double longitude) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(ID_LONGITUDE, Double.doubleToLongBits(longitude));
        editor.commit();
    }

    /**
     * Returns "[]" when no location has been recorded, so addLocationList can always start from a
     * parseable array.
     */
    public static String getLocationList(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_LOCATION_LIST, "[]");
    }
    /**
     * Records a place as the most recent one: the new entry goes first, any older entry with the
     * same placeId is dropped, and the list is trimmed. placeId must not be null because compareTo
     * is called on it, and a NullPointerException is not caught here.
     */
    public static void addLocationList(Activity activity, String placeId, String description) {
        String list = getLocationList(activity);
        try {
            JSONArray array = new JSONArray(list);
            JSONObject value = new JSONObject();
            value.put("placeId", placeId);
            value.put("description", description);
            // Building a fresh array with the new entry at index 0 is what keeps the stored list
            // ordered newest first.
            JSONArray temp = new JSONArray();
            temp.put(value);
            for (int i=0; i<array.length(); i++) {
                // getJSONObject throws if an old element is not an object; the catch then skips
                // the write, so the stored list stays as it was.
                JSONObject obj = array.getJSONObject(i);
                // An earlier entry with the same placeId is skipped, so re-adding a place moves it
                // to the front instead of storing it twice.
                if (placeId.compareTo(obj.optString("placeId")) == 0)
                    continue;
                // The cap checks the index in the old array, so at most old entries 0 to 23 are
                // copied. Example: 25 old entries without a match give 1 new + 24 old = 25 stored,
                // and the last old entry is dropped.
                if (i >= 24)
                    break;
                temp.put(obj);
            }
            array = temp;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = settings.edit();
            // Only the rebuilt array is written; the old text is replaced in one commit.
            editor.putString(ID_LOCATION_LIST, array.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Selected coordinates live under their own keys, separate from getLatitude and getLongitude,
     * with the same long-bits encoding and 0.0 default.
     */
    public static double getSelectedLatitude(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return Double.longBitsToDouble(preferences.getLong(ID_SELECTED_LATITUDE, 0));
    }
    /**
     * Encoded with doubleToLongBits like the other coordinate setters.
     */
    public static void setSelectedLatitude(Activity activity, double latitude) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(ID_SELECTED_LATITUDE, Double.doubleToLongBits(latitude));
        editor.commit();
    }

    /**
     * Same decoding and 0.0 default as getSelectedLatitude.
     */
    public static double getSelectedLongitude(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return Double.longBitsToDouble(preferences.getLong(ID_SELECTED_LONGITUDE, 0));
    }
    /**
     * Same encoding as setSelectedLatitude.
     */
    public static void setSelectedLongitude(Activity activity, double longitude) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(ID_SELECTED_LONGITUDE, Double.doubleToLongBits(longitude));
        editor.commit();
    }
    /**
     * The "{}" default lets the field getters below parse an empty object and return their
     * fallbacks instead of reaching their catch blocks.
     */
    public static String getSelectedBusiness(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_SELECTED_BUSINESS, "{}");
    }
    /**
     * Returns "" both when "name" is missing and when the stored text is not a JSON object.
     */
    public static String getSelectedBusinessName(Activity activity) {
        String business = getSelectedBusiness(activity);
        String s = "";
        try {
            JSONObject value = new JSONObject(business);
            s = value.optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * optInt returns 0 when "bid" is missing and also accepts a number stored as a string.
     */
    public static int getSelectedBusinessBid(Activity activity) {
        String business = getSelectedBusiness(activity);
        int bid = 0;
        try {
            JSONObject value = new JSONObject(business);
            bid = value.optInt("bid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bid;
    }
    /**
     * Same rules as the bid getter: 0 when "brid" is missing or unparsable.
     */
    public static int getSelectedBusinessBrid(Activity activity) {
        String business = getSelectedBusiness(activity);
        int brid = 0;
        try {
            JSONObject value = new JSONObject(business);
            brid = value.optInt("brid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return brid;
    }
    /**
     * Reads "minimum_order_cost" from the selected business record; the cart's discount logic uses
     * the deal's own "min_amount" instead.
     */
    public static int getSelectedBusinessMinOrderCost(Activity activity) {
        String business = getSelectedBusiness(activity);
        int s = 0;
        try {
            JSONObject value = new JSONObject(business);
            s = value.optInt("minimum_order_cost");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * The cart methods take delivery cost from the business profile through
     * getSelectedBusinessProfileDeliveryCost, not from this record.
     */
    public static int getSelectedBusinessDeliveryCost(Activity activity) {
        String business = getSelectedBusiness(activity);
        int s = 0;
        try {
            JSONObject value = new JSONObject(business);
            s = value.optInt("delivery_cost");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Returns "" when "delivery_time" is missing or the record cannot be parsed.
     */
    public static String getSelectedBusinessDeliveryTime(Activity activity) {
        String business = getSelectedBusiness(activity);
        String s = "";
        try {
            JSONObject value = new JSONObject(business);
            s = value.optString("delivery_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Reads the selected business record. optDouble returns NaN, not 0, when "latitude" is
     * missing, so 0 comes back only when the stored text fails to parse.
     */
    public static double getSelectedBusinessLatitude(Activity activity) {
        String profile = getSelectedBusiness(activity);
        double d = 0;
        try {
            JSONObject value = new JSONObject(profile);
            d = value.optDouble("latitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return d;
    }
    /**
     * Same as the latitude getter: NaN when "longitude" is missing, 0 only on a parse failure.
     */
    public static double getSelectedBusinessLongitude(Activity activity) {
        String profile = getSelectedBusiness(activity);
        double d = 0;
        try {
            JSONObject value = new JSONObject(profile);
            d = value.optDouble("longitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * optBoolean gives false when "open" is missing, so an unknown state reads as closed.
     */
    public static boolean isSelectedBusinessOpen(Activity activity) {
        String business = getSelectedBusiness(activity);
        boolean open = false;
        try {
            JSONObject value = new JSONObject(business);
            open = value.optBoolean("open");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return open;
    }

    /**
     * false when "onlineorder" is missing or the record cannot be parsed.
     */
    public static boolean hasSelectedBusinessOnlineorder(Activity activity) {
        String business = getSelectedBusiness(activity);
        boolean open = false;
        try {
            JSONObject value = new JSONObject(business);
            open = value.optBoolean("onlineorder");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return open;
    }

    /**
     * false when "delivery" is missing or the record cannot be parsed.
     */
    public static boolean hasSelectedBusinessDelivery(Activity activity) {
        String business = getSelectedBusiness(activity);
        boolean delivery = false;
        try {
            JSONObject value = new JSONObject(business);
            delivery = value.optBoolean("delivery");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return delivery;
    }
    /**
     * Stores the business text, then pushes it onto the recent-business list.
     */
    public static void setSelectedBusiness(Activity activity, String token) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_SELECTED_BUSINESS, token);
        editor.commit();
        // Runs after the commit; if the text is not valid JSON, addChaseBusinessList only logs, so
        // the selected business is still stored while the list stays unchanged.
        addChaseBusinessList(activity, token);
    }
    /**
     * The profile is a separate record from the selected business, and nothing here keeps the two
     * in step; setting one leaves the other as it was.
     */
    public static String getSelectedBusinessProfile(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_SELECTED_BUSINESS_PROFILE, "{}");
    }
    /**
     * s starts as null, so this returns null when the profile does not parse and "" when it parses
     * but has no "address".
     */
    public static String getSelectedBusinessProfileAddress(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        String s = null;
        try {
            JSONObject value = new JSONObject(profile);
            s = value.optString("address");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Same null versus "" rule as the address getter, for "contact".
     */
    public static String getSelectedBusinessProfileContact(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        String s = null;
        try {
            JSONObject value = new JSONObject(profile);
            s = value.optString("contact");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Missing "rating" gives NaN from optDouble, which stays NaN after the float cast; 0.0f is
     * returned only on a parse failure.
     */
    public static float getSelectedBusinessProfileRating(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        float rating = 0.0f;
        try {
            JSONObject value = new JSONObject(profile);
            rating = (float)value.optDouble("rating");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rating;
    }
    /**
     * Returns 0 when "rating_num" is missing or the profile cannot be parsed.
     */
    public static int getSelectedBusinessProfileRatingNum(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        int ratingNum = 0;
        try {
            JSONObject value = new JSONObject(profile);
            ratingNum = value.optInt("rating_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ratingNum;
    }

    /**
     * Reads "open" from the profile, which can differ from isSelectedBusinessOpen since the two
     * records are stored separately.
     */
    public static boolean isSelectedBusinessProfileOpen(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        boolean open = false;
        try {
            JSONObject value = new JSONObject(profile);
            open = value.optBoolean("open");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return open;
    }
    /**
     * false when "onlineorder" is missing from the profile.
     */
    public static boolean hasSelectedBusinessProfileOnlineorder(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        boolean onlineorder = false;
        try {
            JSONObject value = new JSONObject(profile);
            onlineorder = value.optBoolean("onlineorder");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return onlineorder;
    }
    /**
     * Returns 0 when "minimum_order_cost" is missing from the profile.
     */
    public static int getSelectedBusinessProfileMinimumOrderCost(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        int s = 0;
        try {
            JSONObject value = new JSONObject(profile);
            s = value.optInt("minimum_order_cost");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * false when "delivery" is missing from the profile.
     */
    public static boolean hasSelectedBusinessProfileDelivery(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        boolean delivery = false;
        try {
            JSONObject value = new JSONObject(profile);
            delivery = value.optBoolean("delivery");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return delivery;
    }
    /**
     * Supplies the delivery cost that getCartText, the tax getters and getCartTotal add to the
     * cart; a missing "delivery_cost" makes it 0.
     */
    public static int getSelectedBusinessProfileDeliveryCost(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        int cost = 0;
        try {
            JSONObject value = new JSONObject(profile);
            cost = value.optInt("delivery_cost");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cost;
    }
    /**
     * Returns "" when "delivery_time" is missing from the profile or the profile cannot be parsed.
     */
    public static String getSelectedBusinessProfileDeliveryTime(Activity activity) {
        String business = getSelectedBusinessProfile(activity);
        String s = "";
        try {
            JSONObject value = new JSONObject(business);
            s = value.optString("delivery_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * The rate is read as an int percentage; optInt truncates a fractional value, so 2.5 becomes
     * 2, and a missing key gives 0, which makes getCartSalesTax 0.
     */
    public static int getSelectedBusinessProfileSalesTax(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        int tax = 0;
        try {
            JSONObject value = new JSONObject(profile);
            tax = value.optInt("sales_tax");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tax;
    }

    /**
     * Integer percentage used by getCartServiceTax; 0 when "service_tax" is missing.
     */
    public static int getSelectedBusinessProfileServiceTax(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        int tax = 0;
        try {
            JSONObject value = new JSONObject(profile);
            tax = value.optInt("service_tax");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tax;
    }

    /**
     * Integer percentage used by getCartVATTax; 0 when "vat_tax" is missing.
     */
    public static int getSelectedBusinessProfileVATTax(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        int tax = 0;
        try {
            JSONObject value = new JSONObject(profile);
            tax = value.optInt("vat_tax");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tax;
    }
    /**
     * Returns null when the stored profile is not valid JSON. Otherwise it returns one array slot
     * per "image_list" element, in order, and an empty array when there is no "image_list".
     */
    public static String[] getSelectedBusinessProfileImages(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        String[] images = null;
        try {
            JSONObject value = new JSONObject(profile);
            JSONArray arr = value.optJSONArray("image_list");
            if (arr == null) arr = new JSONArray();
            images = new String[arr.length()];
            for (int i=0; i<arr.length(); i++)
                images[i] = arr.getString(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return images;
    }
    /**
     * Returns null when "deals" is missing, is not an array, or the profile cannot be parsed, so a
     * caller has to check for null before iterating.
     */
    public static JSONArray getSelectedBusinessProfileDeals(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        JSONArray arr = null;
        try {
            JSONObject value = new JSONObject(profile);
            arr = value.optJSONArray("deals");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }
    /**
     * Same null rules as the deals getter, for the "products" array.
     */
    public static JSONArray getSelectedBusinessProfileProducts(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        JSONArray arr = null;
        try {
            JSONObject value = new JSONObject(profile);
            arr = value.optJSONArray("products");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Same null rules as the deals getter, for the "productlists" array.
     */
    public static JSONArray getSelectedBusinessProfileProductLists(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        JSONArray arr = null;
        try {
            JSONObject value = new JSONObject(profile);
            arr = value.optJSONArray("productlists");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }
    /**
     * Same null rules as the deals getter, for the "services" array.
     */
    public static JSONArray getSelectedBusinessProfileServices(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        JSONArray arr = null;
        try {
            JSONObject value = new JSONObject(profile);
            arr = value.optJSONArray("services");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Same null rules as the deals getter, for the "feedbacks" array.
     */
    public static JSONArray getSelectedBusinessProfileFeedbacks(Activity activity) {
        String profile = getSelectedBusinessProfile(activity);
        JSONArray arr = null;
        try {
            JSONObject value = new JSONObject(profile);
            arr = value.optJSONArray("feedbacks");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Unlike setSelectedBusiness, this stores the profile text only and does not touch the
     * recent-business list.
     */
    public static void setSelectedBusinessProfile(Activity activity, String token) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_SELECTED_BUSINESS_PROFILE, token);
        editor.commit();
    }

    /**
     * Returns 0 when no tab index has been saved.
     */
    public static int getSelectedBusinessTabs(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getInt(ID_SELECTED_BUSINESS_TABS, 0);
    }
    public static void setSelectedBusinessTabs(Activity activity, int type) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ID_SELECTED_BUSINESS_TABS, type);
        editor.commit();
    }
    /**
     * Returns "[]" when empty, giving addChaseBusinessList a parseable starting array.
     */
    public static String getChaseBusinessList(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_CHASE_BUSINESS_LIST, "[]");
    }
    /**
     * Pushes a business object onto the front of the recent list, drops older entries with the
     * same bid and brid pair, and trims the list to 25 entries, following the same steps as
     * addLocationList.
     */
    public static void addChaseBusinessList(Activity activity, String value) {
        String list = getChaseBusinessList(activity);
        try {
            JSONArray array = new JSONArray(list);
            // A value that is not a JSON object throws here, before anything is written, so the
            // list is left unchanged.
            JSONObject business = new JSONObject(value);
            // Missing keys read as 0, so two stored businesses that both lack bid and brid count
            // as the same entry and only the newer one is kept.
            int bid = business.optInt("bid");
            int brid = business.optInt("brid");
            JSONArray temp = new JSONArray();
            temp.put(business);
            for (int i=0; i<array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (bid == obj.optInt("bid") && brid == obj.optInt("brid"))
                    continue;
                // The cap counts old-array indices: at most old entries 0 to 23 follow the new
                // one, giving a maximum of 25.
                if (i >= 24)
                    break;
                temp.put(obj);
            }
            array = temp;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(ID_CHASE_BUSINESS_LIST, array.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" until a non-empty country has been stored.
     */
    public static String getCountry(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_COUNTRY, "");
    }
    /**
     * Null or empty values are ignored, so an empty lookup result leaves the previously stored
     * country in place.
     */
    public static void setCountry(Activity activity, String value) {
        if (value == null || value.equals(""))
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_COUNTRY, value);
        editor.commit();
    }

    /**
     * Returns "" until a non-empty value has been stored.
     */
    public static String getAdministrativeLevel1(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_ADMINISTRATIVE_LEVEL_1, "");
    }
    /**
     * Like setCountry, this and the other administrative level setters skip null or "", keeping
     * the last non-empty value.
     */
    public static void setAdministrativeLevel1(Activity activity, String value) {
        if (value == null || value.equals(""))
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_ADMINISTRATIVE_LEVEL_1, value);
        editor.commit();
    }

    public static String getAdministrativeLevel2(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_ADMINISTRATIVE_LEVEL_2, "");
    }
    public static void setAdministrativeLevel2(Activity activity, String value) {
        if (value == null || value.equals(""))
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_ADMINISTRATIVE_LEVEL_2, value);
        editor.commit();
    }

    public static String getAdministrativeLevel3(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_ADMINISTRATIVE_LEVEL_3, "");
    }
    public static void setAdministrativeLevel3(Activity activity, String value) {
        if (value == null || value.equals(""))
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_ADMINISTRATIVE_LEVEL_3, value);
        editor.commit();
    }

    public static String getAdministrativeLevel4(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_ADMINISTRATIVE_LEVEL_4, "");
    }
    public static void setAdministrativeLevel4(Activity activity, String value) {
        if (value == null || value.equals(""))
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_ADMINISTRATIVE_LEVEL_4, value);
        editor.commit();
    }

    /**
     * false until setRegistered(true) has been called.
     */
    public static boolean getRegistered(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getBoolean(ID_REGISTERED, false);
    }
    public static void setRegistered(Activity activity, boolean val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ID_REGISTERED, val);
        editor.commit();
    }
    /**
     * false until setRegisteredLocation(true) has been called.
     */
    public static boolean getRegisteredLocation(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getBoolean(ID_REGISTERED_LOCATION, false);
    }
    public static void setRegisteredLocation(Activity activity, boolean val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ID_REGISTERED_LOCATION, val);
        editor.commit();
    }
    /**
     * True while less than 15 minutes (900000 ms) have passed since updateRegistered. Example:
     * stamp 1,000,000 and now 1,800,000 gives 1,800,000 < 1,900,000, so true; at now 1,900,000 it
     * is false.
     */
    public static boolean isRegisteredUpdated(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The 0 default puts a never-stamped state far in the past, so this returns false until
        // updateRegistered has run.
        long val = preferences.getLong(ID_REGISTERED_TIME, 0);
        long time = System.currentTimeMillis();
        //accept if updated within 15 minutes
        if (time < val + 15 * 60 * 1000)
            return true;
        return false;
    }
    /**
     * Writes the current time that isRegisteredUpdated measures its 15-minute window from.
     */
    public static void updateRegistered(Activity activity) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        long time = System.currentTimeMillis();
        editor.putLong(ID_REGISTERED_TIME, time);
        editor.commit();
    }

    /**
     * Returns "" when no search result has been saved.
     */
    public static String getSearchResult(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_SEARCH_RESULT, "");
    }
    public static void setSearchResult(Activity activity, String token) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_SEARCH_RESULT, token);
        editor.commit();
    }

    /**
     * True for 5 minutes (300000 ms) after updateSearch. Example: stamp 2,000,000 stays fresh
     * until now reaches 2,300,000; with no stamp the 0 default makes it false.
     */
    public static boolean isSearchUpdated(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        long val = preferences.getLong(ID_SEARCH_TIME, 0);
        long time = System.currentTimeMillis();
        //accept if updated within 5 minutes
        if (time < val + 5 * 60 * 1000)
            return true;
        return false;
    }
    /**
     * Stamps the current time that isSearchUpdated measures from; it does not touch the stored
     * search result itself.
     */
    public static void updateSearch(Activity activity) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        long time = System.currentTimeMillis();
        editor.putLong(ID_SEARCH_TIME, time);
        editor.commit();
    }

    /**
     * Defaults to -1 rather than the 0 default used by getSelectedProductType, so "never set" can
     * be told apart from a stored 0.
     */
    public static int getSearchProductType(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getInt(ID_SEARCH_PRODUCT_TYPE, -1);
    }

    public static void setSearchProductType(Activity activity, int token) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ID_SEARCH_PRODUCT_TYPE, token);
        editor.commit();
    }

    /**
     * Parses the stored cart into a new JSONArray on each call, so changing it has no effect until
     * the array is written back under the cart key, as addCartItem and removeCartItem do.
     * Malformed text yields an empty array.
     */
    public static JSONArray getCart(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String val = preferences.getString(ID_CART, "[]");
        JSONArray arr = new JSONArray();
        try {
            arr = new JSONArray(val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Builds a plain-text summary: one line per item, then delivery, discount, any non-zero taxes,
     * the grand total and comments. Each helper re-reads and re-parses the stored records on every
     * call.
     */
    public static String getCartText(Activity activity) {
        JSONArray arr = getCart(activity);
        String cart_text = "";
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // Example: {"name":"Tea","count":2,"price":25} produces "Tea :: QTY = 2 ::
                // Subtotal = Rs. 50".
                cart_text += obj.optString("name") + " :: QTY = " + obj.optInt("count") + " :: Subtotal = Rs. ";
                // A product that is not positive, such as a price of 0 or a missing price, prints
                // "variable cost" instead of an amount.
                if ((obj.optInt("count") * obj.optInt("price")) > 0)
                    cart_text += (obj.optInt("count") * obj.optInt("price") + "\n");
                else
                    cart_text += "variable cost\n";
            }
            // Delivery cost comes from the business profile, the same source the tax and total
            // calculations use.
            cart_text += ("Delivery Cost :: Rs. " + (PreferenceAdapter.getSelectedBusinessProfileDeliveryCost(activity)) + "\n");
            // getCartDiscount returns 0 both with no deal and when the deal's minimum is not
            // reached, so both cases print "Rs. 0".
            if (PreferenceAdapter.getCartDiscount(activity) == 0)
                cart_text += ("Discount :: Rs. 0\n");
            else
                cart_text += ("Discount :: - Rs. " + (PreferenceAdapter.getCartDiscount(activity)) + "\n");

            // The tax getters return doubles, so the amounts print with a decimal part such as
            // 29.4; a tax of 0.0 leaves out its line entirely.
            if (PreferenceAdapter.getCartServiceTax(activity) != 0)
                cart_text += ("Service Tax :: Rs. " + PreferenceAdapter.getCartServiceTax(activity) + "\n");
            if (PreferenceAdapter.getCartSalesTax(activity) != 0)
                cart_text += ("Sales Tax :: Rs. " + PreferenceAdapter.getCartSalesTax(activity) + "\n");
            if (PreferenceAdapter.getCartVATTax(activity) != 0)
                cart_text += ("VAT Tax :: Rs. " + PreferenceAdapter.getCartVATTax(activity) + "\n");

            cart_text += ("\nGRAND TOTAL :: Rs. ");
            // With any zero-price item the total is shown as "variable cost", matching
            // getCartTotal, which returns 0 in that case.
            if (!PreferenceAdapter.hasCartVariableItems(activity))
                cart_text += (PreferenceAdapter.getCartTotal(activity));
            else
                cart_text += ("variable cost");
            cart_text += ("\n\nComments :: " + PreferenceAdapter.getCartComments(activity));

        } catch (JSONException e) {
            // Only getJSONObject can throw here, for a cart element that is not an object; the
            // text built up to that point is returned.
            e.printStackTrace();
        }

        return cart_text;
    }

    /**
     * Clears the items and the selected deal, but leaves the unit counter and the comments as they
     * are; resetCartCounter clears the counter separately.
     */
    public static void resetCart(Activity activity) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_CART, "[]");
        editor.commit();
        // "" is the no-deal value that getCartDiscount and the deal text getters check with
        // length() > 0.
        PreferenceAdapter.setCartSelectedDeal(activity, "");
    }

    /**
     * Adds one unit of an item: an existing entry with the same id gets its count raised by one,
     * otherwise a new entry with count 1 is appended. itemId must not be null, since compareTo is
     * called on it.
     */
    public static void addCartItem(Activity activity, String itemId, String itemName, int itemPrice) {
        JSONArray cart = PreferenceAdapter.getCart(activity);
        boolean exists = false;
        for (int i=0; i<cart.length(); i++) {
            try {
                JSONObject item = cart.getJSONObject(i);
                String id = item.optString("id");
                // Items match on the "id" string only, so for an id already in the cart the passed
                // name and price are ignored and the first stored price stays.
                if (itemId.compareTo(id) == 0) {
                    exists = true;
                    int count = item.optInt("count");
                    count += 1;
                    item.put("count", count);
                    // The slot is rewritten with the same object, keeping the cart array in its
                    // original order.
                    cart.put(i, item);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new entry stores name and price so the subtotal, tax and summary methods can work from
        // the cart alone.
        if (!exists) {
            try {
                JSONObject item = new JSONObject();
                item.put("id", itemId);
                item.put("name", itemName);
                item.put("price", itemPrice);
                item.put("count", 1);
                cart.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The counter tracks units, not distinct items: adding the same id twice leaves one entry
        // with count 2 and raises the counter by 2. It is committed before the cart, in a separate
        // commit.
        int counter = PreferenceAdapter.getCartCounter(activity);
        counter += 1;
        PreferenceAdapter.setCartCounter(activity, counter);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_CART, cart.toString());
        editor.commit();
    }

    /**
     * Removes one unit of an item: a count above 1 is lowered by one, and a count of exactly 1
     * removes the entry. itemId must not be null.
     */
    public static void removeCartItem(Activity activity, String itemId) {
        JSONArray cart = PreferenceAdapter.getCart(activity);
        boolean remove = false;
        for (int i=0; i<cart.length(); i++) {
            try {
                JSONObject item = cart.getJSONObject(i);
                String id = item.optString("id");
                if (itemId.compareTo(id) == 0) {
                    int count = item.optInt("count");
                    // Instead of storing a count of 0, the entry is marked for removal so the cart
                    // never keeps zero-count lines this way.
                    if (count == 1) {
                        remove = true;
                        break;
                    }
                    count -= 1;
                    item.put("count", count);
                    cart.put(i, item);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The cart is rebuilt without every entry carrying this id, since JSONArray here is
        // filtered by copying into a new array.
        if (remove) {
            JSONArray temp = new JSONArray();
            for (int i=0; i<cart.length(); i++) {
                try {
                    JSONObject item = cart.getJSONObject(i);
                    String id = item.optString("id");
                    if (itemId.compareTo(id) != 0)
                        temp.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cart = temp;
        }
        // The counter drops by one whenever it is above 0, whether or not the id was found in the
        // cart, and it never goes below 0 here.
        int counter = PreferenceAdapter.getCartCounter(activity);
        if (counter != 0) {
            counter -= 1;
            PreferenceAdapter.setCartCounter(activity, counter);
        }
        // The cart is written last, after the counter commit, as in addCartItem.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_CART, cart.toString());
        editor.commit();
    }

    /**
     * Returns 0 when no unit has been counted yet.
     */
    public static int getCartCounter(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getInt(ID_CART_COUNTER, 0);
    }
    /**
     * Writes the value as given; addCartItem and removeCartItem use this to adjust the counter by
     * one.
     */
    public static void setCartCounter(Activity activity, int val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ID_CART_COUNTER, val);
        editor.commit();
    }
    /**
     * Zeroes the counter and clears the selected deal, but leaves the cart items in place;
     * resetCart clears the items.
     */
    public static void resetCartCounter(Activity activity) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ID_CART_COUNTER, 0);
        editor.commit();
        PreferenceAdapter.setCartSelectedDeal(activity, "");
    }

    /**
     * Sums price × count over all items. Example: 2 × 250 plus 1 × 120 gives 620. The catch is
     * inside the loop, so an element that is not an object is skipped and the others are still
     * counted.
     */
    public static int getCartSubTotal(Activity activity) {
        JSONArray cart = PreferenceAdapter.getCart(activity);
        int total = 0;
        for (int i=0; i<cart.length(); i++) {
            try {
                JSONObject item = cart.getJSONObject(i);
                int count = item.optInt("count");
                int price = item.optInt("price");
                total += price*count;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return total;
    }

    /**
     * Returns true as soon as any item has a price of 0, including an item with no "price", which
     * optInt reads as 0.
     */
    public static boolean hasCartVariableItems(Activity activity) {
        JSONArray cart = PreferenceAdapter.getCart(activity);
        boolean exists = false;
        for (int i=0; i<cart.length(); i++) {
            try {
                JSONObject item = cart.getJSONObject(i);
                int count = item.optInt("count");
                int price = item.optInt("price");
                if (price == 0)
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return exists;
    }

    /**
     * The tax base is the subtotal minus the discount plus the profile delivery cost. Example: 620
     * − 62 + 30 = 588, the base used in the rounding example below.
     */
    public static double getCartServiceTax(Activity activity) {
        int subtotal = PreferenceAdapter.getCartSubTotal(activity);
        subtotal -= PreferenceAdapter.getCartDiscount(activity);
        subtotal += PreferenceAdapter.getSelectedBusinessProfileDeliveryCost(activity);
        int tax = PreferenceAdapter.getSelectedBusinessProfileServiceTax(activity);
        // Rounded to tenths. Example: base 588 at 5% gives 2940 / 100.0 = 29.4.
        return Math.round(subtotal * tax / 100.0 * 10) / 10.0;
    }

    /**
     * Same base and rounding as the service tax, using the profile's "sales_tax" rate.
     */
    public static double getCartSalesTax(Activity activity) {
        int subtotal = PreferenceAdapter.getCartSubTotal(activity);
        subtotal -= PreferenceAdapter.getCartDiscount(activity);
        subtotal += PreferenceAdapter.getSelectedBusinessProfileDeliveryCost(activity);
        int tax = PreferenceAdapter.getSelectedBusinessProfileSalesTax(activity);
        return Math.round(subtotal * tax / 100.0 * 10) / 10.0 ;
    }

    /**
     * Same base and rounding as the service tax, using the profile's "vat_tax" rate.
     */
    public static double getCartVATTax(Activity activity) {
        int subtotal = PreferenceAdapter.getCartSubTotal(activity);
        subtotal -= PreferenceAdapter.getCartDiscount(activity);
        subtotal += PreferenceAdapter.getSelectedBusinessProfileDeliveryCost(activity);
        int tax = PreferenceAdapter.getSelectedBusinessProfileVATTax(activity);
        return Math.round(subtotal * tax / 100.0 * 10) / 10.0;
    }

    /**
     * Total is subtotal − discount + delivery + the three taxes, rounded to a whole number.
     * Example: 620 − 62 + 30 + 29.4 = 617.
     */
    public static int getCartTotal(Activity activity) {
        double total = PreferenceAdapter.getCartSubTotal(activity);
        total -= PreferenceAdapter.getCartDiscount(activity);
        total += PreferenceAdapter.getSelectedBusinessProfileDeliveryCost(activity);
        total += PreferenceAdapter.getCartServiceTax(activity);
        total += PreferenceAdapter.getCartSalesTax(activity);
        total += PreferenceAdapter.getCartVATTax(activity);
        // Any zero-price item forces the total to 0, whatever the other amounts add up to;
        // getCartText shows "variable cost" instead of this 0.
        if (PreferenceAdapter.hasCartVariableItems(activity))
            total = 0;
        // Math.round on a double returns a long, which is narrowed to int here.
        return (int) Math.round(total);
    }

    /**
     * Works out the discount of the selected deal against the current subtotal. It returns 0 when
     * there is no deal, the deal text does not parse, or the subtotal is below the deal's minimum.
     */
    public static int getCartDiscount(Activity activity) {
        int ret = 0;
        // "" means no deal is selected, so parsing is skipped.
        if (PreferenceAdapter.getCartSelectedDeal(activity).length() > 0) {
            try {
                JSONObject deal = new JSONObject(PreferenceAdapter.getCartSelectedDeal(activity));
                int min_amount = deal.optInt("min_amount");
                int discount = deal.optInt("discount");
                int discount_type= deal.optInt("discount_type");
                int subtotal = PreferenceAdapter.getCartSubTotal(activity);
                // The minimum is compared with the item subtotal, before delivery and taxes; a
                // deal without "min_amount" reads as 0 and always qualifies.
                if (min_amount <= subtotal) {
                    // discount_type 0 means a fixed amount; any other value means a percentage.
                    // Example: subtotal 620 at 10 gives 6200 / 100f = 62.0, and Math.round returns
                    // 62. A fixed amount is not limited to the subtotal.
                    if (discount_type == 0)
                        ret = discount; //fixed
                    else
                        ret = Math.round(subtotal * discount / 100f); //in percentage
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns "" when no deal has been selected.
     */
    public static String getCartSelectedDeal(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_CART_SELECTED_DEAL, "");
    }

    /**
     * Returns "name ( code ) " for the selected deal, for example "Ten off ( T10 ) ". It uses the
     * same minimum check as getCartDiscount, so the text disappears whenever the discount drops to
     * 0 for that reason.
     */
    public static String getCartSelectedDealText(Activity activity) {
        String ret = "";
        if (PreferenceAdapter.getCartSelectedDeal(activity).length() > 0) {
            try {
                JSONObject deal = new JSONObject(PreferenceAdapter.getCartSelectedDeal(activity));
                String name = deal.optString("name");
                String code = deal.optString("code");
                int min_amount = deal.optInt("min_amount");
                int subtotal = PreferenceAdapter.getCartSubTotal(activity);
                if (min_amount <= subtotal)
                    ret = name + " ( " + code + " ) ";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns the deal code only while the subtotal meets "min_amount", so the code agrees with
     * whether getCartDiscount applies it.
     */
    public static String getCartSelectedDealCode(Activity activity) {
        String ret = "";
        if (PreferenceAdapter.getCartSelectedDeal(activity).length() > 0) {
            try {
                JSONObject deal = new JSONObject(PreferenceAdapter.getCartSelectedDeal(activity));
                String name = deal.optString("name");
                String code = deal.optString("code");
                int min_amount = deal.optInt("min_amount");
                int subtotal = PreferenceAdapter.getCartSubTotal(activity);
                if (min_amount <= subtotal)
                    ret = code;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * null is ignored and leaves the stored deal in place; passing "" clears the deal.
     */
    public static void setCartSelectedDeal(Activity activity, String value) {
        if (value == null)
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_CART_SELECTED_DEAL, value);
        editor.commit();
    }

    /**
     * Returns "" when no comments have been set; getCartText appends this value as is.
     */
    public static String getCartComments(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_CART_COMMENTS, "");
    }

    /**
     * null is ignored, so the stored comments can only be cleared by passing "".
     */
    public static void setCartComments(Activity activity, String value) {
        if (value == null)
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_CART_COMMENTS, value);
        editor.commit();
    }

    /**
     * Returns "[]" when no image has been recorded.
     */
    public static String getImageList(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_IMAGE_LIST, "[]");
    }

    /**
     * Resets the image index to an empty array; the files listed in it stay on disk.
     */
    public static void setImageList(Activity activity) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_IMAGE_LIST, "[]");
        editor.commit();
    }

    /**
     * Records that imageUrl is cached at imagePath, evicting the oldest entry and its file once
     * the list exceeds 200 entries.
     */
    public static void addImage(Activity activity, String imageUrl, String imagePath) {
        String list = getImageList(activity);
        try {
            JSONArray imageArray = new JSONArray(list);
            JSONObject image = new JSONObject();
            image.put("url", imageUrl);
            image.put("path", imagePath);
            // Entries are appended, so index 0 stays the oldest; the same URL can be added more
            // than once and is not merged.
            imageArray.put(image);
            // Since one entry is added per call, the list is cut back to exactly 200 when it
            // reaches 201. Example: 200 entries plus one gives 201, and dropping index 0 leaves
            // 200.
            if (imageArray.length() > 200) {
                JSONArray temp = new JSONArray();
                for (int i=1; i<imageArray.length(); i++) {
                    JSONObject obj = imageArray.getJSONObject(i);
                    temp.put(obj);
                }
                // path of the evicted oldest entry
                String path = imageArray.getJSONObject(0).optString("path");
                // The evicted path is read before imageArray is replaced; reading it afterwards
                // would give the second-oldest entry's path and delete the wrong file.
                imageArray = temp;
                // Only the evicted entry's file is deleted, and only if it still exists.
                File file = new File(path);
                if (file.exists())
                    file.delete();
            }
            // Written only when no JSONException occurred, so a failed parse leaves the stored
            // index untouched.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(ID_IMAGE_LIST, imageArray.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the cached file for a URL. Returns the first matching entry whose file still exists,
     * or "" when there is none; imageUrl must not be null.
     */
    public static String getImagePath(Activity activity, String imageUrl) {
        String list = getImageList(activity);
        try {
            JSONArray imageArray = new JSONArray(list);
            for (int i=0; i<imageArray.length(); i++) {
                JSONObject obj = imageArray.getJSONObject(i);
                if (imageUrl.compareTo(obj.optString("url")) == 0) {
                    String filePath = obj.optString("path");
                    // An entry whose file is gone is skipped and the scan goes on, so a later
                    // duplicate entry for the same URL can still match.
                    File file = new File(filePath);
                    if (file.exists())
                        return obj.optString("path");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when no entry matches with an existing file, or when the stored list cannot be
        // parsed.
        return "";
    }

    /**
     * Returns "[]" when no thumbnail has been recorded.
     */
    public static String getThumbnailList(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(ID_THUMBNAIL_LIST, "[]");
    }

    /**
     * Resets the thumbnail index to an empty array; the files listed in it stay on disk.
     */
    public static void setThumbnailList(Activity activity) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_THUMBNAIL_LIST, "[]");
        editor.commit();
    }

    /**
     * Same append-and-evict steps as addImage, with its own list and a cap of 250 entries instead
     * of 200.
     */
    public static void addThumbnail(Activity activity, String imageUrl, String imagePath) {
        String list = getThumbnailList(activity);
        try {
            JSONArray imageArray = new JSONArray(list);
            JSONObject image = new JSONObject();
            image.put("url", imageUrl);
            image.put("path", imagePath);
            imageArray.put(image);
            // Reaching 251 entries drops the oldest one, bringing the list back to 250.
            if (imageArray.length() > 250) {
                JSONArray temp = new JSONArray();
                for (int i=1; i<imageArray.length(); i++) {
                    JSONObject obj = imageArray.getJSONObject(i);
                    temp.put(obj);
                }
                // path of the evicted oldest entry
                String path = imageArray.getJSONObject(0).optString("path");
                // As in addImage, the evicted path was read from index 0 before this reassignment.
                imageArray = temp;
                // Deletes only the evicted thumbnail's file, and only if it exists.
                File file = new File(path);
                if (file.exists())
                    file.delete();
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(ID_THUMBNAIL_LIST, imageArray.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as getImagePath over the thumbnail list: the first entry for the URL whose file
     * still exists, otherwise "".
     */
    public static String getThumbnailPath(Activity activity, String imageUrl) {
        String list = getThumbnailList(activity);
        try {
            JSONArray imageArray = new JSONArray(list);
            for (int i=0; i<imageArray.length(); i++) {
                JSONObject obj = imageArray.getJSONObject(i);
                if (imageUrl.compareTo(obj.optString("url")) == 0) {
                    String filePath = obj.optString("path");
                    File file = new File(filePath);
                    // A missing file makes the scan continue rather than stop, so stale entries
                    // for the URL are passed over.
                    if (file.exists())
                        return obj.optString("path");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
