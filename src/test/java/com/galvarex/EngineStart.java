package com.galvarex;

import com.galvarex.fkfk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The native-engine program's start: Android launches MainActivity, which loads the engine; this
 * then calls the Natives entry points as the engine does through JNI and prints what the engine
 * received. Run: mvn -q test -Dtest=EngineStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class EngineStart {
    @Test public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        Engine.call(Natives.class, "SetStoredInt", "coins", 250);
        System.out.println("GetStoredInt(coins): " + Engine.call(Natives.class, "GetStoredInt", "coins"));
        System.out.println("GetDefaultLocale: " + Engine.call(Natives.class, "GetDefaultLocale"));
        Engine.call(Natives.class, "LoadWebViewURL", "https://galvarex.test/feed");
        Engine.call(Natives.class, "ShowGameFeed");
        System.out.println("LoadSound(click.wav): " + Engine.call(com.galvarex.audio.Natives.class, "LoadSound", "click.wav"));

        controller.pause().stop();
        controller.get().genericMessage("engine start done", 1);
        Engine.await("nativeGenericMessage(engine start done, 1)");

        System.out.println("The engine received:");
        for (String call : Engine.calls()) System.out.println("  " + call);
    }
}
