/*
 * InputToGameMapper and UserToInputMapper read buttons through ControllerMapping rather than these
 * values.
 */
package com.taltavik.platform.inputmapping;

/**
 * Button indices that gdx-controllers reports for an Xbox pad (its standard desktop mapping).
 */
public class XboxConstants {
    public static final int BUTTON_A = 0;
    public static final int BUTTON_B = 1;
    public static final int BUTTON_X = 2;
    public static final int BUTTON_Y = 3;
    public static final int BUTTON_BACK = 4;
    public static final int BUTTON_START = 6;
}
