/*
 * Loads an organisation's record from the server, fills an edit form with it, and posts the edited
 * form back as a multipart request together with any newly chosen document images and logo.
 * onCreate creates the ApiCalls client, and onCreateView binds the views and then starts the
 * fetch. The fetch fills organizationModel and the shared documents list, and setData binds both
 * to the screen. The logo and document icons record which target is being chosen in logoSelected,
 * check storage permissions and open an image picker. The picker is started from the host
 * activity, so the chosen path comes back through the public setImageFromFile, which updates
 * logoPath or the paired filePaths and documents lists that updateOrganization later uploads.
 */
package com.vallavio.letushelp.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.vallavio.letushelp.models.organization.OrganizationDataModel;
import com.vallavio.letushelp.models.organization.OrganizationDocumentModel;
import com.vallavio.letushelp.models.organization.OrganizationsDetailModel;
import com.vallavio.letushelp.utils.Utils;
import com.vallavio.letushelp.views.CalibriButton;
import com.vallavio.letushelp.views.CalibriTextInputEditText;
import com.vallavio.letushelp.views.ExpandableHeightGridView;
import com.squareup.picasso.Picasso;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requires the host activity to implement OnFragmentInteractionListener; onAttach throws
 * otherwise. Both click handling and permission results are routed through this fragment.
 */
public class OrganisationDataEditFragment extends Fragment implements View.OnClickListener{

    /**
     * Bundle keys under which newInstance stores its two string arguments and onCreate reads them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Created in onCreate, so it exists before onCreateView triggers the first fetch.
     */
    private ApiCalls apiCalls;
    private OnFragmentInteractionListener mListener;
    private CalibriButton submitBtn;
    private NewDocumentsAdapter documentListAdapter;
    /**
     * Holds the server documents first and then locally chosen ones; the grid adapter is built on
     * this same list object, and the fetch edits it in place rather than replacing it.
     */
    private ArrayList<OrganizationDocumentModel> documents = new ArrayList<>();
    /**
     * Local file paths chosen for upload as documents. Every path here is also the file name of
     * one entry in documents, which is how a later fetch tells local entries apart from server
     * ones.
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    /**
     * Created once and reused, so a repeated fetch overwrites fields in place; a key missing from
     * a later response leaves the previous value in organizationModel.
     */
    private OrganizationDataModel organizationDataModel = new OrganizationDataModel();
    private OrganizationsDetailModel organizationModel = new OrganizationsDetailModel();

    /**
     View refernces
     */

    private CalibriTextInputEditText etOrganizationName, etOrganizationAddress1, etOrganizationAddress2, etOrganizationAddress3,
            etOrganizationCountry, etOrganizationState, etOrganizationCity, etOrganizationPin, etOrganizationUserName,
            etOrganizationEmail, etOrganizationMobile, etOrganizationDescription;
    private ImageView ivAddDocument, ivOrganisationLogo;
    private ExpandableHeightGridView documentsList;
    /**
     Ends Here
     */

    public static OrganisationDataEditFragment newInstance(String param1, String param2) {
        OrganisationDataEditFragment fragment = new OrganisationDataEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public OrganisationDataEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, because onCreateView starts the fetch straight
        // away.
        apiCalls = new ApiCalls();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organisation_data_edit, container, false);

        /**
         Initialising views
         */

        submitBtn = view.findViewById(R.id.btn_proceed);
        etOrganizationName = view.findViewById(R.id.et_organization_name);
        etOrganizationAddress1 = view.findViewById(R.id.et_organization_address_1);
        etOrganizationAddress2 = view.findViewById(R.id.et_organization_address_2);
        etOrganizationAddress3 = view.findViewById(R.id.et_organization_address_3);
        etOrganizationCountry = view.findViewById(R.id.et_organization_country);
        etOrganizationState = view.findViewById(R.id.et_organization_state);
        etOrganizationCity = view.findViewById(R.id.et_organization_city);
        etOrganizationPin = view.findViewById(R.id.et_organization_pin);
        etOrganizationUserName = view.findViewById(R.id.et_organization_username);
        etOrganizationEmail = view.findViewById(R.id.et_organization_email);
        etOrganizationMobile = view.findViewById(R.id.et_organization_phone);
        etOrganizationDescription = view.findViewById(R.id.et_organization_desription);
        ivAddDocument = view.findViewById(R.id.iv_add_document);
        ivOrganisationLogo = view.findViewById(R.id.iv_org_logo);
        documentsList = view.findViewById(R.id.documents_list);
        // Lets the grid measure to the full height of its items instead of scrolling on its own.
        documentsList.setExpanded(true);
        // Tints the add-document icon white.
        ivAddDocument.setColorFilter(getActivity().getResources().getColor(R.color.white));

