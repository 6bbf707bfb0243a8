package com.taltavik.platform;

/**
 * Marks the application listener that a desktop window reports to; GameGDX is the one.
 */
public interface RIWindowListener {
}
