/*
 * Checks GifSizeFilter against real GIF files in temporary storage: a null result from filter
 * means the image is accepted, and a non-null result means it is refused.
 */
package com.vallavio.letushelp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.net.Uri;

import com.vallavio.letushelp.helper.GifSizeFilter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The picker's filter: a GIF must be large enough in pixels and small enough in bytes.
 */
public class GifSizeFilterTest extends AppTestBase {

    /**
     * Writes a blank RGB GIF of the given size to a temp file with ImageIO and returns its file
     * Uri, so the filter reads real pixel dimensions and a real byte size.
     */
    private static Uri gif(int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".gif");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "gif", file);
        return Uri.fromFile(file);
    }

    @Test
    public void refusesSmallOrHeavyGifsAndPassesOtherImages() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Sets minimums of 320 by 320 pixels and a limit of 5 MiB. A 400x400 GIF passes, 400x100
        // fails on height, and a non-GIF image passes. The same 400x400 GIF fails once the limit
        // drops to 100 bytes.
        GifSizeFilter filter = new GifSizeFilter(320, 320, 5 * 1024 * 1024);
        assertNull(filter.filter(context, gif(400, 400)));
        assertNotNull(filter.filter(context, gif(400, 100)));
        assertNull(filter.filter(context, Uri.fromFile(image("small", Color.RED))));
        assertNotNull(new GifSizeFilter(320, 320, 100).filter(context, gif(400, 400)));
    }
}
