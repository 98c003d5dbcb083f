/*
 * Shows one organization in three swiped tabs, Details, Documents and Bank Details, each a
 * fragment held by this activity and served by the nested pager adapter; the tab strip takes its
 * labels from that adapter. The static organizationId is shared state readable without a reference
 * to this activity, and the toolbar's up arrow acts like back.
 */
package com.vallavio.letushelp.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.vallavio.letushelp.R;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.fragments.OrganizationBankFragment;
import com.vallavio.letushelp.fragments.OrganizationDataFragment;
import com.vallavio.letushelp.fragments.OrganizationDocumentFragment;
import com.vallavio.letushelp.models.organization.OrganizationDataModel;

import java.util.ArrayList;

public class OrganizationDetailActivity extends AppCompatActivity implements OrganizationDataFragment.OnFragmentInteractionListener, OrganizationBankFragment.OnFragmentInteractionListener, OrganizationDocumentFragment.OnFragmentInteractionListener {

    private TabLayout tabs;
    private ViewPager viewPager;
    private ViewpagerAdapter adapter;
    private OrganizationBankFragment organizationBankFragment;
    private OrganizationDocumentFragment organizationDocumentFragment;
    private OrganizationDataFragment organizationDataFragment;
    /**
     * Static, so its value is kept across instances for the life of the process and shared by any
     * code that reads it.
     */
    public static int organizationId;
    public OrganizationDataModel organizationDataModel = new OrganizationDataModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments must exist before setupViewPager, which adds them to the adapter in tab
        // order.
        organizationDataFragment = new OrganizationDataFragment();
        organizationDocumentFragment = new OrganizationDocumentFragment();
        organizationBankFragment = new OrganizationBankFragment();
        setContentView(R.layout.activity_organization_detail);

        viewPager = findViewById(R.id.vp_profile);
        setupViewPager(viewPager);
        tabs = findViewById(R.id.tb_summary);
        tabs.setupWithViewPager(viewPager);
        // Needs a theme that supplies an action bar, since getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setTabs() {
        if (viewPager != null) {
            setupViewPager(viewPager);
            if (tabs != null) {
                tabs.setupWithViewPager(viewPager);
            }
        }
    }

    /**
     * Builds the adapter only once, so a second call, such as from setTabs, reattaches the same
     * pages instead of adding duplicates.
     */
    private void setupViewPager(ViewPager viewPager) {
        if (adapter == null) {
            adapter = new ViewpagerAdapter(getSupportFragmentManager());
            adapter.addFragments(organizationDataFragment, "Details");
            adapter.addFragments(organizationDocumentFragment, "Documents");
            adapter.addFragments(organizationBankFragment, "Bank Details");
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentInteraction(FragmentEnum fragmentEnum) {

    }


    /**
     * Two parallel lists kept in step by addFragments, so one position picks both the page and its
     * tab title. FragmentPagerAdapter keeps visited pages in the fragment manager and calls
     * getItem only for a page it cannot find there.
     */
    public static class ViewpagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> tabtitles = new ArrayList<>();

        public ViewpagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        public void addFragments(Fragment fragment, String tabtitle) {
            fragments.add(fragment);
            tabtitles.add(tabtitle);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabtitles.get(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch  (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and is handled as a
            // back press.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
