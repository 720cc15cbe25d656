/*
 * Keeps target and method-name pairs and calls them by reflection. Adding and removing lock the
 * list; firing copies it under the lock and calls outside it, so a handler may add or remove
 * handlers while the event fires.
 */
package com.galvarex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * An activity event: handlers are added as a target and the name of its method, and firing calls
 * that method on each target with the event's arguments.
 */
public class MabEvent {
    private final List<Object[]> handlers = new ArrayList<Object[]>();

    public synchronized void add(Object target, String methodName) {
        handlers.add(new Object[]{target, methodName});
    }

    public synchronized void remove(Object target, String methodName) {
        for (int i = 0; i < handlers.size(); i++) {
            // Targets are compared by identity, and only the first matching pair is removed.
            if (handlers.get(i)[0] == target && handlers.get(i)[1].equals(methodName)) {
                handlers.remove(i);
                return;
            }
        }
    }

    public void fire(Object... args) {
        Object[][] current;
        synchronized (this) {
            current = handlers.toArray(new Object[0][]);
        }
        for (Object[] handler : current) {
            for (Method m : handler[0].getClass().getMethods()) {
                // Only the first public method with that name and parameter count is called; a
                // target without one is skipped, and a thrown exception is logged without stopping
                // later handlers.
                if (m.getName().equals(handler[1]) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        m.invoke(handler[0], args);
                    } catch (Exception e) {
                        Logger.error("Event handler " + handler[1] + " failed: " + e);
                    }
                    break;
                }
            }
        }
    }
}
