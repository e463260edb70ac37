/*
 * Runs the cart checkout screen. It reads cart lines, customizations and add-ons from the local
 * database to compute subcost, then turns the stored billing rows into a grand total, and finally
 * submits the order. calculateTotal is the pricing entry point and ends by calling
 * getBillingDetails. Coupon, loyalty and clear actions call getBillingDetails again, so subcost,
 * discountAmt, appliedPoints and totalcost are shared fields that every refresh reads and
 * rewrites. Placing an order first checks the minimum order amount, a non-empty cart and a
 * selected address. takeOrder then builds one JSON request and routes it to the cash path, PayPal,
 * PayU or Paytm. Payment results return through onActivityResult, which posts the stored request,
 * or a PayPal verification, to the server.
 */
package com.fenviza.inrestoc.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.cart.view.ApplyCouponResponseListener;
import com.fenviza.inrestoc.cart.view.Coupon;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.cart.view.MenuCartAdapter;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.delivery.controller.DeliveryErrorListener;
import com.fenviza.inrestoc.delivery.controller.DeliveryResponseListener;
import com.fenviza.inrestoc.delivery.controller.view.AddressSelector4Adapter;
import com.fenviza.inrestoc.deliveryaddress.data.Address;
import com.fenviza.inrestoc.menu.view.Billing;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.order.controller.CouponCodeAdapter;
import com.fenviza.inrestoc.order.controller.IOrdersController;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.SelectLocationBaseUI;
import com.fenviza.inrestoc.paypal.PayPalConfig;
import com.fenviza.inrestoc.paytm.PaymentMethodDialog;
import com.fenviza.inrestoc.paytm.PaytmHelper;
import com.fenviza.inrestoc.payu.PayUInteractor;
import com.fenviza.inrestoc.util.Utils;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart fragment that also receives offer selections from the coupon list through
 * IOrdersController.OfferCallback, which lands in onOfferChanged.
 */
public class MenuCartFragment extends Fragment implements IOrdersController.OfferCallback {

    /**
     * Filled during billing rendering with only the "Delivery Charge" row, renamed
     * "deliveryCharge". When type is not 3, takeOrder copies its first entry into the request
     * under that name.
     */
    ArrayList<Billing> billingItems = new ArrayList<Billing>();

    private AddressSelector4Adapter addressSelector4Adapter;
    /**
     * Static, so it outlives this fragment. successResponse stores the server order id here, and
     * the PayPal verification request reads it back.
     */
    public static String orderID = "";
    /**
     * Sum of item, customization and add-on costs from calculateTotal, before discount, loyalty
     * points and billing charges.
     */
    private double subcost = 0;
    /**
     * Grand total written by getBillingDetails. It is sent as totalCost and is the amount charged
     * by PayPal, PayU and Paytm.
     */
    private double totalcost = 0;
    private MenuCartAdapter adapter;
    private TextView apply_code;
    private LinearLayout online_payment_layout, cod_layout;
    private EditText comments, coupon;
    /**
     * Raw map from billing row name to value, filled with every billing row whose name contains
     * "mda". checkMinimumOrderforDelivery looks up the keys "mda_0" to "mda_6" in it by weekday.
     */
    private Map mda;
    /**
     * Only 0 and 1 are stored in this field. The Paytm and PayPal paths write their own values
     * straight into the request JSON instead.
     */
    private int payment_mode;  //0 - COD, 1-online payment
    private LinearLayout progressBar_op;
    /**
     * The minimum amount used by the last checkMinimumOrderforDelivery call. The place-order toast
     * formats it as the rejection amount.
     */
    private double mda_amt;
    private ImageView clear_coupon;
    /**
     * Set from the DeliveryChargeThreshold billing row. It keeps its value between billing
     * refreshes, and while it is non-zero and subcost reaches it, the delivery charge row is
     * neither shown nor added.
     */
    private double deliveryThreshold = 0;
    /**
     * Coupon discount in currency. It is 0 when no coupon applies, and it is subtracted from
     * subcost before percentage charges are computed.
     */
    private double discountAmt = 0;
    /**
     * Static code last typed into the coupon box; null when none is applied. takeOrder sends it as
     * couponCode when no offer from the list is selected.
     */
    private static String couponText;
    /**
     * Shows the clear icon only while the coupon box holds at least one character, so an empty box
     * cannot be cleared.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0)
                clear_coupon.setVisibility(View.VISIBLE);
            else
                clear_coupon.setVisibility(View.INVISIBLE);
        }
    };

    private PayUInteractor payUInteractor = null;
    /**
     * Order request kept while an online payment is in progress. onActivityResult adds
     * payment_details to it before posting or verifying.
     */
    private JSONObject storereqForPaymentCallback = null;
    /**
     * Static and defaulting to 2, and replaced only when the fragment has a "status" argument. A
     * later instance without arguments therefore reuses the previous value.
     */
    private static int type = 2;
    private View baseview;
    /**
     * The cart list from the last refreshing calculateTotal. takeOrder serialises these items
     * rather than the adapter's list.
     */
    private ArrayList<MenuCart> menuCartListOnlyForRequestBody;
    private CouponCodeAdapter couponCodeAdapter;
    /**
     * One dialog serves both coupon validation and order placement. showProgress and
     * dismissProgress change its message and visibility.
     */
    private ProgressDialog couponProgressDialog;

    private TextView redeemError;
    private CheckBox applyLoyaltyPoints;
    /**
     * Points the cart may redeem, from LoyaltyInfo for the current subcost. A negative answer is
     * stored as 0.
     */
    private int redeemablePoints;
    /**
     * Points actually deducted. It is 0 when the loyalty box is unchecked, and getBillingDetails
     * clamps it so the deduction does not go past subcost minus discountAmt.
     */
    private int appliedPoints;
    private LinearLayout loyaltyViewParent;
    private LinearLayout couponsViewParent;

    public static MenuCartFragment newInstance() {
        return new MenuCartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*Inflate the layout for this fragment*/
        baseview = inflater.inflate(R.layout.fragment_menu_cart, container, false);
        return baseview;
    }

