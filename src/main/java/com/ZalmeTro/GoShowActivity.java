package com.ZalmeTro;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.vrtoolkit.cardboard.plugins.unity.UnityCardboardActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity that Unity talks to. It supplies the Watch Later playlist and the local video paths in
 * public lists, and sends a Unity message whenever either list is refreshed.
 */
public class GoShowActivity extends UnityCardboardActivity
		implements LoaderManager.LoaderCallbacks<Cursor>
{

    /**
     * Define a global variable to identify the request for a LoaderManager data
     * Loader that loads local video links.
     */
    static final int LOADER_ID = 1;
    
    /**
     * Define global variables to identify the requests.
     */
    static final int REQUEST_AUTHORIZATION = 1;
    /**
     * Request codes for startActivityForResult. They only need to differ from each other.
     * LOADER_ID shares the value 1 but lives in the LoaderManager's separate id space.
     */
    static final int REQUEST_ACCOUNT_PICKER = 2;
    
    /**
     * The account name to use with the API.
     */
    private GoogleAccountCredential credential;

    /**
     * A list of videos found in a playlist.
     */
    public List<PlaylistItem> videos = new ArrayList<PlaylistItem>();

    /**
     * A list of local videos.
     */
    public List<String> localVideos = new ArrayList<String>();

    /**
     * Global instance of the HTTP transport.
     */
    private final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();

    /**
     * Global instance of the JSON factory.
     */
    private final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Global instance for the YouTube service.
     */
    public YouTube service;
    
    /**
     * Global instance for storing the OAuth2 account selection.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";

    /**
     * Preference key for the root URL of the YouTube Data API; the API's own root by default.
     */
    static final String PREF_ROOT_URL = "rootUrl";

    /**
     * Global variable for tracking the number of async tasks we're currently running in.
     */
    public int numAsyncTasks;

    /**
     * Global variable for knowing when the loader is inited.
     */
    private boolean loaderAlreadyInited = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read-only YouTube scope: the app lists playlist items and never modifies them.
        credential = GoogleAccountCredential.usingOAuth2(
            this, Collections.singleton("https://www.googleapis.com/auth/youtube.readonly"));
        
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        // Restores the account picked in an earlier session. If none was saved this is null, and
        // refreshVideos will open the account picker instead of loading.
        credential.setSelectedAccountName(settings.getString(PREF_ACCOUNT_NAME, null));
        
        service = new YouTube.Builder(httpTransport, jsonFactory, credential)
            .setApplicationName("GoShow/1.0")
            .setRootUrl(settings.getString(PREF_ROOT_URL, YouTube.DEFAULT_ROOT_URL))
            .build();
    }

    /**
     * Called when videos are refreshed.
     * Sends a message to Unity's YouTube component.
     */
    public void onVideosRefreshed() {
        Log.d("Unity", "Videos refreshed. Sending Unity message...");
        // Unity looks up a scene object named "YouTube" and calls its OnVideosRefreshed. The data
        // itself is read from the videos field, so the argument is empty.
        UnityPlayer.UnitySendMessage("YouTube", "OnVideosRefreshed", "");
    }
    
    /**
     * Method: onCreateLoader for local videos loading.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Define the columns to retrieve
        String[] projection = { MediaStore.Video.Media.DATA };
        CursorLoader cursorLoader = null;

        // Only LOADER_ID is handled; any other id yields a null loader.
        switch (id) {
            case LOADER_ID:
                // Returns a new CursorLoader
            	cursorLoader = new CursorLoader(
                        this,       // Parent activity context
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, // Query external video storage
                        projection,  // Projection to return with records
                        null,        // No selection clause
                        null,        // No selection arguments
                        MediaStore.Video.VideoColumns.DATE_MODIFIED // sort by date of last modification
                );
                break;
            default:
                // An invalid id was passed in
                break;
        }
        return cursorLoader;
    }

    /**
     * Method: onLoadFinished for local videos loading.
     */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The list is cleared before refilling, so a reload replaces the old entries. A null
        // cursor leaves the list empty, but Unity is still notified.
        localVideos.clear();

        if(cursor != null) {
	        while (cursor.moveToNext()) {
	            // Column 0 is MediaStore DATA, the only projected column: the file path.
	            localVideos.add(cursor.getString(0));
	        }
        }
        
		Log.d("Unity", "Local videos loaded. Sending Unity message...");
        UnityPlayer.UnitySendMessage("LocalVideos", "OnLocalVideosRefreshed", "");
	}

	/**
     * Method: onLoaderReset for local videos loading.
     */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
	
    /**
     * Start an AsyncTask to load all videos of the 'Watch Later' playlist.
     */
    private void loadVideosAsync() {
        // Clear any previously found videos.
        videos.clear();
      
        Log.d("Unity", "Starting async video task...");
        AsyncLoadVideos.run(this);
    }

    /**
     * Resets the account selected by the user.
     */
    public void resetAccountPreference() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(PREF_ACCOUNT_NAME);
        // commit writes synchronously, so the removal is on disk before this returns.
        editor.commit();

        // With no account selected, the next refreshVideos opens the account picker.
        credential.setSelectedAccountName(null);
    }

    /**
     * Returns the currently selected account name.
     */
    public String getAccountName() {
        return credential.getSelectedAccountName();
    }

    /**
     * Refreshes the local video list.
     */
    public void refreshLocalVideos () {
    	final GoShowActivity activity = this;
    	// LoaderManager calls are posted to the UI thread, so this method may be invoked from any
    	// thread, including Unity's.
    	runOnUiThread(new Runnable(){
            public void run() {
		    	// initLoader reuses an existing loader and redelivers its last result. After the
		    	// first call, restartLoader is used to force a fresh query of the media store.
		    	if(loaderAlreadyInited) {
		    		activity.getLoaderManager().restartLoader(LOADER_ID, null, activity);
		    	} else {
		    		loaderAlreadyInited = true;
		    		activity.getLoaderManager().initLoader(LOADER_ID, null, activity);
		    	}
            }
        });
    }
    
    /**
     * Displays an alert dialog with a message.
     */
    public void alert (final String msg) {
    	final GoShowActivity activity = this;
    	runOnUiThread(new Runnable(){
            public void run() {
            	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            	// Not cancelable: the dialog closes only through OK.
            	builder.setMessage(msg)
            	       .setCancelable(false)
            	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, int id) {
            	                dialog.dismiss();
            	           }
            	       });
            	AlertDialog alert = builder.create();
            	alert.show();
            }
        });
    }

    /**
     * Initiates the process to get videos.
     */
    public void refreshVideos() {
        // When Play Services reports a user-recoverable error, a dialog is shown and nothing is
        // loaded. Any other status, including success, proceeds.
        if (checkGooglePlayServicesAvailable()) {
            haveGooglePlayServices();
        }
    }

    /**
     * The back button is ignored.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode code indicating the result of the incoming
     *     activity result.
     * @param data Intent (containing result data) returned by incoming
     *     activity result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // If authorization is refused or cancelled, the user is sent back to the account
            // picker rather than retrying the same account.
            case REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK) {
                    loadVideosAsync();
                } else {
                    chooseAccount();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled picker or a result with no account name changes nothing and starts
                // no load.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The name is both applied and persisted, so onCreate restores it on the
                        // next launch.
                        credential.setSelectedAccountName(accountName);
                        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(PREF_ACCOUNT_NAME, accountName);
                        editor.commit();
                        loadVideosAsync();
                    }
                }
                break;
        }
    }

    /**
     * Check that Google Play services APK is installed and up to date.
     *
     * @return false if Google Play Services has a user-recoverable error
     *     on this device; true otherwise.
     */
    private boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }
        return true;
    }

    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *     Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
    	// Posted to the UI thread because a dialog must be created there, and callers may run on
    	// other threads.
    	runOnUiThread(new Runnable(){
            public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(GoShowActivity.this).create();
				alertDialog.setTitle("Install Google Play Services");
				alertDialog.setMessage("Google Play Services is not installed, or out of date. Install it from the Play Store.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				        new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				    }
				});
				alertDialog.show();
            }
        });
    }

    /**
     * Called when this device has the required version of Google Play
     * Services and therefore can use the YouTube Data API.
     */
    private void haveGooglePlayServices() {
        // check if there is already an account selected
        if (credential.getSelectedAccountName() == null) {
            // ask user to choose account
            chooseAccount();
        } else {
            loadVideosAsync();
        }
    }

    /**
     * Starts an activity in Google Play Services so the user can pick an
     * account.
     */
    private void chooseAccount() {
        // The result arrives in onActivityResult under REQUEST_ACCOUNT_PICKER.
        startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }
}
