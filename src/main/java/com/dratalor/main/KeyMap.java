/*
 * Translates gamepad key codes and motion axes into the small integer ids listed below, and
 * returns 0 for anything it does not map. Key presses go through GetKeyJoystick and stick, hat and
 * trigger axes go through GetMotionJoystick. The only state is m_emulateTriggerAsBtn, which
 * controls whether trigger axes are reported under the L2/R2 button ids.
 */
package com.dratalor.main;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Maps a controller's keys and axes to the engine's input ids; 0 is no input.
 */
public class KeyMap
{
    /**
     * Ids 1–12 are buttons, 13–17 are the d-pad and 18–25 are axes. They must stay nonzero and
     * distinct, because 0 means unmapped. For example, InputTest expects the A button to arrive as
     * 1 and the left stick's X axis as 18.
     */
    public static final int BTN_A = 1, BTN_B = 2, BTN_X = 3, BTN_Y = 4, BTN_L1 = 5, BTN_R1 = 6,
            BTN_L2 = 7, BTN_R2 = 8, BTN_THUMBL = 9, BTN_THUMBR = 10, BTN_START = 11, BTN_SELECT = 12,
            DPAD_UP = 13, DPAD_DOWN = 14, DPAD_LEFT = 15, DPAD_RIGHT = 16, DPAD_CENTER = 17,
            AXIS_LX = 18, AXIS_LY = 19, AXIS_RX = 20, AXIS_RY = 21, AXIS_HAT_X = 22, AXIS_HAT_Y = 23,
            AXIS_L2 = 24, AXIS_R2 = 25;

    /**
     * The trigger axes report the L2/R2 buttons' ids instead of their own.
     */
    public boolean m_emulateTriggerAsBtn = false;

    /**
     * Only the key code is read, not the action or the source device, so the caller decides
     * whether this is a press or a release. A keyboard key such as Q falls to the default and
     * returns 0.
     */
    public int GetKeyJoystick(KeyEvent event)
    {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_A:      return BTN_A;
            case KeyEvent.KEYCODE_BUTTON_B:      return BTN_B;
            case KeyEvent.KEYCODE_BUTTON_X:      return BTN_X;
            case KeyEvent.KEYCODE_BUTTON_Y:      return BTN_Y;
            case KeyEvent.KEYCODE_BUTTON_L1:     return BTN_L1;
            case KeyEvent.KEYCODE_BUTTON_R1:     return BTN_R1;
            case KeyEvent.KEYCODE_BUTTON_L2:     return BTN_L2;
            case KeyEvent.KEYCODE_BUTTON_R2:     return BTN_R2;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: return BTN_THUMBL;
            case KeyEvent.KEYCODE_BUTTON_THUMBR: return BTN_THUMBR;
            case KeyEvent.KEYCODE_BUTTON_START:  return BTN_START;
            case KeyEvent.KEYCODE_BUTTON_SELECT: return BTN_SELECT;
            case KeyEvent.KEYCODE_DPAD_UP:       return DPAD_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:     return DPAD_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:     return DPAD_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:    return DPAD_RIGHT;
            case KeyEvent.KEYCODE_DPAD_CENTER:   return DPAD_CENTER;
            default:                             return 0;
        }
    }

    /**
     * Only the axis number decides the result. With emulation on, AXIS_LTRIGGER yields 7 (BTN_L2),
     * so a trigger value arrives under a button's id, and InputTest expects
     * AddAxisEventJoystick(7, 0.0).
     */
    public int GetMotionJoystick(MotionEvent event, int axis)
    {
        switch (axis) {
            case MotionEvent.AXIS_X:        return AXIS_LX;
            case MotionEvent.AXIS_Y:        return AXIS_LY;
            // AXIS_Z and AXIS_RZ are taken as the right stick's X and Y.
            case MotionEvent.AXIS_Z:        return AXIS_RX;
            case MotionEvent.AXIS_RZ:       return AXIS_RY;
            case MotionEvent.AXIS_HAT_X:    return AXIS_HAT_X;
            case MotionEvent.AXIS_HAT_Y:    return AXIS_HAT_Y;
            case MotionEvent.AXIS_LTRIGGER: return m_emulateTriggerAsBtn ? BTN_L2 : AXIS_L2;
            case MotionEvent.AXIS_RTRIGGER: return m_emulateTriggerAsBtn ? BTN_R2 : AXIS_R2;
            default:                        return 0;
        }
    }
}
