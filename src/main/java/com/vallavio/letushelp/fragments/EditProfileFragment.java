/*
 * Lets the user edit their name, mobile number and address. onCreateView fills the three fields
 * from the static HomeActivity.userModel when it and each value are non-null, and routes the back
 * image and save button to onClick. saveProfile checks that no field is empty, then posts the
 * values as a multipart form while a loader shows. On success, OK in the confirmation dialog sends
 * FragmentEnum.DASHBOARD to the host listener; otherwise the server's message or a generic "Error"
 * is shown. The host must implement OnFragmentInteractionListener.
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

import com.android.volley.VolleyError;
import com.vallavio.letushelp.R;
import com.vallavio.letushelp.WebService.ApiCalls;
import com.vallavio.letushelp.activities.HomeActivity;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.interfaces.ConfirmationCallBck;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.utils.Utils;
import com.vallavio.letushelp.views.CalibriButton;
import com.vallavio.letushelp.views.CalibriEditText;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;


    private OnFragmentInteractionListener mListener;

    private ImageView ivBack;
    private CalibriEditText etName, etMobile, etAddress;
    private CalibriButton btnSave;

    /**
     * Factory that stores the two strings in the argument bundle; onCreate reads them back.
     */
    public static EditProfileFragment newInstance(String param1, String param2) {
        EditProfileFragment fragment = new EditProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EditProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        etName = view.findViewById(R.id.name);
        etMobile = view.findViewById(R.id.phone);
        etAddress = view.findViewById(R.id.address);
        ivBack = view.findViewById(R.id.iv_back);
        btnSave = view.findViewById(R.id.btn_proceed);
        // Each value is copied only if non-null, so a user model without an address leaves that
        // field empty while the others are filled.
        if (HomeActivity.userModel != null) {
            if (HomeActivity.userModel.getName() != null) {
                etName.setText(HomeActivity.userModel.getName());
            }
            if (HomeActivity.userModel.getUserMob() != null) {
                etMobile.setText(HomeActivity.userModel.getUserMob());
            }
            if (HomeActivity.userModel.getAddress() != null) {
                etAddress.setText(HomeActivity.userModel.getAddress());
            }
        }
        // The fragment handles both clicks itself; onClick tells them apart by view identity.
        ivBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        return view;
    }

    /**
     * Forwards a screen constant to the host; saveProfile's confirmation calls it with DASHBOARD.
     */
    public void onButtonPressed(FragmentEnum fe) {
        if (mListener != null) {
            mListener.onFragmentInteraction(fe);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement the listener.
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
    public void onClick(View view) {
        // The back image hands off to the activity's own back handling.
        if (view == ivBack) {
            getActivity().onBackPressed();
        } else if (view == btnSave) {
            saveProfile();
        }
    }

    /**
     * Reads the three fields, validates them and sends them; nothing is sent while any field is
     * empty.
     */
    private void saveProfile() {
        String name = etName.getText().toString();
        String mobile = etMobile.getText().toString();
        String address = etAddress.getText().toString();
        String error = null;
        // The checks run in order and each one overwrites error, so the last failing check wins:
        // with all three fields empty, the dialog says "Please enter your address". Only length is
        // checked, so a name made of spaces passes.
        if (name.length() == 0) error = "Please enter your name";
        if (mobile.length() == 0) error = "Please enter your mobile number";
        if (address.length() == 0) error = "Please enter your address";
        if (error == null) {

            try {
                // The endpoint receives the form fields name, user_mob and address.
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.addTextBody("name", name);
                builder.addTextBody("user_mob", mobile);
                builder.addTextBody("address", address);
                String message = " Saving Profile...";
                // Shown before the call; onSuccess and onFailure hide it, and the outer catch
                // hides it if setting up the request throws.
                Utils.showLoader(getActivity(), message);
                new ApiCalls().postFormObjectRequestApi(getActivity(), "https://charity-portal.example/api/editProfile", builder, new ResponseCallbackCustom() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("DashboardResult", response);
                        // Hidden before parsing, so a parse failure cannot leave it showing.
                        Utils.hideLoader();

                        try {
                            JSONObject result = new JSONObject(response);
                            boolean success = result.getBoolean("success");
                            // The reply nests its text as message.message. This is read before
                            // success is checked, so both branches depend on it, and a reply
                            // without it ends in the generic "Error" dialog.
                            JSONObject object = result.getJSONObject("message");
                            if (success) {
                                String message = object.getString("message");
                                // Only the OK callback moves on, sending DASHBOARD to the host
                                // through onButtonPressed.
                                Utils.showConfirmDialog(getActivity(), message, new ConfirmationCallBck() {
                                    @Override
                                    public void OK() {
                                        onButtonPressed(FragmentEnum.DASHBOARD);
                                    }
                                });
                            } else {
                                String message = object.getString("message");
                                Utils.showDialog(getActivity(), message);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Utils.showDialog(getActivity(), "Error");
                        }
                    }

                    @Override
                    public void onFailure(VolleyError e) {
                        // Network failures hide the loader and show a generic "Error" dialog; the
                        // fields keep what the user typed.
                        Utils.hideLoader();
                        Log.e("Error ", String.valueOf(e.getMessage()));
                        Utils.showDialog(getActivity(), "Error");
                    }
                });


            } catch (Exception e) {
                // Covers exceptions raised while building or sending the request; no dialog is
                // shown for these.
                Utils.hideLoader();
                e.printStackTrace();
            }
        } else {
            // On a validation failure, shows the last failing message and sends nothing.
            Utils.showDialog(getActivity(), error);
        }
    }

    /**
     * Host callback that receives the FragmentEnum passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(FragmentEnum fragmentEnum);
    }
}
