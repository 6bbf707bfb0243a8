/*
 * The operations a selector needs to move focus between buttons, fade them and trigger them.
 */
package com.taltavik.newgameproject.menu;

public interface SelectableButton {

    void activate();

    boolean isEnabled();

    float getY();

    float getX();

    void release();

    boolean isSelected();

    boolean isVisible();

    float getAlpha();

    void setAlpha(float alpha);

    void setEnabled(boolean b);
}
