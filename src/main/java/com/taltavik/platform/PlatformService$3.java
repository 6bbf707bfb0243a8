package com.taltavik.platform;

import com.badlogic.gdx.Net;

/**
 * Any status other than 200, and any exception, clears response to null. Every path marks the
 * response as received, so a thread polling that flag is released.
 */
class PlatformService$3 implements Net.HttpResponseListener {
    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        try {
            if (httpResponse.getStatus().getStatusCode() == 200) {
                PlatformService.setResponse(httpResponse.getResultAsString());
                PlatformService.setResponseReceived(true);
            } else {
                PlatformService.setResponse(null);
                PlatformService.setResponseReceived(true);
            }
        } catch (Exception e) {
            PlatformService.setResponse(null);
            PlatformService.setResponseReceived(true);
        }
    }

    @Override
    public void failed(Throwable th) {
        PlatformService.setResponseReceived(true);
    }

    @Override
    public void cancelled() {
        failed(null);
    }
}
