/*
 * Runs a subclass's YouTube request on AsyncTask's worker thread, with the running-task count
 * raised in onPreExecute and lowered after the request whatever its outcome. Subclasses put their
 * I/O in the abstract doInBackground(); the final doInBackground(Void...) wraps it and sends every
 * failure to the activity. The client is read from activity.service once, at construction, so a
 * task keeps the service it was created with.
 */
package com.ZalmeTro;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.youtube.YouTube;

import java.io.IOException;

/**
 * Base of the tasks that call the YouTube Data API off the UI thread. It counts itself in the
 * activity's numAsyncTasks while it runs, and turns the API's errors into the activity's dialogs
 * and screens. Its result says whether doInBackground() succeeded.
 */
abstract class CommonAsyncTask extends AsyncTask<Void, Void, Boolean> {

  final GoShowActivity activity;
  final YouTube client;

  CommonAsyncTask(GoShowActivity activity) {
    this.activity = activity;
    client = activity.service;
  }

  @Override
  protected void onPreExecute() {
    activity.numAsyncTasks++;
  }

  @Override
  protected final Boolean doInBackground(Void... ignored) {
    try {
      doInBackground();
      return true;
    } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
      activity.showGooglePlayServicesAvailabilityErrorDialog(
          availabilityException.getConnectionStatusCode());
    } catch (UserRecoverableAuthIOException userRecoverableException) {
      // The user's answer to this screen comes back to the activity under REQUEST_AUTHORIZATION;
      // the task itself still returns false.
      activity.startActivityForResult(
          userRecoverableException.getIntent(), GoShowActivity.REQUEST_AUTHORIZATION);
    } catch (IOException e) {
      Log.e("Unity", "YouTube request failed", e);
      activity.alert(e.toString());
    } finally {
      // Counted down on the UI thread, where it was counted up.
      activity.runOnUiThread(new Runnable() {
        public void run() {
          activity.numAsyncTasks--;
        }
      });
    }
    // Reached only through one of the catches; an unchecked exception from doInBackground() passes
    // through, after the finally block has posted the count-down.
    return false;
  }

  abstract protected void doInBackground() throws IOException;
}
