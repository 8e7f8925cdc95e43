// Stand-in for androidx.fragment.app.Fragment: a thin class over android.app.Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
