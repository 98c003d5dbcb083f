/*
 * Shows read-only document thumbnails in a list, with the delete icon hidden. Each row loads its
 * image through Picasso by appending the model's file name to the document server prefix. Tapping
 * a row opens a full-screen popup that loads the same address, showing a loading indicator and a
 * close button. The context passed in must be an activity whose layout contains the ll_main view,
 * because the popup is anchored to that view.
 */
package com.vallavio.letushelp.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.vallavio.letushelp.R;
import com.vallavio.letushelp.models.organization.OrganizationDocumentModel;
import com.vallavio.letushelp.views.LoadingImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DocumentListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<OrganizationDocumentModel> documentModels = new ArrayList<OrganizationDocumentModel>();
    private static LayoutInflater inflater;
    private Activity activity;

    public DocumentListAdapter(Context context, ArrayList<OrganizationDocumentModel> documentModels) {
        mContext = context;
        this.documentModels = documentModels;
        // The cast lets the popup find its anchor view later, and it fails as soon as the adapter
        // is built with a context that is not an activity.
        activity = (Activity) mContext;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return documentModels.size();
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
        private ImageView documentImage, ivDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.document_list_item, null);

        holder.documentImage = rowView.findViewById(R.id.document_image);
        holder.ivDelete = rowView.findViewById(R.id.delete);

        // The row layout comes with a delete icon, and this list hides it so documents cannot be
        // removed here.
        holder.ivDelete.setVisibility(View.GONE);

        final OrganizationDocumentModel document = documentModels.get(position);
        // RGB_565 uses two bytes per pixel instead of four, which halves thumbnail memory but
        // drops transparency.
        Picasso.with(mContext).load("http://files.example/documents/" + document.getFileName()).config(Bitmap.Config.RGB_565).into(holder.documentImage);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures this row's model, so each row opens its own document.
                fullScreenPopup("http://files.example/documents/" + document.getFileName());
            }
        });
        return rowView;
    }

    private void fullScreenPopup(String url) {
        LayoutInflater layoutInflater
                = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_view_full_image, null);
        // The last argument makes the popup focusable, and with a background drawable set,
        // touching outside it or pressing Back dismisses it.
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.showAtLocation((View) activity.findViewById(R.id.ll_main), Gravity.CENTER, 0, 0);

        final LoadingImageView ivFullImage = popupView.findViewById(R.id.iv_image);
        ImageView closeButton = popupView.findViewById(R.id.iv_close);

        if (url != null) {
            if (!url.equals("")) {
                // The indicator starts before the request and stops in both callbacks, so it ends
                // whether the image loads or fails.
                ivFullImage.startLoading();
                Picasso.with(mContext).load(url).into(ivFullImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        ivFullImage.stopLoading();
                    }

                    @Override
                    public void onError() {
                        ivFullImage.stopLoading();
                    }
                });
            } else {
                // A null or empty URL skips the network and shows the bundled placeholder image.
                ivFullImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.noimage));
            }
        } else {
            ivFullImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.noimage));
        }

        // Close the popup on click of close image
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });

    }

}
