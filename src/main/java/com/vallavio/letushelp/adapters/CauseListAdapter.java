/*
 * Feeds a list view with one row per cause model, putting the cause name, contact person, first
 * address line and mobile number into a newly inflated row each time a row is asked for. Tapping a
 * row stores that cause's id in a static field of the details fragment and then starts the details
 * activity; the intent carries no extras, so the id reaches the new screen only through that
 * field. The constructor casts the context to the home activity, so the adapter must be built with
 * one.
 */
package com.vallavio.letushelp.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vallavio.letushelp.R;
import com.vallavio.letushelp.activities.CauseDetailsActivity;
import com.vallavio.letushelp.activities.HomeActivity;
import com.vallavio.letushelp.fragments.CauseDetailsFragment;
import com.vallavio.letushelp.models.cause.CauseListModel;
import com.vallavio.letushelp.views.CalibriTextView;

import java.util.ArrayList;

public class CauseListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This starting list is replaced by the constructor argument, and the adapter keeps the
     * caller's reference, not a copy.
     */
    private ArrayList<CauseListModel> causeListModels = new ArrayList<CauseListModel>();
    private HomeActivity homeActivity;
    private static LayoutInflater inflater;

    public CauseListAdapter(Context context, ArrayList<CauseListModel> causeListModels) {
        mContext = context;
        homeActivity = (HomeActivity) mContext;
        this.causeListModels = causeListModels;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // The row count follows the list size, so an empty list shows no rows and getView is never
        // asked for an index.
        return causeListModels.size();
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
        private CalibriTextView causeName;
        private CalibriTextView contactPerson;
        private CalibriTextView address;
        private CalibriTextView contactPhone;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        // Each call inflates a new row and fills a new holder that lives only for this call.
        rowView = inflater.inflate(R.layout.cause_list_item, null);

        holder.causeName = rowView.findViewById(R.id.cause_name);
        holder.contactPerson = rowView.findViewById(R.id.contact_person);
        holder.address = rowView.findViewById(R.id.cause_location);
        holder.contactPhone = rowView.findViewById(R.id.contact_phone);

        final CauseListModel causeListModel = causeListModels.get(position);
        holder.causeName.setText(causeListModel.getCauseName());
        holder.contactPerson.setText(causeListModel.getName());
        holder.address.setText(causeListModel.getCauseAddress1());
        holder.contactPhone.setText(causeListModel.getContactMob());

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The id is set before the activity starts because the static field is the
                    // only channel to the details screen.
                    CauseDetailsFragment.causeId = causeListModel.getId();
                    Intent intent = new Intent(mContext, CauseDetailsActivity.class);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rowView;
    }

}
