package elnonor.keyboards.dineeng.inputmethodcommon;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import elnonor.keyboards.dineeng.softkeyboard.R;

/**
 * The keyboard's settings. Opened with a root key in its arguments (the study sub-screen), it shows
 * that screen alone.
 */
public class InputMethodSettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs, rootKey);
    }
}
