package com.dratalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.dratalor.main.GameActivity;
import com.dratalor.main.GameView;
import com.dratalor.natives.NDK_JavaLink;

import host.ShadowNDK_Glue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start: runs the game under Robolectric, the host, as a device launches it, plays the GL
 * thread's part, pauses, resumes and finishes it, and prints what the engine received.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Start {
    public static void main(String[] args) {
        // Runs this class's own test. The exit code is 0 only if it passes.
        final Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Launches the manifest's launcher, follows the intent it starts and waits until the game reaches the engine. */
    public static ActivityController<GameActivity> launch() {
        ShadowNDK_Glue.reset();
        final Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Uses the manifest's launcher, so a change to it is covered here.
        final Activity launcher = Robolectric.buildActivity(launcherClass(main), main).setup().get();
        final ActivityController<GameActivity> game =
                Robolectric.buildActivity(GameActivity.class, shadowOf(launcher).getNextStartedActivityForResult().intent).setup();
        // The engine is set up asynchronously, so launch waits for its first call.
        ShadowNDK_Glue.waitFor("AppInitialization");
        return game;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent main) {
        try {
            return (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
        } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
    }

    /** A command as the engine sends it. */
    public static int command(int cmd, String message, int width, int height) {
        // All other arguments are null or 0, as the tests never use them.
        return NDK_JavaLink.SendCommand(cmd, message, null, null, width, height, 0, 0, 0, 0);
    }

    public static GameView gameView(Activity activity) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // Depends on the layout: the GameView is the first child of the content's first child.
        return (GameView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void run() throws Exception {
        final ActivityController<GameActivity> game = launch();
        final GameView view = gameView(game.get());

        // the GL thread's part, with the surface's fixed size
        final java.lang.reflect.Field width = GameView.class.getDeclaredField("m_width"), height = GameView.class.getDeclaredField("m_height");
        width.setAccessible(true);
        height.setAccessible(true);
        view.GetGameRender().onSurfaceCreated(null, null);
        view.GetGameRender().onSurfaceChanged(null, width.getInt(view), height.getInt(view));
        // Several frames are drawn so that an asynchronous update is reached.
        for (int i = 0; i < 3; i++) view.GetGameRender().onDrawFrame(null);
        ShadowNDK_Glue.waitFor("AsyncUpdate");

        game.pause().stop();
        // Resuming after a stop, then finishing, goes through the whole lifecycle once.
        game.start().resume();
        game.get().finish();
        game.pause().stop().destroy();

        ShadowNDK_Glue.calls().forEach(call -> System.out.println("engine: " + call));
    }
}
