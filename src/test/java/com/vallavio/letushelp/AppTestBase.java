/*
 * Shared helpers for the app tests: a server reset before each test, a polling wait on the main
 * looper, and helpers to start activities and follow the intents they launch. It also provides
 * dialog readers, a full sign-in through the UI, a driver for the image picker, and direct HTTP
 * calls that create accounts and fetch tokens. AccountTest seeds the server through these calls,
 * then drives the screens and uses waitUntil or dialog so asynchronous answers land before it
 * asserts.
 */
package com.vallavio.letushelp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavio.letushelp.activities.AuthenticationActivity;
import com.vallavio.letushelp.activities.HomeActivity;
import com.zhihu.matisse.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, which every test starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Runs before every test.
     */
    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // Calls start and then reset, so each test sees the server as reset leaves it rather than
        // as an earlier test left it.
        StubServer.reset();
        // userModel is static and outlives a test, so it is cleared here; otherwise signIn's wait
        // could pass at once on an earlier test's user.
        HomeActivity.userModel = null;
        // Granted to the application up front, so the app's checks for camera and storage
        // permissions find them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper, where Volley and Picasso answers arrive, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Runs up to 300 rounds, each advancing the main looper by 20 ms and then sleeping 20 ms
        // of real time so network threads can answer. A condition that never holds fails after
        // about 300 × 20 ms = 6 s of sleeping.
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Whether the grid's first document shows a loaded image. */
    static boolean showsImage(GridView grid) {
        if (grid.getChildCount() == 0) {
            return false;
        }
        // Only the first cell's image is checked. Any drawable that is not a BitmapDrawable
        // holding a bitmap, or no drawable at all, counts as not yet loaded.
        Drawable drawable = ((ImageView) grid.getChildAt(0).findViewById(R.id.document_image)).getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; a null intent lets
        // Robolectric build a default one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // one after it, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        shadowOf(getMainLooper()).idle();
        return intent;
    }

    /** The newest dialog, once it shows a message. */
    static AlertDialog dialog() throws Exception {
        // The check against the support AlertDialog type skips ProgressDialog loaders, which
        // extend the platform AlertDialog, so the wait ends only on a message dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Confirms the newest dialog, which must show this message. */
    static void confirm(String expectedMessage) throws Exception {
        AlertDialog dialog = dialog();
        assertEquals(expectedMessage, message(dialog));
        // Clicking the positive button and then idling lets its listener, and anything it posts,
        // run before the caller continues.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Signs in through the sign-in screen and returns the fresh HomeActivity it opens. */
    static HomeActivity signIn(String email, String password) throws Exception {
        AuthenticationActivity auth = start(AuthenticationActivity.class, null);
        ((TextView) auth.findViewById(R.id.et_email)).setText(email);
        ((TextView) auth.findViewById(R.id.et_password)).setText(password);
        auth.findViewById(R.id.btn_login).performClick();
        ShadowActivity shadow = shadowOf(auth);
        // peek leaves the intent queued so the condition can be polled repeatedly; getNext then
        // takes it to start HomeActivity.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        HomeActivity home = start(HomeActivity.class, shadow.getNextStartedActivity());
        // Waits for HomeActivity to fill the static userModel, which startServer cleared before
        // the test.
        waitUntil(() -> HomeActivity.userModel != null);
        return home;
    }

    /** Answers the image picker that the host opened with the image, as a person picking it would. */
    static void pick(Activity host, File image) {
        // The host's queued for-result request is taken as the picker request and replayed into a
        // real MatisseActivity.
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        MatisseActivity matisse = start(MatisseActivity.class, picker.intent);
        ShadowActivity.IntentForResult chooser = shadowOf(matisse).getNextStartedActivityForResult();
        // Matisse's own chooser request is answered with the file's Uri. Matisse's resulting code
        // and intent are then passed back to the host, the same two-step route a user's pick
        // takes.
        shadowOf(matisse).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        shadowOf(host).receiveResult(picker.intent, shadowOf(matisse).getResultCode(), shadowOf(matisse).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    static File image(String name, int color) throws Exception {
        // 60 by 40 pixels in one flat color. PNG is lossless, so the quality argument 100 has no
        // effect and the color survives the round trip.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Written into the app's files directory as the name plus ".png"; calling again with the
        // same name overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Calls the stand-in server directly, to set up what a test needs, and returns the JSON answer. */
    static JSONObject call(String method, String url, String token, HttpEntity body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // The Bearer header is sent only when a token is given; the sign-up and login calls here
        // pass null.
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            // The entity's content type is used as is; for a multipart body it carries the
            // boundary that separates the parts.
            connection.setRequestProperty("Content-Type", body.getContentType().getValue());
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
        }
        // HttpURLConnection throws at getInputStream on an error status, so a refused call fails
        // the test instead of returning JSON.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static MultipartEntityBuilder form(String... namesAndValues) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Reads the arguments as name, value pairs: form("email", "a", "password", "b") adds two
        // text parts. An odd count throws on the last name, because its value index is past the
        // end.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            builder.addTextBody(namesAndValues[i], namesAndValues[i + 1]);
        }
        return builder;
    }

    static MultipartEntityBuilder withDocument(MultipartEntityBuilder builder, File file) {
        // Adds the file to the given builder as a "documents[]" part typed image/png under the
        // file's own name, and returns that builder for chaining.
        return builder.addBinaryBody("documents[]", file, ContentType.create("image/png"), file.getName());
    }

    /** Signs up an organisation user on the server and returns its login token. */
    static String organisation(String name, String email, String city) throws Exception {
        // Uses a fixed password "secret" and mobile number, and builds the contact name from the
        // organisation name. The sign-up answer is ignored, and the token comes from a separate
        // login.
        call("POST", "http://helpdesk.example/api/sign-up", null, form("name", "Contact " + name, "email", email,
                "user_mob", "9876543210", "password", "secret", "organisation_name", name, "organisation_address1", "1 Main Road",
                "organisation_county", "India", "organisation_state", "Kerala", "organisation_city", city,
                "organisation_pincode", "682001").build());
        return token(email, "secret");
    }

    /**
     * Like organisation, but through the volunteer sign-up with only name, email, mobile and
     * password.
     */
    static String volunteer(String name, String email) throws Exception {
        call("POST", "http://helpdesk.example/api/signup", null,
                form("name", name, "email", email, "user_mob", "9876543210", "password", "secret").build());
        return token(email, "secret");
    }

    /**
     * getString throws when the login answer has no "token", so a refused login fails the caller
     * at once.
     */
    static String token(String email, String password) throws Exception {
        return call("POST", "https://charity-portal.example/api/login", null,
                form("email", email, "password", password).build()).getString("token");
    }
}
