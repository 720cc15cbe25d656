/*
 * Common contract for both connectivity trackers: report whether a connection exists, and stop
 * listening.
 */
package com.galvarex;

public interface NetworkReceiver{

    boolean IsConnected();
    void Shutdown();
}
