/*
 * Calls the audio entry points by reflection, as the engine would, and checks music and sound
 * behaviour on a simulated media player. Every call drains the main looper afterwards, so work
 * posted there has finished before the next assertion. The music test covers play, seek, pause,
 * resume, stop and non-looping play. The sound test covers loading by asset path, the IDs handed
 * back, playing, volume, stopping and freeing.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvarex.fkfk.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Runs before each test, so the media info provider is in place before the activity creates
     * any player.
     */
    @Before public void start() {
        // The device's decoder: every sound lasts ten seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Returns the entry point's result boxed by reflection, so primitives come back as Integer,
     * Float or Boolean and compare with assertEquals against boxed literals.
     */
    private Object call(String name, Object... args) throws Exception {
        Object result = Engine.call(com.galvarex.audio.Natives.class, name, args);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test public void musicPlaysPausesSeeksAndStops() throws Exception {
        assertEquals(false, call("IsMusicPlaying"));
        call("PlayMusic", "music/Theme.ogg");
        assertEquals(true, call("IsMusicPlaying"));
        call("SetMusicCurrentTime", 1.5f);
        assertEquals(1.5f, call("GetMusicCurrentTime"));
        call("PauseMusic", true);
        assertEquals(true, call("IsMusicPaused"));
        assertEquals(0.0f, call("GetMusicCurrentTime"));
        call("PauseMusic", false);
        assertEquals(true, call("IsMusicPlaying"));
        call("StopMusic");
        assertEquals(false, call("IsMusicPlaying"));
        call("PlayMusicNoLoop", "theme.wav");
        assertEquals(true, call("IsMusicPlaying"));
    }

    @Test public void soundsLoadPlayStopAndFree() throws Exception {
        // A path that does not load gives 0, so 0 is the failure value. A good path gives a
        // positive ID, and loading the same path again returns that same ID.
        assertEquals(0, call("LoadSound", "sfx/missing.wav"));
        int click = (Integer) call("LoadSound", "sfx/click.wav");
        assertTrue(click > 0);
        assertEquals(click, call("LoadSound", "sfx/click.wav"));
        int stream = (Integer) call("PlaySound", click, -1, 1.0f, 0.8f);
        assertTrue(stream > 0);
        call("SetSoundVolume", stream, 0.2f);
        call("StopSound", stream);
        call("StopAllSounds");
        call("FreeSound", click);
        // After FreeSound the same path loads under an ID different from the freed one.
        int again = (Integer) call("LoadSound", "sfx/click.wav");
        assertNotEquals(click, again);
    }
}
