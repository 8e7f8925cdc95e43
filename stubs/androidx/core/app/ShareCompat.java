// Stand-in for androidx.core.app.ShareCompat: builds an ACTION_SEND intent and starts a chooser.
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Sends the ACTION_SEND intent through a plain chooser; AppCompat's builder also adds extras
 * naming the calling activity.
 */
public final class ShareCompat {

    private ShareCompat() {
    }

    public static class IntentBuilder {

        private final Activity activity;
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence chooserTitle;

        private IntentBuilder(Activity activity) {
            this.activity = activity;
        }

        public static IntentBuilder from(Activity activity) {
            return new IntentBuilder(activity);
        }

        public IntentBuilder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public IntentBuilder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public IntentBuilder setChooserTitle(int resId) {
            chooserTitle = activity.getText(resId);
            return this;
        }

        public void startChooser() {
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }
}
