package com.fenviza.inrestoc.common;

import com.fenviza.inrestoc.order.view.OrderItems;

import org.json.JSONArray;
import org.json.JSONException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the parser and the screens that show orders, menus and outlets.
 */
public class FenviZaUtility {

    /** One line of an order in short: what, how many, at what price each. */
    public static class BriefMenu {
        public String itemName;
        public int quantity;
        public double cost;
    }

    public static ArrayList<BriefMenu> constructBriefMenuItem(ArrayList<OrderItems> orderItems) {
        ArrayList<BriefMenu> briefMenus = new ArrayList<>();
        if (orderItems == null) {
            return briefMenus;
        }
        for (OrderItems item : orderItems) {
            BriefMenu briefMenu = new BriefMenu();
            briefMenu.itemName = item.menuItem;
            briefMenu.quantity = item.quantity;
            briefMenu.cost = item.cost;
            briefMenus.add(briefMenu);
        }
        return briefMenus;
    }

    /** Joins the array's entries with ", ". */
    public static String getStringFromArray(JSONArray array) throws JSONException {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                joined.append(", ");
            }
            joined.append(array.getString(i));
        }
        return joined.toString();
    }

    /** Rounds half up to the given places; a missing value (NaN) stays as it is. */
    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** The same entries, ordered by value from low to high; equal values keep their order. */
    public static Map<String, Integer> sortHashMapByValues(LinkedHashMap<String, Integer> map) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return a.getValue().compareTo(b.getValue());
            }
        });
        LinkedHashMap<String, Integer> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    /** At most one outlet has all the tab bits of the mask set. */
    public static boolean checkIfSingleOutlet(FenviZaJSONParser.B2CconfigResults config, int tabMask) {
        int outlets = 0;
        if (config != null && config.tabs != null) {
            for (Integer tabs : config.tabs) {
                if ((tabs & tabMask) == tabMask) {
                    outlets++;
                }
            }
        }
        return outlets <= 1;
    }
}
