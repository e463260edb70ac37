package com.fenviza.inrestoc.payu;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.payu.payuui.Activity.PayUBaseActivity;

import java.text.DecimalFormat;
import java.util.UUID;

/**
 * Starts the PayU payment screen for the order total. The screen's answer comes back to the
 * fragment's onActivityResult with PAYU_REQUEST_CODE: extra "payu_response" holds the PayU JSON,
 * whose "status" is "success" only for a paid order.
 */
public class PayUInteractor {

    public static final int PAYU_REQUEST_CODE = 100;

    private Fragment mFragment;
    private double mAmount;
    private String mFirstName;
    private String mProductInfo;
    private String mEmail;
    private String mPhone;

    public PayUInteractor(Fragment fragment, double amount, String firstName, String productInfo, String email, String phone) {
        mFragment = fragment;
        mAmount = amount;
        mFirstName = firstName;
        mProductInfo = productInfo;
        mEmail = email;
        mPhone = phone;
    }

    public void navigateToBaseActivity() {
        Intent intent = new Intent(mFragment.getActivity(), PayUBaseActivity.class);
        intent.putExtra("txnid", UUID.randomUUID().toString());
        intent.putExtra("amount", new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mAmount));
        intent.putExtra("firstname", mFirstName);
        intent.putExtra("productinfo", mProductInfo);
        intent.putExtra("email", mEmail);
        intent.putExtra("phone", mPhone);
        mFragment.startActivityForResult(intent, PAYU_REQUEST_CODE);
    }
}
