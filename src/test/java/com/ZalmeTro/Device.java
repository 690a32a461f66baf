/*
 * Shared set-up for the tests and the example on Robolectric's device. startYouTube writes the
 * local server's root URL into GoShowActivity's preferences, and launchSignedIn writes the account
 * name, both before the activity is built. installPlayServices, addAccount and installMediaStore
 * give it the device state it checks. After launch, openedForResult and pickAccount read the
 * shadow's queue of screens started for a result, and await runs the main looper until a given
 * Unity message appears.
 */
package com.ZalmeTro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import youtube.YouTubeServer;

/** What the example and the tests do on Robolectric's device: the stand-ins, the launch, the waits. */
final class Device {
    /**
     * The one Google account used everywhere; its name is what launchSignedIn saves and
     * pickAccount answers with.
     */
    static final Account ACCOUNT = new Account("viewer@gmail.com", GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
    static final String TOKEN = "viewer-token";
    /**
     * addAccount stores the token under exactly this string, and peekAuthToken finds it only under
     * the same string.
     */
    static final String SCOPE = "oauth2: https://www.googleapis.com/auth/youtube.readonly";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** GoShowActivity's own preferences, where the root URL and the account are kept. */
    static SharedPreferences preferences() {
        return app().getSharedPreferences("GoShowActivity", Context.MODE_PRIVATE);
    }

    /** Starts the YouTube stand-in and points the app's client at it. */
    static YouTubeServer startYouTube() throws IOException {
        YouTubeServer youTube = new YouTubeServer("stubs/youtube.json");
        // commit() writes synchronously, so the URL is in place before a later launch() builds the
        // activity.
        preferences().edit().putString(GoShowActivity.PREF_ROOT_URL, youTube.rootUrl()).commit();
        return youTube;
    }

    static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        // The package only has to be known to the package manager: GooglePlayServicesUtil's check
        // asks getPackageInfo for this name.
        shadowOf(app().getPackageManager()).installPackage(playServices);
    }

    /** Adds the Google account to the device, with the access token given (null for none). */
    static void addAccount(String token) {
        shadowOf(AccountManager.get(app())).addAccount(ACCOUNT);
        // A null token leaves the account with none, so GoogleAuthUtil.getToken throws
        // UserRecoverableAuthException and the consent path runs.
        AccountManager.get(app()).setAuthToken(ACCOUNT, SCOPE, token);
    }

    static void installMediaStore() {
        // Registers the provider under the authority "media", the one MediaStore's content URIs
        // name, so the app's content resolver reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    static void addLocalVideo(String path, long dateModified) {
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DATA, path);
        video.put(MediaStore.Video.Media.DATE_MODIFIED, dateModified);
        app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
    }

    /** Starts the app as the launcher does. */
    static GoShowActivity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(GoShowActivity.class, launcher).setup().get();
    }

    /** Starts the app with Play services and the account, with the token given, already chosen. */
    static GoShowActivity launchSignedIn(String token) {
        installPlayServices();
        addAccount(token);
        preferences().edit().putString("accountName", ACCOUNT.name).commit();
        return launch();
    }

    /** The intent of the screen that the activity opened last for a result, checked by its code. */
    static Intent openedForResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // getNextStartedActivityForResult removes the entry it returns, so each screen can be
        // checked or answered once; this fails when nothing is queued or the next screen has
        // another request code.
        assertTrue("nothing opened", opened != null && opened.requestCode == requestCode);
        return opened.intent;
    }

    /** Answers the account picker that the activity opened with the device's account. */
    static void pickAccount(GoShowActivity activity) {
        shadowOf(activity).receiveResult(
                openedForResult(activity, GoShowActivity.REQUEST_ACCOUNT_PICKER), Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT.name));
    }

    /** Runs the main looper while the background tasks work, until Unity gets the message. */
    static void await(String message) throws InterruptedException {
        // Fails after 20 seconds; the 10 ms sleeps give the worker threads time to post their
        // results between looper runs.
        long end = System.currentTimeMillis() + 20000;
        while (!UnityPlayer.messages.contains(message)) {
            assertTrue("no " + message, System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Runs what the tasks posted to the main looper, such as CommonAsyncTask's count-down
            // Runnable.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
