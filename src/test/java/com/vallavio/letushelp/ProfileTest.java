/*
 * Robolectric tests of the profile screen and the organisation editor. openProfile reaches the
 * profile by clicking the drawer header. openOrganisationEditor goes on from there to
 * EditOrganisationActivity by replaying the intent started by its edit button. tab finds one pager
 * page of that activity by fragment class. The tests cover a volunteer's profile, a name edit and
 * an organisation's details, logo and documents across a tab switch. They also cover the storage
 * permission request, a failed save, and bank details that must then show on the organisation's
 * detail screen.
 */
package com.vallavio.letushelp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.vallavio.letushelp.activities.EditOrganisationActivity;
import com.vallavio.letushelp.activities.HomeActivity;
import com.vallavio.letushelp.activities.OrganizationDetailActivity;
import com.vallavio.letushelp.fragments.HomeFragment;
import com.vallavio.letushelp.fragments.OrganisationDataEditFragment;
import com.vallavio.letushelp.fragments.OrganizationBankEditFragment;
import com.vallavio.letushelp.fragments.OrganizationDetailsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

/**
 * Profile, editing the profile, editing organisation and bank details.
 */
public class ProfileTest extends AppTestBase {

    /**
     * Clicks the drawer header and runs the looper so the profile fragment is attached. It returns
     * the window's decor view, so callers search the whole screen rather than one fragment.
     */
    private static View openProfile(HomeActivity home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getHeaderView(0).performClick();
        shadowOf(getMainLooper()).idle();
        return home.getWindow().getDecorView();
    }

    /**
     * Takes a parent view, so text can be set inside one tab's fragment even when other pages
     * share the same ids.
     */
    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /**
     * Returns the view of the first attached fragment of the requested class. If no such fragment
     * is attached, it throws an AssertionError naming the class, which fails the test.
     */
    private static View tab(EditOrganisationActivity edit, Class<? extends Fragment> type) {
        for (Fragment fragment : edit.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static EditOrganisationActivity openOrganisationEditor(HomeActivity home) throws Exception {
        View profile = openProfile(home);
        profile.findViewById(R.id.btn_edit_organisation).performClick();
        // Waits until the edit button has started an activity, then replays that intent into a new
        // EditOrganisationActivity.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return start(EditOrganisationActivity.class, nextStarted(home));
    }

    @Test
    public void volunteerProfileShowsTheUserAndNoOrganisationEditing() throws Exception {
        volunteer("Asha", "asha@example.org");
        View profile = openProfile(signIn("asha@example.org", "secret"));
        assertEquals("Asha", text(profile, R.id.tv_name));
        assertEquals("asha@example.org", text(profile, R.id.tv_email));
        assertEquals("9876543210", text(profile, R.id.tv_mobile));
        // A volunteer has no organisation, so the organisation edit button must be hidden.
        assertFalse(profile.findViewById(R.id.btn_edit_organisation).isShown());
    }

    @Test
    public void editedNameIsSavedAndShownInTheHeader() throws Exception {
        volunteer("Asha", "asha@example.org");
        HomeActivity home = signIn("asha@example.org", "secret");
        // Opens the profile editor and idles the looper so the name and address fields exist
        // before text is set on them.
        openProfile(home).findViewById(R.id.btn_edit).performClick();
        shadowOf(getMainLooper()).idle();
        type(home.getWindow().getDecorView(), R.id.name, "Asha Menon");
        type(home.getWindow().getDecorView(), R.id.address, "5 Temple Road");
        home.findViewById(R.id.btn_proceed).performClick();
        confirm("Profile updated successfully");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_layout) instanceof HomeFragment);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The header name changes after the save, so the test polls until the header reads "Asha
        // Menon".
        waitUntil(() -> "Asha Menon".equals(text(nav.getHeaderView(0), R.id.username)));
    }

