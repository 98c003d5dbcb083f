/*
 * Fills a list view with one row per organization, showing the name, contact person, mobile
 * number, a city-and-state line and a logo fetched with Picasso. Tapping a row puts the
 * organization id into a static field of the details fragment and starts the detail activity. The
 * intent carries no extras, so that field is the only channel for the id. The constructor casts
 * the context to the home activity, so the adapter can only be built with that screen.
 */
package com.vallavio.letushelp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallavio.letushelp.R;
import com.vallavio.letushelp.activities.HomeActivity;
import com.vallavio.letushelp.activities.OrganizationDetailActivity;
import com.vallavio.letushelp.fragments.OrganizationDetailsFragment;
import com.vallavio.letushelp.models.organization.OrganizationModel;
import com.vallavio.letushelp.views.CalibriBoldTextView;
import com.vallavio.letushelp.views.CalibriTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrganizationsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<OrganizationModel> organizationModels = new ArrayList<OrganizationModel>();
    private HomeActivity homeActivity;
    private static LayoutInflater inflater;

    public OrganizationsAdapter(Context context, ArrayList<OrganizationModel> organizationModels) {
        mContext = context;
        homeActivity = (HomeActivity) mContext;
        this.organizationModels = organizationModels;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // An empty list gives zero rows, so getView is never asked for an index.
        return organizationModels.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public class Holder {
        private CalibriBoldTextView organizationName;
        private CalibriTextView contactPerson;
        private CalibriTextView contactPhone;
        private CalibriTextView organizationLocation;
        private ImageView ivLogo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.organization_list_item, null);

        holder.organizationName = rowView.findViewById(R.id.organization_name);
        holder.contactPerson = rowView.findViewById(R.id.contact_person);
        holder.contactPhone = rowView.findViewById(R.id.contact_phone);
        holder.organizationLocation = rowView.findViewById(R.id.organization_location);
        holder.ivLogo = rowView.findViewById(R.id.iv_logo);

        final OrganizationModel organizationModel = organizationModels.get(position);
        holder.organizationName.setText(organizationModel.getOrganizationName());
        holder.contactPerson.setText(organizationModel.getContactPerson());
        holder.contactPhone.setText(organizationModel.getContactMob());
        // City and state are joined with a comma, so "Austin" and "Texas" give "Austin, Texas",
        // and a null part prints as the word null.
        holder.organizationLocation.setText(organizationModel.getOrganizationCity() + ", " + organizationModel.getOrganizationState());

        // A load is started only for a non-null, non-empty logo name; otherwise the image view
        // keeps whatever the layout defines.
        if (organizationModel.getOrganizationLogo() != null && organizationModel.getOrganizationLogo().length() > 0) {
            // The logo name is appended to the document server prefix, and RGB_565 halves bitmap
            // memory compared with four bytes per pixel.
            Picasso.with(mContext).load("http://files.example/documents/" + organizationModel.getOrganizationLogo()).config(Bitmap.Config.RGB_565).into(holder.ivLogo);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The id is stored before startActivity so that the static field already holds
                    // it when the new screen opens.
                    OrganizationDetailsFragment.organizationId = organizationModel.getOrganizationId();
                    Intent intent = new Intent(mContext, OrganizationDetailActivity.class);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // A failure while starting the activity is only logged, so the tap then does
                    // nothing visible.
                    e.printStackTrace();
                }
            }
        });

        return rowView;
    }

}
