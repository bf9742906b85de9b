package com.dratalor;

import com.dratalor.main.GameActivity;

import host.ShadowNDK_Glue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** Tests that run on the game as Start launches it, with the engine's record cleared; the game is destroyed after each. */
public abstract class RunningGame {
    protected ActivityController<GameActivity> game;

    @Before
    public void launch() {
        game = Start.launch();
        // Cleared after the launch, so each test sees only its own calls.
        ShadowNDK_Glue.reset();
    }

    @After
    public void finish() { game.pause().stop().destroy(); }
}
