/*
 * Builds and updates the reviews screen: a RecyclerView bound to a ReviewsAdapter, a label showing
 * the selected restaurant and city, and progress, loading and empty-state views. The controller
 * must be attached through attachController before onCreate, because initUI asks it for the
 * context and the initial data. The selected outlet is the application-wide placeSpinner index
 * into the parallel lists of the B2C config. setSpinnerSelection rereads that index, clears the
 * controller's list and fetches again, and setDataToListView hides the spinners and hands the new
 * list to the adapter.
 */
package com.fenviza.inrestoc.reviews.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.fragments.ReviewsFragment;
import com.fenviza.inrestoc.reviews.controller.IReviewsController;
import com.fenviza.inrestoc.reviews.controller.Reviews;
import com.fenviza.inrestoc.util.Utils;

import java.util.List;

public class ReviewsBaseUI implements IReviewsUI {

    public FrameLayout mainMenuFrame;
    private RecyclerView mListView;
    private ReviewsAdapter mReviewsAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private IReviewsController mIReviewsController;
    private TextView mSelectedRestaurantName;
    private View mBaseView;
    private ReviewsFragment mReviewsFragment;
    private LinearLayout mSelectRestaurantLayout;
    private ImageView mNavigationIndicatorArrow;

    @Override
    public void onCreate(View view, ReviewsFragment reviewsFragment) {
        // Both fields must be set before initUI, which finds every view through mBaseView.
        mBaseView = view;
        mReviewsFragment = reviewsFragment;
        initUI();
    }

    private void initUI() {
        // mainMenuFrame is handed to the adapter, so it must be looked up before the adapter is built.
        mainMenuFrame = (FrameLayout)mBaseView.findViewById(R.id.mainmenu);
        mListView = (RecyclerView) mBaseView.findViewById(R.id.reviews_listView);
        // The layout manager and the adapter both take their context and data from the controller,
        // so attachController has to run first.
        mLayoutManager = new LinearLayoutManager(mIReviewsController.getContext());
        mListView.setLayoutManager(mLayoutManager);
        mReviewsAdapter = new ReviewsAdapter(mIReviewsController.getContext(), mIReviewsController.getData(),ReviewsBaseUI.this,mainMenuFrame);
        mListView.setAdapter(mReviewsAdapter);

        mSelectedRestaurantName = (TextView)mBaseView.findViewById(R.id.selected_restaurant_name_text);
        // TextView needs the selected state for marquee scrolling to run.
        mSelectedRestaurantName.setSelected(true);

        mSelectRestaurantLayout = (LinearLayout)mBaseView.findViewById(R.id.select_restaurant_layout);
        mNavigationIndicatorArrow = (ImageView)mBaseView.findViewById(R.id.navigation_indicator);

        // A tap opens the outlet picker only when an outlet index is set and the config holds
        // restaurant names; otherwise it does nothing. The 64 passed there is the same value
        // tested against the tab mask in setSpinnerSelection.
        mSelectRestaurantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(view);
                if(FenviZaApplication.placeSpinner != -1) {
                    FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
                    if (config != null && config.restNames != null) {
                        ((HomeScreenActivity) mBaseView.getContext()).navigateToOutletFragment("REVIEWS_FRAGMENT_TAG", 64);
                    }
                }
            }
        });

        // init textview
        getSelectedRestaurant();
    }

    @Override
    public void getReviews() {
        // The footer spinner is hidden again by setDataToListView or dismissProgressbar.
        mBaseView.findViewById(R.id.loadMoreProgressbar).setVisibility(View.VISIBLE);
        mIReviewsController.getDataFromServer();
    }

    @Override
    public void setSpinnerSelection() {


        // The value -1 means no outlet is chosen, and then neither the label nor the list is
        // refreshed.
        if(FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();

            if(config != null && config.restNames != null) {
				// Tests bit 0x40 of the chosen outlet's tab mask: a mask of 0x41 gives 0x40, which
				// equals 64, so the label is set; a mask of 0x01 gives 0, so the screen goes back
				// home.
				if((config.tabs.get(FenviZaApplication.placeSpinner) & 0x40) == 64) {
	                // The label reads "restaurant, city", and both lists are read at the same
	                // placeSpinner index.
	                mSelectedRestaurantName.setText(config.restNames.get(FenviZaApplication.placeSpinner) + ", " + config.cities.get(FenviZaApplication.placeSpinner));
                    checkForSingleOutlet(config);
				}
				else {
					// The refetch below still runs after this, because it sits outside the config
					// check.
					gotoHomeScreenFragment();
				}
			}

            if (mIReviewsController != null) {
                // Unlike getReviews, this path clears the list first and does not show the footer
                // spinner.
                mIReviewsController.setNullToList();
                mIReviewsController.getDataFromServer();
            }
        }
    }

    @Override
    public void updateB2CList() {
        setSpinnerSelection();
    }

    @Override
    public void setDataToListView(List<Reviews> reviewDetailsList) {
        // Both the footer spinner and the first-load view are hidden before the list is shown and
        // its data replaced.
        mBaseView.findViewById(R.id.loadMoreProgressbar).setVisibility(View.GONE);
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mReviewsAdapter.setData(reviewDetailsList);
    }


    @Override
    public void attachController(IReviewsController iController) {
        mIReviewsController = iController;
    }

    @Override
    public void showEmptyMessage() {
        // Only the loading view is hidden here; the footer spinner and the list are left as they
        // are.
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
        mBaseView.findViewById(R.id.noReviews).setVisibility(View.VISIBLE);
    }


    @Override
    public void dismissProgressbar() {
        mBaseView.findViewById(R.id.loadMoreProgressbar).setVisibility(View.GONE);
    }

    /**
     * With a single outlet, the row is disabled and the arrow hidden, so the tap cannot open the
     * picker. Otherwise both are restored, because the same views are reused after each change of
     * selection.
     */
    private void checkForSingleOutlet(FenviZaJSONParser.B2CconfigResults config) {
        if(FenviZaUtility.checkIfSingleOutlet(config, 64)) {
            mSelectRestaurantLayout.setEnabled(false);
            mSelectRestaurantLayout.setFocusable(false);
            mNavigationIndicatorArrow.setVisibility(View.GONE);
        }
        else {
            mSelectRestaurantLayout.setEnabled(true);
            mSelectRestaurantLayout.setFocusable(true);
            mNavigationIndicatorArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same label logic as setSpinnerSelection, but skips the tab-bit check and the
     * refetch. It is called only from initUI.
     */
    private void getSelectedRestaurant() {

        if(FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();

            if(config != null && config.restNames != null) {
                mSelectedRestaurantName.setText(config.restNames.get(FenviZaApplication.placeSpinner) + ", " + config.cities.get(FenviZaApplication.placeSpinner));
                checkForSingleOutlet(config);
            }
        }
    }

    /**
     * Replaces the content with a new home fragment and resets the activity and action bar titles
     * to the app name with an empty subtitle. The view's context must be a HomeScreenActivity.
     */
    private void gotoHomeScreenFragment() {
        ((HomeScreenActivity) mBaseView.getContext()).setTitle(R.string.app_name);
        ((HomeScreenActivity) mBaseView.getContext()).replaceContentFragment(HomeScreenFragment.newInstance(), "HOME_FRAGMENT_TAG");
        ((HomeScreenActivity) mBaseView.getContext()).getSupportActionBar().setTitle(((HomeScreenActivity) mBaseView.getContext()).getResources().getString(R.string.app_name));
        ((HomeScreenActivity) mBaseView.getContext()).getSupportActionBar().setSubtitle("");
    }
}
