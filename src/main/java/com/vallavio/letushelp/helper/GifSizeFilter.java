/*
 * Reads the picked file fully into memory and decodes only its header to get the type and size. It
 * then applies the GIF checks in order: dimensions first, then byte count. null means the file
 * passes; a string is the reason given for refusing it.
 */
package com.vallavio.letushelp.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zhihu.matisse.filter.Filter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Refuses a picked GIF that is smaller than the minimum width and height, or larger than the
 * maximum byte size. Other image types pass.
 */
public class GifSizeFilter extends Filter {

    private int mMinWidth;
    private int mMinHeight;
    private int mMaxSize;

    /**
     * Both pixel minimums and the byte maximum are inclusive: a GIF exactly at any limit passes.
     */
    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public String filter(Context context, Uri uri) {
        byte[] bytes;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read signals end of stream, so bytes.length is the exact
            // file size checked below.
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            bytes = out.toByteArray();
        } catch (Exception e) {
            // Any read failure refuses the file with this message, including a null stream from
            // the resolver, which throws on the first read.
            return "The image can't be read";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds and MIME type are filled in; no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Data that cannot be decoded leaves outMimeType null, so it passes as a non-GIF.
        if (!"image/gif".equals(options.outMimeType)) {
            return null;
        }
        if (options.outWidth < mMinWidth || options.outHeight < mMinHeight) {
            return "The GIF must be at least " + mMinWidth + " x " + mMinHeight + " pixels";
        }
        if (bytes.length > mMaxSize) {
            // Integer division drops any fraction from the limit shown.
            return "The GIF must be at most " + mMaxSize / (Filter.K * Filter.K) + " MB";
        }
        return null;
    }
}
