/*
 * Handles the install referral broadcast: it passes the intent to the campaign receiver, then
 * reports any referrer without a utm_source to a fulfillment endpoint. The report runs on a new
 * thread. That thread waits for the extension layer to initialize, saves the payload locally,
 * posts it with the common request parameters, and hands the server response to the registered
 * listener, if there is one.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.CampaignReceiver;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InstallReferrerReceiver extends BroadcastReceiver
{
    /**
     * Endpoint that receives the referral report; it is passed to the HTTP helper together with
     * the parameters built in the worker thread, using POST.
     */
    public static String fulfillmentUrl = "https://referrals.example/InstallReferrer/GiveLinkFulfillment.php?";
    /**
     * Shared by every broadcast: each qualifying referrer overwrites it, and the worker thread
     * reads it when it runs, not when it was started.
     */
    public static String referrerValue = "";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Failures in the campaign receiver are caught here so the referral handling below still
        // runs.
        try{
            new CampaignReceiver().onReceive(context,intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try
        {
            // Referrers that carry utm_source are skipped here, and so is a missing referrer; only
            // the rest are reported.
            if (intent.getStringExtra("referrer") != null && !intent.getStringExtra("referrer").contains("utm_source"))
            {
                System.out.println("RIInstallReferrerReceiver\tReferrer:\t" + intent.getStringExtra("referrer"));
                referrerValue = intent.getStringExtra("referrer");
                // The work runs on its own thread because it blocks, polling once a second until
                // the extensions are initialized, and then makes a network call.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // URL encoding keeps the whole referrer as one parameter value; for
                        // example a=b&c becomes a%3Db%26c.
                        String parameters = "&payload="+encodeParameter(referrerValue);
                        // wait until the extensions are initialized
                        while(!ExtensionManager.initialized){
                            Utility.sleep(1000);
                        }
                        Storage.save("payload",referrerValue);
                        Storage.save("Referred","true");
                        parameters += "&" + Utility.toQueryString(Utility.getRequestParams(true));
                        System.out.println("RIInstallReferrerReceiver\tparameter:\t" + parameters);
                        String response = Utility.sendHttpRequest(fulfillmentUrl,parameters, "POST" );
                        System.out.println("RIInstallReferrerReceiver\tresponse:\t" + response);
                        InstallReferrerListener listener = InstallReferrerUtility.listener;
                        if(listener != null)
                            listener.onResponse(referrerValue,response);
                    }
                }).start();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private static String encodeParameter(String value)
    {
        try {
            // Java always supports UTF-8, so the wrapped exception is not expected in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
