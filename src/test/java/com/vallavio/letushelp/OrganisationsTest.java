/*
 * One Robolectric test covers the organisations list and an organisation's detail screen. It seeds
 * two organisations: one created directly, and one referred by a volunteer with a licence image.
 * The referred one gets bank details through the API under its own token. The test then opens the
 * list from the drawer and checks both rows, and opens the second row. On its detail screen it
 * checks the fields, the document popup and the bank page of the ViewPager.
 */
package com.vallavio.letushelp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vallavio.letushelp.activities.HomeActivity;
import com.vallavio.letushelp.activities.OrganizationDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The organisations list; an organisation's details, documents and bank tabs.
 */
public class OrganisationsTest extends AppTestBase {

    @Test
    public void listShowsOrganisationsAndTheSecondOpensItsOwnTabs() throws Exception {
        organisation("Helping Hands", "hands@example.org", "Kochi");
        String volunteer = volunteer("Asha", "asha@example.org");
        // The referral sets the password to the same value as the mobile number, so the token
        // below is requested with "9000000001" as the password.
        call("POST", "https://organisations.example/api/referOrganisation", volunteer, withDocument(form("name", "Leela",
                "email", "leela@example.org", "user_mob", "9000000001", "password", "9000000001",
                "organisation_name", "Food Bank", "organisation_address1", "2 Hill Street", "organisation_county", "India",
                "organisation_state", "Goa", "organisation_city", "Panaji", "organisation_pincode", "403001"),
                image("licence", Color.GREEN)).build());
        String foodBank = token("leela@example.org", "9000000001");
        // editBanks supplies the bank record's bank_id and the organisation_id, and both are sent
        // back with updateBanks; the optional codes are sent as empty strings.
        JSONObject bank = call("GET", "https://api.example/api/editBanks", foodBank, null);
        call("POST", "https://api.example/api/updateBanks", foodBank, form("bank_id", bank.getJSONObject("bankDetails").getString("bank_id"),
                "organisation_id", bank.getString("organisation_id"), "bank_name", "State Bank", "branch_name", "Panaji",
                "account_name", "Food Bank", "account_no", "12345678", "ifsc_code", "SBIN0000001", "micr_code", "",
                "swift_code", "", "paytm_no", "", "upi_code", "", "gst_no", "GST123").build());

        HomeActivity home = start(HomeActivity.class, null);
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_organizations));
        waitUntil(() -> home.findViewById(R.id.organizations_list) != null);
        ListView list = home.findViewById(R.id.organizations_list);
        // Waits for exactly two rows; Helping Hands is expected at row 0 and Food Bank at row 1.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Helping Hands", text(list.getAdapter().getView(0, null, list), R.id.organization_name));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Food Bank", text(row, R.id.organization_name));
        assertEquals("Leela", text(row, R.id.contact_person));
        assertEquals("9000000001", text(row, R.id.contact_phone));
        // The location column joins city and state as "city, state", here "Panaji, Goa".
        assertEquals("Panaji, Goa", text(row, R.id.organization_location));
        row.performClick();

        OrganizationDetailActivity details = start(OrganizationDetailActivity.class, nextStarted(home));
        waitUntil(() -> "Food Bank".equals(text(details, R.id.et_organization_name)));
        assertEquals("Panaji", text(details, R.id.et_organization_city));

        GridView documents = details.findViewById(R.id.organizations_list);
        // The single child is the licence image; clicking it opens a popup, and iv_close must
        // dismiss that popup again.
        waitUntil(() -> documents.getChildCount() == 1);
        documents.getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.iv_close).performClick();
        assertFalse(popup.isShowing());

        ((ViewPager) details.findViewById(R.id.vp_profile)).setCurrentItem(2);
        // Page index 2 of vp_profile is the bank tab. Its fields fill after the page switch, which
        // is why the test waits on the bank name before reading the GST number.
        shadowOf(getMainLooper()).idle();
        waitUntil(() -> "State Bank".equals(text(details, R.id.et_name_of_bank)));
        assertEquals("GST123", text(details, R.id.et_gst_number));
    }
}
