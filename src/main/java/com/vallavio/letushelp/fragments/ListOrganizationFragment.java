/*
 * Loads the organisation list from the server each time its view is created, and shows it in a
 * ListView through OrganizationsAdapter. fetchOrganizations parses the answer into
 * organizationModels, clearing it first, and setData then builds a new adapter over that list. A
 * failed request or a malformed answer is only logged.
 */
package com.vallavio.letushelp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.vallavio.letushelp.R;
import com.vallavio.letushelp.WebService.ApiCalls;
import com.vallavio.letushelp.adapters.OrganizationsAdapter;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.models.organization.OrganizationModel;
import com.vallavio.letushelp.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists every organisation on the server. A row opens its details.
 */
public class ListOrganizationFragment extends Fragment implements View.OnClickListener {

    /**
     * Outlives view recreation; it is cleared before each refill so rows are not doubled.
     */
    private ArrayList<OrganizationModel> organizationModels = new ArrayList<>();
    private ApiCalls apiCalls;
    private ListView organizationLV;
    private ImageView ivBack;

    private OnFragmentInteractionListener mListener;

    public ListOrganizationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One ApiCalls per fragment is enough, since it holds no state and all requests share one
        // queue.
        apiCalls = new ApiCalls();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_organization, container, false);

        organizationLV = view.findViewById(R.id.organizations_list);
        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        // Runs on every view creation, so each new view fetches the list again.
        fetchOrganizations();

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            getActivity().onBackPressed();
        }
    }

    private void setData() {
        // Builds a new adapter over the same list each time instead of updating the old one.
        OrganizationsAdapter organizationsAdapter = new OrganizationsAdapter(getActivity(), organizationModels);
        organizationLV.setAdapter(organizationsAdapter);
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(FragmentEnum fe);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Organizations");
    }

    private void fetchOrganizations() {
        try {
            Utils.showLoader(getActivity(), "Loading Organizations..");
            apiCalls.getApiPerform(getActivity(), "http://api.example/api/listOrganisation", new ResponseCallbackCustom() {
                @Override
                public void onSuccess(String response) {
                    Log.e("DashboardResult", response);
                    Utils.hideLoader();
                    try {
                        // Expects an object whose organisations array holds objects with the keys
                        // read below; org_logo is kept as the raw string.
                        JSONArray organizations = new JSONObject(response).getJSONArray("organisations");
                        // Cleared only after the array is found, so a body without it leaves the
                        // old rows in place.
                        organizationModels.clear();
                        // An empty array still clears the list and calls setData, which shows an
                        // empty list.
                        for (int i = 0; i < organizations.length(); i++) {
                            JSONObject organization = organizations.getJSONObject(i);
                            OrganizationModel organizationModel = new OrganizationModel();
                            // getInt and getString throw on a missing key, which ends the loop.
                            // Rows parsed before it stay in organizationModels, but setData is
                            // skipped and the shown adapter is not rebuilt.
                            organizationModel.setOrganizationId(organization.getInt("organisation_id"));
                            organizationModel.setOrganizationName(organization.getString("organisation_name"));
                            organizationModel.setContactPerson(organization.getString("contact_person"));
                            organizationModel.setContactMob(organization.getString("contact_mob"));
                            organizationModel.setOrganizationCity(organization.getString("organisation_city"));
                            organizationModel.setOrganizationState(organization.getString("organisation_state"));
                            organizationModel.setOrganizationLogo(organization.getString("org_logo"));
                            organizationModels.add(organizationModel);
                        }
                        setData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError e) {
                    Utils.hideLoader();
                    // On failure the user sees nothing beyond the loader going away.
                    Log.e("Error ", String.valueOf(e.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers a throw while building or queuing the request, so the loader does not stay
            // up.
            Utils.hideLoader();
            e.printStackTrace();
        }
    }
}
