package com.taltavik.platform;

import com.taltavik.debug.Debug;

/**
 * Only prints a fixed debug marker. It has no other effect.
 */
class PlatformService$5 implements Runnable {
    @Override
    public void run() {
        Debug.print("PRINT");
    }
}
