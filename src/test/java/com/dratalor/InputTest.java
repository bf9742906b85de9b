/*
 * Checks how input travels from GameView and GameActivity into NDK_Glue on a 1920x1080 landscape
 * screen. It covers touch scaling, soft-keyboard text with a length limit, the back key, gamepad
 * keys and axes, and system commands. Each test runs on a game freshly launched by RunningGame,
 * with NDK_Glue's record cleared.
 */
package com.dratalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.dratalor.main.GameActivity;
import com.dratalor.main.GameView;

import host.ShadowNDK_Glue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

/**
 * At xhdpi the density is 2, so 960x540 dp gives a 1920x1080 pixel screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class InputTest extends RunningGame {
    private GameView view;

    @Before
    public void findView() { view = Start.gameView(game.get()); }

    static int command(int cmd, int width) { return Start.command(cmd, null, width, 0); }

    private static List<String> engine(String... calls) { return Arrays.asList(calls); }

    /**
     * Pointer i gets id i and the coordinates in points[i]. The device id and source go into the
     * event, which is what routes it to the touch or joystick path.
     */
    private static MotionEvent motion(int action, int source, int deviceId, float[]... points) {
        final MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[points.length];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(0, 0, action, points.length, ids, coords, 0, 0, 1, 1, deviceId, 0, source, 0);
    }

    /**
     * Each key is committed as text, and the main looper is idled so that queued work has run
     * before the test checks.
     */
    private static void type(InputConnection keyboard, String... keys) {
        for (String key : keys) keyboard.commitText(key, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void touchesReachTheEngineScaledToTheSurface() {
        // 1920x1080 screen, 1280x720 surface
        view.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHSCREEN, 0, new float[] {300, 600}));
        view.dispatchTouchEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN, 0, new float[] {330, 630}, new float[] {900, 60}));
        // The scale is 1280/1920 = 2/3. The down at (300, 600) becomes (200, 400). The move
        // reports both pointers: (330, 630) becomes (220, 420) and (900, 60) becomes (600, 40). 0
        // and 2 are ACTION_DOWN and ACTION_MOVE.
        assertEquals(engine("AddTouchEvent(0, 0, 200, 400)", "AddTouchEvent(2, 0, 220, 420)", "AddTouchEvent(2, 1, 600, 40)"), ShadowNDK_Glue.calls());
    }

    @Test
    public void softKeyboardTypesUpToTheLimitAndDispatches() {
        final InputConnection keyboard = view.onCreateInputConnection(new EditorInfo());
        type(keyboard, "x");
        // Before command 7, typed text reaches nothing and command 8 returns -1.
        assertEquals(-1, command(8, 0));

        // A width of 2 sets the limit, so "c" is dropped after "ab" and the newline arrives as
        // KbdDispatch.
        command(7, 2);
        assertEquals(1, command(8, 0));
        type(keyboard, "a", "b", "c", "\n");
        assertEquals(engine("OnTextInput(a)", "OnTextInput(ab)", "KbdDispatch()"), ShadowNDK_Glue.calls());

        // Command 6 closes the keyboard, and command 8 goes back to -1.
        command(6, 0);
        assertEquals(-1, command(8, 0));
    }

    @Test
    public void backKeyGoesToTheEngineUntilItCanExit() {
        final KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        view.dispatchKeyEventPreIme(back);
        ShadowNDK_Glue.setCanExit(true);
        view.dispatchKeyEventPreIme(back);
        // While CanExit is false, the back key reaches the engine as key 4 (KEYCODE_BACK) with
        // action 1 (ACTION_UP). Once CanExit is true, Exit is called instead.
        assertEquals(engine("CanExit()", "AddKeyEvent(4, 1)", "CanExit()", "Exit()"), ShadowNDK_Glue.calls());
    }

    @Test
    public void controllerButtonsAndSticksReachTheEngine() {
        final GameActivity activity = game.get();
        // A keyboard-source key is not handled and records nothing, while a gamepad key from
        // device 7 first connects the controller.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q, 0, 0, 1, 0, 0, InputDevice.SOURCE_KEYBOARD)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD)));
        assertEquals(engine("IsControllerConnected()", "ConnectController()", "AddKeyEventJoystick(1, 0)"), ShadowNDK_Glue.calls());

        // The fake device reports joystick ranges of -1 to 1 for the X axis and the left trigger,
        // which makes those two axes exist for the event.
        final InputDevice pad = ShadowInputDevice.makeInputDeviceNamed("pad");
        for (int axis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_LTRIGGER})
            ReflectionHelpers.callInstanceMethod(pad, "addMotionRange", ClassParameter.from(int.class, axis),
                    ClassParameter.from(int.class, InputDevice.SOURCE_JOYSTICK), ClassParameter.from(float.class, -1f),
                    ClassParameter.from(float.class, 1f), ClassParameter.from(float.class, 0f),
                    ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f));
        ShadowNDK_Glue.reset();
        final MotionEvent stick = motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, 7, new float[] {0.5f, 0});
        shadowOf(stick).setDevice(pad);
        // X at 0.5 arrives as axis 18. The trigger reads 0 and arrives under id 7.
        assertTrue(activity.dispatchGenericMotionEvent(stick));
        // the trigger is the L2 button's id: the game emulates triggers as buttons
        assertEquals(engine("IsControllerConnected()", "ConnectController()", "AddAxisEventJoystick(18, 0.5)", "AddAxisEventJoystick(7, 0.0)"), ShadowNDK_Glue.calls());

        // the device is gone
        ShadowNDK_Glue.reset();
        // This event has no device attached. The expected record is a connect followed by a
        // disconnect.
        activity.dispatchGenericMotionEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, 7, new float[] {0.5f, 0}));
        assertEquals(engine("IsControllerConnected()", "ConnectController()", "IsControllerConnected()", "DisconnectController()"), ShadowNDK_Glue.calls());
    }

    @Test
    public void systemCommands() {
        final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3221225472 bytes is 3 GiB, so command 2 returns 3072, the total in MiB. Command 5
        // returns 1920, the screen's pixel width.
        memory.totalMem = 3221225472L;
        shadowOf((ActivityManager) game.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3072, command(2, 0));
        assertEquals(1920, command(5, 0));
        // Command 1 returns -1 and finishes the activity.
        assertEquals(-1, command(1, 0));
        assertTrue(game.get().isFinishing());
    }
}
