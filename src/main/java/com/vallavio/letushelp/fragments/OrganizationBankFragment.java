/*
 * Shows an organization's bank details as read-only text. onCreateView binds ten text views and
 * calls fetchBankDetails. That call GETs the organization record, using the id held in the static
 * OrganizationDetailsFragment.organizationId at the time of the call. It copies the "bank" object
 * into a new model and passes it to setData. No state passes between fetches: each response builds
 * its own model, and the host activity is reached only through the listener set in onAttach.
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
import com.vallavio.letushelp.models.organization.OrganizationBankModel;
import com.vallavio.letushelp.utils.Utils;
import com.vallavio.letushelp.views.CalibriBoldTextView;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OrganizationBankFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link OrganizationBankFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrganizationBankFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Must be created in onCreate before onCreateView triggers the fetch.
     */
    ApiCalls apiCalls;
    /**
     * The et-prefixed fields hold bold text views, not inputs, so this screen only displays
     * values.
     */
    private CalibriBoldTextView etNameOfBank;
    private CalibriBoldTextView etBranch;
    private CalibriBoldTextView etAccountName;
    private CalibriBoldTextView etAccountNumber;
    private CalibriBoldTextView etIfscCode;
    private CalibriBoldTextView etMicrCode;
    private CalibriBoldTextView etSwiftCode;
    private CalibriBoldTextView etPaytmNumber;
    private CalibriBoldTextView etUpiCode;
    private CalibriBoldTextView etGstNumber;
    private String mParam1;
    private String mParam2;

    /**
     * Non-null only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public OrganizationBankFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrganizationBankFragment.
     */
    public static OrganizationBankFragment newInstance(String param1, String param2) {
        // The arguments Bundle lets onCreate restore both strings after the system recreates the
        // fragment.
        OrganizationBankFragment fragment = new OrganizationBankFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because fetchBankDetails needs it there.
        apiCalls = new ApiCalls();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_organization_bank, container, false);
        etNameOfBank = view.findViewById(R.id.et_name_of_bank);
        etBranch = view.findViewById(R.id.et_branch);
        etAccountName = view.findViewById(R.id.et_account_name);
        etAccountNumber = view.findViewById(R.id.et_account_number);
        etIfscCode = view.findViewById(R.id.et_ifsc_code);
        etMicrCode = view.findViewById(R.id.et_micr_code);
        etSwiftCode = view.findViewById(R.id.et_swift_code);
        etPaytmNumber = view.findViewById(R.id.et_paytm_number);
        etUpiCode = view.findViewById(R.id.et_upi_code);
        etGstNumber = view.findViewById(R.id.et_gst_number);
        // Starts loading as soon as the views are bound; the results reach the screen later
        // through setData.
        fetchBankDetails();
        return view;
    }

    /**
     * Does nothing after onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Writes each display field of the model into its text view. The ids and timestamps stay in
     * the model only.
     */
    public void setData(OrganizationBankModel model) {
        etNameOfBank.setText(model.getBankName());
        etBranch.setText(model.getBranchName());
        etAccountName.setText(model.getAccountName());
        etAccountNumber.setText(model.getAccountNo());
        etIfscCode.setText(model.getIfscCode());
        etMicrCode.setText(model.getMicrCode());
        etSwiftCode.setText(model.getSwiftCode());
        etPaytmNumber.setText(model.getPaytmNo());
        etUpiCode.setText(model.getUpiCode());
        etGstNumber.setText(model.getGstNo());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener throws at once.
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

    /**
     * A failed request is only logged. A response missing the "bank" object, or one that fails to
     * parse, is only printed. Either way the text views keep what they showed before.
     */
    private void fetchBankDetails() {
        try {
            // The id is read when the request is made, so it must already be set when this
            // fragment's view is created.
            String url = "https://api.example/api/orgDetails/" + OrganizationDetailsFragment.organizationId;
            apiCalls.getApiPerform(getActivity(), url, new ResponseCallbackCustom() {
                @Override
                public void onSuccess(String response) {
                    Log.e("DashboardResult", response);
                    Utils.hideLoader();
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // Reads the "bank" object, while the edit screen reads "bankDetails" from
                        // its own endpoint.
                        JSONObject jsonObject = responseObject.getJSONObject("bank");
                        // A new model for each response, so no value carries over from an earlier
                        // fetch.
                        OrganizationBankModel bankModel = new OrganizationBankModel();
                        // Keys are copied whenever present, with no check for a JSON null, so such
                        // a value reaches the screen as whatever getString returns for it.
                        if (jsonObject.has("account_name"))
                            bankModel.setAccountName(jsonObject.getString("account_name"));
                        if (jsonObject.has("account_no"))
                            bankModel.setAccountNo(jsonObject.getString("account_no"));
                        if (jsonObject.has("bank_id"))
                            bankModel.setBankId(jsonObject.getString("bank_id"));
                        if (jsonObject.has("bank_name"))
                            bankModel.setBankName(jsonObject.getString("bank_name"));
                        if (jsonObject.has("branch_name"))
                            bankModel.setBranchName(jsonObject.getString("branch_name"));
                        if (jsonObject.has("created_at"))
                            bankModel.setCreatedAt(jsonObject.getString("created_at"));
                        if (jsonObject.has("gst_no"))
                            bankModel.setGstNo(jsonObject.getString("gst_no"));
                        if (jsonObject.has("ifsc_code"))
                            bankModel.setIfscCode(jsonObject.getString("ifsc_code"));
                        if (jsonObject.has("micr_code"))
                            bankModel.setMicrCode(jsonObject.getString("micr_code"));
                        if (jsonObject.has("organisation_id"))
                            bankModel.setOrganizationId(jsonObject.getString("organisation_id"));
                        if (jsonObject.has("paytm_no"))
                            bankModel.setPaytmNo(jsonObject.getString("paytm_no"));
                        if (jsonObject.has("swift_code"))
                            bankModel.setSwiftCode(jsonObject.getString("swift_code"));
                        if (jsonObject.has("updated_at"))
                            bankModel.setUpdatedAt(jsonObject.getString("updated_at"));
                        if (jsonObject.has("upi_code"))
                            bankModel.setUpiCode(jsonObject.getString("upi_code"));
                        // Reached only if all parsing above succeeded, so the screen is either
                        // fully updated or left as it was.
                        setData(bankModel);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    // String.valueOf keeps a null message from reaching the log call as null.
                    Log.e("Error ", String.valueOf(error.getMessage()));
                }
            });
        } catch (Exception ex) {
            // Reached only when issuing the request throws before a callback runs.
            Utils.hideLoader();
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on each resume so the title is right when returning to this screen.
        getActivity().setTitle("Organization Details");
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri passed to it.
         */
        void onFragmentInteraction(Uri uri);
    }
}
