/*
 * Shows that registration succeeded, with one button that finishes the hosting activity, and
 * requires its host to implement the listener.
 */
package com.vallavio.letushelp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallavio.letushelp.R;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.views.CalibriButton;

/**
 * Says that registration succeeded. Its button closes the sign-up flow and goes back to the
 * sign-in screen that opened it.
 */
public class SignUpSuccessFragment extends Fragment implements View.OnClickListener {

    private CalibriButton btnLogin;
    private OnFragmentInteractionListener mListener;

    public SignUpSuccessFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_success, container, false);
        btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // Finishes the host activity, not just this fragment, so the whole sign-up screen
            // closes at once.
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attach fails with a RuntimeException if the host lacks the interface.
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
        // Cleared so the fragment keeps no reference to a detached host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(FragmentEnum fragmentEnum);
    }
}
