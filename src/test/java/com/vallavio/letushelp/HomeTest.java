/*
 * Robolectric tests of HomeActivity's start-up, dashboard and drawer. Each test starts an
 * activity, triggers a click or a navigation item and lets the main looper run. It then inspects
 * the fragment in container_layout, a dialog's text or the next started intent. Tests that never
 * sign in act as a guest: adding a cause or suggesting an organisation must answer with a login
 * prompt and a hand-off to AuthenticationActivity. Logout is checked by replaying the intent the
 * signed-in HomeActivity starts and reading the new activity's drawer header.
 */
package com.vallavio.letushelp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.vallavio.letushelp.activities.AuthenticationActivity;
import com.vallavio.letushelp.activities.HomeActivity;
import com.vallavio.letushelp.activities.SplashScreenActivity;
import com.vallavio.letushelp.fragments.AboutFragment;
import com.vallavio.letushelp.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Start, dashboard and guest gate, about, log out.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void splashHandsOverToHome() throws Exception {
        // Built with Robolectric directly so the splash runs its own hand-off instead of receiving
        // a replayed intent.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash's own thread starts HomeActivity, then finishes the splash.
        waitUntil(() -> splash.isFinishing());
        // Only the class name of the next started component is compared; the home screen below is
        // then started fresh with a null intent.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        HomeActivity home = start(HomeActivity.class, null);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_layout) instanceof HomeFragment);
    }

    @Test
    public void guestTappingListACauseIsAskedToSignIn() throws Exception {
        HomeActivity home = start(HomeActivity.class, null);
        home.findViewById(R.id.add_a_cause).performClick();
        // The guest gate shows this prompt, and confirming it leads to the AuthenticationActivity
        // intent checked next.
        confirm("You need to login/register to add a new cause");
        Intent next = nextStarted(home);
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void dashboardIsNeverStackedTwice() throws Exception {
        // recreate() rebuilds the activity as on a configuration change; a HomeFragment added
        // again on re-creation would make the fragment count 2.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about_us));
        shadowOf(getMainLooper()).idle();
        // Going to About and back to the dashboard must replace the fragment rather than add one
        // on top, so the count stays 1.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_dashboard));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_layout) instanceof HomeFragment);
    }

    @Test
    public void aboutOpensFromTheDrawer() throws Exception {
        HomeActivity home = start(HomeActivity.class, null);
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about_us));
        shadowOf(getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_layout) instanceof AboutFragment);
        // On the About screen the iv_back arrow must be visible.
        assertTrue(home.findViewById(R.id.iv_back).isShown());
    }

    @Test
    public void logoutMakesTheUserAGuestAgain() throws Exception {
        volunteer("Asha", "asha@example.org");
        // Asha is registered, then signed in with the password "secret"; the logout item asks for
        // confirmation with the alert_logout text.
        HomeActivity home = signIn("asha@example.org", "secret");
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        confirm(home.getString(R.string.alert_logout));

        HomeActivity guest = start(HomeActivity.class, nextStarted(home));
        // Logout finishes the signed-in activity and starts a new HomeActivity, whose header shows
        // the guest placeholders "Guest User" and "Sign In".
        assertTrue(home.isFinishing());
        NavigationView guestNav = guest.findViewById(R.id.nav_view);
        assertEquals("Guest User", ((TextView) guestNav.getHeaderView(0).findViewById(R.id.username)).getText().toString());
        assertEquals("Sign In", ((TextView) guestNav.getHeaderView(0).findViewById(R.id.user_email)).getText().toString());
        // Suggesting an organisation is gated for guests in the same way as adding a cause.
        guest.findViewById(R.id.suggest_organization).performClick();
        confirm("You need to login/register to suggest an organisation");
    }
}
