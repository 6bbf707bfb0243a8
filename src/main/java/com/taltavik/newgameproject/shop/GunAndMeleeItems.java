/*
 * Store item for guns and melee weapons that tracks a fire rate and derives a damage-per-second
 * figure from its attributes. Loading info reads fireRate, defaulting to 1, and computes dps, and
 * every change notice computes it again. Buying moves currentLevel to nextLevel before the base
 * purchase. initGuns resets the static state of each listed gun class.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.platform.ArrayList;

public class GunAndMeleeItems extends Information{
    public float fireRate;

    /**
     * Resets twelve gun classes; a gun class not listed here keeps its static state.
     */
    public static void initGuns() {
        FireGun.resetStatics();
        GrenadeLauncher.resetStatics();
        Gun.resetStatics();
        HammerGun.resetStatics();
        HomingGun.resetStatics();
        LaserGun.resetStatics();
        ThunderGun.resetStatics();
        PlasmaGun.resetStatics();
        NuclearBlaster.resetStatics();
        RocketLauncher1.resetStatics();
        WeaponX.resetStatics();
        WideGun.resetStatics();
    }
    public GunAndMeleeItems(String id, int i) {
        super(id, i);
    }
    @Override
    public void markOwned(){
        owned = true;
    }
    @Override
    public ArrayList getItemList() {
        return InformationCenter.itemsInQueue;
    }

    @Override
    public int getBuyState(int state1,int c2,int c3){
        // This item's category is passed as the third argument in place of the caller's c3.
        return super.getBuyState(state1, c2, category);
    }
    @Override
    public void onLoad(){
    }
    @Override
    public void loadInfo(JsonValue preference, int c, JsonValue attributes) {
        super.loadInfo(preference, c, attributes);
        if(Game.isEditorBuild) {
            // In editor builds the whole buy price is moved into slot 1, taken from slot 0 and
            // then slot 2, and the other two slots are zeroed so only slot 1 stays nonzero.
            if (buyCost.values[1] == 0) buyCost.values[1] = buyCost.values[0];
            if (buyCost.values[1] == 0) buyCost.values[1] = buyCost.values[2];
            buyCost.values[0] = 0;
            buyCost.values[2] = 0;
        }

        if(attributes.has("fireRate")){
            fireRate = Float.parseFloat(attributes.getString("fireRate"));
        }else fireRate = 1f;
        computeDps();
    }

    @Override
    public void refresh(){
        unlock();
        applyPurchase();
    }
    @Override
    public void applyPurchase(){
        // The level moves to nextLevel before the base purchase runs, so anything that reads
        // currentLevel during it sees the new level.
        currentLevel = nextLevel;
        super.applyPurchase();
    }
    @Override
    public void onChanged( int c, String id){
        super.onChanged(c,id);
        computeDps();
    }
    public int computeDps(){
        if(category == 8) {
            // Category 8 multiplies attributes 2 and 0, and other categories multiply attributes 4
            // and 0, each times 10 and fireRate; for example 3 and 2 with fireRate 1.5 give 90.
            // The dps field keeps any fraction, while the return value truncates it.
            dps = Float.parseFloat(getAttribute(2)) * Float.parseFloat(getAttribute(0)) * 10 * fireRate;
        }else{
            dps = Float.parseFloat(getAttribute(4))*Float.parseFloat(getAttribute(0))*10*fireRate;
        }

        return (int)dps;
    }
}
