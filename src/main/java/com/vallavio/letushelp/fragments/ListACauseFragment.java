/*
 * Collects the details of a new cause, plus optional image documents, and posts them as a
 * multipart form to the add-cause endpoint. Tapping the add-document icon runs a permission chain
 * (write storage, then read storage, then the camera through RxPermissions) before opening the
 * Matisse picker for one image. Picked paths arrive through setImageFromFile, which stores them
 * and redraws the documents grid. suggestCause validates the fields, builds the request with one
 * binary part per stored path, and on success shows the server's message before telling the host
 * to go to the dashboard. The host activity must implement OnFragmentInteractionListener, which
 * onAttach checks.
 */
package com.vallavio.letushelp.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.vallavio.letushelp.R;
import com.vallavio.letushelp.WebService.ApiCalls;
import com.vallavio.letushelp.adapters.NewDocumentsAdapter;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.helper.GifSizeFilter;
import com.vallavio.letushelp.interfaces.ConfirmationCallBck;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.models.organization.OrganizationDocumentModel;
import com.vallavio.letushelp.utils.Utils;
import com.vallavio.letushelp.views.CalibriButton;
import com.vallavio.letushelp.views.CalibriTextInputEditText;
import com.vallavio.letushelp.views.ExpandableHeightGridView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ListACauseFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ListACauseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ListACauseFragment extends Fragment implements View.OnClickListener{
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ImageView ivAddDocument, ivBack;
    private ExpandableHeightGridView documentsList;
    /**
     * Grows in step with filePaths: each setImageFromFile call adds one model here and one path
     * there.
     */
    private ArrayList<OrganizationDocumentModel> documentModels = new ArrayList<>();

    private String mParam1;
    private String mParam2;

    private ApiCalls apiCalls;
    /**
     * Absolute file paths, in the order they were picked; each one is sent as a documents[] part
     * on submit.
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    private CalibriButton submitBtn;
    private CalibriTextInputEditText etCauseName, etCauseAddress, etCauseCountry, etCauseState, etCauseCity,
            etCausePin, etCauseUserName, etCauseEmail, etCauseMobile, etCauseDescription;

    private OnFragmentInteractionListener mListener;

    public ListACauseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ListACauseFragment.
     */
    public static ListACauseFragment newInstance(String param1, String param2) {
        ListACauseFragment fragment = new ListACauseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and used only by suggestCause.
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
        View view = inflater.inflate(R.layout.fragment_list_acause, container, false);

        submitBtn = view.findViewById(R.id.btn_proceed);

        etCauseName = view.findViewById(R.id.et_cause_name);
        etCauseAddress = view.findViewById(R.id.et_cause_address);
        etCauseCountry = view.findViewById(R.id.et_cause_country);
        etCauseState = view.findViewById(R.id.et_cause_state);
        etCauseCity = view.findViewById(R.id.et_cause_city);
        etCausePin = view.findViewById(R.id.et_cause_pin);
        etCauseUserName = view.findViewById(R.id.et_cause_username);
        etCauseEmail = view.findViewById(R.id.et_cause_email);
        etCauseMobile = view.findViewById(R.id.et_cause_phone);
        etCauseDescription = view.findViewById(R.id.et_cause_desription);
        ivAddDocument = view.findViewById(R.id.iv_add_document);
        ivBack = view.findViewById(R.id.iv_back);
        documentsList = view.findViewById(R.id.documents_list);
        documentsList.setExpanded(true);
        ivAddDocument.setColorFilter(getActivity().getResources().getColor(R.color.white));

        submitBtn.setOnClickListener(this);
        ivAddDocument.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        return view;
    }

    public void onButtonPressed(FragmentEnum fe) {
        if (mListener != null) {
            mListener.onFragmentInteraction(fe);
        }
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
        // Set on every resume, so coming back to this screen restores its title in the shared
        // activity.
        getActivity().setTitle("Suggest A Cause");
    }

    @Override
    public void onClick(View v) {
        if(v == submitBtn){

            suggestCause();

        }else if(v == ivBack){
            getActivity().onBackPressed();
        }else if(v == ivAddDocument){
            // From API 23 (M) on, storage permissions are granted at runtime and are checked
            // first; below that they were granted at install, so the picker opens at once.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Each tap requests at most one permission: write if it is missing, otherwise read
                // if that is missing. A grant then opens the picker from
                // onRequestPermissionsResult, which does not recheck the other permission.
                if(checkStoragePermission()){
                    if(checkExternalStoragePermission()){
                        pickMedia();
                    }
                    else{
                        isReadStoragePermissionGranted();
                    }
                }
                else{
                    isStoragePermissionGranted();
                }
            }else{
                pickMedia();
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
        void onFragmentInteraction(FragmentEnum fe);
    }

    private void suggestCause(){

        // Keeps only the message of the last failing check. Each failing field also gets its own
        // inline error, so every bad field is flagged in one pass, and a null value here means the
        // form may be sent.
        String errorMessage = null;
        String causeName = etCauseName.getText().toString();
        String causeAddress = etCauseAddress.getText().toString();
        String causeCountry = etCauseCountry.getText().toString();
        String causeState = etCauseState.getText().toString();
        String causeCity = etCauseCity.getText().toString();
        String causePin = etCausePin.getText().toString();
        String userName = etCauseUserName.getText().toString();
        String userEmail = etCauseEmail.getText().toString();
        String userMobile = etCauseMobile.getText().toString();
        String causeDescription = etCauseDescription.getText().toString();

        if(causeName.length() == 0){
            errorMessage = "Please enter your Cause name";
            etCauseName.setError("Please enter your Cause name");
        }
        if(causeAddress.length() == 0){
            errorMessage = "Please enter your Cause address";
            etCauseAddress.setError("Please enter your Cause address");
        }
        if(causeCountry.length() == 0){
            errorMessage = "Please enter your country";
            etCauseCountry.setError("Please enter your country");
        }

        if(causeState.length() == 0){
            errorMessage = "Please enter your state";
            etCauseState.setError("Please enter your state");
        }

        if(causeCity.length() == 0){
            errorMessage = "Please enter your city";
            etCauseCity.setError("Please enter your city");
        }

        // These are length checks only. The PIN passes at 6 or more characters and the phone at 10
        // or more, so "12345" fails and "1234567" passes; this code does not check that the
        // characters are digits.
        if(causePin.length() < 6){
            errorMessage = "Please enter your PIN(6 digits)";
            etCausePin.setError("Please enter your PIN(6 digits)");
        }
        if(userEmail.length() == 0){
            errorMessage = "Please enter your email";
            etCauseEmail.setError("Please enter your email");
        }
        if(userName.length() == 0){
            errorMessage = "Please enter your name";
            etCauseUserName.setError("Please enter your name");
        }

        if(userMobile.length() < 10){
            errorMessage = "Please enter your phone(Minimum 10 digits)";
            etCauseMobile.setError("Please enter your phone(Minimum 10 digits)");
        }

        // When any check fails, no request is made and errorMessage is not shown anywhere, so the
        // inline field errors are the only feedback.
        if(errorMessage == null){

            try{

                // Field keys are sent exactly as spelled here and must match what the endpoint
                // reads; the single address field fills all three address parts.
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.addTextBody("contact_person", userName);
                builder.addTextBody("contact_email", userEmail);
                builder.addTextBody("contact_mob", userMobile);
                builder.addTextBody("cause_name", causeName);
                builder.addTextBody("cause_address1", causeAddress);
                builder.addTextBody("cause_address2", causeAddress);
                builder.addTextBody("cause_address3", causeAddress);
                builder.addTextBody("cause_county", causeCountry);
                builder.addTextBody("cause_state", causeState);
                builder.addTextBody("cause_city", causeCity);
                builder.addTextBody("cause_pincode", causePin);
                builder.addTextBody("cause_details", causeDescription);

                // Each picked file becomes its own documents[] part, typed image/jpg and named by
                // the file's name; with no paths, the form is sent without documents.
                for(int i=0;i<filePaths.size();i++) {
                    File f = new File(filePaths.get(i));
                    builder.addBinaryBody("documents[]", f, ContentType.create("image/jpg"), f.getName());
                }

                // The call is asynchronous, so the callbacks below run later and call
                // getActivity(), which returns null if the fragment has been detached by then.
                apiCalls.postFormObjectRequestApi(getActivity(), "https://app-server.example/api/addCause", builder, new ResponseCallbackCustom() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("DashboardResult", response);

                        try{

                            JSONObject responseObj = new JSONObject(response);

                            // The reply must hold a boolean success and a message object; a
                            // missing key throws into the catch below, which shows a generic
                            // error.
                            boolean success = responseObj.getBoolean("success");
                            JSONObject messageObj = responseObj.getJSONObject("message");

                            if(success){

                                // The text shown is the nested string message.message.
                                String message = messageObj.getString("message");

                                Utils.showConfirmDialog(getActivity(), message, new ConfirmationCallBck() {

                                    @Override
                                    public void OK() {
                                        // Navigation to the dashboard happens only after the user
                                        // confirms the dialog.
                                        onButtonPressed(FragmentEnum.DASHBOARD);
                                    }
                                });

                            }else{
                                // Any reply with success false shows this fixed text, whatever the
                                // server sent in its message.
                                Utils.showDialog(getActivity(), "Email already taken");
                            }


                        }catch(Exception e){
                            e.printStackTrace();
                            Utils.showDialog(getActivity(), "Error");
                        }
                    }

                    @Override
                    public void onFailure(VolleyError e) {
                        Log.e("Error ", String.valueOf(e.getMessage()));
                        Utils.showDialog(getActivity(), "Error");
                    }
                });

            }catch (Exception e){
                // Exceptions thrown while building or sending the form are only logged; the user
                // sees no dialog.
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * Check storage permission
     */

    private boolean checkStoragePermission() {
        // Returns true only for PERMISSION_GRANTED; outside an IPC call,
        // checkCallingOrSelfPermission reports this app's own grant.
        int res = getActivity().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (res == PackageManager.PERMISSION_GRANTED) {
            return true;

        } else {

            return false;
        }
    }

    /**
     * Returns true when write storage is already granted or the API level is below 23. Otherwise
     * it starts a system request with code 1 and returns false, and the outcome arrives later in
     * onRequestPermissionsResult; onClick ignores the return value.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked, so the write and read requests (both code 1) take this
        // same path. Only the first result decides, and a denial does nothing.
        if (grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickMedia();
            }
        }
    }

    private boolean checkExternalStoragePermission() {

        int res = getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (res == PackageManager.PERMISSION_GRANTED) {
            return true;

        } else {

            return false;
        }
    }

    /**
     * Follows the same flow as isStoragePermissionGranted but for READ_EXTERNAL_STORAGE, again
     * with request code 1.
     */
    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }

    private void pickMedia(){

        // Bound to the host activity; the camera permission is needed because the picker offers
        // image capture.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the camera request is subscribed to, and its single boolean result decides whether
        // the picker opens.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) { // Always true pre-M
                    // Opens the Matisse picker for images only, with at most one selection, camera
                    // capture and portrait orientation. Capture uses a FileProvider whose
                    // authority is the package name plus ".provider", which must match the
                    // manifest. Because Matisse.from is given the activity, the result comes back
                    // to the activity's onActivityResult with request code 23.
                    Matisse.from(getActivity())
                            .choose(MimeType.ofImage(), false)
                            .countable(true)
                            .capture(true)
                            .captureStrategy(
                                    new CaptureStrategy(true, getContext().getPackageName() + ".provider"))
                            .maxSelectable(1)
                            .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .forResult(23);
                } else {
                    // Shown when the camera permission is refused.
                    Toast.makeText(getActivity(), R.string.permission_request_denied,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Appends one path and rebuilds the adapter over the whole list each time, so the grid shows
     * every document picked so far; the path also serves as the model's file name. It must be
     * called after onCreateView, because it uses documentsList.
     */
    public void setImageFromFile(String filePath){
        filePaths.add(filePath);

        OrganizationDocumentModel documentModel = new OrganizationDocumentModel();
        documentModel.setFileName(filePath);
        documentModels.add(documentModel);

        NewDocumentsAdapter documentsAdapter = new NewDocumentsAdapter(getActivity(), documentModels);
        documentsList.setAdapter(documentsAdapter);
    }
}
