/*
 * InitProvider supplies the one shown implementation, which maps each step to a static manager
 * call.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * The platform's dynamic (remote) configuration: set up, fetched and activated during start-up.
 */
public interface DynamicConfig {

    void init();

    void fetch();

    void activate();
}
