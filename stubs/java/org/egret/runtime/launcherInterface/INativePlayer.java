/*
 * Stand-in for the Egret native engine's player interface, which cannot be had here: only the
 * callback type through which the game calls the app.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
