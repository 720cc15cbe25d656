package com.galvarex;

/**
 * Handed to each handler of an event; a handler that absorbs it stops it going further.
 */
public class MabEventMessage<T> {
    private boolean absorbed = false;

    public void absorbMessage() {
        absorbed = true;
    }

    public boolean isAbsorbed() {
        return absorbed;
    }
}
