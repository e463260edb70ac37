/*
 * Drives the order-type chooser screen: it binds the delivery, pickup and catering images inside a
 * fragment's view, styles them, and wires each tap to open a location-selection fragment with a
 * status code in its arguments. The static catering flag is read during onCreate, so
 * setCateringEnabled has to run before onCreate for the three-image layout and the catering tap
 * handler to appear. attachController supplies the activity that the tap handlers cast to
 * HomeScreenActivity and use for fragment transactions, so it must be called before any tap.
 * updateDeliveryTypeDetails later hides delivery or pickup according to a stored preference.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.ChooseDeliveryTypeFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.SelectLocationFragment;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;

public class ChooseDeliveryBaseUI implements IChooseDeliveryUI {
    private ChooseDeliveryTypeFragment mChooseDeliveryTypeFragment;
    private View mBaseView;
    private IChooseDeliveryController mIChooseDeliveryController;
    ImageView homeDeliveryImage, pickupImage, cateringImage;
    private FragmentActivity mFragmentActivity;
    /**
     * Static, so a value set through one instance is seen by every later instance of this class,
     * and it stays true until setCateringEnabled(false) is called.
     */
    public static Boolean isCatering = false;

    @Override
    public void onCreate(View view, ChooseDeliveryTypeFragment fragment) {
        mBaseView = view;
        mChooseDeliveryTypeFragment = fragment;
        // initUI must run first because initializeListener attaches handlers to the image fields
        // that initUI fills.
        initUI();
        initializeListener();
    }


    @Override
    public void attachController(IChooseDeliveryController controller, FragmentActivity activity) {
        mIChooseDeliveryController = controller;
        mFragmentActivity = activity;
    }

    private void initUI() {
        homeDeliveryImage = (ImageView) mBaseView.findViewById(R.id.homedel);
        pickupImage = (ImageView) mBaseView.findViewById(R.id.pickup);
        cateringImage = (ImageView) mBaseView.findViewById(R.id.catering);

        // With catering on, all three images get the three-option artwork, the catering image is
        // made visible and HomeScreenActivity.isOrder is set. Otherwise only delivery and pickup
        // get their two-option artwork, and the catering image keeps whatever visibility the
        // layout gives it.
        if (isCatering) {
            homeDeliveryImage.setBackgroundResource(R.drawable.deliverythree);
            pickupImage.setBackgroundResource(R.drawable.pickupthree);
            cateringImage.setBackgroundResource(R.drawable.cateringthree);
            cateringImage.setVisibility(View.VISIBLE);
            HomeScreenActivity.isOrder = true;
        } else {
            homeDeliveryImage.setBackgroundResource(R.drawable.delivery_select);
            homeDeliveryImage.setMaxHeight(300);
            pickupImage.setBackgroundResource(R.drawable.pickup_select);
        }


    }

    /**
     * Each handler builds a Bundle whose "status" int marks the chosen type (2 delivery, 3 pickup,
     * 4 catering). It passes the Bundle to a new SelectLocationFragment and replaces the
     * content_frame container with that fragment under the tag LOCATION_FRAGMENT_TAG, sliding in
     * from the right.
     */
    private void initializeListener() {
        homeDeliveryImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bndl = new Bundle();
                bndl.putInt("status", 2);
                SelectLocationFragment select_Fragment = SelectLocationFragment.newInstance();
                select_Fragment.setArguments(bndl);
                ((HomeScreenActivity) mFragmentActivity).navigateFragments(9006);
                mFragmentActivity
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_left)
                        .replace(R.id.content_frame,
                                select_Fragment, "LOCATION_FRAGMENT_TAG").commit();
            }
        });
        pickupImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bndl = new Bundle();
                bndl.putInt("status", 3);
                SelectLocationFragment select_Fragment = SelectLocationFragment.newInstance();
                select_Fragment.setArguments(bndl);
                ((HomeScreenActivity) mFragmentActivity).navigateFragments(9006);

                // Unlike delivery, pickup and catering also call navigateFragments(9007) after
                // commit; commit only schedules the replacement, so that call runs before the new
                // fragment is attached.
                mFragmentActivity
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_left)
                        .replace(R.id.content_frame,
                                select_Fragment, "LOCATION_FRAGMENT_TAG").commit();
                ((HomeScreenActivity) mFragmentActivity).navigateFragments(9007);
            }
        });

        // The catering handler is attached only when the flag was already true during onCreate;
        // enabling catering afterwards does not add it to an existing screen.
        if (isCatering) {
            cateringImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bndl = new Bundle();
                    bndl.putInt("status", 4);
                    SelectLocationFragment select_Fragment = SelectLocationFragment.newInstance();
                    select_Fragment.setArguments(bndl);
                    ((HomeScreenActivity) mFragmentActivity).navigateFragments(9006);

                    mFragmentActivity
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                    R.anim.slide_in_right, R.anim.slide_out_left)
                            .replace(R.id.content_frame,
                                    select_Fragment, "LOCATION_FRAGMENT_TAG").commit();
                    ((HomeScreenActivity) mFragmentActivity).navigateFragments(9007);
                }
            });
        }
    }


    @Override
    public void dismissProgressbar() {
        // The layout passed to onCreate must contain a view with id loading, or this lookup
        // returns null.
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    public void updateB2CList() {
        updateDeliveryTypeDetails();
    }

    @Override
    public void updateDeliveryTypeDetails() {
        // Reads the EXPEDITION preference. 0 shows only pickup, 1 shows only home delivery, and
        // any other value, for example 2, shows both. The catering image is never touched here.
        switch (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.EXPEDITION)) {
            case 0:
                homeDeliveryImage.setVisibility(View.GONE);
                pickupImage.setVisibility(View.VISIBLE);
                break;

            case 1:
                pickupImage.setVisibility(View.GONE);
                homeDeliveryImage.setVisibility(View.VISIBLE);
                break;

            default:
                homeDeliveryImage.setVisibility(View.VISIBLE);
                pickupImage.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void setCateringEnabled(boolean value) {
        // Only stores the flag; the views change on the next onCreate, not now.
        isCatering = value;

    }


}
