/*
 * Shows an organization's documents in a grid on the edit screen. When the view is created, the
 * fragment finds the grid and at once requests the organization details, using the id held
 * statically by EditOrganisationActivity, so that id must be set before this view is inflated. The
 * success callback turns the reply's "documents" array into OrganizationDocumentModel objects and
 * binds them through a new DocumentListAdapter. Button events reach the host activity through the
 * listener that is captured in onAttach and cleared in onDetach.
 */
package com.vallavio.letushelp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.vallavio.letushelp.R;
import com.vallavio.letushelp.WebService.ApiCalls;
import com.vallavio.letushelp.activities.EditOrganisationActivity;
import com.vallavio.letushelp.adapters.DocumentListAdapter;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.models.organization.OrganizationDocumentModel;
import com.vallavio.letushelp.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OrganizationDocumentEditFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link OrganizationDocumentEditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrganizationDocumentEditFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance, which writes the two arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and nulled in onDetach, so it is null whenever the fragment
     * is not attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreate, so it exists before onCreateView starts the fetch.
     */
    private ApiCalls apiCalls;
    private GridView documentsGrid;

    ArrayList<OrganizationDocumentModel> documents = new ArrayList<>();

    public OrganizationDocumentEditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrganizationDocumentEditFragment.
     */
    public static OrganizationDocumentEditFragment newInstance(String param1, String param2) {
        // The arguments go into a Bundle so the framework can restore them when it recreates the
        // fragment through the empty constructor.
        OrganizationDocumentEditFragment fragment = new OrganizationDocumentEditFragment();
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
        // There are no arguments when the fragment is built with the plain constructor rather than
        // newInstance; the two params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       View rootView = inflater.inflate(R.layout.fragment_organization_document_edit, container, false);

        // The grid must be assigned before fetchDocuments runs, because the asynchronous success
        // callback calls setData, which writes to this grid.
        documentsGrid=rootView.findViewById(R.id.organizations_list);
        fetchDocuments();
        return rootView;
    }

    /**
     * Each call replaces the grid's adapter with a new one over the given list, so nothing is
     * appended. An empty list gives an empty grid.
     */
    private void setData(ArrayList<OrganizationDocumentModel> docs) {
        DocumentListAdapter adapter=new DocumentListAdapter(getActivity(),docs);
        documentsGrid.setAdapter(adapter);
    }

    /**
     * Forwards the event only while the fragment is attached; after onDetach the call does
     * nothing.
     */
    public void onButtonPressed(FragmentEnum fragmentEnum) {
        if (mListener != null) {
            mListener.onFragmentInteraction(fragmentEnum);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException at attach time if the host cannot receive events, so every
        // host must implement the interface.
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
        void onFragmentInteraction(FragmentEnum fragmentEnum);
    }

    private void fetchDocuments() {
        try {
            // Whatever organizationId holds when this runs is appended to the orgDetails path.
            String url = "https://helpdesk.example/api/" +
                    "orgDetails/"+ EditOrganisationActivity.organizationId;
            apiCalls.getApiPerform(getActivity(), url, new ResponseCallbackCustom() {
                @Override
                public void onSuccess(String response) {
                    Log.e("DashboardResult", response);
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        // getJSONArray throws if the reply has no "documents" array; the catch
                        // below then handles it and the grid stays unset.
                        JSONArray array = jsonObject.getJSONArray("documents");
                        ArrayList<OrganizationDocumentModel> docs = new ArrayList<>();
                        OrganizationDocumentModel documentModel;
                        for (int i = 0; i < array.length(); i++) {
                            documentModel = new OrganizationDocumentModel();
                            JSONObject documentJson = array.getJSONObject(i);
                            // Each key is copied only when present, so a document without "status"
                            // keeps the model's default for that field. getString coerces numbers,
                            // so an id of 12 becomes "12".
                            if (documentJson.has("document_id"))
                                documentModel.setDocumentId(documentJson.getString("document_id"));
                            if (documentJson.has("organisation_id"))
                                documentModel.setOrganizationId(documentJson.getString("organisation_id"));
                            if (documentJson.has("file_name"))
                                documentModel.setFileName(documentJson.getString("file_name"));
                            if (documentJson.has("status"))
                                documentModel.setStatus(documentJson.getString("status"));
                            if (documentJson.has("created_at"))
                                documentModel.setCreatedAt(documentJson.getString("created_at"));
                            if (documentJson.has("updated_at"))
                                documentModel.setUpdatedAt(documentJson.getString("updated_at"));
                            docs.add(documentModel);
                        }
                        // A reply whose array holds three objects produces three models, in the
                        // same order as the array.
                        setData(docs);
                    } catch (Exception e) {
                        // On a parse failure the loader is hidden and the stack trace is printed;
                        // no message is shown to the user.
                        Utils.hideLoader();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    // Request errors are only logged, and the grid keeps its current adapter (none
                    // on first load). String.valueOf turns a null message into the text "null".
                    Log.e("Error ", String.valueOf(error.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is restored when the user comes back to this
        // fragment.
        getActivity().setTitle("Organization Details");
    }

}