    @Test
    public void organisationEditsDetailsLogoAndDocuments() throws Exception {
        String volunteer = volunteer("Asha", "asha@example.org");
        // Leela's organisation is referred with one licence image, and she signs in with the
        // password given in that referral.
        call("POST", "https://organisations.example/api/referOrganisation", volunteer, withDocument(form("name", "Leela",
                "email", "leela@example.org", "user_mob", "9000000001", "password", "9000000001",
                "organisation_name", "Food Bank", "organisation_address1", "2 Hill Street", "organisation_county", "India",
                "organisation_state", "Goa", "organisation_city", "Panaji", "organisation_pincode", "403001"),
                image("licence", Color.GREEN)).build());
        HomeActivity home = signIn("leela@example.org", "9000000001");
        EditOrganisationActivity edit = openOrganisationEditor(home);
        View details = tab(edit, OrganisationDataEditFragment.class);
        waitUntil(() -> "Food Bank".equals(text(details, R.id.et_organization_name)));
        GridView documents = details.findViewById(R.id.documents_list);
        // The server's one document must be loaded and drawn before a second is picked, so the
        // count below can be 2.
        waitUntil(() -> documents.getChildCount() == 1 && showsImage(documents));

        details.findViewById(R.id.iv_add_document).performClick();
        pick(edit, image("report", Color.BLUE));
        assertEquals(2, documents.getAdapter().getCount());

        // Back from the bank tab, the details are fetched again: the picked document stays, and
        // the server's is not listed twice.
        ViewPager pager = edit.findViewById(R.id.vp_profile);
        // Moves to the bank tab (index 2) without animation and back, which makes the details tab
        // fetch again. The picked document must survive and the server's must not be doubled: 1 +
        // 1 = 2.
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        // After the switch, the details view is looked up again instead of reusing the earlier
        // reference.
        View shown = tab(edit, OrganisationDataEditFragment.class);
        GridView shownDocuments = shown.findViewById(R.id.documents_list);
        waitUntil(() -> shownDocuments.getAdapter() != null);
        assertEquals(2, shownDocuments.getAdapter().getCount());

        type(shown, R.id.et_organization_city, "Margao");
        // Clicking the logo and picking an image sets a new logo, so the save sends the city, the
        // logo and the new document together.
        shown.findViewById(R.id.iv_org_logo).performClick();
        pick(edit, image("logo", Color.RED));
        shown.findViewById(R.id.btn_proceed).performClick();
        // The success text is matched exactly, including its trailing space, and the editor must
        // then finish.
        confirm("Update Successful ");
        assertTrue(edit.isFinishing());

        // EditOrganisationActivity.organizationId is a static field that names the organisation
        // being edited. The server must now hold the new city, a non-empty logo and two documents.
        JSONObject saved = call("GET", "https://api.example/api/orgDetails/" + EditOrganisationActivity.organizationId, null, null);
        assertEquals("Margao", saved.getJSONObject("org").getString("organisation_city"));
        assertFalse(saved.getJSONObject("org").getString("org_logo").isEmpty());
        assertEquals(2, saved.getJSONArray("documents").length());

        // A second editor opened from the same home screen must load the saved city and both
        // documents.
        View reopened = tab(openOrganisationEditor(home), OrganisationDataEditFragment.class);
        waitUntil(() -> "Margao".equals(text(reopened, R.id.et_organization_city)));
        assertEquals(2, ((GridView) reopened.findViewById(R.id.documents_list)).getAdapter().getCount());
    }

    @Test
    public void detailsTabAsksForStorageAndReportsAFailedSave() throws Exception {
        organisation("Helping Hands", "hands@example.org", "Kochi");
        EditOrganisationActivity edit = openOrganisationEditor(signIn("hands@example.org", "secret"));
        View details = tab(edit, OrganisationDataEditFragment.class);
        waitUntil(() -> "Helping Hands".equals(text(details, R.id.et_organization_name)));

        // With storage denied, the add-document click must request the permission. The test grants
        // it and answers the recorded request through onRequestPermissionsResult with that
        // request's code and permissions. The following pick is then accepted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.iv_add_document).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        pick(edit, image("report", Color.BLUE));
        // The grid must hold exactly one entry after the pick.
        assertEquals(1, ((GridView) details.findViewById(R.id.documents_list)).getAdapter().getCount());

        // StubServer.down() makes the save fail, and the dialog must report "Error".
        StubServer.down();
        details.findViewById(R.id.btn_proceed).performClick();
        assertEquals("Error", message(dialog()));
    }

    @Test
    public void savedBankDetailsShowInTheOrganisationsBankTab() throws Exception {
        organisation("Helping Hands", "hands@example.org", "Kochi");
        EditOrganisationActivity edit = openOrganisationEditor(signIn("hands@example.org", "secret"));
        ((ViewPager) edit.findViewById(R.id.vp_profile)).setCurrentItem(2);
        // Index 2 is the bank tab; idling the looper attaches its fragment before tab looks it up.
        shadowOf(getMainLooper()).idle();
        View bank = tab(edit, OrganizationBankEditFragment.class);
        type(bank, R.id.et_name_of_bank, "Canara Bank");
        type(bank, R.id.et_branch, "Kochi");
        type(bank, R.id.et_account_name, "Helping Hands");
        type(bank, R.id.et_account_number, "5550001");
        type(bank, R.id.et_ifsc_code, "CNRB0000001");
        type(bank, R.id.et_gst_number, "GST77");
        // Only the filled fields are set before saving, and the save must report success.
        bank.findViewById(R.id.btn_proceed).performClick();
        confirm("Bank details updated successfully");

        // OrganizationDetailsFragment.organizationId is a static field set here before the detail
        // activity is started with a null intent, so that screen shows the organisation just
        // edited.
        OrganizationDetailsFragment.organizationId = EditOrganisationActivity.organizationId;
        OrganizationDetailActivity details = start(OrganizationDetailActivity.class, null);
        ((ViewPager) details.findViewById(R.id.vp_profile)).setCurrentItem(2);
        // The bank tab fills after the page switch, so the bank name is awaited before the account
        // number is compared.
        waitUntil(() -> "Canara Bank".equals(text(details, R.id.et_name_of_bank)));
        assertEquals("5550001", text(details, R.id.et_account_number));
    }
}
