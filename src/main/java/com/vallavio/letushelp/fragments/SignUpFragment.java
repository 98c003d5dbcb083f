/*
 * Collects sign-up details for either an organization or a volunteer and posts them as a form to
 * the API. The spinner picks the form: position 0 shows the organization block and leads to
 * registerOrganization, and position 1 shows the volunteer block and leads to registerVolunteer.
 * Pressing register hides the keyboard and validates the selected form. Only when every check
 * passes does it show a loader and send the request. A successful reply shows the server's message
 * in a confirm dialog, and pressing OK sends SIGN_UP_SUCCESS to the host activity through the
 * listener held between onAttach and onDetach.
 */
package com.vallavio.letushelp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.vallavio.letushelp.R;
import com.vallavio.letushelp.WebService.ApiCalls;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.interfaces.ConfirmationCallBck;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.utils.Utils;
import com.vallavio.letushelp.views.CalibriButton;
import com.vallavio.letushelp.views.CalibriTextInputEditText;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SignUpFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SignUpFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SignUpFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed checks it for null.
     */
    private OnFragmentInteractionListener mListener;
    private String uploadedProfileImageUrl = "";
    /**
     * Volunteer form inputs, read only when the spinner is at position 1.
     */
    private CalibriTextInputEditText etVolunteerName, etVolunteerEmail, etVolunteerPassword, etVolunteerMobile;
    private CalibriTextInputEditText etVolunteerConfirmPassword;
    /**
     * Organization form inputs, read only when the spinner is at position 0.
     */
    private CalibriTextInputEditText etOrganizationName, etOrganizationAddress, etOrganizationCountry, etOrganizationState;
    private CalibriTextInputEditText etOrganizationCity, etOrganizationPin, etOrganizationUserName, etOrganizationEmail;
    private CalibriTextInputEditText etOrganizationPassword, etOrganizationConfirmPassword, etOrganizationMobile;
    public static String profileImagePath = "";
    private Spinner spUserType;
    /**
     * The spinner listener keeps exactly one of these two blocks visible at a time.
     */
    private LinearLayout llVolunteer, llOrganization;
    private String dob;
    private CalibriButton btnRegister;
    private ApiCalls apiCalls;

    public SignUpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SignUpFragment.
     */
    public static SignUpFragment newInstance(String param1, String param2) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so it is ready when register is pressed.
        apiCalls=new ApiCalls();
        // Without arguments, for example when the fragment is built through the empty constructor,
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        btnRegister = rootView.findViewById(R.id.btn_register);
        spUserType = rootView.findViewById(R.id.sp_usertype);
        llVolunteer = rootView.findViewById(R.id.ll_volunteers);
        llOrganization = rootView.findViewById(R.id.ll_organization);
        etVolunteerName = rootView.findViewById(R.id.et_volunteer_name);
        etVolunteerEmail = rootView.findViewById(R.id.et_volunteer_email);
        etVolunteerMobile = rootView.findViewById(R.id.et_volunteer_phone);
        etVolunteerPassword = rootView.findViewById(R.id.et_volunteer_password);
        etVolunteerConfirmPassword = rootView.findViewById(R.id.et_vounteer_confirm_password);
        etOrganizationName = rootView.findViewById(R.id.et_organization_name);
        etOrganizationAddress = rootView.findViewById(R.id.et_organization_address);
        etOrganizationCountry = rootView.findViewById(R.id.et_organization_country);
        etOrganizationState = rootView.findViewById(R.id.et_organization_state);
        etOrganizationCity = rootView.findViewById(R.id.et_organization_city);
        etOrganizationPin = rootView.findViewById(R.id.et_organization_pin);
        etOrganizationUserName = rootView.findViewById(R.id.et_organization_username);
        etOrganizationEmail = rootView.findViewById(R.id.et_organization_email);
        etOrganizationMobile = rootView.findViewById(R.id.et_organization_phone);
        etOrganizationPassword = rootView.findViewById(R.id.et_organization_password);
        etOrganizationConfirmPassword = rootView.findViewById(R.id.et_organization_confirm_password);
        // The fragment is its own click listener, and onClick checks which view was clicked, so
        // only this button triggers registration.
        btnRegister.setOnClickListener(this);
        spUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the organization form, which matches registerUser sending position
                // 0 to registerOrganization. Any other position shows the volunteer form.
                if (i == 0) {
                    llOrganization.setVisibility(View.VISIBLE);
                    llVolunteer.setVisibility(View.GONE);
                } else {
                    llVolunteer.setVisibility(View.VISIBLE);
                    llOrganization.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, the organization form is shown, the same as for position
                // 0.
                llOrganization.setVisibility(View.VISIBLE);
                llVolunteer.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    /**
     * Called from the success dialog's OK. If the fragment was detached before the user pressed
     * it, nothing is sent.
     */
    public void onButtonPressed(FragmentEnum fragmentEnum) {
        if (mListener != null) {
            mListener.onFragmentInteraction(fragmentEnum);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, attaching fails with a RuntimeException.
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
        // Compares by reference with the stored button, so any other view passed here is ignored.
        if (view == btnRegister)
            registerUser();
    }

    /**
     * The keyboard is hidden whether or not validation later passes.
     */
    private void registerUser() {
        Utils.hideKeyboard(getActivity());
        // Only positions 0 and 1 lead to a request; any other spinner position does nothing.
        if (spUserType.getSelectedItemPosition() == 0) {
            registerOrganization();
        } else if (spUserType.getSelectedItemPosition() == 1) {
            registerVolunteer();
        }
    }

    private void registerVolunteer() {
        // The text is taken as typed and never trimmed, so a name made only of spaces counts as
        // non-empty.
        String name=etVolunteerName.getText().toString();
        String email=etVolunteerEmail.getText().toString();
        String mobile=etVolunteerMobile.getText().toString();
        String password=etVolunteerPassword.getText().toString();
        String confirmPassword=etVolunteerConfirmPassword.getText().toString();
        // Stays null only if every check below passes. Each failing check overwrites it and marks
        // its own field, so all bad fields show errors together; the string itself serves only as
        // a pass/fail flag.
        String error = null;
        if (email.length() == 0) {
            error = "Please enter your email";
            etVolunteerEmail.setError("Please enter your email");
        }
        if (password.length() == 0) {
            error = "Please enter your password";
            etVolunteerPassword.setError("Please enter your password");
        }
        if (name.length() == 0) {
            error = "Please enter your name";
            etVolunteerName.setError("Please enter your name");
        }
        // Only the length is checked: "12345abcde" has 10 characters and passes, while "98765" or
        // an empty field fails.
        if (mobile.length()<10) {
            error = "Please enter your phone(Minimum 10 digits)";
            etVolunteerMobile.setError("Please enter your phone(Minimum 10 digits)");
        }
        // The comparison is exact, including case and spaces. Two empty passwords match here, but
        // the empty-password check above has already failed.
        if (!password.equals(confirmPassword)) {
            error = "Password and confirm password doesnot match";
            etVolunteerConfirmPassword.setError("Password and confirm password doesnot match");
        }

        // For example, an empty name plus mobile "12345" puts errors on both fields, leaves error
        // holding the phone message, and sends no request.
        if (error == null) {

            try {
                // Form keys for the signup request; each value is sent exactly as typed.
                HashMap<String, String> params=new HashMap<>();
                params.put("name",name);
                params.put("user_mob",mobile);
                params.put("password",password);
                params.put("email",email);

                // The loader is shown just before the call. onSuccess, onFailure and the outer
                // catch each hide it, so every path clears it.
                Utils.showLoader(getActivity(), "");
                apiCalls.postFormRequestApi(getActivity(), "https://helpdesk.example/api/" + "signup",params, new ResponseCallbackCustom() {
                    @Override
                    public void onSuccess(String response) {
                        Utils.hideLoader();
                        Log.e("DashboardResult", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success=jsonObject.getBoolean("success");
                            // The "message" object is read before success is checked. A reply
                            // without it therefore goes to the catch and shows "Registration
                            // Failed", even when success is false.
                            JSONObject messageObject=jsonObject.getJSONObject("message");
                            // A true success shows the nested message.message text. Any false
                            // success shows "Email already taken", whatever the server's reason.
                            if (success) {
                                String msg=messageObject.getString("message");
                                Utils.showConfirmDialog(getActivity(), msg, new ConfirmationCallBck() {
                                    @Override
                                    public void OK() {
                                        // The host gets SIGN_UP_SUCCESS only when the user
                                        // confirms the dialog, not when the reply arrives.
                                        onButtonPressed(FragmentEnum.SIGN_UP_SUCCESS);
                                    }
                                });
                            }
                            else Utils.showDialog(getActivity(),"Email already taken");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Covers a reply that is not JSON or lacks "success" or "message".
                            Utils.showDialog(getActivity(),"Registration Failed");
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        Utils.hideLoader();
                        Log.e("Error ", String.valueOf(error.getMessage()));
                        // Volley delivers network and HTTP errors here, and they all get the same
                        // generic dialog.
                        Utils.showDialog(getActivity(),"Registration Failed");
                    }
                });
            } catch (Exception e) {
                // Handles exceptions thrown while the request is being issued; the loader may
                // already be showing, so it is hidden.
                Utils.hideLoader();
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same flow as registerVolunteer with more fields: every check marks its field,
     * any failure stops the request, and the reply is handled the same way.
     */
    private void registerOrganization() {
        String name=etOrganizationName.getText().toString();
        String address1=etOrganizationAddress.getText().toString();
        String country=etOrganizationCountry.getText().toString();
        String state=etOrganizationState.getText().toString();
        String city=etOrganizationCity.getText().toString();
        String pin=etOrganizationPin.getText().toString();
        String userName=etOrganizationUserName.getText().toString();
        String email=etOrganizationEmail.getText().toString();
        String mobile=etOrganizationMobile.getText().toString();
        String password=etOrganizationPassword.getText().toString();
        String confirmPassword=etOrganizationConfirmPassword.getText().toString();
        // Null only if all eleven checks pass. When several fail, the message kept is from the
        // last failing check in this order, though every failing field still shows its own error.
        String error = null;
        if (name.length() == 0) {
            error = "Please enter your organization name";
            etOrganizationName.setError("Please enter your organization name");
        }
        if (address1.length() == 0) {
            error = "Please enter your organization address";
            etOrganizationAddress.setError("Please enter your organization address");
        }
        if (country.length() == 0) {
            error = "Please enter your country";
            etOrganizationCountry.setError("Please enter your country");
        }
        if (state.length() == 0) {
            error = "Please enter your state";
            etOrganizationState.setError("Please enter your state");
        }
        if (city.length() == 0) {
            error = "Please enter your city";
            etOrganizationCity.setError("Please enter your city");
        }
        // A PIN needs at least six characters: "56001" fails, and "560001" passes. Longer text
        // also passes, since only the minimum is enforced.
        if (pin.length() <6) {
            error = "Please enter your PIN(6 digits)";
            etOrganizationPin.setError("Please enter your PIN(6 digits)");
        }
        if (email.length() == 0) {
            error = "Please enter your email";
            etOrganizationEmail.setError("Please enter your email");
        }
        if (password.length() == 0) {
            error = "Please enter your password";
            etOrganizationPassword.setError("Please enter your password");
        }
        // userName is the contact person's name and is sent as "name", while the organization's
        // own name is sent as "organisation_name".
        if (userName.length() == 0) {
            error = "Please enter your name";
            etOrganizationUserName.setError("Please enter your name");
        }
        // Any ten characters pass, digits or not; a shorter or empty mobile fails.
        if (mobile.length()<10) {
            error = "Please enter your phone(Minimum 10 digits)";
            etOrganizationMobile.setError("Please enter your phone(Minimum 10 digits)");
        }
        // This exact comparison runs last, so its message wins whenever it fails.
        if (!password.equals(confirmPassword)) {
            error = "Password and confirm password doesnot match";
            etOrganizationConfirmPassword.setError("Password and confirm password doesnot match");
        }

        if (error == null) {
            try {
                // The account keys are the same as in the volunteer request, with the
                // organisation_ keys added for the organization's details.
                HashMap<String, String> params=new HashMap<>();
                params.put("name",userName);
                params.put("email",email);
                params.put("user_mob",mobile);
                params.put("password",password);
                params.put("organisation_name",name);
                params.put("organisation_address1",address1);
                params.put("organisation_county",country);
                params.put("organisation_state",state);
                params.put("organisation_city",city);
                params.put("organisation_pincode",pin);

                // Shown before the request; each outcome below hides it again.
                Utils.showLoader(getActivity(), "");
                // Posts to the sign-up path and expects the same reply shape as the volunteer
                // request: a boolean "success" and a "message" object.
                apiCalls.postFormRequestApi(getActivity(), "https://helpdesk.example/api/" + "sign-up",params, new ResponseCallbackCustom() {
                    @Override
                    public void onSuccess(String response) {
                        Utils.hideLoader();
                        Log.e("DashboardResult", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success=jsonObject.getBoolean("success");
                            // As in the volunteer flow, a missing "message" object throws before
                            // success is looked at, so the user sees "Registration Failed".
                            JSONObject messageObject=jsonObject.getJSONObject("message");
                            if (success) {
                                String msg=messageObject.getString("message");
                                Utils.showConfirmDialog(getActivity(), msg, new ConfirmationCallBck() {
                                    @Override
                                    public void OK() {
                                        // Fires only after the user presses OK on the confirm
                                        // dialog.
                                        onButtonPressed(FragmentEnum.SIGN_UP_SUCCESS);
                                    }
                                });
                            }
                            else Utils.showDialog(getActivity(),"Email already taken");
                        } catch (Exception e) {
                            // Parse failures hide the loader and show the generic registration
                            // error.
                            Utils.hideLoader();
                            e.printStackTrace();
                            Utils.showDialog(getActivity(),"Registration Failed");
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        Utils.hideLoader();
                        Log.e("Error ", String.valueOf(error.getMessage()));
                        // Every transport-level failure is reported with the same generic text;
                        // only the log shows the cause.
                        Utils.showDialog(getActivity(),"Registration Failed");
                    }
                });
            } catch (Exception e) {
                // Reached if building or sending the request throws; the loader is hidden and the
                // trace printed, with no dialog.
                Utils.hideLoader();
                e.printStackTrace();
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
         * Within this fragment it is called only through onButtonPressed, with SIGN_UP_SUCCESS
         * after a confirmed registration.
         */
        void onFragmentInteraction(FragmentEnum fragmentEnum);
    }

}
