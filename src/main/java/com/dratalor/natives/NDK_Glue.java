/*
 * Declares the static native methods through which Java code calls into the native library:
 * surface and frame callbacks, activity lifecycle, keyboard, joystick, touch and text input,
 * accelerometer readings, storage paths, controller state, sign-in results and purchase results.
 * Only declarations appear here. Each body lives in native code, and JNI resolves it by class,
 * name and signature, so renaming or moving any of them breaks that link.
 */
package com.dratalor.natives;

public class NDK_Glue {

    static public native boolean CanExit();
    static public native void OnSurfaceChanged(int width, int height);
    static public native void OnSurfaceCreated();    
    static public native void AsyncUpdate();
    static public native void OnDrawFrame();
    static public native void KbdDispatch();
    /**
     * UpdateDT and OnCreate hand back a long from native code; any meaning of that value is
     * defined on the native side.
     */
    static public native long UpdateDT();

    static public native long OnCreate();    
    static public native void OnPause();
    static public native void Exit();
    static public native void OnResume();
    static public native void OnDestroy();

    static public native void AddKeyEvent(int type, int keyCode);
    static public native void AddKeyEventJoystick(int type, int keyCode);
    static public native void AddAxisEventJoystick(int keyCode, float value);
    /**
     * Touch coordinates cross as ints, so a caller holding float positions has to convert them
     * before this call.
     */
    static public native void AddTouchEvent(int type, int id, int x, int y);
    static public native void OnTextInput(String inputText);
    static public native void SetAcceleration(float x, float y, float z);

    static public native void AppInitialization(int width, int height, boolean newDevice);
    static public native void ConnectController();
    static public native void DisconnectController();
    static public native boolean IsControllerConnected();

    // native services
    static public native void OnAuthError();
    static public native void OnAuthSuccess();
    static public native void OnUserAuthFail();
    static public native void OnUserAuthSuccess(String id, String email, String username);

    /**
     * Path and identifier setters pass Java strings, which JNI exposes to native code as modified
     * UTF-8.
     */
    static public native void SetRootPath(String path);
    static public native void SetPatchPath(String path);
    static public native void SetDUID(String duid);
    static public native void SetDocsPath(String path);

    static public native boolean FileExists(String filename);
    static public native boolean HasFpsLimit();

    static public native void OnPurchaseFinished(String receipt);
    static public native void OnPurchaseError();
}
