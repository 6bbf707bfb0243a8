/*
 * A level-select camera node that, in place of the base zoom behaviour, blends its rect from a
 * start rect toward a rect at its configured position, sized by its scale. The area attribute
 * supplies its area id, and setStartRect restarts the blend from zero.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class LevelSelectNode extends CamNode {
    public int areaId;
    public boolean disposing = false;

    public LevelSelectNode(String name, Point position, DictionaryKeyValue info, DictionaryKeyValue atrributes) {
        super(name, position, info, atrributes);
        String levelId = (String) atrributes.get("area");
        // Integer.parseInt throws NumberFormatException when area is missing or is not a whole
        // number.
        this.areaId = Integer.parseInt(levelId);
    }

    @Override
    public void updateZoom() {
        // The target width is designWidth over camScale, and the height follows the screen aspect;
        // a scale of 2 with designWidth 800 gives width 400.
        float newW = GameManager.designWidth / config.camScale;
        float newH = newW / screenAspect;

        Rect newRect = new Rect(config.camPosition.x, config.camPosition.y, newW, newH);

        if (CameraController.scrollAllNodes) {
            scrollTarget.x = newRect.getX();
            scrollTarget.y = newRect.getY();
        }

        if (Math.abs(zoomBlend - 1) < 0.02f) snapPending = false;

        nodeRect.setLeft(Utility.lerp(startRect.getLeft(), newRect.getLeft(), zoomBlend));
        nodeRect.setTop(Utility.lerp(startRect.getTop(), newRect.getTop(), zoomBlend));
        nodeRect.setWidth(Utility.lerp(startRect.getWidth(), newRect.getWidth(), zoomBlend));
        nodeRect.setHeight(Utility.lerp(startRect.getHeight(), newRect.getHeight(), zoomBlend));
        // The blend advances by 0.02 per call, so about 50 calls carry the rect from start to
        // target.
        zoomBlend += 0.02f;

        viewRect.copyFrom(nodeRect);

        targetZoom = config.camScale;
    }

    @Override
    public void dispose() {
        // The flag stops a dispose that re-enters through super.dispose from running a second
        // time.
        if (disposing) return;
        disposing = true;
        super.dispose();
        disposing = false;
    }

    @Override
    public void setStartRect(Rect startRect) {
        super.setStartRect(startRect);
        zoomBlend = 0;
    }
}
