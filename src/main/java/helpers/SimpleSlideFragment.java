/*
 * An intro slide that only inflates the layout whose resource id newInstance stored in its
 * arguments. onCreate reads the id back from the arguments, which the framework restores when it
 * recreates the fragment.
 */
package helpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SimpleSlideFragment extends Fragment {

    private static final String layoutResIdKey = "layoutResId";

    private int layoutResId;

    /**
     * The id goes in the arguments rather than a constructor parameter, because recreation uses
     * the no-argument constructor and keeps the arguments.
     */
    public static SimpleSlideFragment newInstance(int layoutResId) {
        SimpleSlideFragment fragment = new SimpleSlideFragment();
        Bundle args = new Bundle();
        args.putInt(layoutResIdKey, layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this argument, layoutResId stays 0.
        if (getArguments() != null && getArguments().containsKey(layoutResIdKey)) {
            layoutResId = getArguments().getInt(layoutResIdKey);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }
}
