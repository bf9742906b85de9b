/*
 * Filters Android input events down to game controller sources and forwards them to native code as
 * mapped key and axis events. Both entry points call IsController first. IsController also tells
 * native code a controller is connected when such an event arrives while none is marked connected.
 * KeyMap turns device codes into input ids, and the return values tell GameActivity whether to
 * consume the event.
 */
package com.dratalor.main;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dratalor.natives.NDK_Glue;

import java.util.List;

public class ControllerInput {

    private KeyMap m_map = null; // map device keys to input ids

    public ControllerInput(boolean emulateTriggerAsBtn) {
        m_map = new KeyMap();
        m_map.m_emulateTriggerAsBtn = emulateTriggerAsBtn; // as discrete keys for triggers
    }

    // process a key event; return if accepted
    public boolean KeyProcess(KeyEvent event) {
        int map = 0;
        // Repeats are dropped so a held button gives one press; a repeat or a non-controller event
        // leaves map at 0 and returns false.
        if (event.getRepeatCount() == 0 && IsController(event)) { // block repeats
            map = m_map.GetKeyJoystick(event);
            NDK_Glue.AddKeyEventJoystick(map, event.getAction());
        }
        return (map > 0);
    }

    // process a motion event; return if accepted
    public boolean AxisProcess(MotionEvent event) {
        if (!IsController(event))
            return false;

        try {
            final List<InputDevice.MotionRange> ranges = event.getDevice().getMotionRanges();
            // Every axis the device reports is forwarded with its current value, not only the axes
            // that changed in this event.
            for (int i = 0; i < ranges.size(); i++) {

                final InputDevice.MotionRange range = ranges.get(i);
                final int axisID = range.getAxis();

                final int map = m_map.GetMotionJoystick(event, axisID);
                NDK_Glue.AddAxisEventJoystick(map, event.getAxisValue(axisID));
            }
        }
        catch (NullPointerException exc) {
            // getDevice returns null once the device is gone, so a null pointer here is treated as
            // a disconnect.
            if (NDK_Glue.IsControllerConnected())
                NDK_Glue.DisconnectController(); // device disconnected
        }

        // Controller motion is consumed even when forwarding stopped on a disconnect.
        return true;
    }

    // return if event should be processed; check events for player input
    private boolean IsController(InputEvent event) {
        // Each test requires all bits of the source constant, including its class bits, so a
        // partial bit match does not count.
        final boolean stick = ((event.getSource() & InputDevice.SOURCE_JOYSTICK)       == InputDevice.SOURCE_JOYSTICK);

        final boolean gpad = ((event.getSource() & InputDevice.SOURCE_GAMEPAD)         == InputDevice.SOURCE_GAMEPAD);

        final boolean dpad = (((event.getSource() & InputDevice.SOURCE_DPAD)            == InputDevice.SOURCE_DPAD)     &&
                              ((event.getSource() & InputDevice.SOURCE_CLASS_BUTTON)    == InputDevice.SOURCE_CLASS_BUTTON));

        final boolean ctrl = (stick || gpad || dpad);
        if (ctrl && ! NDK_Glue.IsControllerConnected())
            NDK_Glue.ConnectController();

        return ctrl;
    }

}
