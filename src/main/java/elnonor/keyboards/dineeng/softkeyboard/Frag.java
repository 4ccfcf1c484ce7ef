/*
 * Shows a full-screen dialog listing purchasable items. A DebugP manager, either already set or
 * taken from the hosting activity, supplies the billing client through getDebug(). Once both the
 * manager and the views exist, a wait screen is shown and SKU details are queried asynchronously.
 * Subscription SKUs are queried first, and the in-app query is chained as a Runnable that runs
 * when that response arrives. Results fill a SkusAdapter. Failures are mapped from the response
 * code to a message. That message, or a cancellation notice, is sent to the Act set through
 * setAct.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class Frag extends DialogFragment {

    /**
     * These mirror the BillingClient response codes so displayAnErrorIfNeeded can compare against
     * one set of names.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = BillingClient.BillingResponseCode.OK;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = BillingClient.BillingResponseCode.USER_CANCELED;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = BillingClient.BillingResponseCode.DEVELOPER_ERROR;
    public static final int BILLING_RESPONSE_RESULT_ERROR = BillingClient.BillingResponseCode.ERROR;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    public static final int BILLING_RESPONSE_RESULT_FEATURE_NOT_SUPPORTED = BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;
    public static final int INAPP_NOT_SUPPORTED = 10;
    public static final int BILLING_RESPONSE_RESULT_WORKING = 9;

    private DebugP mDebugP;
    private RecyclerView mRecyclerView;
    private SkusAdapter mAdapter;
    private View mLoadingView;
    private TextView mErrorTextView;
    private Act mActivity;
    /**
     * Holds only the night bits of uiMode, compared later with UI_MODE_NIGHT_YES to theme the
     * adapter.
     */
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyTheme_DayNight);
        // Read once per creation; a theme change that recreates the fragment reads it again.
        mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Override
    public @NonNull
    View onCreateView(LayoutInflater inflater,
                      @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.acquire_fragment, container,
                false);
        mErrorTextView = view.findViewById(R.id.error_textview);
        mRecyclerView = view.findViewById(R.id.list);
        mLoadingView = view.findViewById(R.id.screen_wait);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    // A non-empty error text means a failure was already shown, so that message is
                    // reported instead of a plain cancellation.
                    if (mErrorTextView.getText() != null && mErrorTextView.getText().length() > 0) {
                        mActivity.newAlert(mErrorTextView.getText().toString(), false);
                    } else mActivity.newAlert(getString(R.string.canceled), false);
                }
            }
        });
        toolbar.setTitle(R.string.purchase);

        // If DebugP is already set, then we set up the adapter.
        // Otherwise the hosting activity is taken as the manager.
        if (mDebugP != null) {
            // The views were inflated just above, so querying can start at once.
            handleManagerAndUiReady();
        } else {
            // The hosting activity must implement DebugP, or this cast throws ClassCastException.
            DebugP manager = (DebugP) getActivity();
            onManagerReady(manager);
        }
        return view;
    }

    /**
     * Both entry points meet here or in onCreateView. Querying starts only once the manager is
     * stored and the RecyclerView exists, in whichever order they arrive.
     */
    private void onManagerReady(DebugP manager) {
        mDebugP = manager;

        // Only handle it once the views have been created.
        if (mRecyclerView != null) {
            handleManagerAndUiReady();
        }
    }

    private void handleManagerAndUiReady() {
        // Since the manager is ready, we can query for SKUs.
        setWaitScreen(true);
        querySkuDetails();
    }

    /**
     * Displays an appropriate error message for a BillingResponse result code.
     */
    private void displayAnErrorIfNeeded() {
        // Async callbacks can arrive after the activity is gone, so nothing is touched then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.VISIBLE);
        // The code comes from the manager's client and not from the callback's BillingResult, so
        // it reflects whatever that client last recorded.
        int responseCode = mDebugP.getDebug().getResponseCode();
        if (responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            mErrorTextView.setText(R.string.canceled);
        } else if (responseCode == BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE) {
            mErrorTextView.setText(R.string.unavailable_2);
        } else if (responseCode == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
            mErrorTextView.setText(R.string.unavailable_3);
        } else if (responseCode == BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE) {
            mErrorTextView.setText(R.string.unavailable);
        } else if (responseCode == BILLING_RESPONSE_RESULT_DEVELOPER_ERROR) {
            mErrorTextView.setText(R.string.error_10);
        } else if (responseCode == BILLING_RESPONSE_RESULT_ERROR) {
            mErrorTextView.setText(R.string.connection);
        } else if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            mErrorTextView.setText(R.string.owned);
        } else if (responseCode == BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
            mErrorTextView.setText(R.string.not_owned);
        } else if (responseCode == BILLING_RESPONSE_RESULT_FEATURE_NOT_SUPPORTED) {
            mErrorTextView.setText(R.string.not_supported);
        } else if (responseCode == BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED) {
            mErrorTextView.setText(R.string.disconnected);
        } else if (responseCode == INAPP_NOT_SUPPORTED) {
            mErrorTextView.setText(R.string.subs_no_support);
        } else {
            mErrorTextView.setText(R.string.general_error);
        }
        // Relies on setAct having been called; mActivity is dereferenced here without a null
        // check.
        mActivity.newAlert(mErrorTextView.getText().toString(), false);
    }

    public void setWaitScreen(boolean set) {
        mRecyclerView.setVisibility(set ? View.GONE : View.VISIBLE);
        mLoadingView.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    private void querySkuDetails() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        final List<SkuRowData> inList = new ArrayList<>();
        // A new adapter is made on each query, but it is attached only if the RecyclerView has
        // none. Later calls still feed the new adapter through updateData.
        mAdapter = new SkusAdapter(mDebugP);
        if (mode == Configuration.UI_MODE_NIGHT_YES) mAdapter.black = true;
        else mAdapter.black = false;
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        // If there are subscription SKUs, query them first and then the in-app SKUs;
        // otherwise go straight to the in-app SKUs.
        List<String> mSkus;
        // inList is shared by both queries, so in-app rows are appended after subscription rows.
        if ((mSkus = mDebugP.getDebug().getSkus(BillingClient.SkuType.SUBS)) != null && mSkus.size() > 0) {
            addSkuRows(inList, mSkus,
                    BillingClient.SkuType.SUBS,
                    new Runnable() {
                        @Override
                        public void run() {
                            List<String> mSkus1;
                            if ((mSkus1 = mDebugP.getDebug()
                                    .getSkus(BillingClient.SkuType.INAPP)) != null
                                    && mSkus1.size() > 0) {
                                // now the in-app SKUs
                                addSkuRows(inList, mSkus1,
                                        BillingClient.SkuType.INAPP, null);
                            }
                        }
                    });
        } else {
            addSkuRows(inList, mDebugP.getDebug().getSkus(BillingClient.SkuType.INAPP),
                    BillingClient.SkuType.INAPP, null);
        }
    }

    private void addSkuRows(final List<SkuRowData> inList, final List<String> skusList,
                            final String skuType,
                            final Runnable executeWhenFinished) {
        mDebugP.getDebug()
                .querySkuDetailsAsync(skuType, skusList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Any non-OK result shows an error. An OK result with a null or empty list
                        // changes nothing, and the wait screen stays up.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            displayAnErrorIfNeeded();
                        } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            // Rows are kept only for details whose SKU appears in the subscription
                            // SKU list, and they take that list's order. A SKU listed twice yields
                            // two rows.
                            List<String> mSkus1 = mDebugP.getDebug().getSkus(BillingClient.SkuType.SUBS);
                            List<SkuDetails> list = new ArrayList<>();
                            for (final String sku : mSkus1) {
                                for (final SkuDetails skuDetails : skuDetailsList) {
                                    if (skuDetails.getSku().equals(sku)) {
                                        inList.add(new SkuRowData(skuDetails.getSku(),
                                                skuDetails.getTitle(),
                                                skuDetails.getPrice(),
                                                skuDetails.getDescription(),
                                                skuDetails.getType()));
                                        list.add(skuDetails);
                                    }
                                }
                            }

                            // All returned details failed to match, so it is treated as an error.
                            if (inList.size() == 0) displayAnErrorIfNeeded();
                            else {
                                if (mRecyclerView.getAdapter() == null) {
                                    mRecyclerView.setAdapter(mAdapter);
                                    mRecyclerView.setLayoutManager(
                                            new LinearLayoutManager(getContext()));
                                }
                                // The adapter gets the cumulative rows but only this query's
                                // SkuDetails.
                                mAdapter.updateData(inList, list);
                                setWaitScreen(false);
                            }
                        }
                        // The chained query runs after every response, including errors, so the
                        // in-app query still happens if the subscription query failed.
                        if (executeWhenFinished != null) {
                            executeWhenFinished.run();
                        }
                    }
                });
    }

    /**
     * Must be called before any alert can be sent; without it, cancellation is silent and errors
     * end at the null dereference.
     */
    public void setAct(Act activity) {
        mActivity = activity;
    }

    @Override
    public void onCancel (DialogInterface dialog) {
        if (mActivity != null) {
            if (mErrorTextView.getText() != null && mErrorTextView.getText().length() > 0) {
                mActivity.newAlert(mErrorTextView.getText().toString(), false);
            } else mActivity.newAlert(getString(R.string.canceled), false);
        }
    }
}
