/*
 * Keeps a static notification list that showMessage never fills; clearNotifications empties the
 * list and then sets the field to null.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.ArrayList;

public class MessageNotificationOnGUIPurchase {
    public static ArrayList notifications = new ArrayList();

    public static void showMessage(String message, int index) {
    }

    public static void clearNotifications(){
        if(notifications!=null)
            notifications.clear();
        notifications=null;
    }
}
