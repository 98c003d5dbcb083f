/*
 * Hosts a three-tab pager for one organization, with details, documents and bank details. Each tab
 * is a child fragment created once in onCreate. setupViewPager builds the adapter once and hands
 * it to the pager, and onAttachFragment re-links the tab strip whenever a page attaches. The
 * public static organizationId is shared with OrganizationDataFragment, which reads it to build
 * its own request. fetchOrganizations parses a reply with "org", "documents" and "bank" sections
 * into organizationDataModel and pushes the detail part to the data tab. The host activity must
 * implement this class's OnFragmentInteractionListener.
 */
package com.vallavio.letushelp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.vallavio.letushelp.R;
import com.vallavio.letushelp.WebService.ApiCalls;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.models.organization.OrganizationBankModel;
import com.vallavio.letushelp.models.organization.OrganizationDataModel;
import com.vallavio.letushelp.models.organization.OrganizationDocumentModel;
import com.vallavio.letushelp.models.organization.OrganizationsDetailModel;
import com.vallavio.letushelp.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizationDetailsFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed checks it for null
     * before forwarding.
     */
    private OnFragmentInteractionListener mListener;
    private ImageView ivNotification, ivBackBtn;
    private ApiCalls apiCalls;
    /**
     * Public, so other code can read the last parsed result; fetchOrganizations replaces its three
     * parts together, and only after the whole reply has parsed.
     */
    public OrganizationDataModel organizationDataModel = new OrganizationDataModel();
    /**
     * Static, so one value is shared by every instance and read by OrganizationDataFragment when
     * it builds its URL; it is 0 until some code assigns it.
     */
    public static int organizationId;

    public OrganizationDetailsFragment() {
    }

    /**
     * Created once per instance in onCreate. The adapter holds these same objects, and
     * fetchOrganizations calls setData on organizationDataFragment directly.
     */
    private OrganizationDataFragment organizationDataFragment;
    private OrganizationDocumentFragment organizationDocumentFragment;
    private OrganizationBankFragment organizationBankFragment;
    /**
     * The strings go into the arguments bundle so they survive a system recreation of the fragment
     * and are read back in onCreate.
     */
    public static OrganizationDetailsFragment newInstance(String param1, String param2) {
        OrganizationDetailsFragment fragment = new OrganizationDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The children exist before any view does, so setupViewPager, which runs later from
        // onCreateView, finds them non-null when it fills the adapter.
        organizationDataFragment = new OrganizationDataFragment();
        organizationDocumentFragment = new OrganizationDocumentFragment();
        organizationBankFragment = new OrganizationBankFragment();
        apiCalls = new ApiCalls();
        // Arguments are null when the bare constructor is used, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private TabLayout tabs;
    private ViewPager viewPager;
    private ViewpagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_organization_details, container, false);
        viewPager = rootView.findViewById(R.id.vp_profile);
        // The adapter is set before setupWithViewPager, so the tab strip is built from its three
        // titles.
        setupViewPager(viewPager);
        tabs = rootView.findViewById(R.id.tb_summary);
        tabs.setupWithViewPager(viewPager);
        return rootView;
    }

    /**
     * Both null checks are needed because the fields are null until onCreateView assigns them, and
     * a child restored from saved state can attach before that.
     */
    private void setTabs() {
        if (viewPager != null) {
            setupViewPager(viewPager);
            if (tabs != null) {
                tabs.setupWithViewPager(viewPager);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Runs whenever a child fragment attaches, while the pager is adding its pages. It
        // refreshes the tab strip; the pager keeps its adapter.
        setTabs();
    }

    /**
     * Holds pages and titles in two parallel lists; addFragments appends to both, so index i in
     * one matches index i in the other. After the three calls in setupViewPager, position 0 is
     * Details, 1 is Documents and 2 is Bank Details, and getCount returns 3.
     */
    public class ViewpagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> tabtitles = new ArrayList<String>();

        public ViewpagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Order of calls fixes page position; adding a page without a title is impossible here,
         * which keeps getPageTitle in range for every position below getCount.
         */
        public void addFragments(Fragment fragment, String tabtitle) {
            fragments.add(fragment);
            tabtitles.add(tabtitle);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than a new one; FragmentPagerAdapter asks for an
            // item only when the child manager has no page at that position yet.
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

    /**
     * Forwards the chosen enum to the host only while attached; after onDetach the call is
     * dropped.
     */
    public void onButtonPressed(FragmentEnum fragmentEnum) {
        if (mListener != null) {
            mListener.onFragmentInteraction(fragmentEnum);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a host that cannot receive callbacks is found at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the activity be garbage collected and makes onButtonPressed
        // a no-op.
        mListener = null;
    }

    // The adapter is built once and given to each new pager. Setting it again on the same pager
    // would restart the page transaction that is running.
    private void setupViewPager(ViewPager viewPager) {
        if (adapter == null) {
            // The pages are this fragment's children, so they come and go with it.
            adapter = new ViewpagerAdapter(getChildFragmentManager());
            // The order of these three calls fixes tab order and page positions.
            adapter.addFragments(organizationDataFragment, "Details");
            adapter.addFragments(organizationDocumentFragment, "Documents");
            adapter.addFragments(organizationBankFragment, "Bank Details");
        }
        if (viewPager.getAdapter() != adapter) {
            viewPager.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(FragmentEnum fragmentEnum);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so it replaces any title another screen set while this one was
        // hidden.
        getActivity().setTitle("Organization Details");
    }

    private void fetchOrganizations() {
        try {
            // Uses the static id directly; with organizationId 7 the request path ends in
            // /orgDetails/7.
            String url = "https://api.example/api/orgDetails/" + organizationId;
            // The loader shown here is hidden on every exit path: success, failure, a parse error,
            // or an exception while sending.
            Utils.showLoader(getActivity(), "Loading Organization details..");
            apiCalls.getApiPerform(getActivity(), url, new ResponseCallbackCustom() {
                @Override
                public void onSuccess(String result) {
                    Log.e("DashboardResult", result);
                    // Hidden before parsing, so the loader is already closed if parsing fails; the
                    // catch hides it again.
                    Utils.hideLoader();
                    try {
                        JSONObject response = new JSONObject(result);
                        // A missing "org", "documents" or "bank" section throws JSONException,
                        // which the catch below absorbs, leaving organizationDataModel and the
                        // data tab unchanged.
                        JSONObject organizationJson = response.getJSONObject("org");
                        OrganizationsDetailModel organizationsDetailModel = new OrganizationsDetailModel();
                        // Keys inside "org" are optional: each is copied only if present, and
                        // getString turns a numeric value into its text form.
                        if (organizationJson.has("organisation_id"))
                            organizationsDetailModel.setOrganizationId(organizationJson.getString("organisation_id"));

                        if (organizationJson.has("organisation_name"))
                            organizationsDetailModel.setOrganizationName(organizationJson.getString("organisation_name"));

                        if (organizationJson.has("organisation_address1"))
                            organizationsDetailModel.setOrganizationAddress1(organizationJson.getString("organisation_address1"));

                        if (organizationJson.has("organisation_address2"))
                            organizationsDetailModel.setOrganizationAddress2(organizationJson.getString("organisation_address2"));

                        if (organizationJson.has("organisation_address3"))
                            organizationsDetailModel.setOrganizationAddress3(organizationJson.getString("organisation_address3"));

                        if (organizationJson.has("organisation_details"))
                            organizationsDetailModel.setOrganizationDetails(organizationJson.getString("organisation_details"));

                        if (organizationJson.has("contact_person"))
                            organizationsDetailModel.setContactPerson(organizationJson.getString("contact_person"));

                        if (organizationJson.has("contact_email"))
                            organizationsDetailModel.setContactEmail(organizationJson.getString("contact_email"));

                        if (organizationJson.has("contact_mob"))
                            organizationsDetailModel.setContactMob(organizationJson.getString("contact_mob"));

                        if (organizationJson.has("organisation_county"))
                            organizationsDetailModel.setOrganizationCountry(organizationJson.getString("organisation_county"));

                        if (organizationJson.has("organisation_state"))
                            organizationsDetailModel.setOrganizationState(organizationJson.getString("organisation_state"));

                        if (organizationJson.has("organisation_city"))
                            organizationsDetailModel.setOrganizationCity(organizationJson.getString("organisation_city"));

                        if (organizationJson.has("organisation_pincode"))
                            organizationsDetailModel.setOrganizationPin(organizationJson.getString("organisation_pincode"));

                        if (organizationJson.has("organisation_userId"))
                            organizationsDetailModel.setOrganizationUserId(organizationJson.getString("organisation_userId"));

                        if (organizationJson.has("organisation_status"))
                            organizationsDetailModel.setOrganizationStatus(organizationJson.getString("organisation_status"));

                        if (organizationJson.has("org_logo"))
                            organizationsDetailModel.setOrganizationLogo(organizationJson.getString("org_logo"));

                        if (organizationJson.has("comments"))
                            organizationsDetailModel.setComments(organizationJson.getString("comments"));

                        // Each array element becomes one document model in the same order, so a
                        // two-element array yields a list of two and an empty array an empty list.
                        JSONArray documents = response.getJSONArray("documents");
                        ArrayList<OrganizationDocumentModel> organizationDocumentModels = new ArrayList<>();
                        for (int i = 0; i < documents.length(); i++) {
                            OrganizationDocumentModel organizationDocumentModel = new OrganizationDocumentModel();
                            // getJSONObject throws if an element is not an object, which abandons
                            // the whole parse, including the bank section.
                            JSONObject documentJson = documents.getJSONObject(i);
                            if (documentJson.has("document_id"))
                                organizationDocumentModel.setDocumentId(documentJson.getString("document_id"));
                            if (documentJson.has("organisation_id"))
                                organizationDocumentModel.setOrganizationId(documentJson.getString("organisation_id"));
                            if (documentJson.has("file_name"))
                                organizationDocumentModel.setFileName(documentJson.getString("file_name"));
                            if (documentJson.has("status"))
                                organizationDocumentModel.setStatus(documentJson.getString("status"));
                            if (documentJson.has("created_at"))
                                organizationDocumentModel.setCreatedAt(documentJson.getString("created_at"));
                            if (documentJson.has("updated_at"))
                                organizationDocumentModel.setUpdatedAt(documentJson.getString("updated_at"));
                            organizationDocumentModels.add(organizationDocumentModel);
                        }

                        // Unlike its keys, the "bank" object itself is required, so a reply that
                        // lacks it throws here.
                        JSONObject bankJson = response.getJSONObject("bank");
                        OrganizationBankModel organizationBankModel = new OrganizationBankModel();
                        // Bank keys are copied only when present, so a partial bank record still
                        // parses and the missing fields stay unset.
                        if (bankJson.has("account_name"))
                            organizationBankModel.setAccountName(bankJson.getString("account_name"));

                        if (bankJson.has("account_no"))
                            organizationBankModel.setAccountNo(bankJson.getString("account_no"));

                        if (bankJson.has("bank_id"))
                            organizationBankModel.setBankId(bankJson.getString("bank_id"));

                        if (bankJson.has("bank_name"))
                            organizationBankModel.setBankName(bankJson.getString("bank_name"));

                        if (bankJson.has("branch_name"))
                            organizationBankModel.setBranchName(bankJson.getString("branch_name"));

                        if (bankJson.has("created_at"))
                            organizationBankModel.setCreatedAt(bankJson.getString("created_at"));

                        if (bankJson.has("gst_no"))
                            organizationBankModel.setGstNo(bankJson.getString("gst_no"));

                        if (bankJson.has("ifsc_code"))
                            organizationBankModel.setIfscCode(bankJson.getString("ifsc_code"));

                        if (bankJson.has("micr_code"))
                            organizationBankModel.setMicrCode(bankJson.getString("micr_code"));

                        if (bankJson.has("organisation_id"))
                            organizationBankModel.setOrganizationId(bankJson.getString("organisation_id"));

                        if (bankJson.has("paytm_no"))
                            organizationBankModel.setPaytmNo(bankJson.getString("paytm_no"));

                        if (bankJson.has("swift_code"))
                            organizationBankModel.setSwiftCode(bankJson.getString("swift_code"));

                        if (bankJson.has("updated_at"))
                            organizationBankModel.setUpdatedAt(bankJson.getString("updated_at"));

                        if (bankJson.has("upi_code"))
                            organizationBankModel.setUpiCode(bankJson.getString("upi_code"));

                        // The three parts are stored only after every section has parsed, so a
                        // failure anywhere above leaves the previous result in place.
                        organizationDataModel.setOrganizationsDetailModel(organizationsDetailModel);
                        organizationDataModel.setOrganizationBankModel(organizationBankModel);
                        organizationDataModel.setDocuments(organizationDocumentModels);
                        // Only the detail part is pushed to a tab. This needs the data tab's view
                        // to exist, since setData writes straight into its text views.
                        organizationDataFragment.setData(organizationsDetailModel);
                    } catch (Exception e) {
                        Utils.hideLoader();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    Utils.hideLoader();
                    // String.valueOf turns a null message into the text "null", so the log call
                    // still gets a string.
                    Log.e("Error ", String.valueOf(error.getMessage()));
                }
            });
        } catch (Exception e) {
            Utils.hideLoader();
            e.printStackTrace();
        }
    }
}
