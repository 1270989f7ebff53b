/*
 * Base fragment whose layout and options menu are chosen by resource ids stored in its arguments.
 * newInstance creates the subclass by reflection and stores the ids under layout and menu.
 * onCreate and onCreateOptionsMenu use the menu id, and onCreateView inflates the layout id,
 * falling back to getDefaultLayout when it is missing or not positive.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.main.StyledActionBarActivity;

public abstract class LayoutFragment extends Fragment {

    public static <T extends LayoutFragment> T newInstance(Class<T> cls, int layoutId, int menuId) {
        T fragment;
        try {
            // Needs an accessible no-argument constructor; any failure, such as an abstract class
            // or a private constructor, becomes a RuntimeException naming the class.
            fragment = cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("You have to choose a valid class for instantiating. Invalid class: " +
                    cls.getSimpleName());
        }
        Bundle arguments = new Bundle();
        arguments.putInt("layout", layoutId);
        arguments.putInt("menu", menuId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A menu id of 0 or less, or no arguments at all, means the fragment contributes no menu
        // items.
        if (getArguments() != null && getArguments().getInt("menu") > 0) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getArguments() != null && getArguments().getInt("menu") > 0) {
            inflater.inflate(getArguments().getInt("menu"), menu);
        }
        // Menu icons are switched to their light variant only when the host is a
        // StyledActionBarActivity; other hosts keep the inflated icons as they are.
        if (getActivity() != null && getActivity() instanceof StyledActionBarActivity) {
            StyledActionBarActivity activity = (StyledActionBarActivity) getActivity();
            activity.applyLightMenuIcons(menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's own implementation returns null unless a layout was passed to its
        // constructor, so normally the arguments decide which layout is inflated.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(getArguments() != null && getArguments().getInt("layout") > 0 ?
                    getArguments().getInt("layout") : getDefaultLayout(), container, false);
        }
        return root;
    }

    /**
     * Reached only when no positive layout id is in the arguments; a subclass created without one
     * must override this, or onCreateView throws.
     */
    protected int getDefaultLayout() {
        throw new RuntimeException("You have to override getDefaultLayout if you are not specifing a layout for "
                + getClass().getSimpleName());
    }
}