        /**
         Ends Here
         */

        /**
         Setting click listeners
         */
        submitBtn.setOnClickListener(this);
        ivAddDocument.setOnClickListener(this);
        ivOrganisationLogo.setOnClickListener(this);

        // Runs on every view creation, so returning to this fragment reloads the record and
        // rebuilds the document list as described in the fetch.
        fetchOrganizationDetails();
        return view;
    }

    /**
     * Shows a loader and requests the organisation from the server; on success it copies each
     * present key of the "org" object into organizationModel, merges the "documents" array into
     * the documents list and calls setData. If "org" or "documents" is missing, the JSON exception
     * is caught after the loader is hidden, and the form keeps its current contents. A network
     * failure only hides the loader and logs the message.
     */
    private void fetchOrganizationDetails() {
        try{
            Utils.showLoader(getActivity(), "Loading Organization details..");
            apiCalls.getApiPerform(getActivity(), "https://app-server.example/api/editOrganisation", new ResponseCallbackCustom() {
                @Override
                public void onSuccess(String result) {
                    Log.e("DashboardResult", result);
                    Utils.hideLoader();
                    try{

                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject orgJson = jsonObject.getJSONObject("org");
                        // Each key is copied only when present, so absent keys keep what the model
                        // already had, or its defaults on the first fetch.
                        if (orgJson.has("organisation_id"))
                            organizationModel.setOrganizationId(orgJson.getString("organisation_id"));

                        if (orgJson.has("organisation_name"))
                            organizationModel.setOrganizationName(orgJson.getString("organisation_name"));

                        if (orgJson.has("organisation_address1"))
                            organizationModel.setOrganizationAddress1(orgJson.getString("organisation_address1"));

                        if (orgJson.has("organisation_address2"))
                            organizationModel.setOrganizationAddress2(orgJson.getString("organisation_address2"));

                        if (orgJson.has("organisation_address3"))
                            organizationModel.setOrganizationAddress3(orgJson.getString("organisation_address3"));

                        if (orgJson.has("organisation_details"))
                            organizationModel.setOrganizationDetails(orgJson.getString("organisation_details"));

                        if (orgJson.has("contact_person"))
                            organizationModel.setContactPerson(orgJson.getString("contact_person"));

                        if (orgJson.has("contact_email"))
                            organizationModel.setContactEmail(orgJson.getString("contact_email"));

                        if (orgJson.has("contact_mob"))
                            organizationModel.setContactMob(orgJson.getString("contact_mob"));

                        // The response key is spelled "organisation_county" and is stored as the
                        // country; the update request sends it back under the same key.
                        if (orgJson.has("organisation_county"))
                            organizationModel.setOrganizationCountry(orgJson.getString("organisation_county"));

                        if (orgJson.has("organisation_state"))
                            organizationModel.setOrganizationState(orgJson.getString("organisation_state"));

                        if (orgJson.has("organisation_city"))
                            organizationModel.setOrganizationCity(orgJson.getString("organisation_city"));

                        if (orgJson.has("organisation_pincode"))
                            organizationModel.setOrganizationPin(orgJson.getString("organisation_pincode"));

                        if (orgJson.has("organisation_userId"))
                            organizationModel.setOrganizationUserId(orgJson.getString("organisation_userId"));

                        if (orgJson.has("organisation_status"))
                            organizationModel.setOrganizationStatus(orgJson.getString("organisation_status"));

                        if (orgJson.has("org_logo"))
                            organizationModel.setOrganizationLogo(orgJson.getString("org_logo"));

                        if (orgJson.has("comments"))
                            organizationModel.setComments(orgJson.getString("comments"));

                        // getJSONArray throws when the key is absent, which skips the rest of the
                        // block, including setData.
                        JSONArray array = jsonObject.getJSONArray("documents");
                        // A fetch after the view is created again replaces the server documents of
                        // the last one. Files picked on this device stay, after the server's.
                        for (int i = documents.size() - 1; i >= 0; i--)
                            if (!filePaths.contains(documents.get(i).getFileName()))
                                documents.remove(i);
                        // Inserting at index i rather than appending puts server documents ahead
                        // of the kept local ones in response order. For example, with local
                        // [/x.jpg] kept and two server entries, the inserts at 0 and 1 give [s0,
                        // s1, /x.jpg].
                        for (int i = 0; i < array.length(); i++) {
                            OrganizationDocumentModel documentModel = new OrganizationDocumentModel();
                            JSONObject object = array.getJSONObject(i);
                            if (object.has("document_id"))
                                documentModel.setDocumentId(object.getString("document_id"));

                            if (object.has("organisation_id"))
                                documentModel.setOrganizationId(object.getString("organisation_id"));

                            // Server file names get a fixed base URL prepended here, so they never
                            // equal the plain local paths in filePaths unless a local path happens
                            // to be that same URL.
                            if (object.has("file_name"))
                                documentModel.setFileName("http://files.example/documents/" + object.getString("file_name"));

                            if (object.has("status"))
                                documentModel.setStatus(object.getString("status"));

                            if (object.has("created_at"))
                                documentModel.setCreatedAt(object.getString("created_at"));

                            if (object.has("updated_at"))
                                documentModel.setUpdatedAt(object.getString("updated_at"));

                            // Uses an index insert so that the server entries stay in front of any
                            // locally chosen files that the earlier removal kept.
                            documents.add(i, documentModel);
                        }
                        organizationDataModel.setOrganizationsDetailModel(organizationModel);
                        // Stores the same list object that the grid adapter is bound to in
                        // setData.
                        organizationDataModel.setDocuments(documents);
                        setData(organizationDataModel);

                    } catch (Exception e) {
                        Utils.hideLoader();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    Utils.hideLoader();
                    Log.e("Error ", String.valueOf(volleyError.getMessage()));
                }
            });
        } catch (Exception e) {
            Utils.hideLoader();
            e.printStackTrace();
        }
    }

    /**
     * Absolute path of a newly chosen logo; it stays empty until one is chosen, and
     * updateOrganization attaches a logo file only when it is not empty.
     */
    private String logoPath = "";

    /**
     * The grid is bound to the fragment's documents list, which is the same list stored in the
     * model before this call.
     */
    public void setData(OrganizationDataModel organizationData) {
        // Assumes the views from onCreateView exist, which holds because the only call site is the
        // fetch started from there.
        OrganizationsDetailModel model = organizationData.getOrganizationsDetailModel();
        etOrganizationName.setText(model.getOrganizationName());
        etOrganizationAddress1.setText(model.getOrganizationAddress1());
        etOrganizationAddress2.setText(model.getOrganizationAddress2());
        etOrganizationAddress3.setText(model.getOrganizationAddress3());
        etOrganizationCountry.setText(model.getOrganizationCountry());
        etOrganizationState.setText(model.getOrganizationState());
        etOrganizationCity.setText(model.getOrganizationCity());
        etOrganizationPin.setText(model.getOrganizationPin());
        etOrganizationUserName.setText(model.getContactPerson());
        etOrganizationEmail.setText(model.getContactEmail());
        etOrganizationMobile.setText(model.getContactMob());
        etOrganizationDescription.setText(model.getOrganizationDetails());

        // A new adapter is built on each call rather than notifying the old one; it wraps the
        // fragment's documents list, which holds both server and local entries.
        documentListAdapter = new NewDocumentsAdapter(getActivity(), documents);
        documentsList.setAdapter(documentListAdapter);

        // The logo is loaded only when a non-empty name came from the server; its base URL differs
        // from the one the fetch prefixes to document file names. RGB_565 stores 2 bytes per pixel
        // instead of the 4 of ARGB_8888, with no alpha.
        if (model.getOrganizationLogo() != null && model.getOrganizationLogo().length() > 0) {
            Picasso.with(getActivity()).load("https://app-server.example/documents/" + model.getOrganizationLogo())
                    .config(Bitmap.Config.RGB_565)
                    .into(ivOrganisationLogo);
        }
    }


    /**
     * Forwards the id to the host only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(FragmentEnum id) {
        if (mListener != null) {
            mListener.onFragmentInteraction(id);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach when the host cannot receive interactions, instead of failing later
        // on first use.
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
        // Dropping the reference avoids calling into an activity after it has been detached.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Each clickable view is matched by identity against the stored fields.
        if (v == submitBtn) {
            Utils.hideKeyboard(getActivity());
            updateOrganization();
        } else if (v == ivAddDocument) {
            // Set before any permission request or picking so that setImageFromFile, which runs
            // later, routes the chosen file to the documents rather than the logo.
            logoSelected = false;
            // From API 23 on, write permission is checked first and read permission second; only
            // when both are held does the picker open. Otherwise the first missing one is
            // requested, and a grant in onRequestPermissionsResult opens the picker. Below API 23
            // permissions come with installation, so the picker opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkStoragePermission()) {
                    if (checkExternalStoragePermission())
                        pickMedia();
                    else
                        isReadStoragePermissionGranted();
                } else
                    isStoragePermissionGranted();
            } else
                pickMedia();

        } else if (v == ivOrganisationLogo) {
            // Marks the upcoming pick as the logo; the permission steps below are the same as for
            // documents.
            logoSelected = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkStoragePermission()) {
                    if (checkExternalStoragePermission())
                        pickMedia();
                    else
                        isReadStoragePermissionGranted();
                } else
                    isStoragePermissionGranted();
            } else
                pickMedia();
        }
    }

    /**
     * Reads all form fields and validates them, then builds a multipart body with the text fields,
     * each locally chosen document and a new logo if one was chosen, and posts it. Only files
     * chosen on this device are sent; server documents already listed are not uploaded again.
     */
    private void updateOrganization() {
        String organizationName = etOrganizationName.getText().toString();
        String organizationAddress1 = etOrganizationAddress1.getText().toString();
        String organizationAddress2 = etOrganizationAddress2.getText().toString();
        String organizationAddress3 = etOrganizationAddress3.getText().toString();
        String organizationCountry = etOrganizationCountry.getText().toString();
        String organizationState = etOrganizationState.getText().toString();
        String organizationCity = etOrganizationCity.getText().toString();
        String organizationPin = etOrganizationPin.getText().toString();
        String organizationUserName = etOrganizationUserName.getText().toString();
        String organizationEmail = etOrganizationEmail.getText().toString();
        String organizationMobile = etOrganizationMobile.getText().toString();
        String organizationDescription = etOrganizationDescription.getText().toString();

        // Every failing check overwrites this and marks its own field, so all invalid fields show
        // errors at once. The message itself is only tested for null and never shown.
        String error = null;

        if (organizationName.length() == 0) {
            error = "Please enter your organization name";
            etOrganizationName.setError("Please enter your organization name");
        }
        if (organizationAddress1.length() == 0) {
            error = "Please enter your organization address";
            etOrganizationAddress1.setError("Please enter your organization address");
        }
        if (organizationCountry.length() == 0) {
            error = "Please enter your country";
            etOrganizationCountry.setError("Please enter your country");
        }
        if (organizationState.length() == 0) {
            error = "Please enter your state";
            etOrganizationState.setError("Please enter your state");
        }
        if (organizationCity.length() == 0) {
            error = "Please enter your city";
            etOrganizationCity.setError("Please enter your city");
        }
        // Only a minimum length is checked, so "12345" (5 characters) fails and "1234567" passes;
        // digits are not enforced here.
        if (organizationPin.length() < 6) {
            error = "Please enter your PIN(6 digits)";
            etOrganizationPin.setError("Please enter your PIN(6 digits)");
        }
        if (organizationEmail.length() == 0) {
            error = "Please enter your email";
            etOrganizationEmail.setError("Please enter your email");
        }
        if (organizationUserName.length() == 0) {
            error = "Please enter your name";
            etOrganizationUserName.setError("Please enter your name");
        }
        // A minimum of 10 characters: "987654321" (9) fails, and longer values are accepted.
        if (organizationMobile.length() < 10) {
            error = "Please enter your phone(Minimum 10 digits)";
            etOrganizationMobile.setError("Please enter your phone(Minimum 10 digits)");
        }
        if (error == null) {
            try {
                MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
                // The id comes from the last successful fetch; without one the model's default
                // value is sent.
                mpEntity.addTextBody("organisation_id", organizationModel.getOrganizationId());
                mpEntity.addTextBody("organisation_name", organizationName);
                mpEntity.addTextBody("organisation_address1", organizationAddress1);
                mpEntity.addTextBody("organisation_address2", organizationAddress2);
                mpEntity.addTextBody("organisation_address3", organizationAddress3);
                mpEntity.addTextBody("organisation_details", organizationDescription);
                mpEntity.addTextBody("contact_person", organizationUserName);
                mpEntity.addTextBody("contact_email", organizationEmail);
                mpEntity.addTextBody("contact_mob", organizationMobile);
                mpEntity.addTextBody("organisation_county", organizationCountry);
                mpEntity.addTextBody("organisation_state", organizationState);
                mpEntity.addTextBody("organisation_city", organizationCity);
                mpEntity.addTextBody("organisation_pincode", organizationPin);
                // Every local path is sent under the repeated "documents[]" part name and labelled
                // as image/jpg, whatever the real file type; the picker is limited to images.
                for (int i = 0; i < filePaths.size(); i++) {
                    File file = new File(filePaths.get(i));
                    mpEntity.addBinaryBody("documents[]", file, ContentType.create("image/jpg"), file.getName());
                }
                // A logo part is added only after one was picked in this view's lifetime, so an
                // unchanged logo stays as it is on the server.
                if (logoPath.length() > 0) {
                    File file = new File(logoPath);
                    mpEntity.addBinaryBody("org_logo", file, ContentType.create("image/jpg"), file.getName());
                }

                Utils.showLoader(getActivity(), " Saving Organization...");
                apiCalls.postFormObjectRequestApi(getActivity(), "https://app-server.example/api/updateOrganisation", mpEntity, new ResponseCallbackCustom() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("DashboardResult", result);
                        Utils.hideLoader();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getBoolean throws if "success" is missing or not boolean, and that
                            // lands in the catch below, which shows the same error dialog as an
                            // explicit false.
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                Utils.showConfirmDialog(getActivity(), "Update Successful ", new ConfirmationCallBck() {
                                    @Override
                                    public void OK() {
                                        // Leaves the screen only after the user confirms the
                                        // success dialog.
                                        getActivity().onBackPressed();
                                    }
                                });

                            } else {
                                Utils.showDialog(getActivity(), "Error");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.showDialog(getActivity(), "Error");
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        Utils.hideLoader();
                        Log.e("Error ", String.valueOf(volleyError.getMessage()));
                        Utils.showDialog(getActivity(), "Error");
                    }
                });
            } catch (Exception e) {
                // Reached when building the body or starting the request throws; hiding the loader
                // keeps it from staying on screen.
                Utils.hideLoader();
                e.printStackTrace();
            }

        }
    }

    /**
     * Checks write storage permission without requesting it; isStoragePermissionGranted is the
     * variant that requests it.
     */
    private boolean checkStoragePermission() {
        int res = getActivity().checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true when write permission is already held or the device is below API 23; otherwise
     * it starts a request with code 1 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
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
        // Both the read and the write requests use code 1, so any first grant opens the picker; a
        // denial does nothing and the user has to tap again.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickMedia();
        }
    }


    /**
     * Same as checkStoragePermission but for read access, used as the second step in onClick.
     */
    private boolean checkExternalStoragePermission() {
        int res = getActivity().checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Mirrors isStoragePermissionGranted for read access and uses the same request code 1.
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
    /**
     * Requests camera access through RxPermissions and, when it is granted, opens the image picker
     * from the host activity. Because the picker is started from the activity with request code
     * 23, its result is delivered to the activity and not to this fragment; setImageFromFile
     * receives the chosen path.
     */
    private void pickMedia() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) { // Always true pre-M
                            // The picker is set up for images only, one item at a time, with
                            // camera capture saved through the provider authority built from the
                            // package name plus ".provider". The GIF filter uses a 320 by 320
                            // limit and 5 * K * K, with K taken from the library's Filter. It also
                            // locks the picker to portrait and loads thumbnails at 0.85 scale with
                            // Glide.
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
                            // Shown when camera access is refused; nothing is picked, and no state
                            // changes.
                            Toast.makeText(getActivity(), R.string.permission_request_denied,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Set by onClick before picking and read when the path comes back; it decides whether a path
     * becomes the logo or a new document.
     */
    private boolean logoSelected = false;
    /**
     * Receives the path chosen in the picker. For a logo it replaces logoPath and shows the
     * full-size decoded bitmap at once. For a document it adds the path to filePaths and a
     * matching entry to documents in the same step, keeping the two lists paired as the fetch
     * expects, and then rebinds the grid with a new adapter. Calling it before onCreateView would
     * fail, because the views are not bound yet.
     */
    public void setImageFromFile(String path) {
        if (logoSelected) {
            logoPath = path;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes with default options, so the whole image is loaded at full resolution.
            Bitmap bitmap = BitmapFactory.decodeFile(logoPath, options);
            ivOrganisationLogo.setImageBitmap(bitmap);
        } else {
            filePaths.add(path);
            OrganizationDocumentModel documentModel = new OrganizationDocumentModel();
            documentModel.setFileName(path);
            documents.add(documentModel);
            // The grid is rebuilt with a fresh adapter over the same list so that the new entry
            // appears at the end, after the server documents.
            documentListAdapter = new NewDocumentsAdapter(getActivity(), documents);
            documentsList.setAdapter(documentListAdapter);
        }
    }

    /**
     * Implemented by the host activity to receive navigation requests from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(FragmentEnum id);
    }
}
