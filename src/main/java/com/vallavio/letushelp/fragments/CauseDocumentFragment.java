/*
 * Lists the documents attached to the current cause in a grid. onCreateView binds the GridView and
 * starts a GET on the same causeDetails URL that CauseDetailsFragment uses, keyed by that class's
 * static causeId. The handler turns each element of the top-level "documents" array into an
 * OrganizationDocumentModel, and setData wraps the list in a DocumentListAdapter. Unlike the
 * details screen, it shows no loader and only logs failures. The host must implement this class's
 * OnFragmentInteractionListener, which receives a FragmentEnum.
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
import com.vallavio.letushelp.adapters.DocumentListAdapter;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.models.organization.OrganizationDocumentModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CauseDocumentFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private GridView documentsGrid;
    private ApiCalls apiCalls;
    ArrayList<OrganizationDocumentModel> documents = new ArrayList<>();

    /**
     * Factory that stores the two strings in the argument bundle; onCreate reads them back into
     * mParam1 and mParam2.
     */
    public static CauseDocumentFragment newInstance(String param1, String param2) {
        CauseDocumentFragment fragment = new CauseDocumentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CauseDocumentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiCalls = new ApiCalls();
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cause_document, container, false);
        // The grid uses the id organizations_list from fragment_cause_document and must be bound
        // before fetchDocuments, whose callback sets its adapter.
        documentsGrid = view.findViewById(R.id.organizations_list);
        fetchDocuments();
        return view;
    }

    /**
     * Replaces any earlier adapter with a new one over the given list; an empty list gives an
     * empty grid.
     */
    private void setData(ArrayList<OrganizationDocumentModel> documents) {
        DocumentListAdapter documentAdapter = new DocumentListAdapter(getActivity(), documents);
        documentsGrid.setAdapter(documentAdapter);
    }

    /**
     * Forwards a screen constant to the host; it is ignored once onDetach has cleared the
     * listener.
     */
    public void onButtonPressed(FragmentEnum fe) {
        if (mListener != null) {
            mListener.onFragmentInteraction(fe);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement this fragment's listener.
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


    private void fetchDocuments() {
        try {
            // Depends on CauseDetailsFragment.causeId having been set first; with 42 the request
            // goes to .../causeDetails/42.
            String url = "https://charity-portal.example/api/causeDetails/" + CauseDetailsFragment.causeId;
            apiCalls.getApiPerform(getActivity(), url, new ResponseCallbackCustom() {

                @Override
                public void onSuccess(String response) {
                    Log.e("DashboardResult", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // The documents array is read from the top level of the response, not from
                        // inside "cause" as the details screen does; if the key is missing, this
                        // throws and the grid stays without an adapter.
                        JSONArray docs = object.getJSONArray("documents");
                        // A fresh list for each response, so a repeated fetch does not add to
                        // earlier results.
                        ArrayList<OrganizationDocumentModel> documents = new ArrayList<>();
                        for (int i = 0; i < docs.length(); i++) {
                            // Every element yields one model, even one carrying none of the keys
                            // below; an absent key leaves that field unset.
                            OrganizationDocumentModel documentModel = new OrganizationDocumentModel();
                            JSONObject documentJson = docs.getJSONObject(i);
                            if (documentJson.has("document_id")) {
                                documentModel.setDocumentId(documentJson.getString("document_id"));
                            }
                            if (documentJson.has("organisation_id")) {
                                documentModel.setOrganizationId(documentJson.getString("organisation_id"));
                            }
                            if (documentJson.has("file_name")) {
                                documentModel.setFileName(documentJson.getString("file_name"));
                            }
                            if (documentJson.has("status")) {
                                documentModel.setStatus(documentJson.getString("status"));
                            }
                            if (documentJson.has("created_at")) {
                                documentModel.setCreatedAt(documentJson.getString("created_at"));
                            }
                            if (documentJson.has("updated_at")) {
                                documentModel.setUpdatedAt(documentJson.getString("updated_at"));
                            }
                            documents.add(documentModel);
                        }

                        setData(documents);
                    } catch (
                            Exception ex
                            )

                    {
                        // Any parse error is only logged, and the grid is left as it was.
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onFailure(VolleyError e) {
                    // Network failures are only logged; the grid keeps its previous state.
                    Log.e("Error ", String.valueOf(e.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Host callback that receives the FragmentEnum passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(FragmentEnum fragmentEnum);
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
