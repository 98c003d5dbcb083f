/*
 * Fills the profile screen from the static HomeActivity.userModel when its view is built, and
 * routes the buttons. Back goes to the host, edit goes to the host listener, and edit-organisation
 * starts a server call. openOrganisationEditor asks the server for the user's organisation, stores
 * its id in the static EditOrganisationActivity.organizationId, then starts that activity. The
 * texts are set once per onCreateView, so later changes to userModel show only after the view is
 * rebuilt.
 */
package com.vallavio.letushelp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.vallavio.letushelp.R;
import com.vallavio.letushelp.WebService.ApiCalls;
import com.vallavio.letushelp.activities.EditOrganisationActivity;
import com.vallavio.letushelp.activities.HomeActivity;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.models.UserModel;
import com.vallavio.letushelp.utils.Utils;
import com.vallavio.letushelp.views.CalibriButton;
import com.vallavio.letushelp.views.CalibriTextView;

import org.json.JSONObject;

/**
 * Shows the signed-in user's profile from HomeActivity.userModel. Edit asks the host for
 * EDIT_PROFILE; an organisation user can also open the organisation editor.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    private ImageView ivBack;
    private CalibriTextView tvName, tvEmail, tvMobile, tvAddress;
    private CalibriButton btnEdit, btnEditOrganisation;
    /**
     * Set in onAttach and cleared in onDetach; it is used to ask the host for EDIT_PROFILE.
     */
    private OnFragmentInteractionListener mListener;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ivBack = view.findViewById(R.id.iv_back);
        tvName = view.findViewById(R.id.tv_name);
        tvEmail = view.findViewById(R.id.tv_email);
        tvMobile = view.findViewById(R.id.tv_mobile);
        tvAddress = view.findViewById(R.id.tv_address);
        btnEdit = view.findViewById(R.id.btn_edit);
        btnEditOrganisation = view.findViewById(R.id.btn_edit_organisation);

        UserModel userModel = HomeActivity.userModel;
        // With no user model, the texts keep whatever the layout gives them.
        if (userModel != null) {
            tvName.setText(userModel.getName());
            tvEmail.setText(userModel.getEmail());
            tvMobile.setText(userModel.getUserMob());
            tvAddress.setText(userModel.getAddress());
            // Calling equals on the constant means a null user type just leaves the button as the
            // layout declares it.
            if ("organisation".equals(userModel.getUserType())) {
                btnEditOrganisation.setVisibility(View.VISIBLE);
            }
        }
        ivBack.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnEditOrganisation.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            getActivity().onBackPressed();
        } else if (v == btnEdit) {
            // Guards against a click arriving after onDetach has cleared the listener.
            if (mListener != null) {
                mListener.onFragmentInteraction(FragmentEnum.EDIT_PROFILE);
            }
        } else if (v == btnEditOrganisation) {
            openOrganisationEditor();
        }
    }

    /**
     * Asks the server which organisation the user runs, and opens the editor on it.
     */
    private void openOrganisationEditor() {
        Utils.showLoader(getActivity(), "Loading Organization details..");
        // A new ApiCalls per click costs little, since all instances share one request queue and
        // the stored token.
        new ApiCalls().getApiPerform(getActivity(), "https://app-server.example/api/editOrganisation", new ResponseCallbackCustom() {
            @Override
            public void onSuccess(String response) {
                Log.e("DashboardResult", response);
                Utils.hideLoader();
                try {
                    // Expects an org object with an integer organisation_id; a missing key shows
                    // the generic Error dialog.
                    JSONObject org = new JSONObject(response).getJSONObject("org");
                    // Set before startActivity so the id is in place when the editor opens.
                    EditOrganisationActivity.organizationId = org.getInt("organisation_id");
                    startActivity(new Intent(getActivity(), EditOrganisationActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showDialog(getActivity(), "Error");
                }
            }

            @Override
            public void onFailure(VolleyError e) {
                // A failed request only hides the loader and logs; no dialog is shown.
                Utils.hideLoader();
                Log.e("Error ", String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        getActivity().setTitle("Profile");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(FragmentEnum fe);
    }
}
