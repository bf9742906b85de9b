/*
 * Hosts the native game in a fullscreen landscape activity. It loads the game library, builds a
 * GameView plus helpers for billing, sensors, Google Games, Facebook, controller input and
 * expansion file mounting, and relays lifecycle events to them. A static reference set in onCreate
 * lets helpers and native code reach the activity through GetContext. On start, if GameView
 * reports the app as killed, it sets the documents path and mounts the expansion files on the GL
 * thread; the mount callback then launches the game. It also tracks soft keyboard state and routes
 * controller events and activity results.
 */
package com.dratalor.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dratalor.ext.BillingService;
import com.dratalor.natives.NDK_Glue;
import com.facebook.internal.CallbackManagerImpl;

import java.io.File;

public class GameActivity extends AppCompatActivity {

    private static final String TAG = "GameActivity";

    static {System.loadLibrary("game");}

	private GameView m_window   = null;
    private ObbManager m_obbMgr = null;

    private SensorMgr m_sensorMgr = null;
    private boolean   m_screenRotation = true;

    public ControllerInput m_controllerInput = null;
    private BillingService m_billingService = null;

    private Facebook       m_fb       = null;
    private GoogleGames    m_gms      = null;

    private String  m_kbdText       = "";
    private boolean m_kbdVisible    = false;
    private boolean m_kbdShowResume = false;

    /**
     * Set in onCreate just before the helpers are built; until then GetContext returns null.
     */
    static private GameActivity m_context = null;
    static private String m_obbMain = null;
    static private String m_obbPatch = null;

    // statics
    public static long ObbSizeMain() { return 1790730305; }
    public static long ObbSizePatch() { return 1359515711; }
    public static boolean IsAndroidTV() { return StartupActivityTV.IsAndroidTV; }
    public static boolean HasObbPatch() { return false; }
    public static String  GetKeyLicense() { return "YOUR_LICENSE_PUBLIC_KEY"; }
    public static  String  GetKeyResolution() { return "YOUR_RESOLUTION_KEY"; }
	public static GameActivity GetContext() { return m_context; }

    private void EnableFullscreen(final boolean screenRotation) {
        // runOnUiThread runs the block at once when already on the UI thread and queues it
        // otherwise.
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // fullscreen mode
                    getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY            | // don't resize (or clear flag) when using swipe in
                        View.SYSTEM_UI_FLAG_FULLSCREEN                  | // hide status bar
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION             | // hide nav bar
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN           | // don't resize when hiding status bar
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION      | // don't resize when hiding nav bar
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE                 // additional implied stability
                    );

