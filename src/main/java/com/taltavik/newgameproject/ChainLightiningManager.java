/*
 * Chains lightning bolts from the player to one enemy after another. startChain fires the first
 * bolt from the player to a target, but only when no bolt is alive. Each call to updateChain, on a
 * timer tick, may add a bolt from the last target to the nearest enemy not yet hit. It then
 * updates every bolt and returns finished ones to the bolt pool. When the last bolt is removed,
 * removeBolt resets the chain state, so a new chain can start.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class ChainLightiningManager {

    public int maxChains = 5;
    public int chainCount = 0;
    public ArrayList<LightningBolt> bolts = new ArrayList<LightningBolt>();
    public ArrayList<GameObject> hitTargets = new ArrayList<GameObject>();
    public GameObject lastTarget;
    public float boltValue;
    public Timer chainTimer;
    public VFXData vfxData;
    public String boltName;

    public ChainLightiningManager(String boltName, String data, float boltValue, float chainTime, int maxChainLimit) {
        this.boltName = boltName;
        vfxData = VFXData.parseDescriptor(data);
        chainTimer = new Timer(chainTime);
        this.maxChains = maxChainLimit;
        this.boltValue = boltValue;
    }

    public void addBolt(LightningBolt bolt) {
        bolts.add(bolt);
    }

    public void destroyAllBolts() {
        // Each pass destroys and releases the first bolt; removeBolt resets the chain once the
        // list empties, which also ends the loop.
        while (bolts.size() > 0) {
            bolts.get(0).onDestroy();
            lightningBoltPool.release(bolts.get(0));
            removeBolt(bolts.get(0));
        }
    }

    public void paintBolts(PolygonSpriteBatch g, Point cam) {
        for (int i = 0; i < bolts.size(); i++) {
            bolts.get(i).paint(g, cam);
        }
    }

    public void removeBolt(LightningBolt bolt) {
        bolts.remove(bolt);
        if (bolts.size() == 0) {
            chainTimer.stop();
            lastTarget = null;
            hitTargets.clear();
            chainCount = 0;
        }
    }

    public void startChain(GameObject initialTarget) {
        // Only one chain runs at a time: a new one starts only when no bolt from the last one is
        // alive.
        if (bolts.size() > 0) return;
        LightningBolt bolt = lightningBoltPool.obtain(ViewGameplay.getPlayer(), initialTarget, boltName, vfxData, boltValue, chainCount);
        if (bolt != null) {
            addBolt(bolt);
            chainTimer.end();
            lastTarget = initialTarget;
            hitTargets.add(lastTarget);
            chainCount++;
        }
    }

    public void updateChain() {
        // Each timer tick sends at most one more bolt from the last target to the nearest enemy
        // not in hitTargets, until chainCount reaches maxChains or no enemy is found.
        if (chainTimer.tick() && chainCount < maxChains && lastTarget != null) {
            GameObject nextTarget = PolygonMap.getInstance().getNearestEnemy(lastTarget, hitTargets);
            if (nextTarget != null) {
                LightningBolt bolt = lightningBoltPool.obtain(lastTarget, nextTarget, boltName, vfxData, boltValue, chainCount);
                if (bolt != null) {
                    chainCount++;
                    hitTargets.add(nextTarget);
                    lastTarget = nextTarget;
                    addBolt(bolt);
                    // The timer stops once five bolts are alive at the same time.
                    if (bolts.size() == 5) {
                        chainTimer.stop();
                    }
                }
            }
        }

        for (int i = 0; i < bolts.size(); i++) {
            bolts.get(i).update();
            if (bolts.get(i).shouldRemove()) {
                bolts.get(i).onDestroy();
                lightningBoltPool.release(bolts.get(i));
                removeBolt(bolts.get(i));
                // Steps back because the removal shifts the next bolt into index i.
                i--;
            }
        }
    }
}
