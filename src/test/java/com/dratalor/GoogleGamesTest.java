/*
 * Drives the sign-in command 9 and the commands that depend on it, answering the sign-in activity
 * through Robolectric's shadow. The tests check the calls NDK_Glue recorded, the request codes of
 * started screens, the log tags written, and the files the save and load commands touch. Each test
 * starts on a game freshly launched by RunningGame, and command 21 signs out after it.
 */
package com.dratalor;

import static com.dratalor.Start.command;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import host.ShadowNDK_Glue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesTest extends RunningGame {
    private ShadowActivity screen;

    @Before
    public void findScreen() { screen = shadowOf(game.get()); }

    @After
    public void signOut() { command(21, null, 0, 0); }

    /** Command 9, answered by the sign-in screen. */
    private void signIn(int result) {
        command(9, null, 0, 0);
        final ShadowActivity.IntentForResult signIn = screen.getNextStartedActivityForResult();
        // The sign-in screen is started with request code 9001, and the result is delivered to the
        // same intent with the name and id p1.
        assertEquals(9001, signIn.requestCode);
        screen.receiveResult(signIn.intent, result, new Intent().putExtra("name", "Ann").putExtra("id", "p1"));
    }

    @Test
    public void userSignInReportsThePlayer() {
        signIn(Activity.RESULT_CANCELED);
        assertEquals(List.of("OnUserAuthFail()"), ShadowNDK_Glue.calls());
        assertEquals(-1, command(11, null, 0, 0));

        ShadowNDK_Glue.reset();
        signIn(Activity.RESULT_OK);
        final String adId = game.get().GetGms().GetGoogleAdvertisingId();
        // The advertising id is expected to be a 36-character string of lowercase hex digits and
        // dashes.
        assertTrue(adId, adId.matches("[0-9a-f-]{36}"));
        final String player = "OnUserAuthSuccess(" + adId + ", Ann, p1)";
        // A successful sign-in reports OnAuthSuccess before the player, and command 11 then
        // returns 1.
        assertEquals(List.of("OnAuthSuccess()", player), ShadowNDK_Glue.calls());
        assertEquals(1, command(11, null, 0, 0));

        ShadowNDK_Glue.reset();
        // Commands 10 and 24 together report OnAuthSuccess once and the player twice while signed
        // in.
        command(10, null, 0, 0);
        command(24, null, 0, 0);
        assertEquals(List.of("OnAuthSuccess()", player, player), ShadowNDK_Glue.calls());

        command(21, null, 0, 0);
        assertEquals(-1, command(11, null, 0, 0));
    }

    @Test
    public void screensOpenOnlyWhenSignedIn() {
        // Before sign-in, command 12 starts nothing.
        command(12, null, 0, 0);
        assertNull(screen.getNextStartedActivityForResult());

        signIn(Activity.RESULT_OK);
        command(13, null, 0, 0);
        // Once signed in, command 13 starts a screen with request code 2 and command 12 starts one
        // with request code 1.
        assertEquals(2, screen.getNextStartedActivityForResult().requestCode);
        command(12, null, 0, 0);
        final ShadowActivity.IntentForResult leaderboards = screen.getNextStartedActivityForResult();
        assertEquals(1, leaderboards.requestCode);

        // Delivering result code 10001 from that screen leaves the user signed out, so command 11
        // returns -1.
        screen.receiveResult(leaderboards.intent, 10001, null);
        assertEquals(-1, command(11, null, 0, 0));
    }

    @Test
    public void scoresAndAchievementsReachTheServerWhenSignedIn() {
        // Before sign-in, the score command writes nothing under "Games" and exactly one entry
        // under "LEADERBOARDS".
        command(14, null, 1, 500);
        assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("LEADERBOARDS").size());

        signIn(Activity.RESULT_OK);
        command(14, null, 1, 500);
        command(15, null, 2, 0);
        final List<ShadowLog.LogItem> server = ShadowLog.getLogsForTag("Games");
        // The width argument chooses the id and the height carries the score. Command 14 with (1,
        // 500) gives a score of 500 on LEADERBOARD_ID_1, and command 15 with 2 unlocks
        // ACHIEVEMENT_ID_2.
        assertEquals("score 500 on LEADERBOARD_ID_1, best 500", server.get(0).msg);
        assertEquals("unlocked ACHIEVEMENT_ID_2", server.get(1).msg);
    }

    @Test
    public void settingsAreSavedToTheCloudAndLoadedBack() throws Exception {
        // Saving with command 25 before sign-in writes nothing under "Games". Idling the main
        // looper runs any work the command posted before the check.
        final File settings = new File(game.get().getFilesDir(), "settings.cfg");
        Files.write(settings.toPath(), new byte[] {1, 2, 3});
        command(25, settings.getPath(), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());

        signIn(Activity.RESULT_OK);
        command(25, settings.getPath(), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // each load closes the save, so it can be loaded again
        for (int load = 0; load < 2; load++) {
            // The file is overwritten with the single byte 9, so finding 1, 2, 3 afterwards proves
            // that the load restored the saved content.
            try (FileOutputStream out = new FileOutputStream(settings)) { out.write(9); }
            command(26, null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(settings.toPath()));
        }
    }
}
