/*
 * Turns key releases from the game view into native keyboard input. Enter dispatches the current
 * entry. While the soft keyboard is shown and the text is under the limit, printable keys and
 * space are appended to the activity's keyboard text, and the whole text is posted to native code.
 */
package com.dratalor.main;

import android.view.KeyEvent;
import android.view.View;

import com.dratalor.natives.NDK_Glue;

public class KeyListener implements View.OnKeyListener
{
    /**
     * Maximum text length in characters, where a negative value means no limit; being static, one
     * limit applies to every listener.
     */
    private static int m_textLimit = -1;

    public static int GetTextLimit() { return m_textLimit; }

    public static void SetTextLimit(int val) { m_textLimit = val; }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        GameActivity act = GameActivity.GetContext();
        boolean handle = true;

        if(event.getAction() == KeyEvent.ACTION_UP
                && event.getRepeatCount() == 0) {
            String current = act.GetKbdText();

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                NDK_Glue.KbdDispatch();
            } else if (act.IsKeyboardVisible() &&
                    (m_textLimit < 0 || current.length() < m_textLimit)) {
                if (event.isPrintingKey())
                    act.SetKbdText(current + (char) event.getUnicodeChar(event.getMetaState()));
                else if (keyCode == KeyEvent.KEYCODE_SPACE)
                    act.SetKbdText(current + ' ');
                // POST TEXT TO C++ CODE
                NDK_Glue.OnTextInput(act.GetKbdText());
            } else handle = false;
        } else handle = false;

        return handle;
    }
}
