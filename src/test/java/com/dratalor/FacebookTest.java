/*
 * Exercises the login commands through Start.command and answers the login activity each command
 * starts, using Robolectric's shadow. It then checks the calls NDK_Glue recorded and the value of
 * the status command. Each test runs on a freshly launched game from RunningGame, and command 21
 * signs out afterwards, so every test starts signed out.
 */
package com.dratalor;

import static com.dratalor.Start.command;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import host.ShadowNDK_Glue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends RunningGame {
    /**
     * The account extras the login screen returns: a name and an id that appear in
     * OnUserAuthSuccess.
     */
    private static final Intent ACCOUNT = new Intent().putExtra("name", "Ann").putExtra("id", "f1");

    @After
    public void signOut() { command(21, null, 0, 0); }

    /** The command, answered by the login screen. */
    private void login(int cmd, int result, Intent account) {
        // The command must start an activity for result first. getNextStartedActivityForResult
        // then returns that intent, and receiveResult delivers the result back to the game as the
        // login screen would.
        command(cmd, null, 0, 0);
        final ShadowActivity screen = shadowOf(game.get());
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, result, account);
    }

    @Test
    public void loginReportsTheUser() {
        // Both a cancel and an OK without account extras count as failures.
        login(17, Activity.RESULT_CANCELED, null);
        login(17, Activity.RESULT_OK, null);
        assertEquals(List.of("OnUserAuthFail()", "OnUserAuthFail()"), ShadowNDK_Glue.calls());
        // Command 18 returns -1 when no one is signed in and 1 after a login with an account.
        assertEquals(-1, command(18, null, 0, 0));

        ShadowNDK_Glue.reset();
        login(17, Activity.RESULT_OK, ACCOUNT);
        final String adId = game.get().GetGms().GetGoogleAdvertisingId();
        // The success call carries the advertising id from GetGms, followed by the name and id
        // extras.
        assertEquals(List.of("OnUserAuthSuccess(" + adId + ", Ann, f1)"), ShadowNDK_Glue.calls());
        assertEquals(1, command(18, null, 0, 0));

        command(21, null, 0, 0);
        assertEquals(-1, command(18, null, 0, 0));
    }

    @Test
    public void screenshotIsPostedOnlyWithPublishPermission() {
        login(17, Activity.RESULT_OK, ACCOUNT);
        // A plain login leaves command 16 at -1, and command 19 then logs nothing that starts with
        // "posted".
        assertEquals(-1, command(16, null, 0, 0));
        command(19, null, 0, 0);
        assertEquals(0, ShadowLog.getLogsForTag("ShareApi").stream().filter(log -> log.msg.startsWith("posted")).count());

        // Logging in through command 20 turns command 16 to 1. Only then does command 19 post, and
        // the latest log under that tag names the photo size and the account id f1.
        login(20, Activity.RESULT_OK, ACCOUNT);
        assertEquals(1, command(16, null, 0, 0));
        assertEquals(1, command(18, null, 0, 0));
        command(19, null, 0, 0);
        final List<ShadowLog.LogItem> share = ShadowLog.getLogsForTag("ShareApi");
        assertEquals("posted photo 320x470 for f1", share.get(share.size() - 1).msg);
    }
}
