package com.taltavik.jungleadventure4;

public final class BuildConfig {
}
