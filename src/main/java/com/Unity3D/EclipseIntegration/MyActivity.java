/*
 * Lets another activity pick a file through a system chooser and publishes the file's absolute
 * path in a static field. Launch clears the field and starts this activity, onCreate opens the
 * chooser, and onActivityResult stores the path (or an empty string when the pick is cancelled)
 * and then finishes.
 */
package com.Unity3D.EclipseIntegration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;

public class MyActivity extends Activity
{
	public static String selectedPath = "";
	
	public static void Launch(Activity context) {
		// Cleared first so that a path from an earlier pick is not read as the result of this one.
		selectedPath = "";

    	Intent fileIntent = new Intent(context, MyActivity.class);
		context.startActivity(fileIntent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Create the ACTION_GET_CONTENT Intent.
        Intent getContentIntent = FileUtils.createGetContentIntent();
        
        Intent intent = Intent.createChooser(getContentIntent, "Select a movie");
        // The request code 128 must match the case handled in onActivityResult.
        startActivityForResult(intent, 128);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch (requestCode) {
          case 128:
	        if (resultCode == Activity.RESULT_OK) {
	            // The URI of the selected file
	            final Uri uri = data.getData();
	
	            // Create a File from this Uri
	            File file = FileUtils.getFile(uri);
	            selectedPath = file.getAbsolutePath();
	        } else {
	        	selectedPath = "";
	        }
	        // Finishing returns control to the activity that called Launch.
	        finish();
	        break;
		}
	}
}
