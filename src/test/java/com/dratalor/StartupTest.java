/*
 * Covers what happens before and around the game's start. It checks TV detection and full-size
 * rendering, finding and mounting the main expansion file before the engine starts, the
 * accelerometer following the display rotation and stopping on pause, and an alarm broadcast
 * reaching the downloader. The tests launch their own games rather than using RunningGame.
 */
package com.dratalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.inputmethod.EditorInfo;

import com.dratalor.ext.AlarmReceiver;
import com.dratalor.main.GameActivity;
import com.dratalor.main.StartupActivityTV;

import host.ShadowNDK_Glue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class StartupTest {
    @Test
    @Config(qualifiers = "+television")
    public void televisionRendersAtFullSize() {
        final ActivityController<GameActivity> game = Start.launch();
        assertTrue(StartupActivityTV.IsAndroidTV);
        // On a TV the full 1920x1080 is used with no cap, and the third argument is true. The soft
        // keyboard there asks for plain text without suggestions.
        assertEquals("AppInitialization(1920, 1080, true)", ShadowNDK_Glue.waitFor("AppInitialization"));
        final EditorInfo info = new EditorInfo();
        Start.gameView(game.get()).onCreateInputConnection(info);
        assertEquals(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS, info.inputType);
        game.pause().stop().destroy();
    }

    /**
     * The name follows FindObb's <kind>.<versionCode>.<package>.obb pattern, so the 1 must equal
     * the package's versionCode. setLength sets the size without writing data.
     */
    private static File obb(long size) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // An external directory is added when the obb directory is missing, so that getObbDir
        // returns a directory.
        if (app.getObbDir() == null) ShadowEnvironment.addExternalDir("sdcard");
        final File file = new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb");
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) { sparse.setLength(size); }
        return file;
    }

    @Test
    public void deliveredMainObbIsMountedBeforeTheGameStarts() throws Exception {
        final File main = obb(GameActivity.ObbSizeMain());
        ActivityController<GameActivity> game = Start.launch();
        final List<String> calls = ShadowNDK_Glue.calls();
        final int mounted = calls.indexOf("SetRootPath(" + RuntimeEnvironment.getApplication().getCacheDir() + "/obb/" + main.getName() + ")");
        // The mounted path must be recorded before AppInitialization, so the engine gets its root
        // path before it starts.
        assertTrue(calls.toString(), mounted >= 0 && mounted < calls.indexOf("AppInitialization(1280, 720, false)"));
        game.pause().stop().destroy();

        // a file of another size is not handed on
        obb(10);
        game = Start.launch();
        assertNull(ShadowNDK_Glue.waitFor("SetRootPath"));
        game.pause().stop().destroy();

        // a file that cannot be mounted: the game is not launched
        GameActivity.SetObbPathMain(new File(main.getParent(), "missing.obb").getPath());
        ShadowNDK_Glue.reset();
        game = Robolectric.buildActivity(GameActivity.class).setup();
        assertNull(ShadowNDK_Glue.waitFor("AppInitialization"));
        game.pause().stop().destroy();
    }

    @Test
    public void accelerometerFollowsTheDisplayRotation() {
        // The accelerometer is added before launch so that SensorMgr.onResume finds it and
        // registers.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        final ActivityController<GameActivity> game = Start.launch();
        final SensorManager sensors = game.get().getSystemService(SensorManager.class);
        // With ROTATION_90, the reading (1, 2, 9.5) must arrive as (-2, 1, 9.5).
        shadowOf(game.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ShadowNDK_Glue.reset();
        final SensorEvent reading = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {1, 2, 9.5f}).build();
        shadowOf(sensors).sendSensorEventToListeners(reading);
        assertEquals(List.of("SetAcceleration(-2.0, 1.0, 9.5)"), ShadowNDK_Glue.calls());

        // After a pause the listener is unregistered, so the same reading records nothing.
        game.pause();
        ShadowNDK_Glue.reset();
        shadowOf(sensors).sendSensorEventToListeners(reading);
        assertEquals(List.of(), ShadowNDK_Glue.calls());
        game.stop().destroy();
    }

    @Test
    public void alarmReachesTheDownloader() {
        final Application app = RuntimeEnvironment.getApplication();
        // An explicit broadcast to AlarmReceiver, followed by idling the main looper, must produce
        // exactly one log under "Downloader".
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Downloader").size());
    }
}
