package com.taltavik.platform;

import com.badlogic.gdx.Net;
import com.taltavik.debug.Debug;

/**
 * Stores the body only for status 200. Every path, including exceptions, ends with
 * responseReceived set to true, which releases a thread polling that flag.
 */
class PlatformService$2 implements Net.HttpResponseListener {
    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        int statusCode = -1;
        try {
            statusCode = httpResponse.getStatus().getStatusCode();
            if (statusCode == 200) {
                PlatformService.setResponse(httpResponse.getResultAsString());
            } else {
                PlatformService.setResponseReceived(true);
            }
        } catch (Exception e) {
            Debug.logException("PlatformService->GetStringFromServerIN:" + statusCode, e);
            PlatformService.reportException("PlatformService->GetStringFromServerIN:" + statusCode, e);
            PlatformService.setResponse(null);
        }
        PlatformService.setResponseReceived(true);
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
