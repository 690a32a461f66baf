// Stand-in for aFileChooser's FileUtils, which no registry serves: the two members MyActivity calls.
package com.ipaulpro.afilechooser.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileUtils {
    /** An ACTION_GET_CONTENT intent for any openable file. */
    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** The file that the Uri names. */
    public static File getFile(Uri uri) {
        return new File(uri.getPath());
    }
}
