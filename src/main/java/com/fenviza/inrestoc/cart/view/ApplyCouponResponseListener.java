package com.fenviza.inrestoc.cart.view;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.fragments.MenuCartFragment;

import org.json.JSONObject;

/**
 * Parses the applyCoupon answer and hands the coupon (null when not valid) back to the cart.
 */
public class ApplyCouponResponseListener implements Response.Listener<JSONObject> {

    private MenuCartFragment mFragment;
    private boolean mFromOffer;

    public ApplyCouponResponseListener(MenuCartFragment fragment, boolean fromOffer) {
        mFragment = fragment;
        mFromOffer = fromOffer;
    }

    @Override
    public void onResponse(JSONObject response) {
        Coupon coupon = FenviZaJSONParser.parseCouponData(response);
        mFragment.couponApplied(coupon, mFromOffer);
    }
}
