/*
 * Robolectric tests for the causes screens. Each test posts causes to the addCause endpoint with a
 * volunteer's token, then drives HomeActivity to the causes list and CauseDetailsActivity by
 * clicks. It waits until adapters and text fields reach the expected state. cause(n) builds one
 * numbered form, so every shown row can be matched back to the cause that produced it. openCauses
 * must run after the posting, because it waits for an exact row count.
 */
package com.vallavio.letushelp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.widget.GridView;
import android.widget.ListView;

import com.vallavio.letushelp.activities.CauseDetailsActivity;
import com.vallavio.letushelp.activities.HomeActivity;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.Test;

/**
 * The causes list, every page; a cause's details and documents.
 */
public class CausesTest extends AppTestBase {

    private static MultipartEntityBuilder cause(int number) {
        return form("contact_person", "Person " + number, "contact_email", "p" + number + "@example.org",
                "contact_mob", "9000000000", "cause_name", "Cause " + number, "cause_address1", "Street " + number,
                "cause_address2", "Street " + number, "cause_address3", "Street " + number, "cause_county", "India",
                "cause_state", "Kerala", "cause_city", "Kochi", "cause_pincode", "682001", "cause_details", "Details " + number);
    }

    /**
     * Clicks the list-causes button and waits in two stages: first for the list view to be
     * inflated, then for its adapter to hold exactly the expected number of rows. Callers
     * therefore always receive the fully loaded list.
     */
    private static ListView openCauses(HomeActivity home, int expected) throws Exception {
        home.findViewById(R.id.list_causes).performClick();
        waitUntil(() -> home.findViewById(R.id.causes_list) != null);
        ListView list = home.findViewById(R.id.causes_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == expected);
        return list;
    }

    @Test
    public void causesListShowsEveryPageOnce() throws Exception {
        String token = volunteer("Asha", "asha@example.org");
        // Posts 23 causes. Together with the set of distinct names checked below, this shows that
        // each posted cause reaches the list once and none is shown twice.
        for (int i = 1; i <= 23; i++) {
            call("POST", "http://app-server.example/api/addCause", token, cause(i).build());
        }
        HomeActivity home = start(HomeActivity.class, null);
        ListView list = openCauses(home, 23);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names go into a set, so a repeated row makes the set smaller than 23 and the size
            // check fails.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.cause_name));
        }
        assertEquals(23, names.size());
        // Row index 22 is the 23rd cause, so each of its fields must carry the number 23, while
        // the phone is shared by all causes.
        assertEquals("Person 23", text(list.getAdapter().getView(22, null, list), R.id.contact_person));
        assertEquals("Street 23", text(list.getAdapter().getView(22, null, list), R.id.cause_location));
        assertEquals("9000000000", text(list.getAdapter().getView(22, null, list), R.id.contact_phone));

        // Back from another screen, the list is fetched again and still shows each cause once.
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Going to About and pressing back rebuilds the causes list; idling the main looper runs
        // the pending fragment transactions before the view is looked up again.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about_us));
        shadowOf(getMainLooper()).idle();
        home.onBackPressed();
        shadowOf(getMainLooper()).idle();
        ListView again = home.findViewById(R.id.causes_list);
        // Waits for at least 23 rows rather than exactly 23, so a list that grew past 23 still
        // ends the wait, and the exact assertion then reports the extra rows.
        waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() >= 23);
        assertEquals(23, again.getAdapter().getCount());
    }

    @Test
    public void causeShowsItsDetailsAndDocuments() throws Exception {
        String token = volunteer("Asha", "asha@example.org");
        call("POST", "http://app-server.example/api/addCause", token, cause(1).build());
        // Only cause 2 carries a document, a blue image, so its details screen must show exactly
        // one image.
        call("POST", "http://app-server.example/api/addCause", token, withDocument(cause(2), image("flood", Color.BLUE)).build());
        HomeActivity home = start(HomeActivity.class, null);
        ListView list = openCauses(home, 2);
        // Row 1 is cause 2; the intent its click starts is replayed into a new
        // CauseDetailsActivity.
        list.getAdapter().getView(1, null, list).performClick();

        CauseDetailsActivity details = start(CauseDetailsActivity.class, nextStarted(home));
        waitUntil(() -> "Cause 2".equals(text(details, R.id.et_cause_name)));
        assertEquals("Person 2", text(details, R.id.et_cause_username));
        assertEquals("Details 2", text(details, R.id.et_cause_desription));
        assertEquals("Cause Details", details.getSupportActionBar().getTitle().toString());

        // In this layout the documents grid uses the organizations_list id. The wait needs one
        // child with an image shown, not just one adapter entry.
        GridView documents = details.findViewById(R.id.organizations_list);
        waitUntil(() -> documents.getChildCount() == 1 && showsImage(documents));
    }
}
