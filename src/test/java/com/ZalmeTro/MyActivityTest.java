/*
 * Checks MyActivity as GoShowActivity starts it through MyActivity.Launch. It must open a chooser
 * titled "Select a movie" over an openable ACTION_GET_CONTENT intent with request code 128, and
 * finish once answered. It then leaves the chosen file's path, or an empty string on cancel, in
 * the static selectedPath.
 */
package com.ZalmeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.Unity3D.EclipseIntegration.MyActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /** Launches the chooser from the app, and answers it. */
    private static void choose(int resultCode, Intent data) {
        GoShowActivity unity = Device.launch();
        MyActivity.Launch(unity);
        // MyActivity is built from the very intent that Launch started on the launched activity.
        MyActivity activity = Robolectric.buildActivity(MyActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
        Intent chooser = Device.openedForResult(activity, 128);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Select a movie", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertTrue(getContent.hasCategory(Intent.CATEGORY_OPENABLE));
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickLeavesPathAndCancelLeavesEmpty() {
        File movie = new File("/sdcard/Movies/trip.mp4");
        choose(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(movie)));
        assertEquals(movie.getAbsolutePath(), MyActivity.selectedPath);

        choose(Activity.RESULT_CANCELED, null);
        // selectedPath is static and still holds the earlier pick, so this shows a cancel
        // overwrites it with an empty string.
        assertEquals("", MyActivity.selectedPath);
    }
}
