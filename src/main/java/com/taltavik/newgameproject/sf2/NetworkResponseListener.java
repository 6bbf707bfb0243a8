/*
 * Callback that receives a network reply as one string.
 */
package com.taltavik.newgameproject.sf2;

public interface NetworkResponseListener {
    void onResponse(String response);
}
