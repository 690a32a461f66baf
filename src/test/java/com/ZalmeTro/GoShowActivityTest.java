/*
 * Drives GoShowActivity on Robolectric along the paths Unity's scripts take. The cases are loading
 * Watch Later from the local YouTubeServer, keeping and forgetting the account, missing Play
 * services, a cancelled picker, missing consent, an unreachable server, listing local videos, and
 * the alert and Back key. Each test starts with an empty message list and a new server, and stops
 * that server afterwards. A test waits for the Unity message that ends a refresh before checking
 * videos, localVideos and numAsyncTasks.
 */
package com.ZalmeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.services.youtube.model.PlaylistItem;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import youtube.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class GoShowActivityTest {
    private YouTubeServer youTube;

    @Before
    public void startYouTube() throws Exception {
        // UnityPlayer.messages is static and outlives a test, so a message left from an earlier
        // test would end await() at once.
        UnityPlayer.messages.clear();
        youTube = Device.startYouTube();
    }

    @After
    public void stopYouTube() {
        youTube.stop();
    }

    /**
     * Title and message joined by "|", or null when no dialog has been shown; the tests match the
     * title by prefix.
     */
    private static String latestDialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
    }

    @Test
    public void launcherStartsActivityWithYouTubeClientAtConfiguredRoot() {
        // The launcher intent is resolved from the manifest for this package, so this checks that
        // GoShowActivity is the launcher activity.
        Intent launcher = Device.app().getPackageManager().getLaunchIntentForPackage("com.ZalmeTro");
        assertEquals(GoShowActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals(youTube.rootUrl(), Device.launch().service.getRootUrl());
    }

    @Test
    public void watchLaterLoadsEveryPageForThePickedAccount() throws Exception {
        Device.installPlayServices();
        Device.addAccount(Device.TOKEN);
        GoShowActivity activity = Device.launch();
        activity.refreshVideos();
        Device.pickAccount(activity);
        // The main looper has not run since the pick, so the task is counted but its posted
        // count-down has not been delivered yet.
        assertEquals(1, activity.numAsyncTasks);
        Device.await("YouTube.OnVideosRefreshed()");
        List<String> titles = new ArrayList<String>();
        for (PlaylistItem video : activity.videos) {
            titles.add(video.getSnippet().getTitle());
        }
        // All seven titles in server order; "every page" here means the loader has to follow
        // nextPageToken whenever the server splits the playlist.
        assertEquals(Arrays.asList("Harbour at dawn in 360", "Walking the old town walls",
                "A night under the northern lights", "Rollercoaster front seat", "Coral reef dive",
                "Mountain railway ride", "Concert from the stage"), titles);
        assertEquals(0, activity.numAsyncTasks);
        // The picked account is saved under the same "accountName" key that launchSignedIn writes
        // directly.
        assertEquals(Device.ACCOUNT.name, Device.preferences().getString("accountName", null));
    }

    @Test
    public void relaunchRestoresAccountAndResetForgetsIt() throws Exception {
        GoShowActivity activity = Device.launchSignedIn(Device.TOKEN);
        assertEquals(Device.ACCOUNT.name, activity.getAccountName());
        activity.refreshVideos();
        // With a saved account no picker is queued; null shows the refresh went straight to
        // loading.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Device.await("YouTube.OnVideosRefreshed()");
        assertEquals(7, activity.videos.size());

        // After the reset neither this activity nor a new launch knows an account, so the next
        // refresh must queue the picker again.
        activity.resetAccountPreference();
        assertNull(activity.getAccountName());
        assertNull(Device.launch().getAccountName());
        activity.refreshVideos();
        Device.openedForResult(activity, GoShowActivity.REQUEST_ACCOUNT_PICKER);
    }

    @Test
    public void accountWithoutChannelLoadsNoVideos() throws Exception {
        // The refresh must still send its message, with an empty list and no running task, when
        // the server finds no Watch Later playlist for the token's account.
        GoShowActivity activity = Device.launchSignedIn("no-channel-token");
        activity.refreshVideos();
        Device.await("YouTube.OnVideosRefreshed()");
        assertTrue(activity.videos.isEmpty());
        assertEquals(0, activity.numAsyncTasks);
    }

    @Test
    public void missingPlayServicesOrCancelledPickerLoadsNothing() throws Exception {
        Device.addAccount(Device.TOKEN);
        GoShowActivity activity = Device.launch();
        activity.refreshVideos();
        // With the account but no Play services package, refresh shows the install dialog and
        // queues no picker.
        assertTrue(latestDialogText().startsWith("Install Google Play Services|"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Device.installPlayServices();
        activity.refreshVideos();
        Intent picker = Device.openedForResult(activity, GoShowActivity.REQUEST_ACCOUNT_PICKER);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // The sleep and idle give a task wrongly started by the cancel time to post, so the empty
        // checks below would catch it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.numAsyncTasks);
        assertTrue(UnityPlayer.messages.isEmpty());
        assertNull(activity.getAccountName());
    }

    @Test
    public void missingConsentOpensAuthorizationScreen() throws Exception {
        // With a null token, getToken throws UserRecoverableAuthException; CommonAsyncTask opens
        // its consent intent and returns false, yet the refresh still ends with the message.
        GoShowActivity activity = Device.launchSignedIn(null);
        activity.refreshVideos();
        Device.await("YouTube.OnVideosRefreshed()");
        Intent consent = Device.openedForResult(activity, GoShowActivity.REQUEST_AUTHORIZATION);
        assertEquals(GoogleAuthUtil.ACTION_CONSENT, consent.getAction());

        // A cancelled consent sends the user back to the account picker.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        Device.openedForResult(activity, GoShowActivity.REQUEST_ACCOUNT_PICKER);

        UnityPlayer.messages.clear();
        // The token is added before the approval so that the retried request finds it.
        Device.addAccount(Device.TOKEN);
        // The same consent intent is answered again, now with RESULT_OK, which has to start the
        // load over.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        Device.await("YouTube.OnVideosRefreshed()");
        assertEquals(7, activity.videos.size());
    }

    @Test
    public void unreachableServerIsShownInAlert() throws Exception {
        // With the server stopped, the client's connection fails with an IOException, which
        // CommonAsyncTask turns into an alert holding the exception's text.
        youTube.stop();
        GoShowActivity activity = Device.launchSignedIn(Device.TOKEN);
        activity.refreshVideos();
        Device.await("YouTube.OnVideosRefreshed()");
        // The dialog text is the failure message, so a mismatch shows what was displayed.
        assertTrue(latestDialogText(), latestDialogText().contains("ConnectException"));
        assertTrue(activity.videos.isEmpty());
    }

    @Test
    public void localVideosOldestFirstAndQueriedAfresh() throws Exception {
        Device.installMediaStore();
        // Inserted newest first, so the expected a-then-b order can only come from sorting by
        // date_modified ascending.
        Device.addLocalVideo("/sdcard/b.mp4", 200);
        Device.addLocalVideo("/sdcard/a.mp4", 100);
        GoShowActivity activity = Device.launch();
        activity.refreshLocalVideos();
        Device.await("LocalVideos.OnLocalVideosRefreshed()");
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4"), activity.localVideos);

        UnityPlayer.messages.clear();
        // A row added after the first refresh must appear, so the list is queried again on each
        // call.
        Device.addLocalVideo("/sdcard/c.mp4", 300);
        activity.refreshLocalVideos();
        Device.await("LocalVideos.OnLocalVideosRefreshed()");
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4", "/sdcard/c.mp4"), activity.localVideos);
    }

    @Test
    public void alertClosesOnlyByOkAndBackIsIgnored() {
        GoShowActivity activity = Device.launch();
        activity.alert("Hello from Unity");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello from Unity", shadowOf(dialog).getMessage());
        // Back leaves the alert showing; only the OK button closes it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // A full Back press on the activity must not finish it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
    }
}
