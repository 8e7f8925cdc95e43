/*
 * Shows the preference screen from R.xml.preferences, titles the action bar when one exists, and
 * wires the open_privacy entry to PrivacyLinkListener.
 */
package app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.fillobotto.parkback.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.addPreferencesFromResource(R.xml.preferences);
        if (((AppCompatActivity) this.getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.menu_item_drawer_settings);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceFragmentCompat.onCreate calls onCreatePreferences, so the preference exists by
        // the time it is looked up after super.
        this.findPreference("open_privacy").setOnPreferenceClickListener(new PrivacyLinkListener(this));
    }
}
