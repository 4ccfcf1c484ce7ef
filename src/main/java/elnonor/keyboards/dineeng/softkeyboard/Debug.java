/*
 * Checks the user's existing and new purchases through the billing library and decides whether the
 * keyboard is unlocked. The constructor connects, then queryPurchasesAsync merges in-app and
 * subscription purchases and feeds them to onPurchasesUpdated, the same callback the billing
 * library uses after a purchase flow. handleDecide, handle and handlePurchase then walk
 * mPurchaseList one entry at a time by mCount. Each step waits for an asynchronous server check or
 * acknowledgement, then re-enters handleDecide until every entry is done. The final result either
 * grants access through static SoftKeyboard fields, shows the Frag dialog, or ends in deny, which
 * resets the shared counters and lists and shows an alert.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Debug implements PurchasesUpdatedListener {
    public interface talkListener {
        void talkFinished(int constant);
    }

    /**
     * The values from OK through FEATURE_NOT_SUPPORTED match the billing library's response codes,
     * so they are compared directly with getResponseCode(); WORKING, INAPP_NOT_SUPPORTED and
     * REVOKED are local markers that no billing result carries.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int REVOKED = 20;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED = -1;
    public static final int BILLING_RESPONSE_RESULT_WORKING = 9;
    public static final int INAPP_NOT_SUPPORTED = 10;
    public static final int BILLING_RESPONSE_RESULT_FEATURE_NOT_SUPPORTED = -2;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Only the subscription key is filled, so getSkus with ITEM_TYPE_INAPP yields null from the
     * HashMap.
     */
    private static final HashMap<String, List<String>> SKUS =
            new HashMap<>();

    static {
        SKUS.put(ITEM_TYPE_SUBS,
                Arrays.asList("elnonor.keyboards.dineeng.1month",
                        "elnonor.keyboards.dineeng.3month",
                        "elnonor.keyboards.dineeng.6month",
                        "elnonor.keyboards.dineeng.12month"));

    }

    boolean mSubscriptionsSupported = false;
    private boolean setup = false;
    /**
     * Purchases already checked and handled in the current pass; handle() reads its size to decide
     * the outcome.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private final Act mActivity;
    /**
     * Index into mPurchaseList of the next purchase to handle; it moves forward only after a
     * purchase is finished or found pending.
     */
    private int mCount = 0;
    private Frag frag;
    /**
     * The purchases of the current pass, replaced on each onPurchasesUpdated call.
     */
    private List<Purchase> mPurchaseList = new ArrayList<>();
    /**
     * Last billing response code recorded from setup or a SKU query, exposed through
     * getResponseCode().
     */
    private int mResponseCode = INAPP_NOT_SUPPORTED;
    private int mPurchaseResponse = INAPP_NOT_SUPPORTED;
    private BillingClient mBillingClient;
    private boolean refresh = false;
    private Generic generic;
    /**
     * Three slots, all starting at -1: slot 0 takes a -2 or -4 server reply, slot 1 becomes 1 when
     * a pending purchase is seen, and slot 2 holds the last integer the server returned.
     */
    private ArrayList<Integer> vals = new ArrayList<>();

    public Debug(Act activity) {
        vals.add(-1);
        vals.add(-1);
        vals.add(-1);
        generic = new Generic(new ExceptionHandler());
        mActivity = activity;
        activity.setWaitScreen(true);
        // enablePendingPurchases lets PENDING purchases reach handlePurchase, and
        // setListener(this) routes purchase-flow results to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                queryPurchasesAsync();
            }
        });
    }

    /**
     * Runs the task right away if the client is ready; otherwise it connects first and runs the
     * task only when setup returns OK, whether or not subscriptions are supported.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            // A failed setup never runs the task; it only records the code and shows the
            // unavailable_3 alert.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(final BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK) {
                        if (mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BILLING_RESPONSE_RESULT_OK) {
                            setup = true;
                            mSubscriptionsSupported = true;
                            if (executeOnSuccess != null) {
                                executeOnSuccess.run();
                            }
                            mResponseCode = billingResult.getResponseCode();
                        } else {
                            setup = true;
                            mSubscriptionsSupported = false;
                            if (executeOnSuccess != null) {
                                executeOnSuccess.run();
                            }
                        }
                    } else {
                        mResponseCode = billingResult.getResponseCode();
                        setup = false;
                        mSubscriptionsSupported = false;
                        mActivity.newAlert(mActivity.getResources().getString(R.string.unavailable_3), false);
                    }
                }

                // Clearing setup makes executeServiceRequest reconnect before the next request
                // instead of using a dead connection.
                @Override
                public void onBillingServiceDisconnected() {
                    // The connection is restarted on the next request.
                    setup = false;
                    mActivity.newAlert(mActivity.getResources().getString(R.string.disconnected), false);
                }
            });
        }
    }

    /**
     * Turns a billing result into the next step, whether it follows a purchase flow or a purchase
     * query. OK with entries starts the per-purchase loop, and OK with an empty list shows the
     * Frag dialog. Any other code maps to a deny code; for example USER_CANCELED (1) becomes
     * deny(4), the canceled alert, shown only while the activity is not paused. Codes not listed
     * fall through to deny(1).
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (frag != null && frag.isVisible())
            frag.setWaitScreen(true);
        mPurchaseList = list;
        mPurchaseResponse = billingResult.getResponseCode();
        if (mPurchaseResponse == BILLING_RESPONSE_RESULT_OK && list != null && list.size() > 0) {
            // WORKING marks that a pass is running; handle() sets the field back to
            // INAPP_NOT_SUPPORTED when the pass ends.
            mPurchaseResponse = BILLING_RESPONSE_RESULT_WORKING;
            handleDecide();
        } else if (mPurchaseResponse == BILLING_RESPONSE_RESULT_OK && (list == null || list.size() == 0)) {
            deuce();
            show();
        } else if (mPurchaseResponse == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            if (!mActivity.mPaused()) {
                deny(4);
            }
        } else if (mPurchaseResponse == BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE) {
            deny(5);
        } else if (mPurchaseResponse == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
            deny(6);
        } else if (mPurchaseResponse == BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE) {
            deny(7);
        } else if (mPurchaseResponse == BILLING_RESPONSE_RESULT_DEVELOPER_ERROR) {
            deny(8);
        } else if (mPurchaseResponse == BILLING_RESPONSE_RESULT_ERROR) {
            deny(2);
        } else if (mPurchaseResponse == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            deny(9);
        } else if (mPurchaseResponse == BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
            deny(0);
        } else if (mPurchaseResponse == BILLING_RESPONSE_RESULT_FEATURE_NOT_SUPPORTED) {
            deny(10);
        } else if (mPurchaseResponse == BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED) {
            deny(11);
        } else {
            deny(1);
        }
    }

    /**
     * Returns true only if every SKU of the purchase is a known subscription; an empty list
     * returns true.
     */
    private boolean containsSKU(ArrayList<String> skus) {
        for (String sku : skus) {
            if (!getSkus(ITEM_TYPE_SUBS).contains(sku)) {
                return false;
            }
        }
        return true;
    }

    /**
     * On success it records the current purchase, advances mCount and continues the loop. On
     * failure it passes the raw billing code to deny, which reads it with its own table, so a code
     * of 6 selects the unavailable_3 alert.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK) {
                refresh = true;
                mPurchases.add(mPurchaseList.get(mCount));
                mCount++;
                handleDecide();
            } else {
                deny(billingResult.getResponseCode());
            }
        }
    };

    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
            if (billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK) {
                refresh = true;
                mPurchases.add(mPurchaseList.get(mCount));
                mCount++;
                handleDecide();
            } else {
                deny(billingResult.getResponseCode());
            }
        }
    };

    /**
     * Only PURCHASED entries are sent to the server; the result decides the next step. A reply of
     * 1 or 2 accepts the purchase, -1 means revoked, and -2 or -4 is stored and the loop
     * re-entered. Each other negative value maps to its own deny code.
     */
    private void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            talk(purchase.getOriginalJson(), new talkListener() {
                @Override
                public void talkFinished(int res) {
                    if (res == 1 || res == 2) {
                        // An already acknowledged purchase needs no billing call, so it is counted
                        // at once.
                        if (!purchase.isAcknowledged()) {
                            ArrayList<String> skus = purchase.getSkus();
                            // Subscriptions are acknowledged so they are kept; anything else is
                            // consumed. Both callbacks advance the loop.
                            if (containsSKU(skus)) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                            } else {
                                // Items that are not subscriptions are consumed.
                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
                            }
                        } else {
                            mPurchases.add(purchase);
                            mCount++;
                            handleDecide();
                        }
                    } else if (res == -1) {
                        deny(REVOKED);
                    } else if (res == -2 || res == -4) {
                        vals.set(0, res);
                        handleDecide();
                    } else if (res == -3) {
                        deny(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE);
                    } else if (res == -5) {
                        deny(16);
                    } else if (res == -6) {
                        deny(17);
                    } else if (res == -7) {
                        deny(18);
                    } else {
                        deny(19);
                    }
                }
            });
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // A pending purchase is skipped without a server check, and slot 1 of vals records
            // that one was seen.
            mCount++;
            vals.set(1, 1);
            handleDecide();
        }
    }

    public List<String> getSkus(String itemType) {
        return SKUS.get(itemType);
    }

    /**
     * Runs the SKU detail query once connected, records the response code, and hands the result to
     * the caller's listener unchanged.
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(itemType)
                        .build();
                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        mResponseCode = billingResult.getResponseCode();
                        listener.onSkuDetailsResponse(billingResult, list);
                    }
                });
            }
        });
    }

    /**
     * The client is ended and set to null only when it is ready, and onQueryPurchasesFinishedAsync
     * checks for that null.
     */
    public void destroy() {
        if (frag != null) {
            try {
                frag.dismiss();
            } catch (Exception e) {
                // dialog already dismissed
            }
        }
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public int getPurchaseCode() {
        return mPurchaseResponse;
    }

    /**
     * Queries in-app purchases first, then subscriptions inside that callback, so both lists are
     * known before any purchase is handled. Only when both succeed are the subscription purchases
     * appended to the in-app list and passed on. If subscriptions are unsupported, the user gets
     * an alert instead.
     */
    public void queryPurchasesAsync() {
        // A one-element array lets the lambda store the in-app result code, because captured
        // locals must be effectively final.
        final int[] result = new int[1];
        executeServiceRequest(() -> mBillingClient.queryPurchasesAsync(ITEM_TYPE_INAPP, (billingResult, list) -> {
                result[0] = billingResult.getResponseCode();
                if (mSubscriptionsSupported) {
                    mBillingClient.queryPurchasesAsync(ITEM_TYPE_SUBS, (billingResult2, list2) -> {
                        if (billingResult2.getResponseCode() == BILLING_RESPONSE_RESULT_OK) {
                            list.addAll(list2);
                            onQueryPurchasesFinishedAsync(billingResult2, list);
                        } else if (billingResult2.getResponseCode() != BILLING_RESPONSE_RESULT_OK) {
                            if (frag != null)
                                frag.dismiss();
                            mActivity.newAlert(mActivity.getResources()
                                    .getString(R.string.general_error), false);
                        }
                    });
                } else {
                    // With subscriptions unsupported, a successful in-app query still ends with
                    // the subs_no_support alert, and any other code ends with the general error
                    // alert.
                    if (result[0] == BILLING_RESPONSE_RESULT_OK) {
                        if (frag != null)
                            frag.dismiss();
                        mActivity.newAlert(mActivity.getResources()
                                .getString(R.string.subs_no_support), false);
                    } else {
                        if (frag != null)
                            frag.dismiss();
                        mActivity.newAlert(mActivity.getResources()
                                .getString(R.string.general_error), false);
                    }
                }
        }));
    }

    /**
     * Clears the state of any earlier pass before reusing onPurchasesUpdated, so mCount starts at
     * 0 for the new list.
     */
    private void onQueryPurchasesFinishedAsync(BillingResult billingResult, List<Purchase> purchasesList) {
        if (mBillingClient != null && billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK) {
            mPurchases.clear();
            mCount = 0;
            onPurchasesUpdated(billingResult, purchasesList);
        }
    }

    /**
     * Uses the setup flag, not isReady(), to decide whether to connect before running the request.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (setup) {
            runnable.run();
        } else {
            // Not connected yet or disconnected: connect first.
            startServiceConnectionIfNeeded(runnable);
        }
    }

    /**
     * Starts the billing screen for one SKU; its result arrives later in onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(final SkuDetails skuId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                    if (frag != null && frag.isVisible())
                        frag.setWaitScreen(true);
                BillingFlowParams billingFlowParams =
                        BillingFlowParams
                                .newBuilder()
                                .setSkuDetails(skuId)
                                .build();
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        });
    }

    /**
     * Shows the Frag dialog, creating it if needed. If the dialog exists but is visible or not
     * added, it is dismissed and dropped, and the recursive call then takes the create branch. A
     * failure while creating it ends in deny(8).
     */
    private void show() {
        // Resetting the response code marks that no pass is running while the dialog is up.
        mPurchaseResponse = INAPP_NOT_SUPPORTED;
        if (frag == null) {
            try {
                frag = new Frag();
                frag.setAct(mActivity);
                frag.show(mActivity.getSupportFragmentManager(), "");
            } catch (Exception e) {
                deny(8);
            }
        } else {
            if (!frag.isVisible() && frag.isAdded()) {
                frag.show(mActivity.getSupportFragmentManager(), "");
            } else {
                try {
                    frag.dismiss();
                    frag = null;
                    show();
                } catch (Exception e) {
                    frag = null;
                    show();
                }
            }
        }
    }

    /**
     * Derives the grant level from the server reply with integer division: (value + 10) / 6 / 2 +
     * 1, so 2 gives 2 and 14 gives 24 / 6 = 4, / 2 = 2, + 1 = 3.
     */
    private void granting() {
        int grant = vals.get(2);
        grant += 10;
        grant /= 6;
        grant /= 2;
        grant += 1;

        SoftKeyboard.granting = grant;
    }

    /**
     * Unlocks access: it resets SoftKeyboard's counter and time unless update is "-1", then closes
     * the wait screen and dialog and hides the activity.
     */
    private void grant() {
        if (!SoftKeyboard.update.equals("-1")) {
            SoftKeyboard.counter = 0;
            SoftKeyboard.time = System.currentTimeMillis();
            SoftKeyboard.performTimeCheck = false;
        }
        // The grade flag and granting level are set only when the stored server reply is above 1.
        if (vals.get(2) > 1) {
            SoftKeyboard.grade = true;
            granting();
        }
        mActivity.setWaitScreen(false);
        if (frag != null) {
            try {
                frag.dismiss();
            } catch (Exception e) {
                // dialog already dismissed
            }
        }
        mActivity.hide();
    }

    /**
     * Ends any pass in a failed state: it runs deuce, closes the dialog, clears the counters and
     * both purchase lists, then shows the alert chosen by the code. Codes not in the table, such
     * as 13 to 15, show no alert.
     */
    public void deny(int response) {
        deuce();
        if (frag != null) {
            try {
                frag.dismiss();
            } catch (Exception e) {
                // dialog already dismissed
            }
        }
        mCount = 0;
        mPurchases.clear();
        if (mPurchaseList != null)
            mPurchaseList.clear();
        mActivity.setWaitScreen(false);
        if (response == 0)
            mActivity.newAlert(mActivity.getResources().getString(R.string.not_owned), false);
        else if (response == 1)
            mActivity.newAlert(mActivity.getResources().getString(R.string.general_error), false);
        else if (response == 2)
            mActivity.newAlert(mActivity.getResources().getString(R.string.connection), false);
        else if (response == 3)
            mActivity.newAlert(mActivity.getResources().getString(R.string.pending_2), false);
        else if (response == 4)
            mActivity.newAlert(mActivity.getResources().getString(R.string.canceled), false);
        else if (response == 5)
            mActivity.newAlert(mActivity.getResources().getString(R.string.unavailable_2), false);
        else if (response == 6)
            mActivity.newAlert(mActivity.getResources().getString(R.string.unavailable_3), false);
        else if (response == 7)
            mActivity.newAlert(mActivity.getResources().getString(R.string.unavailable), false);
        else if (response == 8)
            mActivity.newAlert(mActivity.getResources().getString(R.string.error), false);
        else if (response == 9)
            mActivity.newAlert(mActivity.getResources().getString(R.string.owned), false);
        else if (response == 10)
            mActivity.newAlert(mActivity.getResources().getString(R.string.not_supported), false);
        else if (response == 11)
            mActivity.newAlert(mActivity.getResources().getString(R.string.disconnected), false);
        else if (response == 12)
            mActivity.newAlert(mActivity.getResources().getString(R.string.subs_no_support), false);
        else if (response == 16)
            mActivity.newAlert(mActivity.getResources().getString(R.string.error_6), false);
        else if (response == 17)
            mActivity.newAlert(mActivity.getResources().getString(R.string.error_7), false);
        else if (response == 18)
            mActivity.newAlert(mActivity.getResources().getString(R.string.error_8), false);
        else if (response == 19)
            mActivity.newAlert(mActivity.getResources().getString(R.string.error_9), false);
        else if (response == REVOKED)
            mActivity.newAlert(mActivity.getResources().getString(R.string.revoked), false);
    }
    /**
     * Decides whether the loop is over: once mCount reaches the list size, the pass is finished;
     * otherwise the purchase at mCount is handled.
     */
    private void handleDecide() {
        if (mCount >= mPurchaseList.size()) {
            handle(mPurchaseList, true);
        } else {
            handle(mPurchaseList, false);
        }
    }

    private void handle(List<Purchase> data, boolean finished) {
        if (finished) {
            // The count is taken before the lists are cleared, because it alone decides the
            // outcome below.
            int f = mPurchases.size();
            mPurchases.clear();
            mPurchaseList.clear();
            // reset from current completed set
            mPurchaseResponse = INAPP_NOT_SUPPORTED;
            // True when at least one PENDING purchase was seen in this pass.
            boolean grade = vals.get(1) == 1;
            // The outcomes: no handled purchase and nothing pending shows the dialog. Handled
            // purchases are granted, with an extra warning if one was pending. Only pending
            // purchases close the wait screen and show the pending_2 warning.
            if (f == 0 && !grade) {
                show();
            } else if (f > 0 && grade) {
                mActivity.warning(mActivity.getResources().getString(R.string.pending_1), false);
                grant();
            } else if (f > 0) {
                grant();
            } else if (grade) {
                mActivity.setWaitScreen(false);
                mActivity.warning(mActivity.getResources().getString(R.string.pending_2), true);
            } else {
                show();
            }
        } else {
            handlePurchase(data.get(mCount));
        }
    }

    /**
     * Sets SoftKeyboard's flags for the locked state; the counter is left alone when it is -1 and
     * otherwise increases by one on each call.
     */
    private void deuce() {
        SoftKeyboard.clear = true;
        if (SoftKeyboard.counter != -1)
            SoftKeyboard.counter++;
        SoftKeyboard.past = false;
        if (SoftKeyboard.start)
            SoftKeyboard.start = false;
    }

    /**
     * Posts the purchase JSON as the form field "pur" on a background thread, then delivers the
     * reply to the listener on the main thread. Because of that, the billing and dialog calls that
     * follow run on the UI thread.
     */
    private void talk(final String pur, talkListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpclient = HttpClientBuilder.create().build();
                try {
                    HttpPost httppost = new HttpPost(generic.appa());

                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                    nameValuePairs.add(new BasicNameValuePair("pur", pur));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    String result = EntityUtils.toString(response.getEntity()).trim();
                    // A non-empty reply is parsed as an integer and stored in SoftKeyboard.inoc
                    // and slot 2 of vals before the listener is called. An empty reply gives -6.
                    if (result.length() > 0) {
                        final int t = Integer.parseInt(result);
                        SoftKeyboard.inoc = t;
                        vals.set(2, t);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.talkFinished(t);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.talkFinished(-6);
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Any exception, including a network failure or a reply that is not an
                    // integer, is reported to the listener as -7.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.talkFinished(-7);
                        }
                    });
                }
            }
        }).start();
    }
}
