/*
 * A plain data holder with public fields and no methods; whoever builds an entry fills the fields
 * directly.
 */
package com.taltavik.gamemanager;

/**
 * One entry for SlowMoDrawOrder: the slow-motion animation to draw and, when showText is set, the
 * text drawn with it.
 */
public class SlowMoDrawInfo
{
    public Animation animation;
    public boolean showText;
    public String text;
}
