/*
 * Data holder filled by the constructor in argument order; every field stays public and mutable,
 * and getSize returns the size string unchanged, so callers compare it with the listed values
 * themselves.
 */
package com.taltavik.riextensions.admanager;

/**
 * Where and how big a banner is on one screen, as the backend's "bannerSpots" give it. size is
 * "smart", "large", "adaptive", "default", or "" for the custom width and height.
 */
public class BannerAdSpot {

    public String key;
    public String size;
    public String name;
    public int x;
    public int y;
    public int width;
    public int height;

    public BannerAdSpot(String key, String size, String name, int x, int y, int width, int height) {
        this.key = key;
        this.size = size;
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getSize() {
        return size;
    }
}
