/*
 * Loads the list of causes from the server page by page and shows them in a ListView. onCreateView
 * clears the stored list and calls fetchCauses with an empty string, which selects the first-page
 * address. Each reply's items are parsed into CauseListModel objects and appended, the next-page
 * link is followed if it points at the same list endpoint, and setData binds a new adapter over
 * the whole list. The back icon hands control to the activity's back handling, and the host must
 * implement OnFragmentInteractionListener.
 */
package com.vallavio.letushelp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.vallavio.letushelp.R;
import com.vallavio.letushelp.WebService.ApiCalls;
import com.vallavio.letushelp.adapters.CauseListAdapter;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.models.cause.CauseListModel;
import com.vallavio.letushelp.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ListCausesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ListCausesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ListCausesFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Collects causes from every fetched page; it lives as long as the fragment instance, which
     * can outlast its view.
     */
    private ArrayList<CauseListModel> causeListModels = new ArrayList<>();

    private String mParam1;
    private String mParam2;
    private ApiCalls apiCalls;
    private ListView causeLV;
    private ImageView ivBack;

    private OnFragmentInteractionListener mListener;

    public ListCausesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ListCausesFragment.
     */
    public static ListCausesFragment newInstance(String param1, String param2) {
        ListCausesFragment fragment = new ListCausesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiCalls = new ApiCalls();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_causes, container, false);

        causeLV = view.findViewById(R.id.causes_list);
        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        // onCreateView runs again whenever the view is rebuilt, for example on return from the
        // back stack, so clearing first stops every page from being appended a second time.
        causeListModels.clear();
        fetchCauses("");

        return view;
    }

    @Override
    public void onClick(View v) {
        if(v == ivBack){
            getActivity().onBackPressed();
        }
    }

    /**
     * Builds a fresh adapter over the current list each time it is called, which happens once for
     * each page that parses successfully.
     */
    private void setData(){

        CauseListAdapter causeListAdapter = new CauseListAdapter(getActivity(), causeListModels);

        causeLV.setAdapter(causeListAdapter);
    }

    public void onButtonPressed(FragmentEnum fe) {
        if (mListener != null) {
            mListener.onFragmentInteraction(fe);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(FragmentEnum fe);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Causes");
    }

    private void fetchCauses(String nextUrl){

        try{

            String url;

            // An empty or blank argument means the first page; otherwise the next-page URL from
            // the server is used as given.
            if(nextUrl.trim().length() == 0){
                url = "http://app-server.example/api/listCause";
            }else{
                url = nextUrl;
            }

            // A loader is shown for every request, including each follow-up page, and the success,
            // failure and parse-error paths each hide it.
            Utils.showLoader(getActivity(), "Loading Causes..");

            apiCalls.getApiPerform(getActivity(), url, new ResponseCallbackCustom() {
                @Override
                public void onSuccess(String response) {
                    Log.e("DashboardResult", response);

                    Utils.hideLoader();

                    try {

                        JSONObject result = new JSONObject(response);

                        JSONObject causeList = result.getJSONObject("causeList");

                        // Read before the loop, so if next_page_url is missing, the page goes
                        // straight to the catch and none of its items are added.
                        String nextUrl = causeList.getString("next_page_url");

                        JSONArray causes = causeList.getJSONArray("data");

                        for(int i=0;i < causes.length(); i++){

                            JSONObject cause = causes.getJSONObject(i);

                            CauseListModel causeListModel = new CauseListModel();

                            causeListModel.setId(cause.getInt("id"));
                            causeListModel.setCauseName(cause.getString("cause_name"));
                            causeListModel.setName(cause.getString("name"));
                            causeListModel.setCauseAddress1(cause.getString("cause_address1"));
                            causeListModel.setCauseAddress2(cause.getString("cause_address2"));
                            causeListModel.setCauseAddress3(cause.getString("cause_address3"));
                            // contact_mob is optional; every other field is required, and a
                            // missing one sends the rest of the page to the catch, so setData is
                            // not called for that page.
                            if (cause.has("contact_mob"))
                                causeListModel.setContactMob(cause.getString("contact_mob"));

                            causeListModels.add(causeListModel);

                        }

                        // follow the server's pagination link to load the next page
                        if(nextUrl != null && nextUrl.contains("http://app-server.example/api/listCause")){
                            // The next page is requested before setData runs for this one. Because
                            // the call is asynchronous, this page is shown first and the list
                            // grows as later pages arrive; paging stops when the link is null or
                            // does not contain the list endpoint's address.
                            fetchCauses(nextUrl);
                        }

                        setData();

                    }

                    catch (Exception e){
                        Utils.hideLoader();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError e) {
                    Utils.hideLoader();
                    Log.e("Error ", String.valueOf(e.getMessage()));
                }
            });
        }catch(Exception e){
            Utils.hideLoader();
            e.printStackTrace();
        }

    }
}
