/*
 * Ties a timeline screen to a controller. The constructor finds the views inside the given root,
 * styles three filter buttons and registers this object as their click listener and as the
 * pull-to-refresh listener. A pull resets the filters, shows a progress row and asks the
 * controller to fetch from the server. Results come back through the Observer callback as an
 * android Message, and its code decides between filling the list, showing a failure text or
 * returning to login. A filter click toggles one button and sends all three states to the
 * controller, and the filters stay disabled until a successful result arrives.
 */
package com.fenviza.inrestoc.usertimeline.view;

import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.ThemeUtils;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.usertimeline.controller.IUserTimelineController;
import com.fenviza.inrestoc.util.IntentTools;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * One instance serves as refresh listener, click listener and Observer at once, and update only
 * runs once it has been added to the model's Observable.
 */
public class UserTimelineBaseUI implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Observer {

    //  The root view
    private View mBaseView;
    //  The timeline controller
    private IUserTimelineController mIUserTimelineController;
    //  The listviews displaying timeline data and adapter for it
    private RecyclerView mUserTimelineListview;
    private UserTimelineAdapter mUserTimelineAdapter;

    //  The progress bar layout
    private LinearLayout mProgressBarLayout;
    //  The progress text
    private TextView mProgressText;
    //  The progress bar itself
    private ProgressBar mProgressBar;

    //  The input bar containing filter buttons
    private LinearLayout mInputLayout;
    //  The filter buttons
    private Button mRsrvFilterButton, mWalkinFilterButton, mFbFilterButton;
    //  The theme utils for filter buttons
    private ThemeUtils mTheme;

    //  The pull-to-refresh layout
    private SwipeRefreshLayout mUserTimelineRefreshLayout;

    /**
     * initUI must run before initializeListeners, because the listeners are attached to the
     * buttons and refresh layout that initUI looks up. The root view must contain every id used
     * there, or a later call fails with a null pointer.
     */
    public UserTimelineBaseUI(IUserTimelineController mIUserTimelineController, View baseView) {
        this.mBaseView = baseView;
        this.mIUserTimelineController = mIUserTimelineController;
        initUI();
        initializeListeners();
    }

    /**
     * Initailize the UI components and supporting objects/classes
     */
    private void initUI() {
        mProgressBarLayout = (LinearLayout) mBaseView.findViewById(R.id.progress_bar_layout);
        mInputLayout = (LinearLayout) mBaseView.findViewById(R.id.timeline_input_layout);

        mUserTimelineRefreshLayout = (SwipeRefreshLayout) mBaseView.findViewById(R.id.user_timeline_refresh_layout);
        mUserTimelineListview = (RecyclerView) mBaseView.findViewById(R.id.user_timeline_list);

        mProgressText = (TextView) mBaseView.findViewById(R.id.timeline_progress_text);
        mProgressBar = (ProgressBar) mBaseView.findViewById(R.id.timeline_progress_bar);

        mRsrvFilterButton = (Button) mBaseView.findViewById(R.id.rsrv_button_filter);
        mWalkinFilterButton = (Button) mBaseView.findViewById(R.id.walkin_button_filter);
        mFbFilterButton = (Button) mBaseView.findViewById(R.id.fb_button_filter);

        mUserTimelineAdapter = new UserTimelineAdapter(mBaseView.getContext());

        mUserTimelineListview.setLayoutManager(new LinearLayoutManager(mBaseView.getContext()));

        // Nested scrolling is turned off on both the refresh layout and the list, and the list is
        // told that its size can change with its content.
        mUserTimelineRefreshLayout.setNestedScrollingEnabled(false);
        mUserTimelineListview.setNestedScrollingEnabled(false);
        mUserTimelineListview.setHasFixedSize(false);

        mUserTimelineListview.setAdapter(mUserTimelineAdapter);

        // The adapter gets an empty list before any data arrives, so it is never left without
        // items.
        mUserTimelineAdapter.setItems(new ArrayList<>());

        initFilterButtons();
    }

    /**
     * Initialize the filter buttons with their designs
     */
    private void initFilterButtons() {
        mTheme = new ThemeUtils(mBaseView.getContext());
        // Each button gets a state-based background and text colour from its own colour resource,
        // with 5 dp converted to pixels for the screen density. The three blocks differ only in
        // the button and the colour.
        mRsrvFilterButton.setBackgroundDrawable(mTheme.getStateListDrawableForMediumRoundedRectangle(mRsrvFilterButton, Utils.dpToPx(mBaseView.getResources(), 5), mBaseView.getResources().getColor(R.color.rsrv_color)));
        mRsrvFilterButton.setTextColor(mTheme.getTextPressedStatesList(mRsrvFilterButton, mBaseView.getResources().getColor(R.color.rsrv_color)));

        mWalkinFilterButton.setBackgroundDrawable(mTheme.getStateListDrawableForMediumRoundedRectangle(mWalkinFilterButton, Utils.dpToPx(mBaseView.getResources(), 5), mBaseView.getResources().getColor(R.color.walk_in_color)));
        mWalkinFilterButton.setTextColor(mTheme.getTextPressedStatesList(mWalkinFilterButton, mBaseView.getResources().getColor(R.color.walk_in_color)));

        mFbFilterButton.setBackgroundDrawable(mTheme.getStateListDrawableForMediumRoundedRectangle(mFbFilterButton, Utils.dpToPx(mBaseView.getResources(), 5), mBaseView.getResources().getColor(R.color.fb_color)));
        mFbFilterButton.setTextColor(mTheme.getTextPressedStatesList(mFbFilterButton, mBaseView.getResources().getColor(R.color.fb_color)));

        // The buttons start disabled so filtering cannot happen before data has loaded, and update
        // turns them back on after a successful result.
        setFilterButtonsEnabling(false);
    }

