package com.galvarex;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Reads what the engine stand-in received, and calls private entry points as JNI does. */
public class Engine {
    public static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) calls.add(item.msg);
        return calls;
    }

    /** Waits for a call that arrives on the render thread. */
    public static void await(String call) throws InterruptedException {
        for (int i = 0; i < 200 && !calls().contains(call); i++) Thread.sleep(10);
        assertTrue("engine did not receive " + call + " but " + calls(), calls().contains(call));
    }

    public static Object call(Class<?> type, String name, Object... args) throws Exception {
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
