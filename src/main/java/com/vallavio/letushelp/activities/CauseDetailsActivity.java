/*
 * Opens one cause as a details tab and a documents tab. It reuses the organisation detail layout
 * and OrganizationDetailActivity's pager adapter, and the tabs appear in the order they are added.
 */
package com.vallavio.letushelp.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.vallavio.letushelp.R;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.fragments.CauseDetailsFragment;
import com.vallavio.letushelp.fragments.CauseDocumentFragment;

/**
 * Shows one cause, chosen through CauseDetailsFragment.causeId, as two tabs: details and
 * documents.
 */
public class CauseDetailsActivity extends AppCompatActivity implements CauseDetailsFragment.OnFragmentInteractionListener, CauseDocumentFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_detail);

        // Fresh fragments are made on every onCreate; unlike EditOrganisationActivity, nothing
        // looks up fragments the manager restored.
        ViewPager viewPager = findViewById(R.id.vp_profile);
        OrganizationDetailActivity.ViewpagerAdapter adapter = new OrganizationDetailActivity.ViewpagerAdapter(getSupportFragmentManager());
        adapter.addFragments(new CauseDetailsFragment(), "Details");
        adapter.addFragments(new CauseDocumentFragment(), "Documents");
        viewPager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tb_summary);
        tabs.setupWithViewPager(viewPager);
        // The Up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Both listener methods do nothing; they satisfy the two fragments' listener interfaces.
     */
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
