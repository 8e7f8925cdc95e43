// Stand-in for androidx.appcompat.app.AppCompatActivity: a thin class over android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Both action bar methods work through the framework's own action bar.
 */
public class AppCompatActivity extends Activity {

    private android.app.ActionBar frameworkBar;
    private ActionBar supportBar;

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (bar != frameworkBar) {
            frameworkBar = bar;
            supportBar = new ActionBar(bar);
        }
        return supportBar;
    }

    public void setSupportActionBar(androidx.appcompat.widget.Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
