/*
 * Robolectric tests of the two listing forms shown inside HomeActivity: adding a cause through
 * ListACauseFragment and suggesting an organisation. Each test signs in a volunteer and opens the
 * form from its dashboard button. It fills fields by setting their text directly, adds documents
 * by clicking iv_add_document and picking a generated image, and submits with btn_proceed. Results
 * are checked in the UI (the shown fragment, the documents grid count, field errors) and on the
 * server through GET calls. A form that reports success without storing its data therefore still
 * fails the test.
 */
package com.vallavio.letushelp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.vallavio.letushelp.activities.HomeActivity;
import com.vallavio.letushelp.fragments.HomeFragment;
import com.vallavio.letushelp.fragments.ListACauseFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Listing a cause with document images; suggesting an organisation with documents.
 */
public class ListingTest extends AppTestBase {

    /**
     * Sets text directly on a view found anywhere in the activity; the id must belong to the form
     * that is currently shown.
     */
    private static void type(HomeActivity home, int id, String text) {
        ((TextView) home.findViewById(id)).setText(text);
    }

    /**
     * Fills every cause field with fixed values except the name, so a test can vary the name
     * alone, including leaving it empty.
     */
    private static void fillCause(HomeActivity home, String name) {
        type(home, R.id.et_cause_name, name);
        type(home, R.id.et_cause_address, "4 River Road");
        type(home, R.id.et_cause_country, "India");
        type(home, R.id.et_cause_state, "Kerala");
        type(home, R.id.et_cause_city, "Alappuzha");
        type(home, R.id.et_cause_pin, "688001");
        type(home, R.id.et_cause_username, "Asha");
        type(home, R.id.et_cause_email, "asha@example.org");
        type(home, R.id.et_cause_phone, "9876543210");
        type(home, R.id.et_cause_desription, "Boats for rescue");
    }

    /**
     * Registers Asha as a volunteer, signs in with her password and returns the resulting home
     * screen.
     */
    private static HomeActivity signedInVolunteer() throws Exception {
        volunteer("Asha", "asha@example.org");
        return signIn("asha@example.org", "secret");
    }

    @Test
    public void causeWithTwoPickedImagesIsListed() throws Exception {
        HomeActivity home = signedInVolunteer();
        home.findViewById(R.id.add_a_cause).performClick();
        // Runs the fragment transaction started by the click, so the form views exist before
        // fillCause looks them up.
        shadowOf(getMainLooper()).idle();
        fillCause(home, "Flood relief");
        GridView grid = home.findViewById(R.id.documents_list);
        // Two picks in different colours produce two distinct files named after the colour value;
        // each pick must add one grid entry, giving 2.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            home.findViewById(R.id.iv_add_document).performClick();
            pick(home, image("pick" + color, color));
        }
        assertEquals(2, grid.getAdapter().getCount());
        home.findViewById(R.id.btn_proceed).performClick();
        // Once the success dialog is confirmed, the form must give way to the dashboard fragment.
        confirm("Cause added successfully");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_layout) instanceof HomeFragment);

        // The first entry of listCause's data array is taken as the new cause; this holds because
        // it is the only cause posted in this test.
        JSONObject cause = call("GET", "http://app-server.example/api/listCause", null, null)
                .getJSONObject("causeList").getJSONArray("data").getJSONObject(0);
        assertEquals("Flood relief", cause.getString("cause_name"));
        // Documents are read from causeDetails by the cause's id; a length of 2 shows that both
        // picked images were uploaded with the cause.
        JSONArray documents = call("GET", "https://charity-portal.example/api/causeDetails/" + cause.getInt("id"), null, null)
                .getJSONArray("documents");
        assertEquals(2, documents.length());
    }

    @Test
    public void imagePickedAfterRecreationReachesTheShownForm() throws Exception {
        signedInVolunteer();
        // The form is opened on one activity instance, and recreate() then replaces that instance.
        // The pick is delivered to the new instance, and the grid on the form now shown must
        // receive it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.add_a_cause).performClick();
        shadowOf(getMainLooper()).idle();
        HomeActivity home = controller.recreate().get();
        home.findViewById(R.id.iv_add_document).performClick();
        pick(home, image("rotated", Color.RED));
        assertEquals(1, ((GridView) home.findViewById(R.id.documents_list)).getAdapter().getCount());
    }

    @Test
    public void emptyCauseNameShowsItsErrorAndSendsNothing() throws Exception {
        HomeActivity home = signedInVolunteer();
        home.findViewById(R.id.add_a_cause).performClick();
        shadowOf(getMainLooper()).idle();
        // The name is the only invalid field. The picked image is then removed through its row's
        // delete button, so the grid goes from 1 entry to 0.
        fillCause(home, "");
        home.findViewById(R.id.iv_add_document).performClick();
        pick(home, image("removed", Color.RED));
        GridView grid = home.findViewById(R.id.documents_list);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
        assertEquals(0, grid.getAdapter().getCount());
        home.findViewById(R.id.btn_proceed).performClick();
        shadowOf(getMainLooper()).idle();
        // Validation must set an error on the name field and keep ListACauseFragment shown, and
        // nothing may be posted, so listCause still returns an empty data array.
        assertNotNull(((TextView) home.findViewById(R.id.et_cause_name)).getError());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_layout) instanceof ListACauseFragment);
        assertEquals(0, call("GET", "http://app-server.example/api/listCause", null, null)
                .getJSONObject("causeList").getJSONArray("data").length());
    }

    @Test
    public void suggestedOrganisationWithAnImageIsListed() throws Exception {
        HomeActivity home = signedInVolunteer();
        home.findViewById(R.id.suggest_organization).performClick();
        shadowOf(getMainLooper()).idle();
        type(home, R.id.et_organization_name, "Shelter Trust");
        type(home, R.id.et_organization_address, "9 Lake View");
        type(home, R.id.et_organization_country, "India");
        type(home, R.id.et_organization_state, "Kerala");
        type(home, R.id.et_organization_city, "Thrissur");
        type(home, R.id.et_organization_pin, "680001");
        type(home, R.id.et_organization_username, "Joseph");
        type(home, R.id.et_organization_email, "shelter@example.org");
        type(home, R.id.et_organization_phone, "9811111111");
        home.findViewById(R.id.iv_add_document).performClick();
        pick(home, image("shelter", Color.MAGENTA));
        home.findViewById(R.id.btn_proceed).performClick();
        // The suggestion asks for confirmation in a support AlertDialog. Its positive button is
        // clicked directly, and the looper is idled so the return to HomeFragment completes.
        dialog().getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_layout) instanceof HomeFragment);

        // The organisation appears in listOrganisation, and orgDetails, fetched by its
        // organisation_id, lists the one uploaded image.
        JSONObject organisation = call("GET", "http://api.example/api/listOrganisation", null, null)
                .getJSONArray("organisations").getJSONObject(0);
        assertEquals("Shelter Trust", organisation.getString("organisation_name"));
        assertEquals(1, call("GET", "https://api.example/api/orgDetails/" + organisation.getInt("organisation_id"), null, null)
                .getJSONArray("documents").length());
    }
}
