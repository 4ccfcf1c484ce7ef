/*
 * Hosts the keyboard's settings screens in an activity whose content area holds one preference
 * fragment at a time. onCreate shows the top-level settings fragment, and
 * onPreferenceStartFragment swaps in whatever sub-screen a preference names, on the back stack.
 * Each lifecycle and navigation handler writes SoftKeyboard.backCorrect and
 * SoftKeyboard.showWindow. The static from flag decides the titles and whether showWindow is
 * raised when the screen is left.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Objects;

import elnonor.keyboards.dineeng.inputmethodcommon.InputMethodSettingsFragment;

public class ImePreferences extends AppCompatActivity implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Read by every handler below but assigned nowhere in this class.
     */
    public static boolean from = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftKeyboard.backCorrect = false;

        SoftKeyboard.showWindow = false;

        // A recreated activity gets its fragments and back stack back, with any sub-screen open.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new InputMethodSettingsFragment()).commit();
        }


        // requireNonNull makes a theme without an action bar fail here at once instead of at a
        // later use.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        if (ImePreferences.from){
            setTitle(R.string.keyboard_eng);
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Instantiate the new Fragment
        SoftKeyboard.backCorrect = false;

        SoftKeyboard.showWindow = false;
        setTitle(R.string.back);
        final Bundle args = pref.getExtras();
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);


        // addToBackStack lets Back pop the sub-screen and return to the previous fragment instead
        // of closing the activity.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();

        return true;
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up finishes the whole activity even while a sub-screen is open, whereas Back first pops
        // one fragment.
        super.onSupportNavigateUp();
        SoftKeyboard.backCorrect = true;
        SoftKeyboard.showWindow = from;
        finish();
        return true;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        SoftKeyboard.backCorrect = true;
        if (from) {
            SoftKeyboard.showWindow = true;
            // The back title is only set when a sub-screen opens, so this restores the main title
            // after Back leaves one.
            if (getTitle().equals(getResources().getString(R.string.back))) {
                setTitle(R.string.keyboard_eng);
            }
        } else {
            SoftKeyboard.showWindow = false;
            setTitle(R.string.settings_name);
        }
    }


    @Override
    public void onResume(){
        super.onResume();
        if (from) {
            SoftKeyboard.showWindow = false;
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (from) {
            SoftKeyboard.showWindow = true;
        }
    }
}
