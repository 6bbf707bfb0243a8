/*
 * Callback that receives the message's extra parameters as one DictionaryKeyValue.
 */
package com.taltavik.riextensions.pushmessage;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * Told of a push message's action, with its extra parameters.
 */
public interface PushMessageListener {

    void onPushMessage(DictionaryKeyValue extraParams);
}
