package com.taltavik.newgameproject.shop;

/**
 * An active pack and its remaining time.
 */
public class ActivePacksAndTimeInfo {
    public String packName;

    public long expiryTime;

    /**
     * Text shown for the remaining time; nothing in this class keeps it in step with expiryTime.
     */
    public String timeText;

    public boolean isExpired;

    public boolean isActive;
}
