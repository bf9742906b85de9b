// Stand-in for the native engine (libgame), which is not rebuilt: under Robolectric it answers
// NDK_Glue's natives. It records each call with its arguments, in order, keeps the controller flag,
// looks at files for FileExists, times UpdateDT, and answers CanExit and HasFpsLimit with what a
// test's own call set (false otherwise).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dratalor.natives.NDK_Glue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Implements(NDK_Glue.class)
public class ShadowNDK_Glue {
    private static final List<String> calls = new ArrayList<>();
    private static boolean controller, canExit, fpsLimit;
    private static long lastUpdate;

    public static synchronized void reset() {
        calls.clear();
        controller = canExit = fpsLimit = false;
        lastUpdate = 0;
    }

    public static synchronized List<String> calls() { return new ArrayList<>(calls); }

    public static void setCanExit(boolean value) { canExit = value; }

    public static void setFpsLimit(boolean value) { fpsLimit = value; }

    /** The first recorded call that starts with the given text, waiting up to 5 s for it (idling the main looper). */
    public static String waitFor(String start) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : calls()) if (call.startsWith(start)) return call;
            try { Thread.sleep(10); } catch (InterruptedException e) { break; }
        }
        return null;
    }

    private static synchronized void call(String name, Object... args) {
        final StringBuilder text = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) text.append(i > 0 ? ", " : "").append(args[i]);
        calls.add(text.append(')').toString());
    }

    @Implementation public static boolean CanExit() { call("CanExit"); return canExit; }
    @Implementation public static void OnSurfaceChanged(int a, int b) { call("OnSurfaceChanged", a, b); }
    @Implementation public static void OnSurfaceCreated() { call("OnSurfaceCreated"); }
    @Implementation public static void AsyncUpdate() { call("AsyncUpdate"); }
    @Implementation public static void OnDrawFrame() { call("OnDrawFrame"); }
    @Implementation public static void KbdDispatch() { call("KbdDispatch"); }
    @Implementation public static synchronized long UpdateDT() {
        final long now = System.nanoTime(), dt = lastUpdate == 0 ? 0 : now - lastUpdate;
        lastUpdate = now;
        call("UpdateDT");
        return dt;
    }
    @Implementation public static long OnCreate() { call("OnCreate"); return 0; }
    @Implementation public static void OnPause() { call("OnPause"); }
    @Implementation public static void Exit() { call("Exit"); }
    @Implementation public static void OnResume() { call("OnResume"); }
    @Implementation public static void OnDestroy() { call("OnDestroy"); }
    @Implementation public static void AddKeyEvent(int type, int keyCode) { call("AddKeyEvent", type, keyCode); }
    @Implementation public static void AddKeyEventJoystick(int type, int keyCode) { call("AddKeyEventJoystick", type, keyCode); }
    @Implementation public static void AddAxisEventJoystick(int keyCode, float value) { call("AddAxisEventJoystick", keyCode, value); }
    @Implementation public static void AddTouchEvent(int type, int id, int x, int y) { call("AddTouchEvent", type, id, x, y); }
    @Implementation public static void OnTextInput(String inputText) { call("OnTextInput", inputText); }
    @Implementation public static void SetAcceleration(float x, float y, float z) { call("SetAcceleration", x, y, z); }
    @Implementation public static void AppInitialization(int width, int height, boolean newDevice) { call("AppInitialization", width, height, newDevice); }
    @Implementation public static synchronized void ConnectController() { call("ConnectController"); controller = true; }
    @Implementation public static synchronized void DisconnectController() { call("DisconnectController"); controller = false; }
    @Implementation public static synchronized boolean IsControllerConnected() { call("IsControllerConnected"); return controller; }
    @Implementation public static void OnAuthError() { call("OnAuthError"); }
    @Implementation public static void OnAuthSuccess() { call("OnAuthSuccess"); }
    @Implementation public static void OnUserAuthFail() { call("OnUserAuthFail"); }
    @Implementation public static void OnUserAuthSuccess(String id, String email, String username) { call("OnUserAuthSuccess", id, email, username); }
    @Implementation public static void SetRootPath(String path) { call("SetRootPath", path); }
    @Implementation public static void SetPatchPath(String path) { call("SetPatchPath", path); }
    @Implementation public static void SetDUID(String duid) { call("SetDUID", duid); }
    @Implementation public static void SetDocsPath(String path) { call("SetDocsPath", path); }
    @Implementation public static boolean FileExists(String filename) { call("FileExists", filename); return new File(filename).exists(); }
    @Implementation public static boolean HasFpsLimit() { call("HasFpsLimit"); return fpsLimit; }
    @Implementation public static void OnPurchaseFinished(String receipt) { call("OnPurchaseFinished", receipt); }
    @Implementation public static void OnPurchaseError() { call("OnPurchaseError"); }
}
