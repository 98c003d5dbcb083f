/*
 * Collects an organization referral form and posts it, with any attached images, as a multipart
 * request. The layout's fields are bound in onCreateView, and the three image buttons route
 * through onClick. Tapping add-document runs a storage-permission check, then a camera-permission
 * request, then opens the Matisse image picker. Each picked path passed to setImageFromFile goes
 * into both the upload list and the on-screen grid. Submitting validates every field, builds the
 * multipart body from the text and those paths, and on a successful reply sends the host activity
 * back to the dashboard.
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
 * Fragment that also acts as the single click listener for the submit, back and add-document
 * views, telling them apart by reference in onClick.
 */
public class SuggestOrganizationFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private CalibriButton submitBtn;
    private OnFragmentInteractionListener mListener;
    private CalibriTextInputEditText etOrganizationName, etOrganizationAddress, etOrganizationCountry,
            etOrganizationState, etOrganizationCity, etOrganizationPin, etOrganizationUserName,
            etOrganizationEmail, etOrganizationMobile, etOrganizationDescription;
    private ApiCalls apiCalls;
    private ImageView ivAddDocument,ivBack;
    private ExpandableHeightGridView documentsList;
    /**
     * Grid rows shown by NewDocumentsAdapter; it grows in step with filePaths, one entry per call
     * to setImageFromFile.
     */
    private ArrayList<OrganizationDocumentModel> documentModels = new ArrayList<>();
    /**
     * Absolute paths uploaded as documents[] parts; their order here is the order of the parts in
     * the request.
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    public SuggestOrganizationFragment() {
    }

    /**
     * Stores both strings in the arguments bundle rather than in fields, so onCreate reads them
     * back the same way whenever the fragment is created from these arguments.
     */
    public static SuggestOrganizationFragment newInstance(String param1, String param2) {
        SuggestOrganizationFragment fragment = new SuggestOrganizationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so suggestOrganization always has a client to post
        // with.
        apiCalls = new ApiCalls();
        // Arguments are absent when the no-arg constructor is used directly; both params then stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_suggest_organization, container, false);
        submitBtn = v.findViewById(R.id.btn_proceed);
        etOrganizationName = v.findViewById(R.id.et_organization_name);
        etOrganizationAddress = v.findViewById(R.id.et_organization_address);
        etOrganizationCountry = v.findViewById(R.id.et_organization_country);
        etOrganizationState = v.findViewById(R.id.et_organization_state);
        etOrganizationCity = v.findViewById(R.id.et_organization_city);
        etOrganizationPin = v.findViewById(R.id.et_organization_pin);
        etOrganizationUserName = v.findViewById(R.id.et_organization_username);
        etOrganizationEmail = v.findViewById(R.id.et_organization_email);
        etOrganizationMobile = v.findViewById(R.id.et_organization_phone);
        etOrganizationDescription = v.findViewById(R.id.et_organization_desription);
        ivAddDocument = v.findViewById(R.id.iv_add_document);
        ivBack = v.findViewById(R.id.iv_back);
        documentsList = v.findViewById(R.id.documents_list);
        // Set before any adapter is attached, so setImageFromFile only has to swap adapters later.
        documentsList.setExpanded(true);
        // Tints the add-document icon white using the host activity's resources, so this needs the
        // fragment to be attached.
        ivAddDocument.setColorFilter(getActivity().getResources().getColor(R.color.white));
        submitBtn.setOnClickListener(this);
        ivAddDocument.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        return v;
    }

    /**
     * Forwards the chosen destination to the host; after onDetach clears mListener this silently
     * does nothing.
     */
    public void onButtonPressed(FragmentEnum fragmentEnum) {
        if (mListener != null) {
            mListener.onFragmentInteraction(fragmentEnum);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so every later navigation call can assume a listener, or null
        // only after detach.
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
        // Reset on every resume so the title is restored when the user returns from the picker or
        // another screen.
        getActivity().setTitle("Suggest An Organization");
    }

    @Override
    public void onClick(View view) {
        if (view == submitBtn) {
            suggestOrganization();
        } else if (view == ivBack) {
            getActivity().onBackPressed();
        } else if (view == ivAddDocument) {
            // From Android 6 (API 23), WRITE_EXTERNAL_STORAGE is checked first; if it is missing,
            // only WRITE is requested. If WRITE is held but READ is not, READ is requested. Either
            // grant then reaches pickMedia through onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkStoragePermission()) {
                    if (checkExternalStoragePermission()) {
                        pickMedia();
                    } else {
                        isReadStoragePermissionGranted();
                    }
                } else {
                    isStoragePermissionGranted();
                }

            } else {
                // Below API 23, permissions are granted at install time, so the picker opens at
                // once.
                pickMedia();
            }
        }
    }

    /**
     * Reads all ten fields, checks nine of them, and only builds and sends the request when every
     * check passed.
     */
    private void suggestOrganization() {
        String errorMsg = null;

        String organizationName = etOrganizationName.getText().toString();
        String organizationAddress = etOrganizationAddress.getText().toString();
        String organizationCountry = etOrganizationCountry.getText().toString();
        String organizationState = etOrganizationState.getText().toString();
        String organizationCity = etOrganizationCity.getText().toString();
        String organizationPin = etOrganizationPin.getText().toString();
        String organizationUserName = etOrganizationUserName.getText().toString();
        String organizationEmail = etOrganizationEmail.getText().toString();
        String organizationMobile = etOrganizationMobile.getText().toString();
        String description = etOrganizationDescription.getText().toString();

        // The checks are independent, so every failing field shows its own inline error, and
        // errorMsg ends up holding the last failure. Only whether it is null matters below.
        if (organizationName.length() == 0) {
            errorMsg = "Please enter your organization name";
            etOrganizationName.setError("Please enter your organization name");
        }
        if (organizationAddress.length() == 0) {
            errorMsg = "Please enter your organization address";
            etOrganizationAddress.setError("Please enter your organization address");
        }
        if (organizationCountry.length() == 0) {
            errorMsg = "Please enter your country";
            etOrganizationCountry.setError("Please enter your country");
        }
        if (organizationState.length() == 0) {
            errorMsg = "Please enter your state";
            etOrganizationState.setError("Please enter your state");
        }
        if (organizationCity.length() == 0) {
            errorMsg = "Please enter your city";
            etOrganizationCity.setError("Please enter your city");
        }
        // Only the length is tested, so "12345" fails while "1234567" passes.
        if (organizationPin.length() < 6) {
            errorMsg = "Please enter your PIN(6 digits)";
            etOrganizationPin.setError("Please enter your PIN(6 digits)");
        }
        if (organizationEmail.length() == 0) {
            errorMsg = "Please enter your email";
            etOrganizationEmail.setError("Please enter your email");
        }
        if (organizationUserName.length() == 0) {
            errorMsg = "Please enter your name";
            etOrganizationUserName.setError("Please enter your name");
        }
        // A ten-character value such as "9876543210" passes, and any longer value passes too.
        if (organizationMobile.length() < 10) {
            errorMsg = "Please enter your phone(Minimum 10 digits)";
            etOrganizationMobile.setError("Please enter your phone(Minimum 10 digits)");
        }
        if (errorMsg == null) {
            try {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.addTextBody("name", organizationUserName);
                builder.addTextBody("email", organizationEmail);
                builder.addTextBody("user_mob", organizationMobile);
                // the mobile number doubles as the initial password
                builder.addTextBody("password", organizationMobile);
                builder.addTextBody("organisation_name",organizationName);
                builder.addTextBody("organisation_address1", organizationAddress);
                builder.addTextBody("organisation_county", organizationCountry);
                builder.addTextBody("organisation_state", organizationState);
                builder.addTextBody("organisation_city", organizationCity);
                builder.addTextBody("organisation_pincode", organizationPin);


                // An empty list adds no binary parts, so the text fields are sent alone. Each file
                // is labelled image/jpg under the same documents[] key and carries its own file
                // name. A path added twice is uploaded twice.
                for (int i = 0; i < filePaths.size(); i++) {
                    File file = new File(filePaths.get(i));
                    builder.addBinaryBody("documents[]", file, ContentType.create("image/jpg"), file.getName());
                }
                // The loader is shown only after the body is built, and every exit below hides it
                // again: success, a network failure, or an exception.
                Utils.showLoader(getActivity(), " Saving Organization...");
                apiCalls.postFormObjectRequestApi(getActivity(), "https://organisations.example/api/referOrganisation", builder, new ResponseCallbackCustom() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("DashboardResult", result);
                        Utils.hideLoader();

                        try {
                            // The reply must contain a boolean success and an object message. The
                            // message object is read before the branch, so a reply lacking it
                            // falls through to the generic Error dialog even when success is
                            // false.
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            JSONObject messageObject = jsonObject.getJSONObject("message");
                            if (success) {
                                // The text shown comes from the nested field, as in
                                // {"success":true,"message":{"message":"..."}}.
                                String message = messageObject.getString("message");
                                Utils.showConfirmDialog(getActivity(), message, new ConfirmationCallBck() {
                                    @Override
                                    public void OK() {
                                        // Navigation waits for the user to dismiss the dialog,
                                        // then the host switches to the dashboard.
                                        onButtonPressed(FragmentEnum.DASHBOARD);
                                    }
                                });
                            } else {
                                // Any reply whose success is false shows this fixed text, whatever
                                // the server's message says.
                                Utils.showDialog(getActivity(), "Email already taken");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Utils.showDialog(getActivity(), "Error");
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        Utils.hideLoader();
                        Log.e("Error ", String.valueOf(error.getMessage()));
                        Utils.showDialog(getActivity(), "Error");
                    }
                });

            } catch (Exception ex) {
                // Also covers a throw from postFormObjectRequestApi after the loader was already
                // shown.
                Utils.hideLoader();
                ex.printStackTrace();
            }
        }

    }

    private boolean checkStoragePermission() {
        // checkCallingOrSelfPermission is used here, unlike the checkSelfPermission calls below;
        // for a check from the app's own process the two give the same answer.
        return (getActivity().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true only when WRITE is already held. Otherwise it starts the system request under
     * code 1 and returns false; the outcome arrives later in onRequestPermissionsResult.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permission requests use code 1, and the code is not inspected. Whichever request
        // was granted first in its result array opens the picker, while a denial does nothing.
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickMedia();
        }
    }

    private boolean checkExternalStoragePermission() {
        return (getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Mirrors isStoragePermissionGranted for READ_EXTERNAL_STORAGE and shares its request code 1.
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

    private void pickMedia() {
        // RxPermissions is bound to the host activity. The WRITE request just below has no
        // subscriber, and only the CAMERA result decides whether the picker opens.
        final RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The camera grant is needed because capture(true) adds a take-photo
                        // entry. The capture strategy builds the authority from the package name
                        // plus ".provider", which must match a file provider declared for the app.
                        if (aBoolean) {
                            // Limits selection to one image and passes 320, 320 and 5 * K * K,
                            // which is 5 MiB with K = 1024, to GifSizeFilter. The picker is
                            // started from the host activity, so the chosen image comes back there
                            // under request code 23, not to this fragment.
                            Matisse.from(getActivity())
                                    .choose(MimeType.ofImage(), false)
                                    .countable(true)
                                    .capture(true)
                                    .captureStrategy(new CaptureStrategy(true, getContext().getPackageName() + ".provider"))
                                    .maxSelectable(1)
                                    .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())
                                    .forResult(23);
                        } else {
                            // The user is told when the camera permission was refused, and the
                            // picker stays closed.
                            Toast.makeText(getActivity(), R.string.permission_request_denied, Toast.LENGTH_LONG).show();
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
     * Appends to both lists so they stay the same length, then builds a new adapter over the whole
     * model list. The grid is redrawn with every document, not only the new one. Needs
     * onCreateView to have run, since documentsList is used directly.
     */
    public void setImageFromFile(String filePath){
        filePaths.add(filePath);
        OrganizationDocumentModel model = new OrganizationDocumentModel();
        model.setFileName(filePath);
        documentModels.add(model);
        NewDocumentsAdapter documentsAdapter =  new NewDocumentsAdapter(getActivity(),documentModels);
        documentsList.setAdapter(documentsAdapter);
    }



    /**
     * Must be implemented by any activity hosting this fragment; onAttach throws otherwise. It is
     * used only to leave for the dashboard after a successful submission.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(FragmentEnum fragmentEnum);
    }
}
