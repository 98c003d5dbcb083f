/*
 * Shows the home screen's four action tiles and a menu icon, and sends taps on them to the host
 * activity. onCreate reads the stored token and user id to decide whether the user is a guest.
 * onCreateView binds the tiles and registers this fragment as their click listener. onClick either
 * passes a FragmentEnum to the listener set in onAttach or, for the two tiles that need an
 * account, asks a guest to log in and opens AuthenticationActivity. The host must be a
 * HomeActivity that also implements OnFragmentInteractionListener, and onResume asks it to refresh
 * the user profile whenever a token is stored.
 */
package com.vallavio.letushelp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallavio.letushelp.R;
import com.vallavio.letushelp.activities.AuthenticationActivity;
import com.vallavio.letushelp.activities.HomeActivity;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.interfaces.ConfirmationCallBck;
import com.vallavio.letushelp.utils.Utils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment implements View.OnClickListener{
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ImageView image1, image2, image3, image4, ivMenu;
    private RelativeLayout suggestOrganization, listACause, listOrganization, listCauses;
    private OnFragmentInteractionListener mListener;
    private HomeActivity homeActivity;
    /**
     * Starts as guest and is set only in onCreate, from the stored token and user id; onClick
     * reads it to gate the two member-only tiles.
     */
    private boolean isGuest = true;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // The arguments go through setArguments rather than plain fields, so the framework can
        // restore them when it recreates the fragment through the empty constructor.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String token = Utils.getDefaults("token", getActivity());
        String userId =  Utils.getDefaults("user_id", getActivity());
        // The cast throws ClassCastException for any other host activity; homeActivity is used
        // later for the menu toggle and the profile fetch.
        homeActivity = (HomeActivity) getActivity();

        // A user counts as logged in only when both values are stored; if either one is missing,
        // the user is a guest.
        if(token == null || userId == null){
            isGuest = true;
        }else{
            isGuest = false;
        }
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Keeps the soft keyboard hidden when this screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        suggestOrganization = view.findViewById(R.id.suggest_organization);
        listACause = view.findViewById(R.id.add_a_cause);
        listOrganization = view.findViewById(R.id.list_organizations);
        listCauses = view.findViewById(R.id.list_causes);
        image1 = view.findViewById(R.id.image1);
        image2 = view.findViewById(R.id.image2);
        image3 = view.findViewById(R.id.image3);
        image4 = view.findViewById(R.id.image4);
        ivMenu = view.findViewById(R.id.iv_menu);
        // Only these five views get this fragment as their listener, so onClick matches by
        // identity against exactly these.
        suggestOrganization.setOnClickListener(this);
        listACause.setOnClickListener(this);
        listOrganization.setOnClickListener(this);
        listCauses.setOnClickListener(this);
        ivMenu.setOnClickListener(this);

        return view;
    }

    public void onButtonPressed(FragmentEnum fe) {
        // mListener is null after onDetach, so a tap that arrives then is dropped instead of
        // throwing.
        if (mListener != null) {
            mListener.onFragmentInteraction(fe);
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive interaction events, rather than later
        // on the first tap.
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
    public void onClick(View v) {

        // Views are matched by reference; a view that is not in this chain is ignored.
        if(v == suggestOrganization){

            // Guests get a confirm dialog instead of navigation; only its OK callback starts the
            // authentication screen.
            if(!isGuest)
                onButtonPressed(FragmentEnum.SUGGEST_AN_ORGANIZATION);
            else
                Utils.showConfirmDialog(getActivity(), "You need to login/register to suggest an organisation", new ConfirmationCallBck() {

                    @Override
                    public void OK() {
                        Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });

        }else if(v == listACause){

            if(!isGuest)
                onButtonPressed(FragmentEnum.LIST_A_CAUSE);
            else
                Utils.showConfirmDialog(getActivity(), "You need to login/register to add a new cause", new ConfirmationCallBck() {

                    @Override
                    public void OK() {
                        Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });

        }else if(v == listOrganization){

            // Browsing organizations and causes is open to guests, so these two branches skip the
            // isGuest check.
            onButtonPressed(FragmentEnum.ORGANIZATIONS);

        }else if(v == listCauses){

            onButtonPressed(FragmentEnum.LIST_CAUSES);

        }else if(v == ivMenu){
            homeActivity.toggleMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the token is checked here, whereas onCreate also needs a user id before treating
        // the user as logged in.
        String token = Utils.getDefaults("token", homeActivity);

        if (token != null) {
            homeActivity.fetchUserProfile();
        }
    }
}
