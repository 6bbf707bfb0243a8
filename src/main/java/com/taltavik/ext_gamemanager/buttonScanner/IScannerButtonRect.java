/*
 * Two getters through which a button reports its on-screen centre as floats.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

/**
 * A button that knows its own centre on screen. The scanner centres its box on it instead of on
 * the sampled area, and the highlight follows it without easing.
 */
public interface IScannerButtonRect {
    float getCenterX();

    float getCenterY();
}
