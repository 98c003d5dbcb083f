/*
 * Signs a user in. login checks the two fields and posts them through ApiCalls. On a successful
 * answer it saves the token, user id and signed-in flag with Utils.setDefaults, then replaces the
 * task with HomeActivity. The loader shown before the request is hidden on every callback path,
 * and any answer that is not a well-formed success shows a dialog instead. The sign-up text only
 * starts RegisterActivity, leaving this screen below it.
 */
package com.vallavio.letushelp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.vallavio.letushelp.R;
import com.vallavio.letushelp.WebService.ApiCalls;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.utils.Utils;
import com.vallavio.letushelp.views.CalibriButton;
import com.vallavio.letushelp.views.CalibriTextInputEditText;
import com.vallavio.letushelp.views.CalibriTextView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sign-in screen. On success it stores the login keys that HomeActivity reads and logout clears,
 * then opens a fresh HomeActivity. The sign-up link opens RegisterActivity.
 */
public class AuthenticationActivity extends AppCompatActivity implements View.OnClickListener {

    private CalibriTextInputEditText etEmail, etPassword;
    private CalibriButton btnLogin;
    private CalibriTextView tvSignUp;
    private ApiCalls apiCalls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        apiCalls = new ApiCalls();
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);
        tvSignUp = findViewById(R.id.tv_sign_up);
        btnLogin.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in onCreate.
        if (v == btnLogin) {
            login();
        } else if (v == tvSignUp) {
            startActivity(new Intent(AuthenticationActivity.this, RegisterActivity.class));
        }
    }

    private void login() {
        Utils.hideKeyboard(this);
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();
        // error serves only as a flag. Both checks always run, so both fields can be marked at
        // once. For example, an empty email with password "x" marks only the email field, and no
        // request is sent.
        String error = null;
        if (email.length() == 0) {
            error = "Please enter your email";
            etEmail.setError("Please enter your email");
        }
        if (password.length() == 0) {
            error = "Please enter your password";
            etPassword.setError("Please enter your password");
        }
        if (error == null) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                // Every callback path below hides this loader again.
                Utils.showLoader(this, "Signing in..");
                apiCalls.postFormRequestApi(this, "https://charity-portal.example/api/login", params, new ResponseCallbackCustom() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("DashboardResult", response);
                        // Hidden before parsing, so a malformed answer cannot leave the loader on
                        // screen.
                        Utils.hideLoader();
                        try {
                            JSONObject result = new JSONObject(response);
                            // Expected answer: a boolean success field. On success it also holds a
                            // token and a user object with an integer id; on refusal, a message
                            // object holding a message string.
                            if (result.getBoolean("success")) {
                                JSONObject user = result.getJSONObject("user");
                                // The keys are saved before startActivity, since the new screen
                                // reads them as it starts.
                                Utils.setDefaults("token", result.getString("token"), AuthenticationActivity.this);
                                Utils.setDefaults("user_id", String.valueOf(user.getInt("id")), AuthenticationActivity.this);
                                Utils.setDefaults("userLoggedIn", "true", AuthenticationActivity.this);
                                // A fresh HomeActivity, with the guest one before it cleared away,
                                // works out the signed-in state in onCreate.
                                Intent intent = new Intent(AuthenticationActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                Utils.showDialog(AuthenticationActivity.this, result.getJSONObject("message").getString("message"));
                            }
                        } catch (Exception e) {
                            // A missing key or a body that is not JSON lands here and shows the
                            // generic failure dialog.
                            e.printStackTrace();
                            Utils.showDialog(AuthenticationActivity.this, "Login Failed");
                        }
                    }

                    @Override
                    public void onFailure(VolleyError e) {
                        Utils.hideLoader();
                        Log.e("Error ", String.valueOf(e.getMessage()));
                        Utils.showDialog(AuthenticationActivity.this, "Login Failed");
                    }
                });
            } catch (Exception e) {
                // Covers a throw while building or queuing the request, which would otherwise
                // leave the loader shown.
                Utils.hideLoader();
                e.printStackTrace();
            }
        }
    }
}