    /**
     * Order matters here. The adapter must exist before calculateTotal's result fills it, and
     * initUI must bind apply_code, couponsViewParent and the loyalty views before getOfferDetails
     * and the async results use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A "status" argument overrides the static type. Without one, the value from an earlier
        // instance or the default 2 stays.
        if (getArguments() != null) {
            type = getArguments().getInt("status");
        }

        ((HomeScreenActivity) getActivity()).getSupportActionBar().setSubtitle(SelectLocationBaseUI.subTitle);

        RecyclerView rv = baseview.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setNestedScrollingEnabled(false);
        // The adapter starts with an empty list. calculateTotal(true) replaces the items once the
        // database read finishes.
        final ArrayList<MenuCart> list = new ArrayList<>();
        adapter = new MenuCartAdapter(list, this);
        rv.setAdapter(adapter);

        // Runs asynchronously, so its onPostExecute runs after initUI and getOfferDetails have
        // finished on the main thread.
        calculateTotal(true);
        initUI();
        getAddressDetails();
        getOfferDetails();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Asks the host activity to rebuild its options menu for this screen before the view setup
        // continues.
        getActivity().invalidateOptionsMenu();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loads every saved delivery address on a background thread, then binds the list on the main
     * thread. It is public, so it can be called again to refresh the list after an address
     * changes.
     */
    public void getAddressDetails() {
        new AsyncTask<Void, Void, ArrayList<Address>>() {
            @Override
            protected ArrayList<Address> doInBackground(Void... params) {
                ArrayList<Address> list = new ArrayList<>();

                Cursor cr = null;
                // On SQLException the partial list read so far is still returned, and the finally
                // block always closes the cursor.
                try {
                    cr = DatabaseWrapper.getInstance(getActivity()).query("deliveryaddress_table", null, null, null, null);

                    if (cr != null) {
                        while (cr.moveToNext()) {

                            Address address = new Address();
                            address.setName(cr.getString(cr.getColumnIndex("vName")));
                            address.setPincode(cr.getString(cr.getColumnIndex("vPincode")));
                            address.setAddress(cr.getString(cr.getColumnIndex("vAddress")));
                            address.setLandmark(cr.getString(cr.getColumnIndex("vLandmark")));
                            address.setCity(cr.getString(cr.getColumnIndex("vCity")));
                            address.setState(cr.getString(cr.getColumnIndex("vState")));
                            address.setPhno(cr.getString(cr.getColumnIndex("vPhonenumber")));
                            address.setId(cr.getString(cr.getColumnIndex("vID")));
                            address.setSelected(cr.getInt(cr.getColumnIndex("iSet")));

                            list.add(address);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cr != null) {
                        cr.close();
                    }
                }

                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<Address> list) {

                // The first call creates the RecyclerView adapter. Later calls only swap the items
                // and notify, which keeps the adapter's selected address available to takeOrder.
                if (addressSelector4Adapter == null && baseview != null) {
                    RecyclerView rv = baseview.findViewById(R.id.address_list);
                    rv.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv.setNestedScrollingEnabled(false);
                    addressSelector4Adapter = new AddressSelector4Adapter(list, MenuCartFragment.this);
                    rv.setAdapter(addressSelector4Adapter);
                } else {
                    addressSelector4Adapter.setItems(list);
                    addressSelector4Adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Shows the offer list only when the stored coupon response is present, non-empty and neither
     * the text "null" nor "[]". In every other case the whole offers section is hidden and
     * couponCodeAdapter stays null.
     */
    private void getOfferDetails() {
        if (FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE) != null &&
                !FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE).isEmpty()
                && !FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE).equals("null")
                && !FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE).equals("[]")) {

            couponsViewParent.setVisibility(View.VISIBLE);
            RecyclerView rv = baseview.findViewById(R.id.multiple_offers_list);
            rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv.setNestedScrollingEnabled(false);

            couponCodeAdapter = new CouponCodeAdapter(getContext(), this);
            rv.setAdapter(couponCodeAdapter);

            // The offers are parsed from the cached shared-preference JSON; no network request is
            // made here.
            couponCodeAdapter.setCouponInfoArrayList(FenviZaJSONParser.parseCoupons(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE)));
            couponCodeAdapter.notifyDataSetChanged();
        } else {
            couponsViewParent.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the billing section and totalcost from the billing table plus the current subcost,
     * discountAmt and appliedPoints. It is called after every price-affecting change, and each
     * call removes the old rows and recomputes the total from scratch.
     */
    private void getBillingDetails() {
        new AsyncTask<Void, Void, ArrayList<Billing>>() {
            @Override
            protected ArrayList<Billing> doInBackground(Void... voids) {
                ArrayList<Billing> billingsList = null;
                Cursor cr = null;
                try {
                    cr = DatabaseWrapper.getInstance(getActivity()).query("billing_table", null, null, null, null);
                    if (cr != null) {
                        billingsList = new ArrayList<>();

                        // Each row gives a name and a value. Tax-like rows hold percentages, while
                        // "Delivery Charge" and "Buffet Charge" are flat amounts when rendered
                        // later.
                        if (cr.moveToFirst()) {
                            while (!cr.isAfterLast()) {
                                String name = cr.getString(cr.getColumnIndex("vName"));
                                double value = cr.getDouble(cr.getColumnIndex("iValue"));

                                // When the DC_CHECK preference is set, the stored threshold and
                                // delivery charge replace the table values. Either preference must
                                // parse as a double or Double.parseDouble throws.
                                if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK) && name.equalsIgnoreCase("DeliveryChargeThreshold")) {
                                    value = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
                                }
                                // With MenuBaseUI.status at 4 or above, the table's delivery
                                // charge row is dropped entirely. The cursor is advanced before
                                // continue so the loop does not repeat the same row.
                                if (name.equalsIgnoreCase("Delivery Charge") && MenuBaseUI.status >= 4) {
                                    cr.moveToNext();
                                    continue;
                                }
                                if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK) && name.equalsIgnoreCase("Delivery Charge")) {
                                    value = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));
                                    if (MenuBaseUI.status >= 4) {
                                        cr.moveToNext();
                                        continue;
                                    }
                                }

                                billingsList.add(new Billing(name, value));
                                cr.moveToNext();
                            }
                        }
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cr != null)
                        cr.close();
                }

                // The discount is added as a positive value. The rendering step flips its sign for
                // display and keeps it out of the total, because it is already subtracted from
                // subTotal.
                if (discountAmt != 0) {
                    billingsList.add(new Billing("Discount", discountAmt));
                }

                // Example: subcost 100, discountAmt 20, redeemablePoints 150 gives 100 − 20 − 150
                // < 0, so appliedPoints becomes ceil(80) = 80. With redeemablePoints 50 the result
                // is 30 ≥ 0, so appliedPoints becomes 50.
                if (appliedPoints != 0) {
                    if ((subcost - discountAmt - redeemablePoints) < 0) {
                        appliedPoints = (int) Math.ceil(subcost - discountAmt);
                    } else {
                        appliedPoints = redeemablePoints;
                    }
                    billingsList.add(new Billing("Loyalty Points", appliedPoints));
                }

                // Catering orders get fixed extra rows depending on MenuBaseUI.status: Buffet
                // Charge 150 for status 6 and Delivery Charge 50 for status 4. Both are rendered
                // as flat amounts.
                if (ChooseDeliveryBaseUI.isCatering) {
                    if (MenuBaseUI.status == 6)
                        billingsList.add(new Billing("Buffet Charge", 150));

                    if (MenuBaseUI.status == 4)
                        billingsList.add(new Billing("Delivery Charge", 50));
                }
                return billingsList;
            }

            @Override
            protected void onPostExecute(ArrayList<Billing> billings) {
                // The fragment may have been detached while the query ran, so views are only
                // touched while an activity is attached.
                if (getActivity() == null)
                    return;

                billingItems.clear();
                // Percentage charges apply to the amount after discount and points. Example:
                // subcost 500, discount 50 and 20 points give subTotal 430.
                double subTotal = subcost - discountAmt - appliedPoints;
                totalcost = subTotal;

                if (billings != null) {
                    LinearLayout bill_layout = getActivity().findViewById(R.id.billing_layout);
                    bill_layout.removeAllViews();

                    for (int i = 0; i < billings.size(); i++) {
                        // The threshold row and the rows whose names contain "mda" only configure
                        // state and are never displayed. A threshold change only affects rows that
                        // come after it in this loop.
                        if (billings.get(i).name.equalsIgnoreCase("DeliveryChargeThreshold")) {
                            deliveryThreshold = billings.get(i).value;
                        } else if (billings.get(i).name.contains("mda")) {
                            if (mda == null) {
                                mda = new LinkedHashMap();
                            }
                            mda.put(billings.get(i).name, billings.get(i).value);
                        } else if (!(billings.get(i).name.equalsIgnoreCase("Delivery Charge") &&
                                (type == 3 || type == 5 || type == 6
                                        || (deliveryThreshold != 0 && subcost >= deliveryThreshold)))) {
                            // Zero-valued rows are not shown, and Packaging Charge is hidden for
                            // catering. The delivery charge row was already skipped for types 3, 5
                            // and 6, or when a non-zero threshold is met by subcost.
                            if (billings.get(i).value != 0 && !(ChooseDeliveryBaseUI.isCatering && billings.get(i).name.equalsIgnoreCase("Packaging Charge"))) {
                                View nameview = getActivity().getLayoutInflater().inflate(R.layout.each_tax_item, null);
                                TextView tvName, tvAmount;
                                tvName = nameview.findViewById(R.id.item_name);
                                tvAmount = nameview.findViewById(R.id.item_price);

                                String name = billings.get(i).name;
                                tvName.setText(" " + name);

                                double val = billings.get(i).value;

                                // Delivery Charge is a flat amount and is also recorded in
                                // billingItems, and Discount and Loyalty Points are negated.
                                // Buffet Charge stays flat, and every other row is a percentage of
                                // subTotal. Example: a 5 row on subTotal 430 gives 21.5.
                                if (name.equalsIgnoreCase("Delivery Charge")) {
                                    billingItems.add(new Billing("deliveryCharge", val));
                                } else if (name.equalsIgnoreCase("Discount")) {
                                    val = -val;
                                } else if (name.equalsIgnoreCase("Loyalty Points")) {
                                    val = -val;
                                } else {
                                    if (!name.equalsIgnoreCase("Buffet Charge")) {
                                        val = (val * subTotal) / 100.0;
                                    }
                                }

                                // The absolute value is formatted so that negated rows can be
                                // shown with a leading "- " instead of a minus sign inside the
                                // number.
                                String amtStr = getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(Math.abs(val));

                                if (name.contains("Discount") || name.contains("Loyalty Points")) {
                                    amtStr = "- " + amtStr;
                                }

                                tvAmount.setText(amtStr);
                                bill_layout.addView(nameview);

                                // Only charges are added. Example: subTotal 430 plus 21.5 tax plus
                                // a 40 delivery charge gives totalcost 491.5.
                                if (!(name.contains("Discount") || name.contains("Loyalty Points"))) {
                                    totalcost = totalcost + val;
                                }
                            }
                        }
                    }
                }
                // The grand total is written even when no billing rows came back, in which case it
                // equals subTotal.
                TextView grand_total_val = getActivity().findViewById(R.id.grand_total_val);
                if (grand_total_val != null) {
                    grand_total_val.setText(getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalcost));
                }
            }
        }.execute();
    }

    /**
     * Binds the checkout controls and wires their click handlers. It must run before showProgress
     * or any coupon call, because those use the dialog created at its end.
     */
    private void initUI() {
        final TextView placeOrderButton = baseview.findViewById(R.id.place_order);
        progressBar_op = baseview.findViewById(R.id.progressBar_op);

        apply_code = baseview.findViewById(R.id.apply_code);
        clear_coupon = baseview.findViewById(R.id.clear_coupon);
        coupon = baseview.findViewById(R.id.coupon_code);
        coupon.addTextChangedListener(textWatcher);

        online_payment_layout = baseview.findViewById(R.id.online_payment_layout);
        cod_layout = baseview.findViewById(R.id.cod_layout);
        // The comments box is looked up in the activity's view tree, not in baseview.
        comments = getActivity().findViewById(R.id.comments);

        loyaltyViewParent = baseview.findViewById(R.id.loyalty_parent);
        setLoyaltyPointsView();

        couponsViewParent = baseview.findViewById(R.id.multiple_offers_parent);

        // Clears any coupon text left in the static field by an earlier instance.
        couponText = null;

        checkOrderForLater();

        // PAYMENT_SUPPORT 0 shows only the cash option and 1 shows only online payment, each
        // preselected with payment_mode set. 2 leaves both options visible, with payment_mode at
        // its default 0.
        switch (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.PAYMENT_SUPPORT)) {
            case 0:
                online_payment_layout.setVisibility(View.GONE);
                online_payment_layout.findViewById(R.id.online_payment_img).setBackgroundResource(R.drawable.checkbox_unselect);
                cod_layout.findViewById(R.id.cod_img).setBackgroundResource(R.drawable.checkbox_selected);
                payment_mode = 0;
                break;
            case 1:
                cod_layout.setVisibility(View.GONE);
                online_payment_layout.findViewById(R.id.online_payment_img).setBackgroundResource(R.drawable.checkbox_selected);
                cod_layout.findViewById(R.id.cod_img).setBackgroundResource(R.drawable.checkbox_unselect);
                payment_mode = 1;
                break;
            case 2:

                break;
        }

        // For types 3 and 5 the address list and its title are hidden, the cash label reads "Cash
        // on Pickup", and the place-order button is styled active straight away.
        if (type == 3 || type == 5) {

            ((RecyclerView) baseview.findViewById(R.id.address_list)).setVisibility(View.GONE);
            ((RelativeLayout) baseview.findViewById(R.id.address_title)).setVisibility(View.GONE);

            ((TextView) cod_layout.findViewById(R.id.cod_text)).setText("Cash on Pickup");

            enablePlaceOrderUI();
        }

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block repeated taps. Every early return below enables it
                // again, and dismissProgress restores it after a payment or server response.
                placeOrderButton.setEnabled(false);

                // Types 3 and 5 skip the address and minimum-amount checks and only require a
                // non-empty cart.
                if (type == 3 || type == 5) {
                    if (adapter != null && adapter.getItemCount() == 0) {
                        placeOrderButton.setEnabled(true);
                        Toast.makeText(getContext(), "Please add items to your cart.", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        takeOrder();
                    }
                } else {

                    // Checks on a background thread whether any saved address exists. The
                    // remaining checks then run on the main thread.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            boolean hasAddr = false;
                            Cursor cr = null;

                            try {
                                cr = DatabaseWrapper.getInstance(getActivity()).query("deliveryaddress_table", null, null, null, null);
                                if (cr != null) {
                                    if (cr.moveToFirst()) {
                                        hasAddr = true;
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                if (cr != null)
                                    cr.close();
                            }

                            return hasAddr;
                        }

                        @Override
                        protected void onPostExecute(Boolean hasAddress) {
                            // Two minimum-amount checks run here: a single amount when MDA_CHECK
                            // is set, otherwise the per-weekday amounts when billing rows supplied
                            // any. Both show mda_amt in the rejection toast.
                            if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK) && !checkMinimumOrderforDelivery()) {
                                placeOrderButton.setEnabled(true);
                                String amtStr = getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mda_amt);
                                Toast.makeText(getContext(), "We don't accept orders below " + amtStr, Toast.LENGTH_SHORT).show();
                                return;
                            } else if (mda != null && !checkMinimumOrderforDelivery()) {
                                placeOrderButton.setEnabled(true);
                                String amtStr = getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mda_amt);
                                Toast.makeText(getContext(), "We don't accept orders below " + amtStr, Toast.LENGTH_SHORT).show();
                                return;
                            } else if (adapter != null && adapter.getItemCount() == 0) {
                                placeOrderButton.setEnabled(true);
                                Toast.makeText(getContext(), "Please add items to your cart.", Toast.LENGTH_SHORT).show();
                                return;
                            }


                            // With no saved address, the user is sent to the address form, which
                            // receives subcost and the city name. The order is not placed from
                            // here.
                            if (!hasAddress) {
                                ((HomeScreenActivity) getActivity()).navigateFragments(9001);
                                DeliveryAddressFragment fr = DeliveryAddressFragment.newInstance();
                                Bundle data = new Bundle();
                                data.putDouble("total_cost", subcost);
                                data.putString("city", SelectLocationBaseUI.cityName);
                                fr.setArguments(data);
                                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                        .replace(R.id.content_frame, fr, "DELIVERY_ADDRESS_FRAGMENT").commit();

                            } else {
                                // Addresses exist, but the adapter must report a selection before
                                // takeOrder may read getSelectedAddr.
                                if (addressSelector4Adapter != null) {
                                    if (!addressSelector4Adapter.checkToEnableOrder()) {
                                        placeOrderButton.setEnabled(true);
                                        Toast.makeText(getContext(), "Please Select a Delivery Address to Proceed", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                takeOrder();
                                // The button is enabled again straight after takeOrder starts.
                                // takeOrder's async work and showProgress then control its state.
                                placeOrderButton.setEnabled(true);
                            }
                        }
                    }.execute();
                }
            }
        });

        // Opens the same address form as the no-address case, passing subcost as total_cost.
        baseview.findViewById(R.id.add_new_addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeScreenActivity) getActivity()).navigateFragments(9001);
                DeliveryAddressFragment fr = DeliveryAddressFragment.newInstance();
                Bundle data = new Bundle();
                data.putDouble("total_cost", subcost);
                data.putString("city", SelectLocationBaseUI.cityName);
                fr.setArguments(data);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content_frame, fr, "DELIVERY_ADDRESS_FRAGMENT").commit();
            }
        });

        apply_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponText = coupon.getText().toString();
                // Only space characters are stripped, so a code made only of spaces is rejected.
                // Example: "   " becomes an empty string and triggers the prompt.
                if (couponText.replaceAll(" ", "").length() == 0) {
                    Toast.makeText(getActivity(), "Please enter a promo code.", Toast.LENGTH_SHORT).show();
                } else {
                    applyCoupon(couponText, false);
                    // The button stays disabled until couponApplied either confirms the code or
                    // re-enables it on failure. Any selected list offer is deselected so the typed
                    // code takes precedence.
                    apply_code.setEnabled(false);
                    invalidateCouponCodeAdapter();
                }
            }
        });

        clear_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCoupon();
            }
        });

        // Selecting cash or online only swaps the checkbox images and sets payment_mode. Prices
        // are not recomputed.
        cod_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                online_payment_layout.findViewById(R.id.online_payment_img).setBackgroundResource(R.drawable.checkbox_unselect);
                cod_layout.findViewById(R.id.cod_img).setBackgroundResource(R.drawable.checkbox_selected);
                payment_mode = 0;
            }
        });

        online_payment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                online_payment_layout.findViewById(R.id.online_payment_img).setBackgroundResource(R.drawable.checkbox_selected);
                cod_layout.findViewById(R.id.cod_img).setBackgroundResource(R.drawable.checkbox_unselect);
                payment_mode = 1;
            }
        });

        // Created last in initUI. showProgress, applyCoupon and dismissProgress all assume it
        // exists.
        couponProgressDialog = new ProgressDialog(getActivity());
        couponProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the loyalty section only when the loyalty programme is active and the user has earned
     * points. Otherwise no checkbox listener is attached.
     */
    private void setLoyaltyPointsView() {

        applyLoyaltyPoints = baseview.findViewById(R.id.apply_loyalty_points);
        redeemError = baseview.findViewById(R.id.redeem_error);

        if (LoyaltyInfo.getInstance().getStatus() && LoyaltyInfo.getInstance().getEarnedPoints() > 0) {
            loyaltyViewParent.setVisibility(View.VISIBLE);

            applyLoyaltyPoints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // When coupons and points cannot be combined (couponClubbed 0), checking
                        // the box removes an active coupon discount first.
                        if (discountAmt > 0 && LoyaltyInfo.getInstance().getCouponClubbed() == 0) {
                            clearCoupon();
                            invalidateCouponCodeAdapter();
                        }
                        appliedPoints = redeemablePoints;
                    } else {
                        appliedPoints = 0;
                    }

                    // Both checking and unchecking refresh billing, so the points row and the
                    // total follow the box.
                    getBillingDetails();
                }
            });

            // Tapping anywhere on the row toggles the checkbox, which triggers the listener above.
            baseview.findViewById(R.id.loyalty_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyLoyaltyPoints.setChecked(!applyLoyaltyPoints.isChecked());
                }
            });

            // When coupons and points can be combined, the divider between the two sections gets
            // the "and" text.
            if (LoyaltyInfo.getInstance().getCouponClubbed() == 1) {
                ((TextView) baseview.findViewById(R.id.or_divider)).setText(getActivity().getString(R.string.and_divider_text));
            }
        } else {
            loyaltyViewParent.setVisibility(View.GONE);
        }
    }

    /**
     * Called after every cart recomputation. It clears any applied points and recomputes how many
     * points this subcost allows.
     */
    private void calculateRedeemablePoints() {
        // Unchecking fires the checkbox listener, which sets appliedPoints to 0 and requests its
        // own billing refresh.
        if (applyLoyaltyPoints.isChecked()) {
            applyLoyaltyPoints.setChecked(false);
        }
        if (LoyaltyInfo.getInstance().getStatus() && LoyaltyInfo.getInstance().getEarnedPoints() > 0) {
            redeemablePoints = LoyaltyInfo.getInstance().getRedeemablePoints(subcost);
            // A negative result is treated as the cart being below the loyalty minimum. The error
            // text shows that minimum, the box is disabled and redeemablePoints becomes 0.
            if (redeemablePoints < 0) {
                String insufAmt = String.format(getActivity().getString(R.string.insuf_cart_value), String.valueOf(LoyaltyInfo.getInstance().getMinAmt()));
                redeemError.setText(insufAmt);
                redeemError.setVisibility(View.VISIBLE);
                applyLoyaltyPoints.setEnabled(false);
                redeemablePoints = 0;
            } else {
                applyLoyaltyPoints.setEnabled(true);
                redeemError.setVisibility(View.GONE);
            }

            // The label shows the redeemable points out of the earned points, for example 80 of
            // 250.
            String redeemPointsText = String.format(getActivity().getString(R.string.redeem_points), String.valueOf(redeemablePoints), String.valueOf(LoyaltyInfo.getInstance().getEarnedPoints()));
            ((TextView) baseview.findViewById(R.id.loyalty_text)).setText(redeemPointsText);
        }
    }

    /**
     * Shows the scheduled date and time when an order-for-later time is set. The same time is sent
     * in the order request.
     */
    private void checkOrderForLater() {
        if (MenuBaseUI.sOrderForLater != null) {
            TextView orderLaterTime = baseview.findViewById(R.id.order_for_later_time);
            orderLaterTime.setVisibility(View.VISIBLE);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(MenuBaseUI.sOrderForLater);
            String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date(calendar.getTimeInMillis()));
            String time = new SimpleDateFormat("hh:mm a").format(new Date(calendar.getTimeInMillis()));

            orderLaterTime.setText("Orders for  " + date + " at " + time);
        }
    }

    /**
     * With Paytm enabled, the user picks a method: option 0 is PayU and option 1 is Paytm.
     * Otherwise PayU starts straight away. showProgress runs before either flow begins.
     */
    private void showPaymentOptions(final JSONObject object) {
        if (FenviZaJSONParser.getPaytmInfo().isPaytmEnabled()) {
            final PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog(getActivity());
            paymentMethodDialog.setCallback(new PaymentMethodDialog.PaymentMethodDialogCallback() {
                @Override
                public void onPaymentMethodClicked(int payOption) {
                    showProgress();
                    switch (payOption) {
                        case 0:
                            navigateToPayUModule(object);
                            break;

                        case 1:
                            initializePaytmTransaction(object);
                            break;
                    }
                    paymentMethodDialog.dismiss();
                }
            });
            paymentMethodDialog.show();
        } else {
            showProgress();
            navigateToPayUModule(object);
        }
    }

    /**
     * Sets payment_mode 1 in the request and hands the amount and customer details to PayU. A
     * missing field throws JSONException, and then PayU is not started.
     */
    private void navigateToPayUModule(JSONObject object) {
        try {
            object.put("payment_mode", 1);

            payUInteractor = new PayUInteractor(this, object.getDouble("totalCost"),
                    object.getString("username"), object.getString("username"),
                    object.getString("email"), object.getString("phno"));
            payUInteractor.navigateToBaseActivity();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing totalCost leaves the amount at 0. The PayPal activity is started with request code
     * 123, which onActivityResult handles.
     */
    private void navigateToPayPalModule(JSONObject object) {
        double dTotal = 0;
        try {
            dTotal = object.getDouble("totalCost");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        PayPalPayment thingToBuy = new PayPalPayment(BigDecimal.valueOf(dTotal), FenviZaConstant.isPaypalCurrencyCode,
                "Total Cost : ", PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYPAL_CONFIGURATION, PayPalConfig.config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        startActivityForResult(intent, 123);
    }

    /**
     * Marks the request with payment_mode 3 and asks the helper for a checksum on totalCost. On
     * success the Paytm response object is posted to addOrder with the success dialog enabled.
     */
    private void initializePaytmTransaction(JSONObject jsonObject) {
        try {
            jsonObject.put("payment_mode", 3);

            PaytmHelper paytmHelper = new PaytmHelper(getContext(), jsonObject);
            paytmHelper.setCallback(new PaytmHelper.PaytmCallback() {
                @Override
                public void onSuccessResponse(@NotNull JSONObject object) {
                    Toast.makeText(getActivity(), "Transaction Successful", Toast.LENGTH_SHORT).show();
                    makeAddorderApiCall(object, true);
                }

                @Override
                public void onFailureResponse(@NotNull String message) {
                    // On failure only the progress UI is reset and the message is shown. The cart
                    // stays untouched.
                    dismissProgress();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });

            paytmHelper.generateChecksum(jsonObject.getDouble("totalCost"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when the order is below the applicable minimum amount. A single amount is used
     * when MDA_CHECK is set, otherwise the amount for today's weekday. Each checked path stores
     * the compared amount in mda_amt.
     */
    private boolean checkMinimumOrderforDelivery() {
        /* Here Cost is compared to get the minimum amount for delivery and is populated by selecting day in Calendar */
        Double cost = subcost;
        // A "mdaApplyOn" value of 1 compares the billed totalcost instead of subcost.
        if (FenviZaApplication.getInstance().getSharedPreferenceInt("mdaApplyOn") == 1) {
            cost = totalcost; //Checking order for delivery status eith after tax of after discount
        }

        if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK)) {

            // The stored preference must parse as a double. Equal amounts pass, because only
            // mda_amt > cost fails.
            mda_amt = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.MDA_COST));

            if (mda_amt > cost) {
                return false;
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            // With no mda rows, or no key for today, there is no minimum and the order is allowed.
            if (mda == null) {
                return true;
            }
            // Calendar.SUNDAY maps to key "mda_0" through SATURDAY to "mda_6". Example: on Tuesday
            // with "mda_2" = 200 and cost 150, 200 > 150, so the method returns false.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    if (mda.get("mda_0") == null) {
                        return true;
                    }
                    mda_amt = (double) mda.get("mda_0");
                    if (mda_amt > cost) {
                        return false;
                    }
                    break;
                case Calendar.MONDAY:
                    if (mda.get("mda_1") == null) {
                        return true;
                    }
                    mda_amt = (double) mda.get("mda_1");
                    if (mda_amt > cost) {
                        return false;
                    }
                    break;
                case Calendar.TUESDAY:
                    if (mda.get("mda_2") == null) {
                        return true;
                    }
                    mda_amt = (double) mda.get("mda_2");
                    if (mda_amt > cost) {
                        return false;
                    }
                    break;
                case Calendar.WEDNESDAY:
                    if (mda.get("mda_3") == null) {
                        return true;
                    }
                    mda_amt = (double) mda.get("mda_3");
                    if (mda_amt > cost) {
                        return false;
                    }
                    break;
                case Calendar.THURSDAY:
                    if (mda.get("mda_4") == null) {
                        return true;
                    }
                    mda_amt = (double) mda.get("mda_4");
                    if (mda_amt > cost) {
                        return false;
                    }
                    break;
                case Calendar.FRIDAY:
                    if (mda.get("mda_5") == null) {
                        return true;
                    }
                    mda_amt = (double) mda.get("mda_5");
                    if (mda_amt > cost) {
                        return false;
                    }
                    break;
                case Calendar.SATURDAY:
                    if (mda.get("mda_6") == null) {
                        return true;
                    }
                    mda_amt = (double) mda.get("mda_6");
                    if (mda_amt > cost) {
                        return false;
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Resets all typed-coupon state and the button's look, zeroes discountAmt, then rebuilds
     * billing. It does not touch any offer selected in the list.
     */
    private void clearCoupon() {
        apply_code.setEnabled(true);
        clear_coupon.setVisibility(View.INVISIBLE);
        couponText = null;
        discountAmt = 0;

        coupon.setText(null);
        apply_code.setText("Apply Code");
        apply_code.setBackgroundResource(R.drawable.rounded_corner_grey);

        getBillingDetails();
    }

    /**
     * Validates a code with the server. fromOffer is true when it came from the offer list, which
     * changes how success and errors update the UI. Loyalty points are cleared first when the two
     * cannot be combined.
     */
    private void applyCoupon(final String couponCode, final boolean fromOffer) {
        if (applyLoyaltyPoints.isChecked() && LoyaltyInfo.getInstance().getCouponClubbed() == 0) {
            clearLoyaltyPoints();
        }

        // The progress dialog is shown only when a connection is available. The request is queued
        // either way.
        if (Utils.isInternetAvailable(getContext())) {
            couponProgressDialog.setMessage(getActivity().getResources().getString(R.string.validating_coupon));
            couponProgressDialog.show();
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Reads the customer's phone number off the main thread. If there is no customer
                // row, null is returned.
                Cursor cursor = DatabaseWrapper.getInstance(getActivity()).query("customer_table", null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    String phno = cursor.getString(cursor.getColumnIndex("vPhoneNumber"));
                    cursor.close();
                    return phno;
                }
                if (cursor != null)
                    cursor.close();

                return null;
            }

            @Override
            protected void onPostExecute(String phno) {

                String url = FenviZaConstant.serverURL + "/client/applyCoupon";
                JSONObject req = new JSONObject();
                try {
                    req.put("resId", FenviZaConstant.RestaurantID);
                    req.put("cc", couponCode);
                    // With a null phone number, org.json's put removes the key, so "userphone" is
                    // left out of the request.
                    req.put("userphone", phno);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The success listener gets this fragment and fromOffer. The error path shows a
                // snackbar, dismisses progress and deselects the offer if one was being applied.
                FenviZaJsonObjectRequest jsonObjectRequest = new FenviZaJsonObjectRequest(url, req, new ApplyCouponResponseListener(MenuCartFragment.this, fromOffer),
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Snackbar.make(getActivity().findViewById(android.R.id.content),
                                        "Error in applying offer!", Snackbar.LENGTH_SHORT).show();
                                dismissProgress();
                                if (fromOffer) {
                                    invalidateCouponCodeAdapter();
                                }
                            }
                        });

                FenviZaNetworkReqManager.getInstance(getActivity()).sendRequest(jsonObjectRequest);
            }
        }.execute();
    }

    /**
     * Unchecking triggers the listener's billing refresh, and this method requests one more.
     */
    private void clearLoyaltyPoints() {
        applyLoyaltyPoints.setChecked(false);
        getBillingDetails();
    }


    /**
     * Serialises the cart, pricing fields, customer and address into one JSON request on a
     * background thread. It then chooses the payment route on the main thread. It relies on
     * billing and the address list being loaded, since it reads totalcost and billingItems as they
     * stand.
     */
    private void takeOrder() {
        Utils.hideSoftKeyboard(baseview);

        // Points only count while the box is checked, so stale appliedPoints are not sent.
        if (!applyLoyaltyPoints.isChecked()) {
            appliedPoints = 0;
        }

        // The comment text is read here on the main thread, because view access is not done inside
        // doInBackground.
        final String commentText = comments.getText().toString();
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... voids) {

                JSONObject data = new JSONObject();
                JSONArray menuItemsArray;

                Cursor cr = null;

                try {

                    menuItemsArray = new JSONArray();

                    // An empty or missing request list still sends an empty menuItems array.
                    if (menuCartListOnlyForRequestBody != null && menuCartListOnlyForRequestBody.size() > 0) {
                        for (int i = 0; i < menuCartListOnlyForRequestBody.size(); i++) {
                            JSONObject item = new JSONObject();

                            item.put("vTitle", menuCartListOnlyForRequestBody.get(i).title);
                            item.put("vID", menuCartListOnlyForRequestBody.get(i).menuId);
                            item.put("iCost", menuCartListOnlyForRequestBody.get(i).cost);
                            item.put("iQuantity", menuCartListOnlyForRequestBody.get(i).quantity);
                            item.put("pos_itemId", menuCartListOnlyForRequestBody.get(i).pos_itemId);
                            item.put("pos_idine_sitemCode", menuCartListOnlyForRequestBody.get(i).pos_idine_sitemCode);
                            item.put("pos_idine_uom", menuCartListOnlyForRequestBody.get(i).pos_idine_uom);

                            MenuCustomization[] customizations = menuCartListOnlyForRequestBody.get(i).getCustomizations();
                            if (customizations != null && customizations.length > 0) {

                                JSONArray custArray = new JSONArray();

                                for (int j = 0; j < customizations.length; j++) {
                                    // Customization slots stay null when a customization had no
                                    // chosen items, so null entries are skipped. Only non-empty
                                    // arrays are attached to the item.
                                    if (customizations[j] != null) {
                                        JSONObject cust = new JSONObject();
                                        JSONObject itemtype = new JSONObject();
                                        itemtype.put("name", customizations[j].cust_name);
                                        cust.put("itemType", itemtype);

                                        JSONArray custItemArray = new JSONArray();
                                        for (int k = 0; k < customizations[j].custItems.length; k++) {
                                            if (customizations[j].custItems[k] != null) {
                                                JSONObject custItem = new JSONObject();
                                                custItem.put("_id", customizations[j].custItems[k].mId);
                                                custItem.put("menuitem", customizations[j].custItems[k].name);
                                                custItem.put("quantity", customizations[j].custItems[k].quantity);
                                                custItem.put("cost", customizations[j].custItems[k].cost);

                                                custItemArray.put(custItem);
                                            }
                                        }

                                        cust.put("custItems", custItemArray);

                                        custArray.put(cust);
                                    }
                                }
                                // The key is omitted when every customization slot was null.
                                if (custArray.length() > 0) {
                                    item.put("customization", custArray);
                                }
                            }

                            MenuAddons[] addons = menuCartListOnlyForRequestBody.get(i).getAddons();
                            if (addons != null && addons.length > 0) {

                                JSONArray addonsArray = new JSONArray();

                                for (int j = 0; j < addons.length; j++) {
                                    // Add-on arrays are sized to the query count but filled only
                                    // for positive quantities, so trailing null slots are skipped.
                                    if (addons[j] != null) {
                                        JSONObject addon = new JSONObject();
                                        addon.put("_id", addons[j].mId);
                                        addon.put("menuitem", addons[j].name);
                                        addon.put("quantity", addons[j].quantity);
                                        addon.put("cost", addons[j].cost);

                                        addonsArray.put(addon);
                                    }
                                }
                                if (addonsArray.length() > 0) {
                                    item.put("addons", addonsArray);
                                }
                            }


                            menuItemsArray.put(item);
                        }
                    }
                    data.put("menuItems", menuItemsArray);
                    if (MenuBaseUI.sOrderForLater != null) {
                        data.put("orderForLaterTime", MenuBaseUI.sOrderForLater);
                    }

                    // An offer chosen from the list takes precedence over typed text. With neither
                    // present, couponText is null and the key is dropped.
                    if (couponCodeAdapter != null && couponCodeAdapter.getSelectedCoupon() != null) {
                        data.put("couponCode", couponCodeAdapter.getSelectedCoupon().getCouponCode());
                    } else {
                        data.put("couponCode", couponText);
                    }

                    if (!TextUtils.isEmpty(commentText)) {
                        data.put("comments", commentText);
                    }
                    // discount and loyaltyPoints are absolute amounts, matching what
                    // getBillingDetails subtracted.
                    data.put("discount", discountAmt);
                    data.put("loyaltyPoints", appliedPoints);
                    data.put("payment_mode", payment_mode);


                    /*Customer Details*/
                    cr = DatabaseWrapper.getInstance(getActivity()).query("customer_table", null, null, null, null);

                    if (cr != null) {
                        // Customer identity, totals and the address are added only when a customer
                        // row exists. Otherwise the request holds only the cart and pricing
                        // fields.
                        if (cr.moveToFirst()) {
                            data.put("username", cr.getString(cr.getColumnIndex("vCustomerName")));
                            data.put("email", cr.getString(cr.getColumnIndex("vUserName")));
                            data.put("mailid", FenviZaConstant.RestaurantUniqueID + cr.getString(cr.getColumnIndex("vUserName")));
                            data.put("phno", cr.getString(cr.getColumnIndex("vPhoneNumber")));
                            data.put("_id", cr.getString(cr.getColumnIndex("vID")));
                            data.put("restId", FenviZaConstant.RestaurantID);
                            data.put("mrestId", FenviZaConstant.DefaultRestaurantID);
                            data.put("type", type);
                            data.put("source", 1);


                            data.put("totalCost", totalcost);
                            // Every type except 3 attaches the selected address and the recorded
                            // delivery charge. "locality" is filled from the landmark value.
                            if (type != 3) {
                                Address selectedAddr = addressSelector4Adapter.getSelectedAddr();
                                if (selectedAddr != null) {
                                    data.put("addr_id", selectedAddr.getId());
                                    JSONObject addrObj = new JSONObject();
                                    addrObj.put("name", selectedAddr.getName());
                                    addrObj.put("pincode", selectedAddr.getPincode());
                                    addrObj.put("address", selectedAddr.getAddress());
                                    addrObj.put("landmark", selectedAddr.getLandmark());
                                    addrObj.put("city", selectedAddr.getCity());
                                    addrObj.put("state", selectedAddr.getState());
                                    addrObj.put("locality", selectedAddr.getLandmark());
                                    data.put("addr", addrObj);
                                }

                                // Only the first billingItems entry is sent, under its own name
                                // "deliveryCharge".
                                if (billingItems != null && !billingItems.isEmpty()) {
                                    data.put(billingItems.get(0).name, billingItems.get(0).value);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cr != null) {
                        cr.close();
                    }
                }
                return data;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // With no connection nothing is sent, and the user sees a toast. The button was
                // already enabled again by the caller.
                if (Utils.isInternetAvailable(getContext())) {

                    if (payment_mode == 1) {
                        try {
                            storereqForPaymentCallback = jsonObject;
                            // The PayPal path first posts addOrder with payment_mode 10 and no
                            // success dialog, so successResponse only records orderID. The PayPal
                            // screen then opens, and its result is later verified against that
                            // orderID.
                            if (FenviZaConstant.isPaypalEnabled) {
                                showProgress();
                                storereqForPaymentCallback.put("payment_mode", 10);
                                makeAddorderApiCall(storereqForPaymentCallback, false);
                                navigateToPayPalModule(jsonObject);
                            } else {
                                // The PayU and Paytm paths post the order only after payment. The
                                // stored request is reused by onActivityResult for PayU.
                                showPaymentOptions(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The cash path posts the order at once and shows the success dialog when
                        // the response arrives.
                        showProgress();
                        makeAddorderApiCall(jsonObject, true);
                    }
                } else {
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    /**
     * Disables ordering and shows both the inline progress bar and the shared dialog.
     * dismissProgress reverses all three.
     */
    private void showProgress() {
        baseview.findViewById(R.id.place_order).setEnabled(false);
        if (progressBar_op != null)
            progressBar_op.setVisibility(View.VISIBLE);
        couponProgressDialog.setMessage(getActivity().getResources().getString(R.string.placing_order));
        couponProgressDialog.show();
    }

    /**
     * showSuccess is passed to the response listener. false is used for the PayPal pre-order, so
     * no success dialog appears before payment.
     */
    private void makeAddorderApiCall(JSONObject jsonObject, boolean showSuccess) {
        String url = FenviZaConstant.serverURL + "/client/addOrder";
        FenviZaJsonObjectRequest jsonObjectRequest = new FenviZaJsonObjectRequest(
                url, jsonObject, new DeliveryResponseListener(this, showSuccess), new DeliveryErrorListener(this));
// Adding request to request queue

        FenviZaNetworkReqManager.getInstance(getActivity()).sendRequest(jsonObjectRequest);
    }


    /**
     * Sends the PayPal confirmation JSON with the stored orderID to the verification endpoint. Its
     * response goes through the same listener with the success dialog enabled.
     */
    private void makeUpdateorderApiCallforPaypal(String paymentResultDetails) {

        JSONObject data = new JSONObject();
        try {
            data.put("restId", FenviZaConstant.RestaurantID);
            data.put("orderId", orderID);
            JSONObject confirmationOb = new JSONObject();
            confirmationOb.put("confirmation", new JSONObject(paymentResultDetails));
            data.put("paypalPaymentInfo", confirmationOb);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the inline bar is hidden here. The dialog and button are left for the response
        // listener's handling.
        progressBar_op.setVisibility(View.GONE);
        String url = FenviZaConstant.serverURL + "/client/verifyPaypalPayment";
        FenviZaJsonObjectRequest jsonObjectRequest = new FenviZaJsonObjectRequest(
                url, data, new DeliveryResponseListener(this, true), new DeliveryErrorListener(this));
// Adding request to request queue

        FenviZaNetworkReqManager.getInstance(getActivity()).sendRequest(jsonObjectRequest);
    }

    /**
     * Recomputes subcost and the cart lines from the database, then refreshes redeemable points,
     * the subtotal label and billing. refresh also resets the adapter, the request list and any
     * coupon. It is public so cart edits can trigger a recount.
     */
    public void calculateTotal(final boolean refresh) {
        totalcost = 0;
        new AsyncTask<Void, Void, ArrayList<MenuCart>>() {
            @Override
            protected ArrayList<MenuCart> doInBackground(Void... voids) {
                Cursor cursor = null;

                ArrayList<MenuCart> cartList = null;

                // subcost is rebuilt from zero on every call, so removed lines never linger in the
                // total.
                subcost = 0;
                try {
                    // Only lines with a positive quantity count. Example: quantities 0 and 2 give
                    // one cart line.
                    cursor = DatabaseWrapper.getInstance(getActivity()).query("menucart_table", null, "iQuantity > ?", new String[]{"0"}, null);

                    if (cursor != null) {
                        cartList = new ArrayList<>();
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {

                                String title = cursor.getString(cursor.getColumnIndex("vTitle"));
                                String description = cursor.getString(cursor.getColumnIndex("vDescription"));
                                int iquantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                int iMinQuantity = cursor.getInt(cursor.getColumnIndex("iMinQuantity"));
                                String menuId = cursor.getString(cursor.getColumnIndex("vID"));
                                double cost = cursor.getDouble(cursor.getColumnIndex("iCost"));
                                String pos_itemId = cursor.getString(cursor.getColumnIndex("iPosItemId"));
                                int pos_idineSitemCode = cursor.getInt(cursor.getColumnIndex("iPosCode"));
                                String pos_idineUom = cursor.getString(cursor.getColumnIndex("iPosUom"));

                                // Example: an item costing 100 with quantity 2 adds 200. A
                                // customization item of 20 × 1 adds 20 × 1 × 2 = 40, and an add-on
                                // of 15 × 2 adds 15 × 2 × 2 = 60, so the line totals 300.
                                subcost = subcost + cost * iquantity;

                                MenuCustomization[] customizations = null;
                                // Mandatory customizations are included even with zero quantity,
                                // so they reach the cart line.
                                Cursor customizationCursor = DatabaseWrapper.getInstance(getActivity()).query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )", new String[]{menuId, "0", "1"}, null);

                                if (customizationCursor != null) {
                                    if (customizationCursor.getCount() > 0) {
                                        // The array has one slot per customization row. A slot
                                        // stays null when the row has no selected items.
                                        customizations = new MenuCustomization[customizationCursor.getCount()];
                                        int pos = 0;
                                        customizationCursor.moveToFirst();

                                        while (!customizationCursor.isAfterLast()) {

                                            String id = customizationCursor.getString(customizationCursor.getColumnIndex("vItemId"));
                                            String custName = customizationCursor.getString(customizationCursor.getColumnIndex("vMenuitem"));
                                            Cursor custItemCursor = DatabaseWrapper.getInstance(getActivity()).query("custItems_table", null, "iQuantity > ? AND vCustId = ?", new String[]{"0", id}, null);

                                            if (custItemCursor != null && custItemCursor.getCount() > 0) {
                                                MenuCustItem[] custItems = new MenuCustItem[custItemCursor.getCount()];
                                                custItemCursor.moveToFirst();
                                                int k = 0;
                                                while (!custItemCursor.isAfterLast()) {
                                                    double custItemCost = custItemCursor.getDouble(custItemCursor.getColumnIndex("iCost"));
                                                    int custItemQuantity = custItemCursor.getInt(custItemCursor.getColumnIndex("iQuantity"));
                                                    // Customization item costs are multiplied by the
                                                    // line quantity, because each unit carries its own
                                                    // selections.
                                                    if (custItemQuantity > 0) {
                                                        subcost = subcost + custItemQuantity * custItemCost * iquantity;
                                                        custItems[k] = new MenuCustItem(custItemCursor.getString(custItemCursor.getColumnIndex("vItemId")), custItemCost,
                                                                custItemQuantity,
                                                                custItemCursor.getString(custItemCursor.getColumnIndex("vMenuitem")),
                                                                custItemCursor.getString(custItemCursor.getColumnIndex("vCustId")));
                                                    }
                                                    custItemCursor.moveToNext();
                                                    k++;
                                                }
                                                int bSelect = customizationCursor.getInt(customizationCursor.getColumnIndex("iSelect"));

                                                customizations[pos] = new MenuCustomization(bSelect, custName, custItems, id, 1);
                                            }
                                            if (custItemCursor != null) {
                                                custItemCursor.close();
                                            }
                                            // pos advances even for empty customizations, keeping
                                            // slots aligned with the cursor rows.
                                            pos++;
                                            customizationCursor.moveToNext();
                                        }
                                    }
                                }

                                MenuAddons[] addonsHolderArray = null;
                                // Add-ons with positive quantity are priced like customizations
                                // and scaled by the line quantity. addonCount only advances for
                                // stored entries.
                                Cursor addonCursorHolder = DatabaseWrapper.getInstance(getActivity()).query("menuAddOns_table", null, "vMenuId = ? AND iQuantity > ?", new String[]{menuId, "0"}, null);
                                if (addonCursorHolder != null) {
                                    if (addonCursorHolder.getCount() > 0) {
                                        addonsHolderArray = new MenuAddons[addonCursorHolder.getCount()];
                                        int addonCount = 0;
                                        addonCursorHolder.moveToFirst();

                                        while (!addonCursorHolder.isAfterLast()) {
                                            double addonCostVal = addonCursorHolder.getDouble(addonCursorHolder.getColumnIndex("iCost"));
                                            int addonItemQuantity = addonCursorHolder.getInt(addonCursorHolder.getColumnIndex("iQuantity"));
                                            if (addonItemQuantity > 0) {
                                                subcost = subcost + addonItemQuantity * addonCostVal * iquantity;
                                                addonsHolderArray[addonCount] = new MenuAddons(addonCursorHolder.getString(addonCursorHolder.getColumnIndex("vItemId")), addonCostVal,
                                                        addonItemQuantity,
                                                        addonCursorHolder.getString(addonCursorHolder.getColumnIndex("vMenuitem")),
                                                        addonCursorHolder.getString(addonCursorHolder.getColumnIndex("vCtgName")),
                                                        addonCursorHolder.getInt(addonCursorHolder.getColumnIndex("iMin")),
                                                        addonCursorHolder.getInt(addonCursorHolder.getColumnIndex("iMax")));
                                                addonCount++;
                                            }
                                            addonCursorHolder.moveToNext();
                                        }
                                    }
                                }

                                MenuCart menu = new MenuCart(title, description, menuId, cost, iquantity);
                                menu.setCustomizations(customizations);
                                menu.setAddons(addonsHolderArray);
                                menu.setMinQuantity(iMinQuantity);
                                menu.setPos_itemId(pos_itemId);
                                menu.setPosIdineSitemCode(pos_idineSitemCode);
                                menu.setPosIdineUom(pos_idineUom);
                                cartList.add(menu);

                                // The nested cursors are closed once per cart line, after the
                                // MenuCart has been built.
                                if (addonCursorHolder != null) {
                                    addonCursorHolder.close();
                                }
                                if (customizationCursor != null) {
                                    customizationCursor.close();
                                }
                                cursor.moveToNext();
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                return cartList;
            }

            @Override
            protected void onPostExecute(ArrayList<MenuCart> menuCarts) {

                // An empty cart returns the user to the menu. A null list, from a missing cursor,
                // falls through and still refreshes prices.
                if (menuCarts != null && menuCarts.size() == 0) {
                    ((HomeScreenActivity) getActivity()).fallBackToMenuFragment();
                    return;
                }

                if (refresh) {
                    // The request list and the adapter are replaced together, so takeOrder sends
                    // exactly what is shown.
                    menuCartListOnlyForRequestBody = menuCarts;
                    adapter.setItems(menuCarts);
                    adapter.notifyDataSetChanged();
                    // Any coupon is dropped because its discount was computed on the old subcost.
                    couponText = null;
                    discountAmt = 0;
                    apply_code.setText("Apply Code");
                    apply_code.setBackgroundResource(R.drawable.rounded_corner_grey);
                    apply_code.setEnabled(true);

                    invalidateCouponCodeAdapter();
                }

                // Points must be recomputed before billing, since getBillingDetails reads
                // redeemablePoints and appliedPoints.
                calculateRedeemablePoints();
                setSubCostView();
                getBillingDetails();
            }
        }.execute();
    }

    /**
     * Shows subcost with the currency prefix. It skips the update when the label is absent from
     * the activity's views.
     */
    private void setSubCostView() {
        TextView sub_total_val = getActivity().findViewById(R.id.sub_total_val);
        if (sub_total_val != null) {
            sub_total_val.setText(getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(subcost));
        }
    }

    /**
     * Records the server order id, and for a finished order clears all four cart tables and shows
     * a success dialog. With showSuccess false it only stores the id, as in the PayPal pre-order.
     */
    public void successResponse(String orderId, boolean showSuccess) {
        orderID = orderId;
        if (!showSuccess) {
            return;
        }

        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... values) {

                // The row count returned covers only the main cart table. Customization and add-on
                // tables are cleared without checking their counts.
                long ret = DatabaseWrapper.getInstance(getActivity()).delete("menucart_table", null, null);
                DatabaseWrapper.getInstance(getActivity()).delete("menuCustomizations_table", null, null);
                DatabaseWrapper.getInstance(getActivity()).delete("custItems_table", null, null);
                DatabaseWrapper.getInstance(getActivity()).delete("menuAddOns_table", null, null);

                return ret;
            }

            @Override
            protected void onPostExecute(Long val) {

                // The fragment may be detached by the time the tables are cleared, so the UI is
                // only touched while an activity is attached.
                if (getActivity() != null) {

                    dismissProgress();

                    new AlertDialog.Builder(getActivity())
                            .setTitle("Order Success !")
                            .setMessage("Your order is made successfully. You will contacted by our respresentative as soon as possible.\n" +
                                    "Have a great day!")

                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    if (getActivity() != null) {
                                        ((HomeScreenActivity) getActivity()).navigateFragments(R.id.nav_item_user_orders);
                                        ((HomeScreenActivity) getActivity()).navigateActionBarTitle(R.id.nav_item_user_orders, false);
                                    }
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setCancelable(false)
                            .show();
                }
            }
        }.execute();

    }

    /**
     * Only recolours the place-order button. Whether a tap goes through is still decided by the
     * click handler's checks.
     */
    public void enablePlaceOrderUI() {
        ((TextView) baseview.findViewById(R.id.place_order)).setBackgroundColor(getActivity().getResources().getColor(R.color.btn_bg_active));
    }

    /**
     * Handles a coupon validation result. A null coupon, a non-200 status or a cart below
     * minAmount zeroes the discount, re-enables the button and deselects any offer. Otherwise
     * discountAmt is set and billing is rebuilt.
     */
    public void couponApplied(Coupon coupon, boolean fromOffer) {
        dismissProgress();
        if (coupon == null) {
            discountAmt = 0;
            apply_code.setEnabled(true);
            invalidateCouponCodeAdapter();
            Toast.makeText(getActivity(), "Offer not valid.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (coupon.status != 200) {
            discountAmt = 0;
            apply_code.setEnabled(true);
            invalidateCouponCodeAdapter();
            Toast.makeText(getActivity(), coupon.msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // The minimum is compared against subcost, before taxes or points.
        if (subcost < coupon.minAmount) {
            discountAmt = 0;
            Toast.makeText(getActivity(), "Minimum Bill Amount to avail this offer should be " + getActivity().getResources().getString(R.string.Rs)
                    + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(coupon.minAmount), Toast.LENGTH_SHORT).show();
            apply_code.setEnabled(true);
            invalidateCouponCodeAdapter();
            return;
        }

        // Type 0 is a percentage, capped by a positive maxAmount. Example: subcost 400 with value
        // 10 gives 40, and a maxAmount of 25 caps it at 25. Any other type is a flat amount.
        if (coupon.type == 0) {
            discountAmt = (subcost * coupon.value) / 100;
            if (coupon.maxAmount > 0) {
                if (discountAmt > coupon.maxAmount)
                    discountAmt = coupon.maxAmount;
            }
        } else {
            discountAmt = coupon.value;
        }

        Toast.makeText(getActivity(), "Offer Applied!", Toast.LENGTH_SHORT).show();

        // Only a typed code locks the button and shows "Applied!". A list offer keeps its
        // selection in the offer adapter instead.
        if (!fromOffer) {
            apply_code.setEnabled(false);
            apply_code.setBackgroundResource(R.drawable.button_selector_ab_light);
            apply_code.setText("Applied!");
            clear_coupon.setVisibility(View.VISIBLE);
        }

        getBillingDetails();
    }

    /**
     * Handles two results. The one carrying "payu_response" arrives with request code 100, and the
     * PayPal activity's arrives with request code 123. Each failure branch calls dismissProgress
     * so ordering is possible again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100) {
            // Without result data the transaction is treated as tampered: nothing is posted and
            // progress is dismissed.
            if (data != null) {

                String result = data.getStringExtra("result");

                Log.i("", "devlog payuData : " + data.getStringExtra("payu_response"));
                try {
                    JSONObject orderDetails = new JSONObject(data.getStringExtra("payu_response"));
                    // Only a "SUCCESS" status posts the stored request, with the PayU response
                    // attached, and shows the success dialog. Any other status shows a failure
                    // dialog whose OK button enables ordering again.
                    if (orderDetails.getString("status").equalsIgnoreCase("SUCCESS")) {
                        storereqForPaymentCallback.put("payment_details", orderDetails);
                        makeAddorderApiCall(storereqForPaymentCallback, true);
                    } else {
                        dismissProgress();
                        new android.app.AlertDialog.Builder(getActivity())
                                .setCancelable(false)
                                .setMessage("Oops, Transaction failed !")

                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        baseview.findViewById(R.id.place_order).setEnabled(true);
                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgress();
                }
            } else {
                Toast.makeText(getActivity(), "Transaction is tampered !", Toast.LENGTH_LONG).show();
                dismissProgress();
            }

        }

        // The PayPal order was already created with payment_mode 10. This step only verifies the
        // payment for the stored orderID.
        if (requestCode == 123) {

            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {

                        // The confirmation is serialised with an indent of 4. The verification
                        // call parses it back into JSON.
                        String paymentResultDetails = confirm.toJSONObject().toString(4);

                        Log.i("paymentExample", paymentResultDetails);
                        storereqForPaymentCallback.put("payment_details", paymentResultDetails);
                        makeUpdateorderApiCallforPaypal(paymentResultDetails);

                    } catch (JSONException e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                        dismissProgress();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled PayPal screen leaves the pre-created order unverified and only
                // resets the progress UI.
                Log.i("paymentExample", "The user canceled.");
                dismissProgress();
                Toast.makeText(getActivity(), "Oops, Transaction failed !", Toast.LENGTH_SHORT).show();
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i(
                        "paymentExample",
                        "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                dismissProgress();
            }
        }
    }

    /**
     * Deselects any offer in the list. This is a no-op when the offers section was never shown,
     * because couponCodeAdapter is then null.
     */
    private void invalidateCouponCodeAdapter() {
        if (couponCodeAdapter != null) {
            couponCodeAdapter.setSelectedCoupon(null);
        }
    }

    /**
     * Public so that response listeners can reset the UI. It enables ordering again and hides the
     * dialog only when it is showing.
     */
    public void dismissProgress() {
        baseview.findViewById(R.id.place_order).setEnabled(true);
        if (progressBar_op != null)
            progressBar_op.setVisibility(View.GONE);
        if (couponProgressDialog != null && couponProgressDialog.isShowing()) {
            couponProgressDialog.dismiss();
        }
    }

    /**
     * Picking an offer from the list removes any typed coupon first, then validates the offer's
     * code with fromOffer true.
     */
    @Override
    public void onOfferChanged(final String couponCode) {
        clearCoupon();
        applyCoupon(couponCode, true);
    }

}
