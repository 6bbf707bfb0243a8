package com.taltavik.newgameproject;

/**
 * Plain holder of per-axis velocity and acceleration plus a rotation speed; no units are fixed
 * here.
 */
public class VelocitySet {
    public float velocityX;
    public float velocityY;
    public float accelerationX;
    public float accelerationY;
    public float rotationSpeed;
}
