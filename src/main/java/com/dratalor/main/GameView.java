/*
 * Hosts the game's OpenGL ES 3 surface and paces its frames. The constructor sizes the surface
 * buffer from a stored or derived resolution, then wires an EGL config chooser, the renderer and
 * the input listeners. LaunchApp queues native start-up on the GL thread and starts the frame
 * loop. Each REQUpdate asks MLooper for one frame pass: a pool thread works out a delay toward 60
 * or 30 fps, schedules a render request and runs the native async update in parallel. A static
 * lifecycle state, set by LaunchApp, onPause, onResume and onDestroy, gates the render request and
 * the async update, while the back key and the soft keyboard are routed to native code.
 */
package com.dratalor.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.dratalor.natives.NDK_Glue;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class GameView extends GLSurfaceView {
    // SURFACE RESOLUTION
    private int m_width = -1;
    /**
     * Surface buffer height, paired with m_width above: both are -1 until SetupWindow runs in the
     * constructor, then hold the display size times m_scale, and LaunchApp hands them to native
     * start-up.
     */
    private int m_height = -1;
    /**
     * Ratio of the chosen resolution to the display's longer side; it stays 1.0 only until
     * SetupWindow replaces it.
     */
    private float m_scale = 1.0f;
    // APP DATA
    public enum AppLifeState { APP_KILLED, APP_RUNNING, APP_SLEEPING };
    /**
     * Static, so the query methods work without a view reference; it is read by looper pool
     * threads and written on the UI and GL threads. It starts as APP_KILLED, so onResume does
     * nothing before LaunchApp.
     */
    private static AppLifeState m_state = AppLifeState.APP_KILLED;
    // LISTENERS
    private MLooper m_looper = null;
    private GameRender m_render = null;
    private KeyListener m_keyListener = null;
    private TouchListener m_touchListener = null;

    // CONSTRUCTOR
    public GameView(Context context)
    {
        super(context);

        // Must run before the listeners are built: TouchListener receives m_scale, which is still
        // 1.0 until SetupWindow computes it.
        SetupWindow(context);

        m_looper = new MLooper();
		m_render = new GameRender();
        m_keyListener = new KeyListener();
        m_touchListener = new TouchListener(m_scale);

        // INIT GL WRAPPER
        setFocusable(true);
        setKeepScreenOn(true);
        setFocusableInTouchMode(true);
        // GLSurfaceView rejects the config chooser and client version once setRenderer has run, so
        // they come first; setRenderMode, in turn, needs the renderer already set.
        setEGLConfigChooser(new ConfChooser());
        setEGLContextClientVersion(3);
        // Asks GLSurfaceView to keep the EGL context while paused, where the device allows it, so
        // GL objects can survive onPause.
        setPreserveEGLContextOnPause(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setRenderer(this.m_render);
        // APPLY LISTENERS
        setOnKeyListener(m_keyListener);
        setOnTouchListener(m_touchListener);
        // In this mode the GL thread draws only when requestRender is called, which MLooper's
        // m_main does, so frames are paced by the looper rather than by the display.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * One call yields one delayed render request plus one async native update; the loop goes on
     * only while something keeps calling this.
     */
    public  void REQUpdate() { m_looper.reqUpdate(); }

    private void SetupWindow(Context context)
    {
        // getRealSize includes the system bars, so this is the whole physical display in its
        // current orientation.
        Point size = new Point();
        ((GameActivity)context).getWindowManager().getDefaultDisplay().getRealSize(size);
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        int tallestValue = Math.max(size.x, size.y);
        // The stored value is the pixel length of the surface's longer side; -1 means nothing has
        // been stored yet.
        int resVal = settings.getInt(GameActivity.GetKeyResolution(), -1);
        int defaultHD = 1280;

        // First run: Android TV keeps full size, and other devices cap the longer side at 1280.
        // For example, a 1920x1080 phone stores 1280 and an 854x480 one stores 854.
        if(resVal < 0)
        {
            if(GameActivity.IsAndroidTV()) { resVal = tallestValue; }
            else
            {
                resVal = (tallestValue <= defaultHD) ? tallestValue : defaultHD;
            }

            // clear() drops every other key in this preferences file before the resolution is
            // written.
            settings.edit().clear().putInt(GameActivity.GetKeyResolution(), resVal).apply();
        }

        // SCALE
        m_scale = (float)resVal / (float)tallestValue;
        // SCALE SURFACE
        m_width = (int)(size.x * m_scale);
        m_height = (int)(size.y * m_scale);
        getHolder().setFixedSize(m_width, m_height);
    }

    // QUERY APP STATE
    public static boolean AppKilled() { return m_state == AppLifeState.APP_KILLED; }

    public static boolean AppRunning() { return m_state == AppLifeState.APP_RUNNING; }

    public static boolean AppSleeping() { return m_state == AppLifeState.APP_SLEEPING; }
    // LAUNCH APP ON GL THREAD
    public void LaunchApp() { ExecOnGlThread(new Runnable() {
        // Queued to the GL thread so that native start-up runs where the renderer's context is
        // current.
        public void run()
        {
            // START APP
            NDK_Glue.AppInitialization(m_width, m_height, GameActivity.IsAndroidTV());
            // Set before REQUpdate, because the looper's render and async tasks do nothing unless
            // AppRunning is true.
            m_state = AppLifeState.APP_RUNNING;
            // FIRST UPDATE
            REQUpdate();
        }
    });
    }
    // CAPTURE SURFACE TO BITMAP
    public Bitmap TakeScreenShot()
    {
        // glReadPixels reads from the context current on the calling thread, so this has to run on
        // the GL thread, for instance through ExecOnGlThread; the read covers the whole surface
        // from its bottom-left corner.
        int x = 0, y = 0;
        int w = m_width, h = m_height;
        // GRAB IMAGE BUFFER
        int b[] = new int[w * h];
        int bT[] = new int[w * (y + h)];
        IntBuffer ib = IntBuffer.wrap(bT);
        ((Buffer) ib).position(0);

        // Each RGBA pixel lands in one int; on a little-endian device red is the low byte, giving
        // 0xAABBGGRR.
        GLES30.glReadPixels(x, y, w, h, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, ib);
        // SWAP RED & BLUE, FLIP VERTICALLY
        for(int i=0, k=0; i<h; ++i, ++k)
        {
            for(int j=0; j<w; ++j)
            {
                int pix = bT[i*w + j];
                // Swaps red and blue into the 0xAARRGGBB order that Bitmap expects. Example:
                // 0xFF3366CC keeps 0xFF006600, red 0xCC moves up to 0x00CC0000 and blue 0x33 moves
                // down, giving 0xFFCC6633.
                int pB = (pix >> 16) & 0xFF;
                int pR = (pix << 16) & 0x00FF0000;
                int pixF = (pix & 0xFF00FF00) | pR | pB;
                // GL rows run bottom-up and bitmap rows top-down, so source row i goes to row
                // h-1-i (k always equals i); with h at 720, row 0 becomes row 719.
                b[(h - k - 1)*w + j] = pixF;
            }
        }

        return Bitmap.createBitmap(b, w, h, Bitmap.Config.ARGB_8888);
    }
    // GRANT ACCESS TO LISTENERS
    public GameRender GetGameRender() { return m_render; }
    // EXECUTE ON GL THREAD
    public void ExecOnGlThread(Runnable command) { queueEvent(command); }
    // ACTIVITY EVENT HANDLERS
    @Override
    public void onPause()
    {
        // Only a running app is paused, so a second onPause, or one before LaunchApp, changes
        // nothing. The state flips first so that looper tasks already queued stop requesting
        // renders and async updates; then native code pauses before GLSurfaceView halts its GL
        // thread.
        if(AppRunning())
        {
            // PAUSE APP
            m_state = AppLifeState.APP_SLEEPING;
            NDK_Glue.OnPause();
            super.onPause();
        }
    }

    @Override
    public void onResume()
    {
        // Only a sleeping app resumes. This mirrors onPause: the GL thread restarts before native
        // resume, and REQUpdate starts the frame loop again.
        if(AppSleeping())
        {
            super.onResume();
            NDK_Glue.OnResume();
            m_state = AppLifeState.APP_RUNNING; REQUpdate();
        }
    }

    /**
     * After shutdown the executor rejects new tasks, so REQUpdate must not be called again; an
     * m_main that is already scheduled still runs, but it sees the killed state and does nothing.
     */
    public void onDestroy() { m_state = AppLifeState.APP_KILLED; m_looper.quit(); }

    public boolean onCheckIsTextEditor() { return false; }
    // BACK KEY LISTENER
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Only the release of a first back press is handled here, and it is always consumed:
        // native code either gets it as a key event or, once it reports it can exit, exits. Every
        // other event gets the default handling.
        boolean eventDone = true;

        if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0
                && keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(!NDK_Glue.CanExit()) { NDK_Glue.AddKeyEvent(KeyEvent.KEYCODE_BACK, event.getAction()); }
            else { NDK_Glue.Exit(); }
        }
        else { eventDone = super.onKeyPreIme(keyCode, event); }

        return eventDone;
    }
    // DUMMY INPUT CONNECTION TO OVERRIDE ONKEY & ACTIVATE KBD
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        outAttrs.label = null;
        outAttrs.hintText = null;
        outAttrs.initialSelEnd = -1;
        outAttrs.initialSelStart = -1;
        outAttrs.imeOptions = 0;

        // Input type 0 (TYPE_NULL) asks the soft keyboard to send plain key events, which then
        // reach KeyListener; on Android TV a text class without suggestions is requested instead.
        if(!GameActivity.IsAndroidTV()) { outAttrs.inputType = 0; }
        else { outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS; }

        return new KeyboardConnection(this, false);
    }
    // CUSTOM EGL CONFIG CHOOSER
    class ConfChooser implements GLSurfaceView.EGLConfigChooser
    {
        // CHECK COMPATIBILITY WITH ATTRIBUTES
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            // SELECT COLOR BUFFER
            int R_SIZE = 8, G_SIZE = 8, B_SIZE = 8, A_SIZE = 0, DEPTH_SIZE = 24;
            // Asks for 8-bit RGB, no alpha and a 24-bit depth buffer; eglChooseConfig can also
            // return configs with larger sizes, so the loop below keeps only an exact match.
            int[] cAttributes = { EGL10.EGL_RED_SIZE, R_SIZE, EGL10.EGL_BLUE_SIZE, B_SIZE,
					EGL10.EGL_GREEN_SIZE, G_SIZE, EGL10.EGL_ALPHA_SIZE, A_SIZE, EGL10.EGL_DEPTH_SIZE,
					DEPTH_SIZE, EGL10.EGL_NONE };

            int[] numConfigs = new int[1];
            int[] r = new int[1]; int[] g = new int[1]; int[] b = new int[1];
            int[] a = new int[1]; int[] d = new int[1]; int[] s = new int[1];
            boolean select = true;
            // Up to 32 candidates are examined, and the first exact match in EGL's returned order
            // wins.
            int possibleConfigs = 32;
            // CREATE E-CONFIGS
            EGLConfig[] eglConfigs = new EGLConfig[possibleConfigs];
            // SELECT CONFIG WITH THIS ATTRIBUTES
            egl.eglChooseConfig(display, cAttributes, eglConfigs, possibleConfigs, numConfigs);

            // Slots past numConfigs stay null and are skipped.
            for(int i=0; i<possibleConfigs; ++i)
            {
                if(eglConfigs[i] != null)
                {
                    // Every attribute query must succeed; the stencil size is read, but any value
                    // is accepted.
                    select = egl.eglGetConfigAttrib(display, eglConfigs[i], EGL10.EGL_RED_SIZE, r);
                    select &= egl.eglGetConfigAttrib(display, eglConfigs[i], EGL10.EGL_BLUE_SIZE, b);
                    select &= egl.eglGetConfigAttrib(display, eglConfigs[i], EGL10.EGL_GREEN_SIZE, g);
                    select &= egl.eglGetConfigAttrib(display, eglConfigs[i], EGL10.EGL_ALPHA_SIZE, a);
                    select &= egl.eglGetConfigAttrib(display, eglConfigs[i], EGL10.EGL_DEPTH_SIZE, d);
                    select &= egl.eglGetConfigAttrib(display, eglConfigs[i], EGL10.EGL_STENCIL_SIZE, s);
                    // CHECK COMPATIBILITY WITH DESIRED ATTRIBUTES
                    if (select && r[0] == R_SIZE && g[0] == G_SIZE && b[0] == B_SIZE
							&& a[0] == A_SIZE && d[0] == DEPTH_SIZE)
                    { return eglConfigs[i]; }
                }
            }
            // NO MATCHING CONFIG
            throw new RuntimeException("EGL CONFIG INVALID");
        }
    }
    // INNER CLASSES 
    private class MLooper
    {
        /**
         * In nanoseconds: pointT is when m_run last ran, schedT is the delay it scheduled, and
         * frameT is the work time measured between runs. Only m_run changes them.
         */
        private long pointT = 0, schedT = 0, frameT = 0;
        private ScheduledThreadPoolExecutor executor = null;
        private Runnable m_run = null, m_main = null, m_runAsync = null;

        MLooper()
        {
            m_run = null; m_main = null; m_runAsync = null;
            // POOL OF 4 THREADS
            executor = new ScheduledThreadPoolExecutor(4, new MaxPriorityThreadFactory());
            executor.setKeepAliveTime(250, TimeUnit.MICROSECONDS);
            // FRAME SCHEDULER
            m_run = new Runnable()
            {
                // The time between two m_run calls, minus the delay last scheduled, is the frame's
                // work time, and the new delay is whatever remains of the frame budget. Example at
                // 60 fps: 20 ms between runs with a 10 ms previous delay gives 10 ms of work, so
                // the next render is scheduled about 6.67 ms out.
                public void run()
                {
                    // FRAME ENDED
                    frameT = pointT; pointT = SystemClock.elapsedRealtimeNanos();
                    // On the first call pointT was 0, so frameT is huge, schedT goes negative and
                    // is clamped below, and the first render is requested at once.
                    frameT = pointT - frameT - schedT;
                    // PURSUING DESIRED FPS
                    boolean lowerFps = NDK_Glue.HasFpsLimit();
                    // 33,333,333 ns is one frame at 30 fps; 16,666,666 ns is one at 60 fps.
                    if(lowerFps) { schedT = 33333333 - frameT; }
                    else { schedT = 16666666 - frameT; }
                    // WHEN TIME SPENT EXCEEDS DESIRED FPS, RESET TIMER
                    if(schedT < 0) { schedT = 0; }
                    executor.schedule(m_main, schedT, TimeUnit.NANOSECONDS);
                    // The async native update starts now on another pool thread, in parallel with
                    // the delayed render request.
                    executor.execute(m_runAsync);
                }
            };

            m_main = new Runnable()
            {
                public void run()
                {
                    if(AppRunning())
                    {
                        // The glSync lock is shared with GameRender, so this request waits while
                        // any other holder of that lock is inside it.
                        synchronized (m_render.glSync)
                        {
                            requestRender();
                        }
                    }
                }
            };
            // SECONDARY THREAD
            m_runAsync = new Runnable()
            {
                public void run()
                {
                    if(AppRunning())
                    {
                        NDK_Glue.AsyncUpdate();
                    }
                }
            };
        }

        public void quit() { executor.shutdown(); }

        public void reqUpdate()
        {
            // The native delta time is updated on the caller's thread before the frame pass is
            // queued.
            NDK_Glue.UpdateDT();
            executor.execute(m_run);
        }
        // CUSTOM FACTORY : MAX PRIORITY THREADS
        private class MaxPriorityThreadFactory implements ThreadFactory
        {
            /**
             * Every pool thread, and so every frame task, runs at the maximum Java thread
             * priority.
             */
            public Thread newThread(Runnable target)
            {
                Thread thread = new Thread(target);
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            }
        }
    }
}
