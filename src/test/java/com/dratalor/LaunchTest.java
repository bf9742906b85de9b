/*
 * Launches the game as Start does and checks the size given to AppInitialization, drawing a frame,
 * and that each lifecycle step reaches the engine once. It also checks that a resolution stored
 * through command 3 is used on the next launch.
 */
package com.dratalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.dratalor.main.GameActivity;

import host.ShadowNDK_Glue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class LaunchTest {
    /**
     * Counts exact matches in NDK_Glue's record.
     */
    static int count(String call) { return Collections.frequency(ShadowNDK_Glue.calls(), call); }

    @Test
    public void launchDrawsFollowsLifecycleAndReusesResolution() {
        ActivityController<GameActivity> game = Start.launch();
        // 1920x1080 is capped at 1280 on the long side
        assertEquals("AppInitialization(1280, 720, false)", ShadowNDK_Glue.waitFor("AppInitialization"));
        assertEquals(1280, Start.command(4, null, 0, 0));

        ShadowNDK_Glue.reset();
        // Draws one frame directly, in place of the GL thread, then waits for AsyncUpdate to be
        // recorded.
        Start.gameView(game.get()).GetGameRender().onDrawFrame(null);
        assertNotNull(ShadowNDK_Glue.waitFor("AsyncUpdate"));
        assertTrue(ShadowNDK_Glue.calls().containsAll(java.util.Arrays.asList("OnDrawFrame()", "UpdateDT()")));

        final GameActivity activity = game.get();
        final Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // The test expects the same activity instance afterwards, still running, so a turn to
        // portrait does not recreate the game.
        game.configurationChange(portrait);
        assertSame(activity, game.get());
        assertFalse(activity.isFinishing());

        game.pause();
        // The second pause is repeated on purpose, and OnPause must still be recorded only once.
        game.pause();
        assertEquals(1, count("OnPause()"));
        game.resume();
        assertEquals(1, count("OnResume()"));
        game.pause().stop().destroy();
        assertEquals(1, count("OnDestroy()"));

        // the saved resolution is used on the next launch
        Start.command(3, null, 960, 0);
        game = Start.launch();
        assertEquals("AppInitialization(960, 540, false)", ShadowNDK_Glue.waitFor("AppInitialization"));
        game.pause().stop().destroy();
    }
}
