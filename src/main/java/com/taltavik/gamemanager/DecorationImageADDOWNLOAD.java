/*
 * An image decoration whose visibility is recomputed on every update from its data attribute and
 * ad video readiness. With adDownloaded it shows only while a video is ready, and with
 * adDownloading only while none is ready. Editor builds and noAdsDebug always hide it.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;

class DecorationImageADDOWNLOAD extends DecorationImage {

    public boolean isDeallocating = false;

    public String downloadStatus;

    public DecorationImageADDOWNLOAD(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);

        downloadStatus = (String) entityMapInfo.attributes.get("data");
    }

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call during deallocation return at once, so
        // super._deallocateClass runs only once per outer call.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void update() {
        super.update();
        if (Game.isEditorBuild || Game.noAdsDebug) {
            hide = true;
            setVisible(!hide);
            return;
        }
        // If the data attribute is missing, downloadStatus is null and this throws. A status
        // containing neither marker leaves visibility unchanged.
        if (downloadStatus.contains("adDownloaded")) {
            if (Game.isAnyVideoReady()) {
                hide = false;
            } else {
                hide = true;
            }
            setVisible(!hide);
        } else if (downloadStatus.contains("adDownloading")) {
            if (!Game.isAnyVideoReady()) {
                hide = false;

            } else {
                hide = true;
            }
            setVisible(!hide);

        }

    }

}
