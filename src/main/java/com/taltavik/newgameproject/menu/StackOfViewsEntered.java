/*
 * Keeps a static history of entered view ids, and initStack must run before pushView. Pushing an
 * id already in the list cuts the list back to it; for example [3, 7, 9] followed by pushing 7
 * leaves [3, 7].
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.ArrayList;

public class StackOfViewsEntered {
    public static ArrayList views;
    public static int currentViewId;

    public static void initStack(){
        views=new ArrayList();
        currentViewId=0;
    }
    public static void clearStack(){
        if(views!=null)
            views.clear();
    }
    public static void resetViewList() {
        views = new ArrayList();
    }

    public static void pushView(int viewId, int currentViewId) {
        // Ids 500, 506, 524 and 525 are never recorded. The parameter currentViewId hides the
        // static field, so the new id and the static field must each differ from it.
        if (viewId != 500 && viewId != 506 && viewId != 524
                && viewId != 525 && currentViewId != viewId && StackOfViewsEntered.currentViewId != currentViewId) {
            if (views.contains(viewId)) {
                int index = views.indexOf(viewId);

                for (int i = views.size() - 1; i > index; i--) {
                    views.removeAt(i);
                }
            } else
                views.add(viewId);
        }
    }


}