    /**
     * Initailize listeners for UI Updates
     */
    private void initializeListeners() {
        mRsrvFilterButton.setOnClickListener(this);
        mWalkinFilterButton.setOnClickListener(this);

        mFbFilterButton.setOnClickListener(this);

        mUserTimelineRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Manage UI changes during pull to refresh
     */
    @Override
    public void onRefresh() {
        // Filters are disabled and un-activated before the fetch, so no earlier selection survives
        // the reload and no filter can be pressed while loading.
        setFilterButtonsEnabling(false);
        mUserTimelineRefreshLayout.setRefreshing(true);

        mRsrvFilterButton.setActivated(false);
        mWalkinFilterButton.setActivated(false);
        mFbFilterButton.setActivated(false);

        fetchTimelineDataFromServer();
    }

    /**
     * Manage states for filter buttons on click
     * @param v The filter button clicked
     */
    @Override
    public void onClick(View v) {
        // Only the clicked button flips its state. For example, with reservations already active,
        // a walk-in click calls filterData(true, true, false).
        switch (v.getId()) {
            case R.id.rsrv_button_filter:
                mRsrvFilterButton.setActivated(!mRsrvFilterButton.isActivated());
                break;
            case R.id.walkin_button_filter:
                mWalkinFilterButton.setActivated(!mWalkinFilterButton.isActivated());
                break;
            case R.id.fb_button_filter:
                mFbFilterButton.setActivated(!mFbFilterButton.isActivated());
                break;
        }
        mIUserTimelineController.filterData(mRsrvFilterButton.isActivated(), mWalkinFilterButton.isActivated(), mFbFilterButton.isActivated());
    }

    /**
     * Update UI according to data received from the model
     * @param observable The observable from model
     * @param data Data arriving from model
     */
    @Override
    public void update(Observable observable, Object data) {
        // The refresh spinner stops first for every message, including codes that neither branch
        // handles.
        mUserTimelineRefreshLayout.setRefreshing(false);

        // data must be an android Message, or the cast throws ClassCastException.
        Message msg = (Message) data;

        // Code 5500 carries the item list in obj, which goes to the adapter as an ArrayList. The
        // filter and progress rows become visible, but the bar and its text inside are hidden.
        if (msg.what == 5500) {
            setFilterButtonsEnabling(true);
            mInputLayout.setVisibility(View.VISIBLE);
            mProgressBarLayout.setVisibility(View.VISIBLE);

            mProgressBar.setVisibility(View.GONE);
            mProgressText.setVisibility(View.GONE);

            mUserTimelineAdapter.setItems((ArrayList) msg.obj);
        } else if (msg.what == 5501) {
            String failString = (String) msg.obj;
            // For 5501, obj must be a non-null String. When it equals the session error text, the
            // session cookie is forgotten, the login screen opens and the host, which must be a
            // HomeScreenActivity, finishes.
            if (failString.equals(mBaseView.getContext().getResources().getString(R.string.session_invalid_error))) {
                FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                IntentTools.startLoginScreen(mBaseView.getContext());
                ((HomeScreenActivity) mBaseView.getContext()).finish();
            } else {
                // Any other failure text stays visible in the progress row and is also shown as a
                // snackbar.
                dismissProgressBar(failString);
            }
        }
    }

    /**
     * Dismiss progress bar when failed
     * @param message The failure message to show
     */
    private void dismissProgressBar(String message) {
        mInputLayout.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);

        mProgressBar.setVisibility(View.GONE);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText(message);

        // The snackbar attaches to the activity's content root, so the root view's context must be
        // a HomeScreenActivity.
        Snackbar.make(((HomeScreenActivity) mBaseView.getContext()).findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Fetch timeline data from server
     */
    private void fetchTimelineDataFromServer() {
        // The spinner and the fetching text are shown before the request, so the user sees
        // progress until update answers.
        mInputLayout.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);

        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText(mBaseView.getContext().getResources().getString(R.string.fetching_timeline_data));

        mIUserTimelineController.getDataFromServer();

        // The list is emptied so old items do not stay on screen while the new request is pending.
        mUserTimelineAdapter.setItems(new ArrayList<>());
    }

    /**
     * Enable/Disable filter buttons during operations
     * @param enable Whether to enable or disable
     */
    private void setFilterButtonsEnabling(boolean enable) {
        // One flag drives all three buttons, so they are always enabled or disabled together.
        mRsrvFilterButton.setEnabled(enable);
        mWalkinFilterButton.setEnabled(enable);
        mFbFilterButton.setEnabled(enable);
    }
}
