/*
 * Shows one cause's details in read-only text views. onCreate creates the ApiCalls client, and
 * onCreateView binds the twelve text views before starting a GET for the cause whose id is in the
 * static causeId. The response's "cause" object is copied key by key into a CauseDetailDataModel,
 * and setData writes that model into the views. A loader dialog covers the request and is hidden
 * on success, on failure or when an exception is thrown. The host must implement
 * OnFragmentInteractionListener and, because onResume casts it, must also be a
 * CauseDetailsActivity.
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
import com.vallavio.letushelp.activities.CauseDetailsActivity;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.models.cause.CauseDetailDataModel;
import com.vallavio.letushelp.utils.Utils;
import com.vallavio.letushelp.views.CalibriBoldTextView;

import org.json.JSONObject;

public class CauseDetailsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Shared by all instances and also read by CauseDocumentFragment; it must be set before
     * onCreateView runs, because that is when the URL is built from it. Left at its default of 0,
     * the request goes to .../causeDetails/0.
     */
    public static int causeId;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private CalibriBoldTextView etCauseName;
    private CalibriBoldTextView etCauseAddress1;
    private CalibriBoldTextView etCauseAddress2;
    private CalibriBoldTextView etCauseAddress3;
    private CalibriBoldTextView etCauseCountry;
    private CalibriBoldTextView etCauseCity;
    private CalibriBoldTextView etCauseState;
    private CalibriBoldTextView etCausePin;
    private CalibriBoldTextView etCauseUserName;
    private CalibriBoldTextView etCauseEmail;
    private CalibriBoldTextView etCauseMobile;
    private CalibriBoldTextView etCauseDescription;

    private ApiCalls apiCalls;


    /**
     * Factory that stores the two strings in the argument bundle, so they are kept when the
     * fragment is recreated; onCreate reads them back into mParam1 and mParam2.
     */
    public static CauseDetailsFragment newInstance(String param1, String param2) {
        CauseDetailsFragment fragment = new CauseDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CauseDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiCalls = new ApiCalls();
        // Tells the host that this fragment contributes to the options menu.
        setHasOptionsMenu (true);
        // Arguments are optional; without them mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cause_details, container, false);
        // Every view must be bound before the fetch below starts, because its success callback
        // writes into them through setData.
        etCauseName = view.findViewById(R.id.et_cause_name);
        etCauseAddress1 = view.findViewById(R.id.et_cause_address1);
        etCauseAddress2 = view.findViewById(R.id.et_cause_address2);
        etCauseAddress3 = view.findViewById(R.id.et_cause_address3);
        etCauseCountry = view.findViewById(R.id.et_cause_country);
        etCauseState = view.findViewById(R.id.et_cause_state);
        etCauseCity = view.findViewById(R.id.et_cause_city);
        etCausePin = view.findViewById(R.id.et_cause_pin);
        etCauseUserName = view.findViewById(R.id.et_cause_username);
        etCauseEmail = view.findViewById(R.id.et_cause_email);
        etCauseMobile = view.findViewById(R.id.et_cause_phone);
        etCauseDescription = view.findViewById(R.id.et_cause_desription);
        // Runs on every view creation, so the cause is fetched again each time the view is
        // rebuilt, for example on return from the back stack.
        fetchCauseDetails();
        return view;
    }

    /**
     * Forwards a URI to the host listener; does nothing after onDetach has cleared it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    /**
     * Copies each model field into its matching text view: the pin view gets getCausePincode, and
     * the user name, email and phone views get the contact getters. In this file it is called only
     * from the fetch callback, after onCreateView has bound every view.
     */
    public void setData(CauseDetailDataModel model){
        etCauseName.setText(model.getCauseName());
        etCauseAddress1.setText(model.getCauseAddress1());
        etCauseAddress2.setText(model.getCauseAddress2());
        etCauseAddress3.setText(model.getCauseAddress3());
        etCauseCountry.setText(model.getCauseCountry());
        etCauseState.setText(model.getCauseState());
        etCauseCity.setText(model.getCauseCity());
        etCausePin.setText(model.getCausePincode());
        etCauseUserName.setText(model.getContactPerson());
        etCauseEmail.setText(model.getContactEmail());
        etCauseMobile.setText(model.getContactMob());
        etCauseDescription.setText(model.getCauseDetails());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement the listener, rather than later when
        // a button is pressed.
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
        // Cleared so that the fragment keeps no reference to a host it has left.
        mListener = null;
    }

    private void fetchCauseDetails() {
        try {
            // For causeId 42 the URL is .../causeDetails/42; CauseDocumentFragment requests the
            // same URL.
            String url = "https://charity-portal.example/api/causeDetails/" + causeId ;
            String message = "Loading Cause details..";
            // Shown before the request and hidden again in each of the exit paths below.
            Utils.showLoader(getActivity(),message);
            apiCalls.getApiPerform(getActivity(), url, new ResponseCallbackCustom() {
                @Override
                public void onSuccess(String response) {
                    Log.e("DashboardResult", response);
                    Utils.hideLoader();
                    try {
                        // The details are nested under "cause"; if that key is missing,
                        // getJSONObject throws, and the catch below leaves the views as they were
                        // inflated.
                        JSONObject mainObject = new JSONObject(response);
                        JSONObject object = mainObject.getJSONObject("cause");
                        CauseDetailDataModel cause = new CauseDetailDataModel();
                        // Each key is copied only when present, so a partial response still fills
                        // the fields it has; the country value is read from the key cause_county.
                        if (object.has("id")){
                            cause.setId(object.getInt("id"));
                        }
                        if (object.has("cause_name")){
                            cause.setCauseName(object.getString("cause_name"));
                        }
                        if (object.has("cause_address1")){
                            cause.setCauseAddress1(object.getString("cause_address1"));
                        }
                        if (object.has("cause_address2")){
                            cause.setCauseAddress2(object.getString("cause_address2"));
                        }
                        if (object.has("cause_address3")){
                            cause.setCauseAddress3(object.getString("cause_address3"));
                        }
                        if (object.has("cause_details")){
                            cause.setCauseDetails(object.getString("cause_details"));
                        }
                        if (object.has("contact_person")){
                            cause.setContactPerson(object.getString("contact_person"));
                        }
                        if (object.has("contact_email")){
                            cause.setContactEmail(object.getString("contact_email"));
                        }
                        if (object.has("contact_mob")){
                            cause.setContactMob(object.getString("contact_mob"));
                        }
                        if (object.has("cause_county")){
                            cause.setCauseCountry(object.getString("cause_county"));
                        }
                        if (object.has("cause_state")){
                            cause.setCauseState(object.getString("cause_state"));
                        }
                        if (object.has("cause_city")){
                            cause.setCauseCity(object.getString("cause_city"));
                        }
                        if (object.has("cause_pincode")){
                            cause.setCausePincode(object.getString("cause_pincode"));
                        }
                        // The user id, status and comments are stored in the model, but setData
                        // shows none of them.
                        if (object.has("cause_userId")){
                            cause.setCauseUserId(object.getString("cause_userId"));
                        }
                        if (object.has("cause_status")){
                            cause.setCauseStatus(object.getString("cause_status"));
                        }
                        if (object.has("comments")){
                            cause.setComments(object.getString("comments"));
                        }

                        setData(cause);
                    } catch (Exception ex) {
                        // Parse failures are only logged; the user sees no message.
                        Utils.hideLoader();
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError e) {
                    // Network errors are only logged, and the views keep their inflated content.
                    Utils.hideLoader();
                    Log.e("Error ", String.valueOf(e.getMessage()));
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while the request is being set up, before any callback
            // runs.
            Utils.hideLoader();
            e.printStackTrace();
        }

    }

    /**
     * Sets the action bar title every time the fragment resumes; the cast throws
     * ClassCastException if the host is any other activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((CauseDetailsActivity) getActivity()).getSupportActionBar().setTitle("Cause Details");
    }

    /**
     * Host callback that receives the URI passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
