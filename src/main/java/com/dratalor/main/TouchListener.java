package com.dratalor.main;

import android.view.MotionEvent;
import android.view.View;

import com.dratalor.natives.NDK_Glue;

public class TouchListener implements View.OnTouchListener
{
    /**
     * Screen to surface factor from GameView; the surface may be smaller than the screen.
     */
    private final float m_scale;

    /**
     * Scale is surface size over screen size, e.g. 1280 / 1920.
     */
    public TouchListener(float scale) { m_scale = scale; }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        final int type = event.getActionMasked();

        // A move carries every pointer; down and up name the one pointer that changed.
        if (type == MotionEvent.ACTION_MOVE) {
            // Pointer ids are passed with each touch, so the engine can follow a finger across
            // events.
            for (int i = 0; i < event.getPointerCount(); ++i)
                AddTouch(type, event, i);
        }
        else AddTouch(type, event, event.getActionIndex());

        // Consuming the down is what makes the view keep sending the moves and the up that follow
        // it.
        return true;
    }

    private void AddTouch(int type, MotionEvent event, int index)
    {
        // The cast truncates, e.g. 300 * 2/3 gives 200.
        NDK_Glue.AddTouchEvent(type, event.getPointerId(index),
                (int)(event.getX(index) * m_scale), (int)(event.getY(index) * m_scale));
    }
}
