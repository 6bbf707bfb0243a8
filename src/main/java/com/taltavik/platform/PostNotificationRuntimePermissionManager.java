/*
 * Decides when to prompt the player about notifications, using thresholds and repeat intervals on
 * launch count and cleared levels plus a per-session cap and a lifetime cap. parseConfig loads the
 * text and limits from a JSON string and resets the session count. tryShowNotification checks each
 * gate in turn and then either shows a dialog or requests the permission, counting both outcomes
 * toward the caps. The lifetime count is kept as a decimal string under the "maxNoOfCountShown"
 * key in Storage.
 */
package com.taltavik.platform;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNotificationRuntimePermissionManager {
    /**
     * Until parseConfig replaces these defaults, any launch count below Integer.MAX_VALUE fails
     * the first gate, and a lifetime cap of 0 fails the stored-count gate, so nothing is shown.
     */
    public static int launchCountThreshold = Integer.MAX_VALUE ;
    public static int launchCountInterval = Integer.MAX_VALUE ;
    public static int levelClearThreshold = 0 ;
    public static int levelClearInterval = Integer.MAX_VALUE ;
    public static int maxTimesPerSession = 1 ;
    public static int maxTimesThroughGameLife = 0 ;
    public static String title ;
    public static String message ;
    public static int sessionShownCount=0 ;

    public static void incrementShownCount(){
        // Read-modify-write on the stored string, for example "2" becomes "3"; a non-numeric
        // stored value makes parseInt throw.
        Storage.putString("maxNoOfCountShown",""+(Integer.parseInt( Storage.getString("maxNoOfCountShown","0"))+1));
    }
    public  static void parseConfig(String config){
        try {
            sessionShownCount=0 ;
            if(config==null)
            return;
            if(config=="")
            return ;
            JSONObject jsonObject = new JSONObject(config);
            if(jsonObject.has("title"))
                title = jsonObject.getString("title");
            if(jsonObject.has("message"))
                message = jsonObject.getString("message");

            // Title and message are optional, but a missing condition object or key throws
            // JSONException; fields assigned before that point keep their new values and the rest
            // keep their old ones.
            JSONObject launchCountCondition = jsonObject.getJSONObject("launchCountCondition");
            launchCountThreshold = launchCountCondition.getInt("greaterThanEqual");
            launchCountInterval = launchCountCondition.getInt("interval");

            JSONObject levelClearCondition = jsonObject.getJSONObject("levelClearCondition");
            levelClearThreshold = levelClearCondition.getInt("greaterThanEqual");
            levelClearInterval = levelClearCondition.getInt("interval");
            maxTimesThroughGameLife = jsonObject.getInt("maxTimesToShowThroughOutGameLife");
            maxTimesPerSession = jsonObject.getInt("maxTimesToShowInASession");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void tryShowNotification(int levelsCleared) {
        try {
            int launchCounts = ExtensionManager.launchCount;
            if (launchCounts < launchCountThreshold)
                return;
            if (levelsCleared < levelClearThreshold)
                return;
            // Example with threshold 3 and interval 2: launch 4 passes (4 >= 3, 4 % 2 == 0) and
            // launch 5 stops here; an interval of 0 throws ArithmeticException, which the outer
            // catch absorbs.
            if (launchCounts % launchCountInterval != 0)
                return;
            if (levelsCleared % levelClearInterval != 0)
                return;
            if (sessionShownCount >= maxTimesPerSession)
                return;
            if( Integer.parseInt( Storage.getString("maxNoOfCountShown","0"))>= maxTimesThroughGameLife )
                return ;
            // Both branches advance the session and lifetime counts, so a permission request uses
            // up a slot just as a shown dialog does.
            if(NotificationManager.hasNotificationPermission() && title!=null&&message!=null)
            {
                sessionShownCount++ ;
                incrementShownCount();
                System.out.println("notifications>>> inside creating Dialogbox");
                PlatformService.showDialogWithChecks(10021,title,message,new String[]{"Yes","Skip"},null,new boolean[]{true,false});
            }
            else
            {
                sessionShownCount++ ;
                incrementShownCount();
                NotificationManager.requestNotificationPermission();
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
