package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoreImageFromBitmap1 {
	// Saves the bitmap under the local image folder, mirroring the path part of its web URL.
	public static boolean storeImage(Context context, Bitmap imageData, String ImagePath) {
		boolean save = false;
		// Removes the web URL prefix and its slash, leaving the relative path. WebURL is applied
		// as a regular expression.
		ImagePath = ImagePath.replaceAll(URLString.WebURL + "/", "");
		
		String baseFolder = URLString.getImageHidePath(context) + "/";
		String fileName = baseFolder + ImagePath;
        // Any name that resolves outside the image folder, for example one containing "../", is
        // refused before any directory is created.
        if(!isInsideFolder(baseFolder, new File(fileName))) {
        	Log.e("Error", "Image path outside image folder: " + ImagePath);
        	return save;
        }
        
        int l = fileName.lastIndexOf("/");
        String directory = fileName.substring(0, l);
        String Newfilename = fileName.substring(l + 1, fileName.length());
        
        // A name without a dot has no extension, and is written as JPEG below.
        String imageType = Newfilename.substring(Math.max(0, Newfilename.lastIndexOf(".")), Newfilename.length());
        
        File path = new File(directory);
        if(!path.exists()) path.mkdirs();
    
        String mPath = path.toString()+"/"+Newfilename;
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mPath)))
        {
            // Only a lowercase ".png" extension is written as PNG. ".PNG", ".jpg" or any other
            // ending is written as JPEG at quality 100.
            // save is true only when the bitmap was compressed and the stream flushed and closed
            // without an IOException; the stream is closed either way.
            if(!imageType.equals(".png"))
            	save = imageData.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            else
            	save = imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } 
        catch (FileNotFoundException e)
        {
        	Log.e("Error", e.toString());
        }
        catch (IOException e)
        {
        	Log.e("Error", e.toString());
        	save = false;
        } 
        return save;
    }

	/**
	 * Canonical paths resolve "..", "." and symbolic links before comparing. The trailing
	 * separator keeps a sibling such as "images2" from passing as inside "images", and the folder
	 * itself also fails. An IOException gives false.
	 */
	private static boolean isInsideFolder(String baseFolder, File file) {
		try {
			String base = new File(baseFolder).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			Log.e("Error", e.toString());
			return false;
		}
	}

}
