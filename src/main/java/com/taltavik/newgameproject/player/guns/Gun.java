/*
 * Base of each gun shown: it holds a name, an id and bullet data, and discharge releases the
 * bullet data and then nulls it so repeat calls skip the release. resetStatics restores slots 1
 * and 2 and drops the shared cache; clearCache drops only the cache.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SoundEventListener;

public abstract class Gun implements SoundEventListener {

    public static int primarySlot = 1;

    public static int secondarySlot = 2;

    public String gunName;
    public int gunId;
    public BulletData bulletData;
    // guards against re-entrant release
    public boolean discharging = false;
    public static DictionaryKeyValue gunCache = null;

    public static void clearCache() {
        Gun.gunCache = null;
    }

    public static void resetStatics() {
        Gun.primarySlot = 1;
        Gun.secondarySlot = 2;
        Gun.gunCache = null;
    }

    @Override
    public void onSoundEvent() {

    }

    public void discharge(){
        if(discharging) return;
        discharging = true;

        if(bulletData!=null){
            bulletData.release();
        }
        bulletData = null;


        discharging = false;
    }

    @Override
    public String toString() {
        // Gives for example "[FireGun :: null]" when gunName has not been set.
        return "[" + this.getClass().getSimpleName() + " :: " + this.gunName + "]";
    }
}
