/*
 * Robolectric tests that drive SlideShowActivity through its lifecycle on a paused main looper, so
 * the test decides when slide timers and posted work run. Helpers write JPEGs into the media
 * folder with rising modification times, build and start the activity, advance looper time and
 * read back the loaded file names. Every test relies on setUp having set a 4000 ms slide time and
 * inline AsyncTask execution. The two pause tests swap the executor for a queue so they can choose
 * when background loading runs relative to pause and resume.
 */
package com.melmerix.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Device;
import utils.PrefKeys;
import utils.SharedPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {

    /**
     * Media folder from Device.mediaDir; photos are written here and the slideshow reads from it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Device.mediaDir();
        // Runs each AsyncTask's background work on the calling thread, so loading ends inside
        // setup or idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One slide every 4000 ms; all the 3000/1000 and 4000 timing steps below depend on this
        // value.
        SharedPrefs.get(Device.app()).edit().putInt("slideshow_timings", 4000).apply();
    }

    private void photos(String... names) throws Exception {
        // Starts 100 s in the past and adds 1000 ms per file, so argument order equals
        // modification order; e.g. c.jpg gets t0+1000 and b.jpg gets t0+5000 in the first test.
        long t = System.currentTimeMillis() - 100_000;
        for (String name : names) {
            Device.writeJpeg(new File(dir, name), 0xff336699, t += 1000);
        }
    }

    private ActivityController<SlideShowActivity> controller() {
        return Robolectric.buildActivity(SlideShowActivity.class, new Intent(Device.app(), SlideShowActivity.class));
    }

    private SlideShowActivity start() {
        // setup runs create, start and resume; idling then applies whatever the load posted back
        // to the main thread.
        SlideShowActivity a = controller().setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private static void idle(long ms) {
        // Moves the paused looper's clock forward and runs every delayed runnable that falls due,
        // which is how the slide timer fires.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<String> names(SlideShowActivity a) {
        List<String> names = new ArrayList<>();
        // imagePaths holds full paths; only names are compared, since the folder path differs by
        // environment.
        for (String p : a.imagePaths) {
            names.add(new File(p).getName());
        }
        return names;
    }

    @Test
    public void playsOldestFirstSkippingCameraAndScanPhotosThenCloses() throws Exception {
        photos("c.jpg", "Scanned_1.jpg", "a.jpg", "Captured_1.jpg", "b.jpg");
        SlideShowActivity a = start();
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(Arrays.asList("c.jpg", "a.jpg", "b.jpg"), names(a));
        assertEquals(View.VISIBLE, a.flipView.getVisibility());
        assertEquals(1, a.flipView.getChildCount());
        // Timeline: at 3000 ms the show is still on slide 0, at 4000 it moves to 1, at 8000 to 2,
        // and at 12000 it runs past the last slide and finishes instead of wrapping.
        idle(3000);
        assertEquals(0, a.currentPosition);
        idle(1000);
        assertEquals(1, a.currentPosition);
        idle(4000);
        assertEquals(2, a.currentPosition);
        assertFalse(a.isFinishing());
        idle(4000);
        assertTrue(a.isFinishing());

        // the Settings slideshow box lets Scanned photos in; Captured ones stay out
        SharedPrefs.get(Device.app()).edit().putBoolean(PrefKeys.SLIDE_SHOW, true).apply();
        // A fresh start reads the preference again; Scanned_1.jpg shows up in its
        // modification-time slot between c and a.
        assertEquals(Arrays.asList("c.jpg", "Scanned_1.jpg", "a.jpg", "b.jpg"), names(start()));
    }

    @Test
    public void manualFlipRestartsTheFullDelay() throws Exception {
        photos("a.jpg", "b.jpg", "c.jpg");
        SlideShowActivity a = start();
        // 2000 ms into the first slide, an upward swipe (y 300 to 200 to 100, 20 ms apart) flips
        // by hand.
        idle(2000);
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            a.flipView.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, actions[i], 10, 300 - i * 100, 0));
        }
        assertEquals(1, a.currentPosition);
        // Had the first timer kept running it would fire 2000 ms after the flip; the page stays at
        // 1 for 3000 ms and moves only at 4000, so the flip restarted the full delay.
        idle(3000);
        assertEquals(1, a.currentPosition);
        idle(1000);
        assertEquals(2, a.currentPosition);
    }

    @Test
    public void emptyFolderShowsNoDataText() {
        // No photos are written: the no-data text shows, and the flip view is hidden and empty.
        SlideShowActivity a = start();
        assertEquals(View.VISIBLE, a.noDataTextView.getVisibility());
        assertEquals(View.GONE, a.flipView.getVisibility());
        assertEquals(0, a.flipView.getChildCount());
        // With nothing shown, 9000 ms of looper time never finishes the activity.
        idle(9000);
        assertFalse(a.isFinishing());
    }

    @Test
    public void photoThatCannotLoadMovesOn() throws Exception {
        photos("b.jpg");
        File bad = new File(dir, "a.jpg");
        // a.jpg holds text bytes, so it cannot decode as an image.
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a picture".getBytes());
        }
        // An old modification time puts the broken file first in the order, ahead of b.jpg.
        bad.setLastModified(1_000_000L);
        SlideShowActivity a = start();
        // Decoding happens off the main thread, so this polls in real time (at most 500 × 10 ms)
        // while draining the looper until the show leaves slide 0.
        for (int i = 0; i < 500 && a.currentPosition == 0; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(1, a.currentPosition);
    }

    @Test
    public void pauseStopsTimerAndLoadingResumeGoesOn() throws Exception {
        photos("a.jpg", "b.jpg", "c.jpg");
        List<Runnable> tasks = new ArrayList<>();
        // Queues AsyncTask runnables instead of running them, so the test controls when each load
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<SlideShowActivity> c = controller().setup();
        c.pause();
        // The first load runs while paused, and its result is not applied, so the list stays
        // empty.
        tasks.remove(0).run();
        assertTrue(c.get().imagePaths.isEmpty());
        c.resume();
        // Resuming queued a second load; running it and idling fills the list with all three
        // photos.
        tasks.remove(0).run();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, c.get().imagePaths.size());

        c.pause();
        // Paused for 9000 ms, the show does not advance; after resume a full 4000 ms moves it to
        // slide 1.
        idle(9000);
        assertEquals(0, c.get().currentPosition);
        c.resume();
        idle(4000);
        assertEquals(1, c.get().currentPosition);
    }

    @Test
    public void pauseAfterThePhotosWereReadStillStartsTheShowOnResume() throws Exception {
        photos("a.jpg", "b.jpg");
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<SlideShowActivity> c = controller().setup();
        // Here the photos are read before the pause, so the load's result lands while paused.
        tasks.remove(0).run();
        c.pause();
        shadowOf(getMainLooper()).idle();
        c.resume();
        while (!tasks.isEmpty()) tasks.remove(0).run();
        shadowOf(getMainLooper()).idle();
        // After resume, draining every queued task still shows the flip view and starts the timer.
        assertEquals(View.VISIBLE, c.get().flipView.getVisibility());
        idle(4000);
        assertEquals(1, c.get().currentPosition);
    }
}
