/*
 * Receives the pad, the axis code and the axis value as libGDX Controllers reports them.
 */
package com.taltavik.platform;

import com.badlogic.gdx.controllers.Controller;

/**
 * While set on GameGDX, takes the pad axis moves in place of the input mapper.
 */
public interface AxisListener {
    void onAxisMoved(Controller controller, int axisCode, float value);
}
