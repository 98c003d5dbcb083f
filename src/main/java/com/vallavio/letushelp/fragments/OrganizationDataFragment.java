/*
 * Shows one organization's profile fields in read-only text views and loads them from the server
 * each time its view is created. onCreateView binds the ten views and then calls
 * fetchOrganizations, which sends a GET whose URL ends with the static id held by
 * OrganizationDetailsFragment. The success callback parses the "org" object into an
 * OrganizationsDetailModel and hands it to setData, which copies ten of its fields onto the views.
 * The host activity must implement OnFragmentInteractionListener, which onAttach checks. The id
 * must be set before the view is created, because the request goes out from onCreateView.
 */
package com.vallavio.letushelp.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.vallavio.letushelp.R;
import com.vallavio.letushelp.WebService.ApiCalls;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.models.organization.OrganizationsDetailModel;
import com.vallavio.letushelp.utils.Utils;
import com.vallavio.letushelp.views.CalibriBoldTextView;

import org.json.JSONObject;

public class OrganizationDataFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same constant, or
     * getString reads back null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is non-null only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreate, which the lifecycle runs before onCreateView, so fetchOrganizations
     * finds it already set.
     */
    ApiCalls apiCalls;
    /**
     * Bound in onCreateView and written only by setData; when the view is recreated, these fields
     * are rebound to the new views.
     */
    private CalibriBoldTextView etOrganizationName;
    private CalibriBoldTextView etOrganizationAddress;
    private CalibriBoldTextView etOrganizationCountry;
    private CalibriBoldTextView etOrganizationState;
    private CalibriBoldTextView etOrganizationCity;
    private CalibriBoldTextView etOrganizationPin;
    private CalibriBoldTextView etOrganizationUserName;
    private CalibriBoldTextView etOrganizationEmail;
    private CalibriBoldTextView etOrganizationMobile;
    private CalibriBoldTextView etOrganizationDescription;

    public OrganizationDataFragment() {
    }

    /**
     * The strings go into the arguments bundle rather than fields, so they survive a system
     * recreation of the fragment and are read back in onCreate.
     */
    public static OrganizationDataFragment newInstance(String param1, String param2) {
        OrganizationDataFragment fragment = new OrganizationDataFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiCalls = new ApiCalls();
        // Arguments are null when the fragment is built with the bare constructor, as
        // OrganizationDetailsFragment builds it, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_organization_data, container, false);
        etOrganizationName = rootView.findViewById(R.id.et_organization_name);
        etOrganizationAddress = rootView.findViewById(R.id.et_organization_address);
        etOrganizationCountry = rootView.findViewById(R.id.et_organization_country);
        etOrganizationState = rootView.findViewById(R.id.et_organization_state);
        etOrganizationCity = rootView.findViewById(R.id.et_organization_city);
        etOrganizationPin = rootView.findViewById(R.id.et_organization_pin);
        etOrganizationUserName = rootView.findViewById(R.id.et_organization_username);
        etOrganizationEmail = rootView.findViewById(R.id.et_organization_email);
        etOrganizationMobile = rootView.findViewById(R.id.et_organization_phone);
        etOrganizationDescription = rootView.findViewById(R.id.et_organization_desription);
        // The fetch starts only after every view is bound, since the success callback writes into
        // them through setData; each view creation sends a fresh request.
        fetchOrganizations();
        return rootView;
    }

    /**
     * Forwards to the host only while attached; between onDetach and the next onAttach the call is
     * dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Precondition: onCreateView has already bound the text views, since each setter writes
     * straight into them. Of the three address lines only address1 is shown, and the country view
     * gets whatever the parser stored from the "organisation_county" key.
     */
    public void setData(OrganizationsDetailModel organizationsDetailModel) {
        etOrganizationName.setText(organizationsDetailModel.getOrganizationName());
        etOrganizationAddress.setText(organizationsDetailModel.getOrganizationAddress1());
        etOrganizationCountry.setText(organizationsDetailModel.getOrganizationCountry());
        etOrganizationState.setText(organizationsDetailModel.getOrganizationState());
        etOrganizationCity.setText(organizationsDetailModel.getOrganizationCity());
        etOrganizationPin.setText(organizationsDetailModel.getOrganizationPin());
        etOrganizationUserName.setText(organizationsDetailModel.getContactPerson());
        etOrganizationEmail.setText(organizationsDetailModel.getContactEmail());
        etOrganizationMobile.setText(organizationsDetailModel.getContactMob());
        etOrganizationDescription.setText(organizationsDetailModel.getOrganizationDetails());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a host that cannot receive callbacks is found at once rather
        // than when a button is pressed.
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
        // Dropping the reference lets the activity be garbage collected and turns onButtonPressed
        // into a no-op.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void fetchOrganizations() {
        try {
            // The id is a static int shared with OrganizationDetailsFragment and is 0 until
            // assigned; with id 42 the URL ends in /orgDetails/42.
            String url = "https://api.example/api/orgDetails/" + OrganizationDetailsFragment.organizationId;
            // The loader shown here is hidden on every exit path: success, failure, a parse error,
            // or an exception while sending.
            Utils.showLoader(getActivity(), "Loading Organization details..");
            apiCalls.getApiPerform(getActivity(), url, new ResponseCallbackCustom() {
                @Override
                public void onSuccess(String result) {
                    Log.e("DashboardResult", result);
                    // Hidden before parsing, so the loader is already closed if parsing fails; the
                    // catch below hides it a second time.
                    Utils.hideLoader();
                    try {
                        JSONObject response = new JSONObject(result);
                        // A reply without an "org" object throws here, which skips setData, so the
                        // views keep their earlier text.
                        JSONObject organizationJson = response.getJSONObject("org");
                        OrganizationsDetailModel organizationsDetailModel = new OrganizationsDetailModel();
                        // Each key is copied only if present, so a missing key leaves that model
                        // field unset instead of throwing; getString turns a numeric value into
                        // its text form.
                        if (organizationJson.has("organisation_id"))
                            organizationsDetailModel.setOrganizationId(organizationJson.getString("organisation_id"));

                        if (organizationJson.has("organisation_name"))
                            organizationsDetailModel.setOrganizationName(organizationJson.getString("organisation_name"));

                        if (organizationJson.has("organisation_address1"))
                            organizationsDetailModel.setOrganizationAddress1(organizationJson.getString("organisation_address1"));

                        if (organizationJson.has("organisation_address2"))
                            organizationsDetailModel.setOrganizationAddress2(organizationJson.getString("organisation_address2"));

                        if (organizationJson.has("organisation_address3"))
                            organizationsDetailModel.setOrganizationAddress3(organizationJson.getString("organisation_address3"));

                        if (organizationJson.has("organisation_details"))
                            organizationsDetailModel.setOrganizationDetails(organizationJson.getString("organisation_details"));

                        if (organizationJson.has("contact_person"))
                            organizationsDetailModel.setContactPerson(organizationJson.getString("contact_person"));

                        if (organizationJson.has("contact_email"))
                            organizationsDetailModel.setContactEmail(organizationJson.getString("contact_email"));

                        if (organizationJson.has("contact_mob"))
                            organizationsDetailModel.setContactMob(organizationJson.getString("contact_mob"));

                        if (organizationJson.has("organisation_county"))
                            organizationsDetailModel.setOrganizationCountry(organizationJson.getString("organisation_county"));

                        if (organizationJson.has("organisation_state"))
                            organizationsDetailModel.setOrganizationState(organizationJson.getString("organisation_state"));

                        if (organizationJson.has("organisation_city"))
                            organizationsDetailModel.setOrganizationCity(organizationJson.getString("organisation_city"));

                        if (organizationJson.has("organisation_pincode"))
                            organizationsDetailModel.setOrganizationPin(organizationJson.getString("organisation_pincode"));

                        if (organizationJson.has("organisation_userId"))
                            organizationsDetailModel.setOrganizationUserId(organizationJson.getString("organisation_userId"));

                        if (organizationJson.has("organisation_status"))
                            organizationsDetailModel.setOrganizationStatus(organizationJson.getString("organisation_status"));

                        if (organizationJson.has("org_logo"))
                            organizationsDetailModel.setOrganizationLogo(organizationJson.getString("org_logo"));

                        if (organizationJson.has("comments"))
                            organizationsDetailModel.setComments(organizationJson.getString("comments"));

                        // The model is built in full before any view is touched, so an error
                        // partway through the parse changes nothing on screen.
                        setData(organizationsDetailModel);
                    } catch (Exception e) {
                        Utils.hideLoader();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    Utils.hideLoader();
                    // String.valueOf turns a null message into the text "null", so the log call
                    // still gets a string.
                    Log.e("Error ", String.valueOf(error.getMessage()));
                }
            });
        } catch (Exception e) {
            Utils.hideLoader();
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so it replaces any title another screen set while this one was
        // hidden.
        getActivity().setTitle("Organization Details");
    }
}
