// Stand-in for androidx.fragment.app.DialogFragment: a thin class over android.app.DialogFragment.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {
}
