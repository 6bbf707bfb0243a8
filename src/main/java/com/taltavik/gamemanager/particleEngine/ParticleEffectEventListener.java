/*
 * The defaults let an implementer override one event only. ParticleEffectManager.update calls
 * particleEffectComplete once per finished copy.
 */
package com.taltavik.gamemanager.particleEngine;

/**
 * Told when a particle effect it listens to has stopped emitting, and when its last particle has
 * gone. Both do nothing unless overridden.
 */
public interface ParticleEffectEventListener
{
    default void particleEffectEmissionComplete(ParticleEffect particleEffect)
    {
    }

    default void particleEffectComplete(ParticleEffect particleEffect)
    {
    }
}
