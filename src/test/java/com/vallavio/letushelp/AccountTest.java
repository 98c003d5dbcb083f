/*
 * Drives the sign-up and sign-in screens under Robolectric. It checks what each flow leaves
 * behind: dialogs, field errors, the next activity, the navigation header, stored preferences and
 * the server's own login answer. Sign-ups go through RegisterActivity's form, reached from the
 * sign-in screen's link. Accounts a test only needs to exist are created by calling the server
 * directly. A successful sign-up shows a confirmation dialog and then the success fragment, and a
 * later sign-in opens HomeActivity.
 */
package com.vallavio.letushelp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallavio.letushelp.activities.AuthenticationActivity;
import com.vallavio.letushelp.activities.HomeActivity;
import com.vallavio.letushelp.activities.RegisterActivity;
import com.vallavio.letushelp.fragments.SignUpSuccessFragment;
import com.vallavio.letushelp.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signing in, and signing up as an organisation or a volunteer.
 */
public class AccountTest extends AppTestBase {

    /**
     * Follows the app's own path: it clicks the sign-up link, takes the intent that click started
     * and starts RegisterActivity with it, so the activity receives the same intent the app would
     * send.
     */
    private RegisterActivity openSignUp() {
        AuthenticationActivity auth = start(AuthenticationActivity.class, null);
        auth.findViewById(R.id.tv_sign_up).performClick();
        return start(RegisterActivity.class, nextStarted(auth));
    }

    private static void type(RegisterActivity register, int id, String text) {
        ((TextView) register.findViewById(id)).setText(text);
    }

    /**
     * Reads the drawer's first header view, where the signed-in user's name and email appear.
     */
    private static void assertHeader(HomeActivity home, String name, String email) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals(name, ((TextView) nav.getHeaderView(0).findViewById(R.id.username)).getText().toString());
        assertEquals(email, ((TextView) nav.getHeaderView(0).findViewById(R.id.user_email)).getText().toString());
    }

    /**
     * Position 1 of the user-type spinner selects the volunteer form, and idling the looper lets
     * the posted selection handling run before those fields are filled. The form comes back filled
     * but not submitted, so callers can change fields first.
     */
    private RegisterActivity volunteerForm(String email) {
        RegisterActivity register = openSignUp();
        ((Spinner) register.findViewById(R.id.sp_usertype)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        type(register, R.id.et_volunteer_name, "Ravi Kumar");
        type(register, R.id.et_volunteer_email, email);
        type(register, R.id.et_volunteer_phone, "9876543210");
        type(register, R.id.et_volunteer_password, "pass123");
        type(register, R.id.et_vounteer_confirm_password, "pass123");
        return register;
    }

    @Test
    public void volunteerSignsUpAndSignsIn() throws Exception {
        RegisterActivity register = volunteerForm("ravi@example.org");
        register.findViewById(R.id.btn_register).performClick();
        confirm("Registration successful. Please sign in.");
        // Once the dialog is confirmed, the container holds the success fragment, whose sign-in
        // button finishes the registration activity.
        assertTrue(register.getSupportFragmentManager().findFragmentById(R.id.container_layout) instanceof SignUpSuccessFragment);
        register.findViewById(R.id.btn_login).performClick();
        assertTrue(register.isFinishing());

        // Signing in from a fresh sign-in screen shows the server now holds the account with the
        // typed password.
        HomeActivity home = signIn("ravi@example.org", "pass123");
        assertHeader(home, "Ravi Kumar", "ravi@example.org");
        // The value is the string "true", because Utils stores and returns preferences as text.
        assertEquals("true", Utils.getDefaults("userLoggedIn", home));
    }

    @Test
    public void organisationSignsUpAndSignsIn() throws Exception {
        RegisterActivity register = openSignUp();
        // Position 0, the default, is the organisation form, so no selection change is needed
        // before typing.
        assertEquals(0, ((Spinner) register.findViewById(R.id.sp_usertype)).getSelectedItemPosition());
        type(register, R.id.et_organization_name, "Helping Hands");
        type(register, R.id.et_organization_address, "12 Beach Road");
        type(register, R.id.et_organization_country, "India");
        type(register, R.id.et_organization_state, "Kerala");
        type(register, R.id.et_organization_city, "Kochi");
        type(register, R.id.et_organization_pin, "682001");
        type(register, R.id.et_organization_username, "Mary Joseph");
        type(register, R.id.et_organization_email, "mary@example.org");
        type(register, R.id.et_organization_phone, "9123456780");
        type(register, R.id.et_organization_password, "pass123");
        type(register, R.id.et_organization_confirm_password, "pass123");
        register.findViewById(R.id.btn_register).performClick();
        confirm("Registration successful. Please sign in.");

        HomeActivity home = signIn("mary@example.org", "pass123");
        assertHeader(home, "Mary Joseph", "mary@example.org");
        // Checked on the static userModel that signIn waited for, not on the screen.
        assertEquals("organisation", HomeActivity.userModel.getUserType());
    }

    @Test
    public void recreatedSignUpShowsOneForm() {
        // Calling setup and then recreate destroys the activity and rebuilds it as a configuration
        // change would. The fragments restored from saved state, plus any the new onCreate adds,
        // must total exactly one.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().recreate().get();
        assertEquals(1, register.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        // This account is created straight on the server, so only the second sign-up, made through
        // the form with the same email, goes through the app.
        volunteer("Asha", "asha@example.org");
        RegisterActivity register = volunteerForm("asha@example.org");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("Email already taken", message(dialog()));
    }

    @Test
    public void signUpChecksShowErrorsAndSendNothing() throws Exception {
        RegisterActivity register = volunteerForm("new@example.org");
        // Three faults at once: a blank name, a five-digit phone and a confirmation that differs
        // from the password. Each field must carry its own error.
        type(register, R.id.et_volunteer_name, "");
        type(register, R.id.et_volunteer_phone, "12345");
        type(register, R.id.et_vounteer_confirm_password, "other");
        register.findViewById(R.id.btn_register).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(((TextView) register.findViewById(R.id.et_volunteer_name)).getError());
        assertNotNull(((TextView) register.findViewById(R.id.et_volunteer_phone)).getError());
        assertNotNull(((TextView) register.findViewById(R.id.et_vounteer_confirm_password)).getError());
        // No dialog appeared at all, so neither a loader nor an error message was shown.
        assertNull(ShadowDialog.getLatestDialog());
        // Logging in directly with the form's email and password must fail, showing the server
        // holds no account for it.
        assertFalse(call("POST", "https://charity-portal.example/api/login", null,
                form("email", "new@example.org", "password", "pass123").build()).getBoolean("success"));
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        volunteer("Asha", "asha@example.org");
        AuthenticationActivity auth = start(AuthenticationActivity.class, null);
        ((TextView) auth.findViewById(R.id.et_email)).setText("asha@example.org");
        ((TextView) auth.findViewById(R.id.et_password)).setText("wrong");
        auth.findViewById(R.id.btn_login).performClick();
        assertEquals("Invalid email or password", message(dialog()));
        // After a refused login, no token is stored and no activity is started.
        assertNull(Utils.getDefaults("token", auth));
        assertNull(shadowOf(auth).getNextStartedActivity());
    }
}
