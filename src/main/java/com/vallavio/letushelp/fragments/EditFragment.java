package com.vallavio.letushelp.fragments;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Holds the listener interface that HomeActivity implements. Nothing shows this fragment.
 */
public class EditFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
