/*
 * Loads an organization's bank details into an editable form and posts the edited values back to
 * the server. onCreateView binds ten input fields and the save button, then calls
 * fetchBankDetails, which GETs the record, copies its non-null keys into the shared bankModel
 * field and fills the form through setData. A click on save runs saveBankDetails, which checks the
 * required fields and builds a multipart form. The form carries bank_id and organisation_id from
 * bankModel plus the typed values, and is posted to the update endpoint. Because those two ids
 * come from bankModel, a save sends them only if the fetch has already succeeded and filled them
 * in.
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
import com.vallavio.letushelp.interfaces.ConfirmationCallBck;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.models.organization.OrganizationBankModel;
import com.vallavio.letushelp.utils.Utils;
import com.vallavio.letushelp.views.CalibriButton;
import com.vallavio.letushelp.views.CalibriTextInputEditText;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OrganizationBankEditFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link OrganizationBankEditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrganizationBankEditFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Network helper shared by the fetch and the save; it must be set before onCreateView runs.
     */
    ApiCalls apiCalls;
    private CalibriTextInputEditText etNameOfBank;
    private CalibriTextInputEditText etBranch;
    private CalibriTextInputEditText etAccountName;
    private CalibriTextInputEditText etAccountNumber;
    private CalibriTextInputEditText etIfscCode;
    private CalibriTextInputEditText etMicrCode;
    private CalibriTextInputEditText etSwiftCode;
    private CalibriTextInputEditText etPaytmNumber;
    private CalibriTextInputEditText etUpiCode;
    private CalibriTextInputEditText etGstNumber;
    private CalibriButton btnSave;
    /**
     * Holds the state shared between the fetch and the save. The fetch writes every parsed field
     * into it, and the save reads only bank_id and organisation_id back from it. It lives for the
     * whole fragment, so a later fetch overwrites fields the server returns and keeps earlier
     * values for fields it leaves out or sends as null.
     */
    private OrganizationBankModel bankModel = new OrganizationBankModel();
    private String mParam1;
    private String mParam2;

    /**
     * Host activity cast in onAttach and cleared in onDetach, so it is non-null only while
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public OrganizationBankEditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrganizationBankEditFragment.
     */
    public static OrganizationBankEditFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle so they are restored in onCreate when the
        // system recreates the fragment.
        OrganizationBankEditFragment fragment = new OrganizationBankEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because fetchBankDetails uses it there.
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
        View view = inflater.inflate(R.layout.fragment_organization_bank_edit, container, false);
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
        btnSave = view.findViewById(R.id.btn_proceed);
        // The fragment itself is the click handler, and onClick tells the save button apart by
        // identity.
        btnSave.setOnClickListener(this);
        // The request starts before the view is returned, so setData may run after the layout is
        // attached. It relies on the field references assigned just above.
        fetchBankDetails();
        return view;
    }

    /**
     * Passes the Uri to the host while attached and does nothing once onDetach has cleared
     * mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Copies each display field of the model straight into its input. bank_id, organisation_id and
     * the timestamps are kept in the model and never shown.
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
        // Any host activity must implement the listener, or attaching fails at once with a
        // RuntimeException that names the activity.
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
     * GETs the bank record and parses it on success. A failed request is only logged, and a
     * response that fails to parse is only printed. In both cases setData is not called and the
     * form keeps whatever it showed.
     */
    private void fetchBankDetails() {
        try {
            String url = "https://api.example/api/editBanks";
            apiCalls.getApiPerform(getActivity(), url, new ResponseCallbackCustom() {
                @Override
                public void onSuccess(String response) {
                    Log.e("DashboardResult", response);
                    Utils.hideLoader();
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // A response without a "bankDetails" object throws here, so the model is
                        // left unchanged and the form is not filled.
                        JSONObject jsonObject = responseObject.getJSONObject("bankDetails");
                        // Each key is copied only when present and not the text "null" in any
                        // letter case, which also catches a JSON null read as a string. Example:
                        // {"account_name":null} leaves the model's account name as it was.
                        if (jsonObject.has("account_name") && !jsonObject.getString("account_name").equalsIgnoreCase("null")) {
                            bankModel.setAccountName(jsonObject.getString("account_name"));
                        }
                        if (jsonObject.has("account_no") && !jsonObject.getString("account_no").equalsIgnoreCase("null")) {
                            bankModel.setAccountNo(jsonObject.getString("account_no"));
                        }
                        if (jsonObject.has("bank_id") && !jsonObject.getString("bank_id").equalsIgnoreCase("null")) {
                            bankModel.setBankId(jsonObject.getString("bank_id"));
                        }
                        if (jsonObject.has("bank_name") && !jsonObject.getString("bank_name").equalsIgnoreCase("null")) {
                            bankModel.setBankName(jsonObject.getString("bank_name"));
                        }
                        if (jsonObject.has("branch_name") && !jsonObject.getString("branch_name").equalsIgnoreCase("null")) {
                            bankModel.setBranchName(jsonObject.getString("branch_name"));
                        }
                        if (jsonObject.has("created_at") && !jsonObject.getString("created_at").equalsIgnoreCase("null")) {
                            bankModel.setCreatedAt(jsonObject.getString("created_at"));
                        }
                        if (jsonObject.has("gst_no") && !jsonObject.getString("gst_no").equalsIgnoreCase("null")) {
                            bankModel.setGstNo(jsonObject.getString("gst_no"));
                        }
                        if (jsonObject.has("ifsc_code") && !jsonObject.getString("ifsc_code").equalsIgnoreCase("null")) {
                            bankModel.setIfscCode(jsonObject.getString("ifsc_code"));
                        }
                        if (jsonObject.has("micr_code") && !jsonObject.getString("micr_code").equalsIgnoreCase("null")) {
                            bankModel.setMicrCode(jsonObject.getString("micr_code"));
                        }
                        if (jsonObject.has("organisation_id") && !jsonObject.getString("organisation_id").equalsIgnoreCase("null")) {
                            bankModel.setOrganizationId(jsonObject.getString("organisation_id"));
                        }
                        if (jsonObject.has("paytm_no") && !jsonObject.getString("paytm_no").equalsIgnoreCase("null")) {
                            bankModel.setPaytmNo(jsonObject.getString("paytm_no"));
                        }
                        if (jsonObject.has("swift_code") && !jsonObject.getString("swift_code").equalsIgnoreCase("null")) {
                            bankModel.setSwiftCode(jsonObject.getString("swift_code"));
                        }
                        if (jsonObject.has("updated_at") && !jsonObject.getString("updated_at").equalsIgnoreCase("null")) {
                            bankModel.setUpdatedAt(jsonObject.getString("updated_at"));
                        }
                        if (jsonObject.has("upi_code") && !jsonObject.getString("upi_code").equalsIgnoreCase("null")) {
                            bankModel.setUpiCode(jsonObject.getString("upi_code"));
                        }
                        // Fall back to the top-level organisation id when the bank details lack one
                        if (bankModel.getOrganizationId() == null && responseObject.has("organisation_id") && !responseObject.getString("organisation_id").equalsIgnoreCase("null")) {
                            bankModel.setOrganizationId(responseObject.getString("organisation_id"));
                        }
                        // Runs only when every step above succeeded; an exception part-way leaves
                        // the model partly updated and the form untouched.
                        setData(bankModel);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    // getMessage may be null, so String.valueOf turns it into the text "null" for
                    // the log call.
                    Log.e("Error ", String.valueOf(error.getMessage()));
                }
            });
        } catch (Exception ex) {
            // Reached when issuing the request throws before any callback runs.
            Utils.hideLoader();
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title is restored when the user returns to this screen.
        getActivity().setTitle("Organization Details");
    }

    @Override
    public void onClick(View v) {
        // Identity check on the one registered button; any other view is ignored.
        if (v == btnSave) {
            Utils.hideKeyboard(getActivity());
            saveBankDetails();
        }
    }

    /**
     * Reads all ten inputs and marks each empty required field with its own error. It posts the
     * form only when none failed. MICR, SWIFT, Paytm and UPI are optional and are sent even when
     * empty.
     */
    private void saveBankDetails() {
        String nameOfbank = etNameOfBank.getText().toString();
        String branchName = etBranch.getText().toString();
        String actName = etAccountName.getText().toString();
        String actNo = etAccountNumber.getText().toString();
        String ifscCode = etIfscCode.getText().toString();
        String micrCode = etMicrCode.getText().toString();
        String swiftCode = etSwiftCode.getText().toString();
        String paytmCode = etPaytmNumber.getText().toString();
        String upiCode = etUpiCode.getText().toString();
        String gstNo = etGstNumber.getText().toString();
        // Used only as a pass or fail flag. Each failed check overwrites it, so it ends up holding
        // the text of the last failing check and is never shown. Example: bank name and IFSC both
        // empty flags both fields, leaves the IFSC text here, and sends no request.
        String message = null;
        // The test is on raw length with no trimming, so a value of one space passes.
        if (nameOfbank.length() == 0) {
            message = "Please enter your bank name";
            etNameOfBank.setError("Please enter your bank name");
        }
        if (branchName.length() == 0) {
            message = "Please enter your branch name";
            etBranch.setError("Please enter your branch name");
        }
        if (actName.length() == 0) {
            message = "Please enter your Account Name";
            etAccountName.setError("Please enter your Account Name");
        }
        if (actNo.length() == 0) {
            message = "Please enter your Account Number";
            etAccountNumber.setError("Please enter your Account Number");
        }
        if (ifscCode.length() == 0) {
            message = "Please enter your IFSC Code";
            etIfscCode.setError("Please enter your IFSC Code");
        }

        // Same emptiness test as the others, written as less than 1.
        if (gstNo.length() < 1) {
            message = "Please enter your GST Number";
            etGstNumber.setError("Please enter your GST Number");
        }
        // The request is built and sent only when all six required fields are non-empty.
        if (message == null) {
            try {
                String url = "https://api.example/api/updateBanks";
                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                // Both ids come from the model that fetchBankDetails filled in, not from the form.
                entityBuilder.addTextBody("bank_id", bankModel.getBankId());
                entityBuilder.addTextBody("organisation_id", bankModel.getOrganizationId());
                // Field names match the keys read in fetchBankDetails, so a save followed by a
                // fetch round-trips the same values.
                entityBuilder.addTextBody("bank_name", nameOfbank);
                entityBuilder.addTextBody("branch_name", branchName);
                entityBuilder.addTextBody("account_name", actName);
                entityBuilder.addTextBody("account_no", actNo);
                entityBuilder.addTextBody("ifsc_code", ifscCode);
                // Optional fields go out as empty strings when left blank, not omitted.
                entityBuilder.addTextBody("micr_code", micrCode);
                entityBuilder.addTextBody("swift_code", swiftCode);
                entityBuilder.addTextBody("paytm_no", paytmCode);
                entityBuilder.addTextBody("upi_code", upiCode);
                entityBuilder.addTextBody("gst_no", gstNo);
                // Shown just before posting and hidden in both callbacks, and also in the catch
                // below if sending throws.
                Utils.showLoader(getActivity(), " Saving Bank Details...");
                apiCalls.postFormObjectRequestApi(getActivity(), url, entityBuilder, new ResponseCallbackCustom() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("DashboardResult", response);
                        Utils.hideLoader();
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // Expects a boolean "success" and an object "message" that holds a
                            // string "message". If either key is missing, the catch below shows
                            // the generic error dialog.
                            boolean isSuccess = responseObject.getBoolean("success");
                            // Read before the branch because both outcomes show the text inside
                            // this object. This local message hides the validation variable of the
                            // same name.
                            JSONObject messageObject = responseObject.getJSONObject("message");
                            if (isSuccess) {
                                String message = messageObject.getString("message");
                                Utils.showConfirmDialog(getActivity(), message, new ConfirmationCallBck() {
                                    @Override
                                    public void OK() {
                                        // Leaves the screen only after the user confirms the
                                        // success dialog.
                                        getActivity().onBackPressed();
                                    }
                                });

                            } else {
                                // A response with success false shows the server's message and
                                // keeps the form open for correction.
                                Utils.showDialog(getActivity(), messageObject.getString("message"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Also covers a response body that is not JSON.
                            Utils.showDialog(getActivity(), "Error");
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // The loader is hidden before the dialog so the dialog is not covered.
                        Utils.hideLoader();
                        Log.e("Error ", String.valueOf(error.getMessage()));
                        Utils.showDialog(getActivity(), "Error");
                    }
                });

            } catch (Exception ex) {
                // Reached when building or sending the request throws before any callback runs.
                Utils.hideLoader();
                ex.printStackTrace();
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
