/*
 * Checks the ImePreferences settings screen: that it lists every preference key, that a click
 * stores its value in the default SharedPreferences, that colour and dictionary choices shape a
 * keyboard built afterwards, and that the study sub-screen survives recreation and back
 * navigation. Every lookup goes through shown(), which idles the main looper before finding the
 * fragment in android.R.id.content; fragment transactions are posted, so without the idle the old
 * fragment or none would be found.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private static PreferenceFragmentCompat shown(ImePreferences activity) {
        // Running posted work first means a switch to a sub-screen has finished, so the fragment
        // returned is the one now showing.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void listsTheSettingsAndStoresAChange() {
        ImePreferences activity = Robolectric.buildActivity(ImePreferences.class).setup().get();
        PreferenceFragmentCompat list = shown(activity);
        for (int key : new int[] {R.string.key_color, R.string.key_border, R.string.key_preview, R.string.key_alpha,
                R.string.key_beta, R.string.key_space, R.string.key_special, R.string.key_frequent, R.string.key_vibrate,
                R.string.key_sound, R.string.key_defsug, R.string.key_off, R.string.key_glottal}) {
            // The key's name is the failure message, so a missing preference is named in the
            // report.
            assertNotNull(context.getString(key), list.findPreference(context.getString(key)));
        }
        list.findPreference(context.getString(R.string.key_border)).performClick();
        // Passing true as the default means a value that was never stored also fails, so the click
        // must have written false.
        assertFalse(prefs.getBoolean(context.getString(R.string.key_border), true));
    }

    @Test
    public void colourBorderAndSuggestionSettingsShapeTheNextKeyboard() throws Exception {
        ImePreferences activity = Robolectric.buildActivity(ImePreferences.class).setup().get();
        PreferenceFragmentCompat list = shown(activity);
        ((ListPreference) list.findPreference(context.getString(R.string.key_color))).setValue(context.getString(R.string.a_red));
        // Each click flips its switch; with both dictionary switches turned off, the keyboard
        // built next hides its suggestion bar.
        list.findPreference(context.getString(R.string.key_alpha)).performClick();
        list.findPreference(context.getString(R.string.key_beta)).performClick();
        Host.subscriber(0);
        Host host = new Host();
        // The bar's parent is the input view layout, whose background carries the chosen colour.
        View layout = (View) host.bar().getParent();
        assertEquals(ContextCompat.getColor(context, R.color.candidate_red), ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals(View.GONE, host.bar().getVisibility());
    }

    @Test
    public void studySettingsOpenAsASubScreenAndBackReturns() throws Exception {
        Host.subscriber(0);
        Host host = new Host();
        // -10 opens settings; the intent it starts is passed to buildActivity, so the screen
        // starts with the same intent the keyboard gave it.
        host.type(-10);
        ActivityController<ImePreferences> screen = Robolectric.buildActivity(ImePreferences.class, host.started()).setup();
        ImePreferences activity = screen.get();
        // The main list has the keyboard_eng title; opening the study sub-screen changes it to the
        // back label.
        assertEquals(context.getString(R.string.keyboard_eng), activity.getTitle().toString());
        shown(activity).findPreference("study").performClick();
        assertEquals(context.getString(R.string.back), activity.getTitle().toString());
        // Turning the device recreates the screen with the sub-screen still open.
        activity = screen.recreate().get();
        PreferenceFragmentCompat study = shown(activity);
        assertNotNull(study.findPreference(context.getString(R.string.key_mode)));
        assertNull(study.findPreference(context.getString(R.string.key_color)));
        // Back closes the sub-screen, bringing back the main list and its title.
        activity.onBackPressed();
        assertNotNull(shown(activity).findPreference(context.getString(R.string.key_color)));
        assertEquals(context.getString(R.string.keyboard_eng), activity.getTitle().toString());
    }
}
