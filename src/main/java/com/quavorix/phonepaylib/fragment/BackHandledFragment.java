package com.quavorix.phonepaylib.fragment;

import android.app.Fragment;

/**
 * Base of the library's screens. The shown one registers itself with its BackHandledInterface
 * activity, which hands it the back presses first.
 */
public abstract class BackHandledFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    /**
     * Returns true when the back press was handled here.
     */
    protected abstract boolean onBackPressed();
}