                    // hardware acceleration
                    GameActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                    // implied
                    GameActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    GameActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    GameActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    // landscape; follow the sensor when rotation is allowed
                    if (screenRotation) {
                        GameActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        GameActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        );
    }

    // purchase functions
    public void ExecPurchase(String itemID) { m_billingService.ExecPurchase(itemID); }
    public void RestorePurchases() { m_billingService.RestorePurchases(); }

    public Facebook GetFB() { return m_fb; }
    public GoogleGames GetGms() { return m_gms; }
    public String GetKbdText() { return m_kbdText; }
    public void SetKbdText(String text) { m_kbdText = text; }
    public boolean IsKeyboardVisible() { return m_kbdVisible; }
    public int GetWindowRotation() { return ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation(); }

    public static  void SetObbPathMain(String path) { m_obbMain  = path; }
    public static void SetObbPathPatch(String path) { m_obbPatch = path; }

    // game update thread requests opengl view for redraw
    public void REQUpdate() { m_window.REQUpdate(); }
    public Bitmap TakeScreenShot() { return m_window.TakeScreenShot(); }

    public void ShowSystemKeyboard(final boolean instantShow, boolean showOnResume, int textMax) {
        // system would have set a default text
        m_kbdText = "";
        // Kept so onPause and onWindowFocusChanged can reapply the same keyboard state.
        m_kbdShowResume = showOnResume;
        KeyListener.SetTextLimit(textMax);

        // The result arrives on the main looper and sets m_kbdVisible. While that flag is true,
        // key and motion dispatch skip controller processing.
        class KbdReceiver extends ResultReceiver {
            public KbdReceiver(Handler handler) { super(handler); }
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                    case InputMethodManager.RESULT_SHOWN:
                    case InputMethodManager.RESULT_UNCHANGED_SHOWN: {
                        GameActivity.this.m_kbdVisible = true;
                        GameActivity.this.m_window.requestFocus();
                        break;
                    }
                    case InputMethodManager.RESULT_HIDDEN:
                    case InputMethodManager.RESULT_UNCHANGED_HIDDEN: {
                        GameActivity.this.m_kbdVisible = false;
                        // Fullscreen is applied again each time the keyboard reports hidden.
                        EnableFullscreen(GameActivity.this.m_screenRotation);
                        break;
                    }
                }
            }
        }

        KbdReceiver receiver = new KbdReceiver(new Handler(Looper.getMainLooper()));
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // True forces the keyboard up on the game view and false hides it; only m_kbdShowResume
        // decides whether it comes back when focus returns.
        if (instantShow) {
            imm.showSoftInput(m_window, InputMethodManager.SHOW_FORCED, receiver);
        } else {
            imm.hideSoftInputFromWindow(m_window.getWindowToken(), 0, receiver);
        }
    }

    @Override
    protected void onStop() {
        GetGms().onStop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GetGms().onStart(this);

        // This setup runs only when GameView.AppKilled reports true, and it is posted to the GL
        // thread so native calls happen there.
        if (GameView.AppKilled()) {
            m_window.ExecOnGlThread(new Runnable() { @Override public void run() {
                final String path = m_context.getFilesDir().getPath();
                final File f = new File(path);
                // Creates the files directory if it is missing, before its path is given to native
                // code.
                if (!f.exists())
                    f.mkdirs();

                NDK_Glue.SetDocsPath(path);
                m_obbMgr.Mount(m_obbMain, m_obbPatch);
            }});
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard but keeps m_kbdShowResume, so onWindowFocusChanged can show it again.
        ShowSystemKeyboard(false, m_kbdShowResume, KeyListener.GetTextLimit());
        m_sensorMgr.onPause();
        m_window.onPause();
        GetFB().onPause();
        
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_window.onResume();
        m_sensorMgr.onResume();
        // Reconnects billing on each resume if the client is not ready.
        m_billingService.TryConnect();
    }

    @Override
    protected void onRestart() { super.onRestart(); }

    @Override
    protected void onDestroy() {
        m_window.onDestroy();
        NDK_Glue.OnDestroy();
        
        super.onDestroy();
        // The process is killed after native teardown, so the next launch starts with fresh static
        // and native state.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LinearLayoutCompat layout = new LinearLayoutCompat(this);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        EnableFullscreen(m_screenRotation);

        layout.setFitsSystemWindows(false);

        // Native code is notified before the view and the helpers exist.
        NDK_Glue.OnCreate();
        super.onCreate(savedInstanceState);

        m_window = new GameView(this);
        layout.addView(m_window);
        setContentView(layout);

        // Set after setContentView and before the helpers, because BillingService's constructor
        // reads GetContext.
        m_context = this;
        m_window.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        m_window.getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;
        m_window.invalidate();

        m_controllerInput = new ControllerInput(true);
        m_billingService = new BillingService();
        m_sensorMgr = new SensorMgr();
        m_gms       = new GoogleGames(this);
        m_fb        = new Facebook();
        // Mounting itself starts from onStart; this callback launches the game once all expansion
        // files are mounted.
        m_obbMgr    = new ObbManager(this, new ObbMountCallback() { @Override public void onAllObbMounted() { m_window.LaunchApp(); } });
    }

	// controller input

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the keyboard is visible, controller handling is skipped so typed keys reach the
        // view; events not accepted go to the default dispatch.
        return (!IsKeyboardVisible() && m_controllerInput.KeyProcess(event)) ? true : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return (!IsKeyboardVisible() && m_controllerInput.AxisProcess(event)) ? true : super.dispatchGenericMotionEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration conf) { super.onConfigurationChanged(conf); }

    // results from google games and facebook activities
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these request codes are routed; any other result is left to the superclass call
        // above.
        if (requestCode == GoogleGames.RC_RESOLVE) {
            GetGms().onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == GoogleGames.GMS_REQUEST_LEADERBOARD && resultCode == 10001) { GetGms().disconnect();}
        else if (requestCode == GoogleGames.GMS_REQUEST_ACHIEVEMENTS && resultCode == 10001) { GetGms().disconnect();}
        else if ((requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode())  ||
                 (requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode())) { m_fb.GetCbMgr().onActivityResult(requestCode, resultCode, data); }
    }

    // restore fullscreen and keyboard when focus returns
    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            EnableFullscreen(m_screenRotation);
            // Using m_kbdShowResume as instantShow shows the keyboard again only if it was meant
            // to return, and hides it otherwise.
            ShowSystemKeyboard(m_kbdShowResume, m_kbdShowResume, KeyListener.GetTextLimit());
        }
    }

}
