/*
 * Tests two image helpers: storeImage, which saves a bitmap under the app's hidden image folder,
 * and setImage, which picks between that local copy, the web URL and a placeholder. A URL under
 * URLString.WebURL is stored at the same relative path inside getImageHidePath, and setImage looks
 * for the file at that path. Native graphics mode lets Bitmap compression write real encoded
 * bytes, which head reads to tell PNG output from JPEG output.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.utils.SetImage;
import com.utils.StoreImageFromBitmap1;
import com.utils.URLString;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelpersTest extends AppTest {

    /**
     * Reads a file's first two bytes; the tests check the first one, which is 0x89 for PNG and
     * 0xFF for JPEG.
     */
    private static byte[] head(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return in.readNBytes(2);
        }
    }

    @Test
    public void storeImageSavesUnderTheImageFolderOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The stored path mirrors the part of the URL after WebURL, so WebURL is set to the test
        // service before anything is stored.
        URLString.WebURL = service.url();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String folder = URLString.getImageHidePath(context);

        // A .png name is saved as PNG, while .jpg and a name with no extension are both saved as
        // JPEG.
        assertTrue(StoreImageFromBitmap1.storeImage(context, bitmap, URLString.WebURL + "/items/gas.png"));
        assertEquals((byte) 0x89, head(new File(folder + "/items/gas.png"))[0]);
        assertTrue(StoreImageFromBitmap1.storeImage(context, bitmap, URLString.WebURL + "/items/gas.jpg"));
        assertEquals((byte) 0xFF, head(new File(folder + "/items/gas.jpg"))[0]);
        assertTrue(StoreImageFromBitmap1.storeImage(context, bitmap, URLString.WebURL + "/items/gas"));
        assertEquals((byte) 0xFF, head(new File(folder + "/items/gas"))[0]);

        // A path that climbs out with .. is refused, and nothing is written in the folder's
        // parent.
        assertFalse(StoreImageFromBitmap1.storeImage(context, bitmap, URLString.WebURL + "/../outside.png"));
        assertFalse(new File(new File(folder).getParentFile(), "outside.png").exists());
    }

    @Test
    public void setImageShowsTheLocalCopyElseLoadsFromWebUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        URLString.WebURL = service.url();
        List<Request> requests = Collections.synchronizedList(new ArrayList<>());
        // This handler records every request and then declines it, so Picasso loads nothing and
        // the test sees only which URI setImage asked for.
        Picasso.setSingletonInstance(new Picasso.Builder(context).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                requests.add(data);
                return false;
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                return null;
            }
        }).build());
        StoreImageFromBitmap1.storeImage(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), URLString.WebURL + "/items/gas.png");

        SetImage.setImage(context, URLString.WebURL + "/items/gas.png", new ImageView(context), R.drawable.logo_dishant);
        waitFor(() -> requests.size() == 1);
        // When the local copy exists, setImage asks for the file rather than the web address.
        assertEquals("file://" + URLString.getImageHidePath(context) + "/items/gas.png", requests.get(0).uri.toString());

        SetImage.setImage(context, "/items/blue gas.png", new ImageView(context), R.drawable.logo_dishant);
        waitFor(() -> requests.size() == 2);
        // With no local copy, the relative path is joined to WebURL and its space is encoded as
        // %20.
        assertEquals(URLString.WebURL + "/items/blue%20gas.png", requests.get(1).uri.toString());

        ImageView defaultView = new ImageView(context);
        // The string null shows the placeholder drawable and makes no request, so the count stays
        // at 2.
        SetImage.setImage(context, "null", defaultView, R.drawable.logo_dishant);
        waitFor(() -> defaultView.getDrawable() != null);
        assertEquals(2, requests.size());
    }
}
