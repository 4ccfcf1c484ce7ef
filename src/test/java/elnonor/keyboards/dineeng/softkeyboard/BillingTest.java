/*
 * Runs the subscription check end to end under Robolectric. A Host starts the keyboard, which must
 * launch Act; Act is then built from that intent and the main looper is run. Each test first sets
 * the saved counter, the network and any purchase. unpaid resets the purchases and
 * SoftKeyboard.clear after each test, so static state does not carry into the next one.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Paid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;


@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Host host;

    @After
    public void unpaid() {
        Paid.none();
        // A denial marks the dictionaries for clearing, which the next keyboard would do.
        SoftKeyboard.clear = false;
    }

    /**
     * The keyboard started online with the saved counter (none when null) opens Act, which is run.
     */
    private Act actFromKeyboard(Integer counter, boolean online) {
        if (counter != null) {
            // commit writes synchronously, so the counter is saved before the keyboard reads it.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(context.getString(R.string.key_counter), counter).commit();
        }
        if (online) {
            // Reports an active network with the internet capability; without this block the
            // connectivity manager is left as it is.
            ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
            shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        }
        host = new Host();
        Intent started = host.started();
        // Fails at once if the keyboard started another screen; a start of no screen fails with a
        // null pointer.
        assertEquals(Act.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, so Act is in its resumed state.
        Act act = Robolectric.buildActivity(Act.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private static Frag list(Act act) {
        // Frag is taken to be the first fragment Act holds.
        return (Frag) act.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * The message of the latest alert, awaited while the licence server is asked.
     */
    private static String alert() throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s, because the licence server's answer comes
        // from another thread; returns null if no alert with a message appears.
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Dialogs without a message view are passed over, so the wait continues until an alert
            // with text shows.
            if (dialog != null && dialog.findViewById(android.R.id.message) != null) {
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void withNoSavedCounterActShowsTheFourSubscriptions() throws Exception {
        // Clearing every preference leaves no saved counter, so actFromKeyboard is passed null.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        Act act = actFromKeyboard(null, false);
        RecyclerView rows = list(act).getView().findViewById(R.id.list);
        // The list is measured and laid out by hand at 1000 by 2000 so RecyclerView creates
        // holders for all four rows; otherwise findViewHolderForAdapterPosition could return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        assertEquals(4, rows.getAdapter().getItemCount());
        int[] icons = {R.drawable.one_mo_d, R.drawable.three_mo_d, R.drawable.six_mo_d, R.drawable.twelve_mo_d};
        for (int i = 0; i < 4; i++) {
            RowViewHolder row = (RowViewHolder) rows.findViewHolderForAdapterPosition(i);
            // Rows must appear in the same order as the icons array.
            assertEquals(icons[i], shadowOf(row.skuIcon.getDrawable()).getCreatedFromResId());
        }
        ((RowViewHolder) rows.findViewHolderForAdapterPosition(2)).button.performClick();
        assertEquals(context.getString(R.string.canceled), alert());
    }

    @Test
    public void upArrowOrCancellingTheListSaysCanceled() throws Exception {
        Act act = actFromKeyboard(0, true);
        Toolbar toolbar = list(act).getView().findViewById(R.id.toolbar);
        // The up arrow is an ImageButton child of the toolbar, so each such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(context.getString(R.string.canceled), alert());
        // Clears the first alert, so the next call of alert cannot return it again.
        ShadowDialog.reset();
        // cancel acts like the back key or a tap outside the list.
        list(act).getDialog().cancel();
        assertEquals(context.getString(R.string.canceled), alert());
    }

    @Test
    public void aPurchaseIsRefusedByTheLicenceServerAndTheKeyboardStaysLocked() throws Exception {
        // A purchase the lookup finds, so the check goes on to the licence server, whose refusal
        // is then shown.
        Paid.give("{\"purchaseState\":1,\"acknowledged\":false,\"purchaseToken\":\"t\","
                + "\"productIds\":[\"elnonor.keyboards.dineeng.1month\"]}");
        Act act = actFromKeyboard(0, true);
        assertEquals(context.getString(R.string.error_8), alert());
        // With the refusal, Act stays open and SoftKeyboard.start stays false, so the keyboard
        // stays locked.
        assertFalse(act.isFinishing());
        assertFalse(SoftKeyboard.start);
    }

    /**
     * Destroys the keyboard, which saves the counter, and waits for the save.
     */
    private void destroy(Host host) throws InterruptedException {
        // The counter is saved off the main thread, so the loop waits until the stored value
        // equals SoftKeyboard.counter.
        host.ime.onDestroy();
        while (PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.key_counter), -1)
                != SoftKeyboard.counter) {
            Thread.sleep(20);
        }
    }

    @Test
    public void eachDenialCountsUpAndTheOfflineGraceFollows() throws Exception {
        // Online with a saved counter of 1, so the lookup runs and finds nothing.
        actFromKeyboard(1, true);
        // Found no purchase: 1 becomes 2, which leaves one more start offline.
        assertEquals(2, SoftKeyboard.counter);
        destroy(host);
        Host.offline();
        host = new Host();
        // Offline with a counter of 2, no screen starts and the keyboard types.
        assertEquals(null, host.started());
        host.type("a");
        assertEquals("A", host.text());
        destroy(host);
        host = new Host();
        // The next offline start is past the grace, so Act opens again.
        assertEquals(Act.class.getName(), host.started().getComponent().getClassName());
    }
}
