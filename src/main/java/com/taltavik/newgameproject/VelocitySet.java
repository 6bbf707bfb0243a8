package com.taltavik.newgameproject;

/**
 * Plain holder of per-axis velocity and acceleration plus a rotation speed, with the duration and
 * lerp factor of one step of a velocity sequence; no units are fixed
 * here.
 */
public class VelocitySet {
    public float velocityX;
    public float velocityY;
    public float accelerationX;
    public float accelerationY;
    public float rotationSpeed;
    public float velocityZ;
    public float duration;
    public float lerp;
}
