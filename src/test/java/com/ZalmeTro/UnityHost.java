/*
 * Sets up the whole device first: the server, Play services, the account and three local videos.
 * It then launches the activity and calls refreshVideos, refreshLocalVideos and MyActivity.Launch
 * in turn, waiting each time for the Unity message before printing. The account is chosen through
 * the picker screen, not saved beforehand, so the run follows a first sign-in.
 */
package com.ZalmeTro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.Unity3D.EclipseIntegration.MyActivity;
import com.google.api.services.youtube.model.PlaylistItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import youtube.YouTubeServer;

/**
 * The example: Unity's part and no more. It starts the manifest's launcher activity on Robolectric's
 * device, calls the activity's public methods as Unity's scripts do, and prints what each message
 * brings. Run it with: mvn -B test -Dtest=UnityHost
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        YouTubeServer youTube = Device.startYouTube();
        Device.installPlayServices();
        Device.addAccount(Device.TOKEN);
        Device.installMediaStore();
        // Inserted out of date_modified order, so the printed list shows the query's oldest-first
        // sort: city, forest, beach.
        Device.addLocalVideo("/sdcard/Movies/beach.mp4", 1700000300);
        Device.addLocalVideo("/sdcard/Movies/city.mp4", 1700000100);
        Device.addLocalVideo("/sdcard/Movies/forest.mp4", 1700000200);

        GoShowActivity activity = Device.launch();
        System.out.println("Started " + activity.getClass().getName());

        activity.refreshVideos();
        Device.pickAccount(activity);
        Device.await("YouTube.OnVideosRefreshed()");
        System.out.println("Watch Later of " + activity.getAccountName() + ":");
        for (PlaylistItem video : activity.videos) {
            System.out.println("  " + video.getSnippet().getTitle());
        }

        activity.refreshLocalVideos();
        Device.await("LocalVideos.OnLocalVideosRefreshed()");
        System.out.println("Local videos: " + activity.localVideos);

        MyActivity.Launch(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        MyActivity chooser = Robolectric.buildActivity(MyActivity.class, started).setup().get();
        // The chooser is answered directly with a file Uri for city.mp4, so the printed path comes
        // from MyActivity's handling of that result.
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/Movies/city.mp4"))));
        System.out.println("Selected: " + MyActivity.selectedPath);
        // Stopped only after every call that uses the server has finished.
        youTube.stop();
    }
}
