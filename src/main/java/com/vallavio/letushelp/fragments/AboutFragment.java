/*
 * Shows a static about screen whose back arrow calls the host's onBackPressed, and sets the screen
 * title each time it resumes.
 */
package com.vallavio.letushelp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallavio.letushelp.R;
import com.vallavio.letushelp.enums.FragmentEnum;

/**
 * A plain screen on what the app is for.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

    private ImageView ivBack;
    /**
     * Set in onAttach and dropped in onDetach, so the fragment keeps no reference to a detached
     * host.
     */
    private OnFragmentInteractionListener mListener;

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a RuntimeException
        // naming that host.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, not onCreateView, so the title is restored whenever this screen comes
        // back into view.
        getActivity().setTitle("About us");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(FragmentEnum fe);
    }
}
