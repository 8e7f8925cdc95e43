/*
 * When its preference is clicked, opens the privacy policy page in whatever app handles
 * ACTION_VIEW for the link.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

class PrivacyLinkListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment owner;

    PrivacyLinkListener(SettingsFragment s) {
        this.owner = s;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://policy.example/parkback-privacy.txt"));

        owner.startActivity(i);

        // Returning true marks the click as handled.
        return true;
    }

}
