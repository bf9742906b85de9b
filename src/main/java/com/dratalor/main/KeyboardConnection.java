package com.dratalor.main;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection without an editor behind it: text the soft keyboard commits is sent to the
 * view as key events, which KeyListener turns into the engine's text input.
 */
public class KeyboardConnection extends BaseInputConnection
{
    /**
     * fullEditor is passed straight to BaseInputConnection, which decides how committed text is
     * handled.
     */
    public KeyboardConnection(View targetView, boolean fullEditor) { super(targetView, fullEditor); }
}
