/*
 * Lists editable documents, each row showing either a server image or a locally picked file, with
 * a visible delete icon. The model's file name holds either a full server URL or a local file
 * path. A name containing the document server prefix is fetched with Picasso, and anything else is
 * decoded from disk with BitmapFactory. Deleting a row removes the item from the caller's own list
 * and refreshes the view, and tapping a row opens a full-screen popup that applies the same
 * URL-or-path test. The context must be an activity whose layout has the ll_main view.
 */
package com.vallavio.letushelp.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.vallavio.letushelp.views.CalibriBoldTextView;
import com.vallavio.letushelp.views.LoadingImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewDocumentsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<OrganizationDocumentModel> documentModels = new ArrayList<OrganizationDocumentModel>();
    private Activity activity;
    private static LayoutInflater inflater;

    public NewDocumentsAdapter(Context context, ArrayList<OrganizationDocumentModel> documentModels) {
        mContext = context;
        activity = (Activity) mContext;
        // The caller's list is kept by reference, so removals made through the delete icon are
        // seen by the caller.
        this.documentModels = documentModels;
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
        private CalibriBoldTextView documentName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.document_list_item, null);

        holder.documentImage = rowView.findViewById(R.id.document_image);
        holder.ivDelete = rowView.findViewById(R.id.delete);
        holder.documentName = rowView.findViewById(R.id.tv_document_name);
        holder.documentName.setTextColor(Color.WHITE);
        holder.ivDelete.setVisibility(View.VISIBLE);

        final OrganizationDocumentModel document = documentModels.get(position);
        String imageUrl = document.getFileName();
        // Remote documents are loaded by URL, freshly picked ones from the local file
        if (imageUrl.contains("http://files.example/documents/")) {
            Picasso.with(mContext).load(imageUrl).config(Bitmap.Config.RGB_565).into(holder.documentImage);
        } else {
            // decodeFile returns null when the path cannot be decoded, and the image view is then
            // left empty.
            Bitmap bitmap = BitmapFactory.decodeFile(imageUrl, new BitmapFactory.Options());
            holder.documentImage.setImageBitmap(bitmap);
        }

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the position captured at bind time, and notifyDataSetChanged then
                // rebinds every row so later rows pick up their shifted positions; for example,
                // deleting row 1 of three makes the old row 2 become row 1 on the next bind.
                documentModels.remove(position);
                notifyDataSetChanged();
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw file name is passed without a prefix because it already holds either a
                // full URL or a local path.
                fullScreenPopup(document.getFileName());
            }
        });
        return rowView;
    }

    private void fullScreenPopup(String imageUrl) {
        LayoutInflater layoutInflater
                = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_view_full_image, null);
        // The popup fills the screen and is focusable, so with a background set, an outside touch
        // or Back dismisses it.
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.showAtLocation((View) activity.findViewById(R.id.ll_main), Gravity.CENTER, 0, 0);

        LoadingImageView fullImage = popupView.findViewById(R.id.iv_image);
        ImageView closeButton = popupView.findViewById(R.id.iv_close);

        if (imageUrl != null) {
            if (!imageUrl.equals("")) {
                // This is the same URL-or-path test as the row thumbnail, but without a loading
                // indicator.
                if (imageUrl.contains("http://files.example/documents/")) {
                    Picasso.with(mContext).load(imageUrl).config(Bitmap.Config.RGB_565).into(fullImage);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageUrl, new BitmapFactory.Options());
                    fullImage.setImageBitmap(bitmap);
                }
            } else {
                // A null or empty name shows the bundled placeholder instead.
                fullImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.noimage));
            }
        } else {
            fullImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.noimage));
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
