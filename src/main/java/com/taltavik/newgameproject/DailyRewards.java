/*
 * Exposes a static reset method whose body is empty, so calling it does nothing.
 */
package com.taltavik.newgameproject;

public class DailyRewards
{
    public static void reset() {
    }
}
