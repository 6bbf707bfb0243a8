/*
 * Builds a GL20 as a dynamic proxy whose single handler answers every call by method name and
 * return type. One counter, shared by all calls on one proxy, hands out ids 1, 2, 3 and so on.
 */
package com.taltavik.newgameproject.android;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A plain GL stand-in for the phone's GPU: a GL20 that answers as a driver that accepts everything,
 * draws nothing, and gives new ids for each object created.
 */
public final class StandInGL20 {
    private StandInGL20() {
    }

    /**
     * Each call makes its own counter, so two proxies number their objects independently.
     */
    public static GL20 create() {
        AtomicInteger ids = new AtomicInteger();
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, m, args) -> {
            String name = m.getName();
            Class<?> type = m.getReturnType();
            if (name.startsWith("glGen") || name.startsWith("glCreate")) {
                if (args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                    IntBuffer out = (IntBuffer) args[1];
                    // Writes n ids at absolute indices from the buffer's position without moving
                    // it; with position 0, n 2 and the counter at 3, slots 0 and 1 get 4 and 5.
                    for (int i = 0; i < (Integer) args[0]; i++) out.put(out.position() + i, ids.incrementAndGet());
                    return null;
                }
                // A single-object gen or create that returns int takes the next id; the void forms
                // return null.
                return type == int.class ? ids.incrementAndGet() : null;
            }
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = (Integer) args[1];
                // Every other queried value reads 1, so compile and link status count as done,
                // while the active attribute and uniform counts read 0.
                boolean active = pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS;
                ((IntBuffer) args[2]).put(0, active ? 0 : 1);
                return null;
            }
            // Every integer query writes 4096 into the first slot.
            if (name.equals("glGetIntegerv")) {
                ((IntBuffer) args[1]).put(0, 4096);
                return null;
            }
            if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
            if (name.equals("glGetString")) return "OpenGL ES 2.0 stand-in";
            // Any other call gets a neutral answer for its return type: an empty string, true, 0,
            // 0f, or null for void and object returns.
            if (type == String.class) return "";
            if (type == boolean.class) return true;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            return null;
        });
    }
}
