/*
 * Hosts the main screen: a navigation drawer whose menu, header and fragment callbacks all lead to
 * showFragment, which swaps screens in one container and keeps a back stack above the dashboard.
 * Signed-in state comes from the stored "token" and "user_id" defaults, and the static userModel,
 * filled by fetchUserProfile, feeds the drawer header. Images picked through Matisse or cropped
 * through UCrop come back in onActivityResult, are copied into a LetUsHelp folder on external
 * storage, compressed, and handed to whichever of the two held form fragments is visible. Logging
 * out clears the stored keys and restarts the activity as a guest.
 */
package com.vallavio.letushelp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.vallavio.letushelp.R;
import com.vallavio.letushelp.WebService.ApiCalls;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.fragments.AboutFragment;
import com.vallavio.letushelp.fragments.CauseDetailsFragment;
import com.vallavio.letushelp.fragments.EditFragment;
import com.vallavio.letushelp.fragments.EditProfileFragment;
import com.vallavio.letushelp.fragments.HomeFragment;
import com.vallavio.letushelp.fragments.ListACauseFragment;
import com.vallavio.letushelp.fragments.ListCausesFragment;
import com.vallavio.letushelp.fragments.ListOrganizationFragment;
import com.vallavio.letushelp.fragments.OrganizationBankFragment;
import com.vallavio.letushelp.fragments.OrganizationDataFragment;
import com.vallavio.letushelp.fragments.OrganizationDetailsFragment;
import com.vallavio.letushelp.fragments.OrganizationDocumentFragment;
import com.vallavio.letushelp.fragments.ProfileFragment;
import com.vallavio.letushelp.fragments.SuggestOrganizationFragment;
import com.vallavio.letushelp.interfaces.ConfirmationCallBck;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.models.UserModel;
import com.vallavio.letushelp.utils.Utils;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, HomeFragment.OnFragmentInteractionListener, AboutFragment.OnFragmentInteractionListener, EditFragment.OnFragmentInteractionListener, ListACauseFragment.OnFragmentInteractionListener, ListOrganizationFragment.OnFragmentInteractionListener, ProfileFragment.OnFragmentInteractionListener, SuggestOrganizationFragment.OnFragmentInteractionListener, OrganizationDetailsFragment.OnFragmentInteractionListener, OrganizationDataFragment.OnFragmentInteractionListener, OrganizationBankFragment.OnFragmentInteractionListener, OrganizationDocumentFragment.OnFragmentInteractionListener
        ,ListCausesFragment.OnFragmentInteractionListener,CauseDetailsFragment.OnFragmentInteractionListener, EditProfileFragment.OnFragmentInteractionListener {

    public FrameLayout flMainContainer;
    private DrawerLayout drawer;
    /**
     * True unless both "token" and "user_id" are stored when onCreate runs; it gates the cause and
     * organization forms in the drawer, and after that only logout changes it.
     */
    private boolean isGuest=true;
    private ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Static, so it outlives this instance and is shared with any other code reading it; onCreate
     * shows it in the header right away, before fetchUserProfile replaces it.
     */
    public static UserModel userModel ;
    private TextView tvUserName,tvEmail;
    private ApiCalls apiCalls;
    /**
     * These instances are reused on each visit instead of being created anew, so onActivityResult
     * can reach the form that asked for an image.
     */
    private ListACauseFragment listACauseFragment  = new ListACauseFragment();
    private SuggestOrganizationFragment suggestOrganizationFragment  = new  SuggestOrganizationFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.apiCalls = new ApiCalls();

        setContentView(R.layout.activity_home);
        flMainContainer = findViewById(R.id.container_layout);
        drawer = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);

        View header = navigationView.getHeaderView(0);
        String token = Utils.getDefaults("token",HomeActivity.this);
        String userId = Utils.getDefaults("user_id",HomeActivity.this);
        // Both keys must be present for signed-in state, so a token alone still counts as guest
        // here, while the header click below checks only the token.
        if(token!=null && userId!=null){
            isGuest = false;
        }else{
            isGuest =true;
        }
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the token at click time rather than isGuest, so it follows a sign-in made
                // after onCreate.
                if(Utils.getDefaults("token",HomeActivity.this)!=null){
                    showFragment(FragmentEnum.PROFILE);
                }else{
                    Intent intent = new Intent(HomeActivity.this, AuthenticationActivity.class);
                    startActivity(intent);
                }
            }
        });
        tvUserName = header.findViewById(R.id.username);
        tvEmail = header.findViewById(R.id.user_email);

        // A null name or email leaves the layout's own text in place; only a missing userModel
        // shows the guest labels.
        if(userModel!=null){
            if(userModel.getName()!=null){
                tvUserName.setText(userModel.getName());
            }
            if(userModel.getEmail()!=null){
                tvEmail.setText(userModel.getEmail());
            }
        }else{
            tvUserName.setText("Guest User");
            tvEmail.setText("Sign In");
        }
        navigationView.setNavigationItemSelectedListener(this);

        if (savedInstanceState == null) {
            showFragment(FragmentEnum.DASHBOARD);
        } else {
            // A recreated activity gets its screens back from the fragment manager. The held
            // instances must be the restored ones, so that a picked image reaches the one shown.
            ListACauseFragment restoredCause = (ListACauseFragment) getSupportFragmentManager().findFragmentByTag("List a cause Fragment");
            SuggestOrganizationFragment restoredSuggest = (SuggestOrganizationFragment) getSupportFragmentManager().findFragmentByTag("Suggest Organization Fragment");
            if (restoredCause != null) listACauseFragment = restoredCause;
            if (restoredSuggest != null) suggestOrganizationFragment = restoredSuggest;
        }
        // Refreshes the header from the server whenever a token exists, even when userModel
        // already holds data from an earlier instance.
        if(Utils.getDefaults("token",HomeActivity.this)!=null){
            fetchUserProfile();
        }

    }

    /**
     * Closes the drawer first, then runs one transaction for the chosen screen. Every case but the
     * dashboard goes on the back stack, so back returns to the prior screen; most replace the
     * container's content, while CAUSE_DETAILS adds over it and leaves the screen below in place.
     */
    public void showFragment(FragmentEnum fragmentEnum){

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (fragmentEnum) {
            case DASHBOARD:
                // Once the dashboard is there, going to it pops back to it instead of adding
                // another one over the current screen.
                if (getSupportFragmentManager().findFragmentByTag("Home Fragment") != null) {
                    // Passing null with the inclusive flag pops every back stack entry; the
                    // dashboard survives because its own add was never put on the stack.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                }
                HomeFragment homeFragment = new HomeFragment();
                ft.add(flMainContainer.getId(), homeFragment, "Home Fragment");
                ft.commit();
                break;
            case ORGANIZATIONS:
                ListOrganizationFragment fragment = new ListOrganizationFragment();
                ft.replace(flMainContainer.getId(), fragment, "Organizations Fragment").addToBackStack(null);
                ft.commit();
                break;
            case ORGANIZATION_DETAILS:
                OrganizationDetailsFragment detailsFragment = new OrganizationDetailsFragment();
                ft.replace(flMainContainer.getId(), detailsFragment, "Organization details").addToBackStack(null);
                ft.commit();
                break;
            case SUGGEST_AN_ORGANIZATION:
                // Reuses the held instance with whatever was entered before; this tag is the one
                // onCreate looks up after recreation.
                ft.replace(flMainContainer.getId(), suggestOrganizationFragment, "Suggest Organization Fragment").addToBackStack(null);
                ft.commit();
                break;
            case LIST_A_CAUSE:
                ft.replace(flMainContainer.getId(), listACauseFragment, "List a cause Fragment").addToBackStack(null);
                ft.commit();
                break;
            case LIST_CAUSES:
                ListCausesFragment listCausesFragment = new ListCausesFragment();
                ft.replace(flMainContainer.getId(), listCausesFragment, "List causes Fragment").addToBackStack(null);
                ft.commit();
                break;
            case ABOUT:
                AboutFragment aboutFragment = new AboutFragment();
                ft.replace(flMainContainer.getId(), aboutFragment, "About Fragment").addToBackStack(null);
                ft.commit();
                break;
            case EDIT_PROFILE:
                EditProfileFragment editProfileFragment = new EditProfileFragment();
                ft.replace(flMainContainer.getId(), editProfileFragment, "Edit Profile Fragment").addToBackStack(null);
                ft.commit();
                break;
            case PROFILE:
                ProfileFragment profileFragment = new ProfileFragment();
                ft.replace(flMainContainer.getId(), profileFragment, "Profile Fragment").addToBackStack(null);
                ft.commit();
                break;
            case CAUSE_DETAILS:
                CauseDetailsFragment causeDetailsFragment  = new CauseDetailsFragment();
                // Added rather than replaced, so the screen beneath keeps its view and state and
                // shows again on back.
                ft.add(flMainContainer.getId(), causeDetailsFragment, "Cause Detaiuls Fragment").addToBackStack(null);
                ft.commit();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first; otherwise the default pops one back stack
        // entry, or finishes the activity when the stack is empty.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_dashboard) {
            showFragment(FragmentEnum.DASHBOARD);
        }
        else if (id == R.id.nav_organizations) {
            showFragment(FragmentEnum.ORGANIZATIONS);
        } else if (id == R.id.nav_list_a_cause) {
            // Guests get a confirm dialog instead; accepting opens AuthenticationActivity, and
            // declining leaves them here.
            if(!isGuest){
                showFragment(FragmentEnum.LIST_A_CAUSE);
            }else{
                Utils.showConfirmDialog(this, "You need to login/register to add a new cause", new ConfirmationCallBck() {
                    @Override
                    public void OK() {
                        Intent intent = new Intent(HomeActivity.this, AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
        else if (id == R.id.nav_list_causes) {
            showFragment(FragmentEnum.LIST_CAUSES);
        }
        else if (id == R.id.nav_about_us) {
            showFragment(FragmentEnum.ABOUT);
        } else if (id == R.id.nav_suggest_organization) {

            if(!isGuest){
                showFragment(FragmentEnum.SUGGEST_AN_ORGANIZATION);
            }else{
                Utils.showConfirmDialog(this, "You need to login/register to suggest an organisation", new ConfirmationCallBck() {
                    @Override
                    public void OK() {
                        Intent intent = new Intent(HomeActivity.this, AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }

        else if (id == R.id.nav_logout) {
           // This only asks for confirmation; the reset happens in the dialog callback.
           userLogout();

        }
        // Closes the drawer for every item, including logout and the guest dialogs, which never
        // reach showFragment. Returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentInteraction(FragmentEnum fragmentEnum) {
        // Lets a hosted fragment move to another screen through the same path the drawer uses.
        showFragment(fragmentEnum);

    }
    /**
     * On confirmation, clears the three stored keys and the static userModel, then starts a new
     * HomeActivity and finishes this one, so the fresh onCreate finds no token, sets guest state
     * and shows the guest labels. Cancelling changes nothing.
     */
    private void userLogout() {
        String msg = getResources().getString(R.string.alert_logout);
        Utils.showConfirmDialog(this, msg, new ConfirmationCallBck() {
            @Override
            public void OK() {
                Utils.setDefaults("user_id", null, HomeActivity.this);
                Utils.setDefaults("token",null, HomeActivity.this);
                Utils.setDefaults("userLoggedIn", null, HomeActivity.this);
                isGuest =true;
                userModel = null;

                Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();

            }
        });


    }
    public void fetchUserProfile() {

        try {

            HashMap<String,String> postDataParams = new HashMap<>();


            // Sends an empty form body; whatever identifies the user must come from ApiCalls, not
            // from this map. The callbacks run later, so the header keeps its current text until
            // the reply is parsed.
            apiCalls.postFormRequestApi(HomeActivity.this, "http://charity-portal.example/api/profile", postDataParams, new ResponseCallbackCustom() {
                @Override
                public void onSuccess(String response) {
                    Log.e("DashboardResult", response);
                    try{
                        JSONObject resultObject = new JSONObject(response);

                        // The value is not used, but getBoolean throws when "success" is absent or
                        // not a boolean, which sends control to the catch and leaves userModel as
                        // it was.
                        resultObject.getBoolean("success");

                        JSONObject userObj = resultObject.getJSONObject("user");

                        // Built as a local object and published only after every field has parsed;
                        // a missing key throws from its getter and the old userModel stays.
                        UserModel fetchedUser = new UserModel();
                        fetchedUser.setId(userObj.getInt("id"));
                        fetchedUser.setName(userObj.getString("name"));
                        fetchedUser.setAddress(userObj.getString("address"));
                        fetchedUser.setEmail(userObj.getString("email"));
                        fetchedUser.setUserType(userObj.getString("user_type"));
                        fetchedUser.setUserMob(userObj.getString("user_mob"));
                        fetchedUser.setUserStatus(userObj.getString("user_status"));
                        fetchedUser.setCreatedAt(userObj.getString("created_at"));
                        fetchedUser.setUpdatedAt(userObj.getString("updated_at"));

                        userModel = fetchedUser;

                        setData();

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(VolleyError error) {
                    // Failures are only logged; the header keeps whatever it showed.
                    Log.e("Error ", String.valueOf(error.getMessage()));
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies name and email into the header; unlike onCreate it sets no guest labels when
     * userModel is null.
     */
    private void setData(){
        if(userModel!=null){
            if(userModel.getName()!=null){
                tvUserName.setText(userModel.getName());
            }
            if(userModel.getEmail()!=null){
                tvEmail.setText(userModel.getEmail());
            }
        }
    }
    /**
     * Opens the start drawer when it is closed and closes it when it is open.
     */
    public void toggleMenu(){

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if(drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            drawer.openDrawer(Gravity.START);
        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with request code 23 is read as a Matisse selection; only the first path is
        // used, so the selection must hold at least one item.
        if (requestCode == 23 ){
            if (resultCode == RESULT_OK) {
                Matisse.obtainResult(data);
                List<String> pathList =  Matisse.obtainPathResult(data);

                File imageStorageDir = new File(Environment.getExternalStorageDirectory(), "LetUsHelp");
                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }
                // The name is the current time from year to seconds, with an underscore between
                // date and time, so a second pick within the same second overwrites the earlier
                // copy.
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String fileName = timeFormat.format(new Date());
                save(pathList.get(0),fileName);



                // Rebuilds the path save writes to; if that copy did not happen, the compressor
                // fails on the missing file and the catch drops the image.
                String path =  Environment.getExternalStorageDirectory() +"/LetUsHelp/"+ fileName+".png";
                try {
                    File actualImage = new File(path);
                    File compressedImageFile = new Compressor(this).setQuality(75).compressToFile(actualImage);
                    // The cause form is checked first; if neither form is visible, the compressed
                    // file is not delivered anywhere.
                    if(listACauseFragment!=null && listACauseFragment.isVisible()){
                        listACauseFragment.setImageFromFile(compressedImageFile.toString());
                    }else if(suggestOrganizationFragment!=null && suggestOrganizationFragment.isVisible()){
                        suggestOrganizationFragment.setImageFromFile(compressedImageFile.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }else if (requestCode == UCrop.REQUEST_CROP){
            if (resultCode == RESULT_OK) {
                try {
                    // The crop output is a file Uri, so its path names the cropped image directly.
                    Uri resultUri = UCrop.getOutput(data);
                    String imagepath = resultUri.getPath();
                    File actualImage = new File(imagepath);
                    File compressedImageFile = new Compressor(this).setQuality(75).compressToFile(actualImage);

                    if(listACauseFragment!=null && listACauseFragment.isVisible()){
                        listACauseFragment.setImageFromFile(compressedImageFile.toString());
                    }else if(suggestOrganizationFragment!=null && suggestOrganizationFragment.isVisible()){
                        suggestOrganizationFragment.setImageFromFile(compressedImageFile.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }
    }
    /**
     * Copies the file at path into a LetUsHelp folder on external storage as fileName plus .png,
     * the path onActivityResult rebuilds. Nothing is copied when the folder is not writable or the
     * source is missing, and errors are printed, not thrown, so callers cannot tell whether the
     * copy exists.
     */
    public static void save(String path,String fileName) {
        try {
            File sd = new File(Environment.getExternalStorageDirectory(), "LetUsHelp");
            if (!sd.exists()) {
                sd.mkdirs();
            }
            if (sd.canWrite()) {
                String copyName = "/" + fileName + ".png";
                File currentFile = new File(path);
                File backupFile = new File(sd, copyName);
                if (currentFile.exists()) {
                    try (FileChannel src = new FileInputStream(currentFile).getChannel();
                         FileChannel dst = new FileOutputStream(backupFile).getChannel()) {
                        // Transfers the whole source in one call from offset zero; the try block
                        // closes both channels on success and on failure.
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        }catch (Exception e){
            System.out.println("Error :"+e.getMessage());
        }
    }

    /**
     * Both Uris name the same file, so the crop overwrites its source; the 8 by 8 ratio is a 1:1
     * square capped at 250 by 250 pixels, and the result arrives here with UCrop.REQUEST_CROP.
     */
    private void runCropImage(String filePath) {
        UCrop.of(Uri.fromFile(new File(filePath)),
                Uri.fromFile(new File(filePath)))
                .withAspectRatio(8f, 8f)
                .withMaxResultSize(250, 250)
                .start(HomeActivity.this);

    }


}
