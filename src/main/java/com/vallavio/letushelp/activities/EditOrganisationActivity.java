/*
 * Lets the user edit an organisation across three tabs in a pager, and receives images picked for
 * the details tab. The details fragment is kept in a field because onActivityResult hands the
 * compressed image to it, so it must be the instance the pager actually shows. Each picked image
 * is copied with HomeActivity.save under a timestamp name, compressed, and passed on by path.
 */
package com.vallavio.letushelp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.vallavio.letushelp.R;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.fragments.OrganisationDataEditFragment;
import com.vallavio.letushelp.fragments.OrganizationBankEditFragment;
import com.vallavio.letushelp.fragments.OrganizationDocumentEditFragment;
import com.zhihu.matisse.Matisse;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Edits the signed-in user's organisation as three tabs: details, documents and bank details.
 */
public class EditOrganisationActivity extends AppCompatActivity implements OrganisationDataEditFragment.OnFragmentInteractionListener, OrganizationDocumentEditFragment.OnFragmentInteractionListener, OrganizationBankEditFragment.OnFragmentInteractionListener {

    /**
     * Static, set by whoever starts this activity to the organisation being edited.
     */
    public static int organizationId;
    /**
     * The details tab, either restored by the fragment manager or made new; onActivityResult
     * writes to it.
     */
    private OrganisationDataEditFragment organisationDataEditFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_detail);
        // A recreated activity shows the details tab that its fragment manager restored.
        organisationDataEditFragment = (OrganisationDataEditFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_profile + ":0");
        // On a first start nothing is restored, so a new fragment is made.
        if (organisationDataEditFragment == null) {
            organisationDataEditFragment = new OrganisationDataEditFragment();
        }

        ViewPager viewPager = findViewById(R.id.vp_profile);
        OrganizationDetailActivity.ViewpagerAdapter adapter = new OrganizationDetailActivity.ViewpagerAdapter(getSupportFragmentManager());
        // Added first so that it sits at position 0, the slot the tag lookup above uses.
        adapter.addFragments(organisationDataEditFragment, "Details");
        adapter.addFragments(new OrganizationDocumentEditFragment(), "Documents");
        adapter.addFragments(new OrganizationBankEditFragment(), "Bank Details");
        viewPager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tb_summary);
        tabs.setupWithViewPager(viewPager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in HomeActivity: the first picked image is copied into LetUsHelp, compressed and
        // handed to the details tab.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            // Names the copy by the current time to the second.
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Only the first picked path is used; any others are ignored.
            HomeActivity.save(Matisse.obtainPathResult(data).get(0), fileName);
            try {
                // Expects HomeActivity.save to have written the copy here, as
                // LetUsHelp/<fileName>.png on external storage.
                File actualImage = new File(Environment.getExternalStorageDirectory() + "/LetUsHelp/" + fileName + ".png");
                // Compresses at quality 75 into a separate file, and that file's path is what the
                // details tab receives.
                File compressedImageFile = new Compressor(this).setQuality(75).compressToFile(actualImage);
                organisationDataEditFragment.setImageFromFile(compressedImageFile.toString());
            } catch (Exception e) {
                // A failure is only logged, and the details tab is left unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentInteraction(FragmentEnum fragmentEnum) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
