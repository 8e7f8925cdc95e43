// Stand-in for androidx.preference.Preference: a thin class over android.preference.Preference.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Extends the deprecated framework Preference, unlike the library's, which is a separate class.
 */
@SuppressWarnings("deprecation")
public class Preference extends android.preference.Preference {

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreferenceClickListener(final OnPreferenceClickListener listener) {
        if (listener == null) {
            super.setOnPreferenceClickListener((android.preference.Preference.OnPreferenceClickListener) null);
            return;
        }
        super.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                return listener.onPreferenceClick(Preference.this);
            }
        });
    }
}
