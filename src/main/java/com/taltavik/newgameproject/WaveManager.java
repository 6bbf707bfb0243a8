/*
 * Runs a group of enemy waves for one map entity. The static register methods attach each Wave and
 * WaveManagerSpawnPoint to the manager named by its "belongsTo" attribute. startWaves then sorts
 * the waves by their waveNumber and starts the first one, taking waves either in sorted order
 * (isSequence) or by indices drawn from a NumberPool. Each wave reports back through onWaveStart,
 * onWaveEnd and onEnemiesToFinishReached, which arm waveTimer. update moves to the next wave when
 * that timer fires, and loops or finishes at the end of the list. Switch events activate, pause,
 * resume or finish the manager, and map attributes override the defaults shared through the static
 * configAttributes.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class WaveManager extends GameObject implements EntityLifecycleListener
{
    /**
     * Defaults from the WaveManager CSV, shared by every manager. loadConstantsFromConfig loads
     * them once and _deallocateStatic drops them.
     */
    public static ConfigrationAttributes configAttributes;

    public Wave currentWave;
    public ArrayList<Wave> waves;
    public ArrayList<WaveManagerSpawnPoint> spawnPoints;
    public Timer waveTimer;
    public EntityCreatorAlphaGuns2 entityCreator;
    public Entity endSwitch;
    /**
     * Counts the wave starts in this pass through the list. Once it reaches waves.size() the list
     * is exhausted, and tryAdvanceWave either loops or finishes.
     */
    public int waveIndex;
    /**
     * Position in the sorted waves list of the wave to run next in sequence mode. It is set,
     * incremented and reset together with waveIndex, so the two stay equal.
     */
    public int sequenceIndex;
    /**
     * Starts at 1 and rises each time a looping manager wraps around. startNextWave registers
     * waves with EntityCreatorAlphaGuns2 only while it is 1.
     */
    public int loopCount;

    public boolean isSequence;
    public boolean isLoop;
    /**
     * When set, exhausting a non-looping list rewinds and deactivates the manager instead of
     * finishing it, so a later activation switch can run the waves again.
     */
    public boolean activatedByWaveSwitch;
    public boolean isActive;
    /**
     * Set while a looping manager has paused itself because none of its spawn points is live.
     * update resumes the manager as soon as one is.
     */
    public boolean isWaitingForSpawns;
    /**
     * The "min-max" pieces of intervalBetweenTwoWaves. createTimer(-1) and the string switch event
     * read both entries.
     */
    public String[] waveInterval;
    public NumberPool<Integer> waveIndexPool;
    public boolean isDeallocated = false;
    public int currentIndex = 0;
    /**
     * Keeps resume from calling startWaves again after the first start.
     */
    public boolean hasStarted;
    /**
     * The 1-based wave to begin with; it only applies in sequence mode.
     */
    public int startWaveAt;

    public boolean isSpecialManager;
    /**
     * Each enemy a wave spawns gets hpIncreaseMultiplier * hpIncreasePercent percent more max HP
     * (map attributes, 0 by default, so no change).
     */
    public float hpIncreasePercent;
    public float hpIncreaseMultiplier;
    /** Whether the reducePowerUpInterval ability may shorten this manager's spawn intervals. */
    public boolean allowsIntervalReduction;
    /** Set once the current wave has ended, until the next wave starts. */
    private boolean waveEnded;

    public WaveManager(EntityMapInfo entityMapInfo)
    {
        super(99998, entityMapInfo);
        // Must run before loadAttributes, which falls back to configAttributes for each attribute
        // the map leaves out, except startWaveAt.
        loadConstantsFromConfig();
        loadAttributes(entityMapInfo.attributes);
        hpIncreasePercent = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("hpIncreasePercent", "0"));
        hpIncreaseMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("hpIncreaseMultiplier", "0"));
        allowsIntervalReduction = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("allowsIntervalReduction", "false"));
        waves = new ArrayList<>();
        spawnPoints = new ArrayList<>();
        // The first timer uses only the lower bound of the interval; for example, "2-5" gives 2.
        waveTimer = new Timer(Float.parseFloat(waveInterval[0]));
        loopCount = 1;
        entityCreator = new EntityCreatorAlphaGuns2();
        // Skips earlier waves in sequence mode. startWaveAt 3 sets both indices to 2, so the third
        // wave after sorting starts first.
        if (startWaveAt > 1 && isSequence) {
            sequenceIndex = startWaveAt - 1;
            waveIndex = sequenceIndex;
        }
        if (name.equals("Wave_Manager.018")) {
            isSpecialManager = true;
        }
        isGlobalEntity = true;
    }

    /**
     * Fills the pool with 0 to waves.size() - 1, and startNextWave takes wave indices from it in
     * non-sequence mode. It is built after sorting, so the indices refer to the sorted list.
     */
    private void createWaveIndexPool() {
        int waveCount = waves.size();
        Integer[] waveIndicesArray = new Integer[waveCount];
        for (int i = 0; i < waveCount; i++) {
            waveIndicesArray[i] = i;
        }
        waveIndexPool = new NumberPool<>(waveIndicesArray);
    }

    /**
     * Releases the shared config, so the next loadConstantsFromConfig call reads the CSV again.
     */
    public static void _deallocateStatic()
    {
        if (configAttributes != null) {
            configAttributes.deallocate();
        }
        configAttributes = null;
    }

    public static void _initStatic()
    {
        configAttributes = null;
    }

    /**
     * Each value comes from the map attribute when present and from configAttributes otherwise.
     * The interval is split on "-", so "2-5" becomes {"2", "5"}.
     */
    private void loadAttributes(DictionaryKeyValue attributes)
    {
        waveInterval = Utility.splitBy(attributes.containsKey("intervalBetweenTwoWaves") ? (String) attributes.get("intervalBetweenTwoWaves") : configAttributes.intervalBetweenTwoWaves, "-");
        isLoop = attributes.containsKey("isLoop") ? Boolean.parseBoolean((String) attributes.get("isLoop")) : configAttributes.isLoop;
        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean((String) attributes.get("isSequence")) : configAttributes.isSequence;
        activatedByWaveSwitch = attributes.containsKey("isActivatedFormWaveSwitch") ? Boolean.parseBoolean((String) attributes.get("isActivatedFormWaveSwitch")) : configAttributes.isActivatedFormWaveSwitch;
        startWaveAt = Integer.parseInt((String) attributes.getOrDefault("startWaveAt", "1"));
    }

    /**
     * Clears the waiting flag. The waves start only on the first activation. The current wave is
     * reactivated only while it has not ended.
     */
    private void resume()
    {
        isWaitingForSpawns = false;
        if (!isActive) {
            isActive = true;
            if (!hasStarted) {
                startWaves();
            }
        }
        if (currentWave != null && !waveEnded) {
            currentWave.activate();
        }
    }

    /**
     * Links each wave to the manager named by its "belongsTo" attribute. "delayForNextWave" goes
     * into startTime, and "waveNumber" goes into spawnsDone, which sortWavesByNumber later uses as
     * the sort key. A wave whose manager is not in the entity map is skipped without a message.
     */
    public static void registerWaves(DictionaryKeyValue waves)
    {
        String belongsTo;
        WaveManager waveManager;
        Object[] keys = waves.keys();
        for (int i = 0; i < keys.length; i++) {
            Wave wave = (Wave) waves.get(keys[i]);
            belongsTo = (String) wave.entityMapInfo.attributes.get("belongsTo");
            waveManager = (WaveManager) PolygonMap.entityMap.get(belongsTo);
            if (wave.entityMapInfo.attributes.get("delayForNextWave") != null) {
                wave.startTime = Float.parseFloat((String) wave.entityMapInfo.attributes.get("delayForNextWave"));
            }
            if (wave.entityMapInfo.attributes.get("waveNumber") != null) {
                wave.spawnsDone = Integer.parseInt((String) wave.entityMapInfo.attributes.get("waveNumber"));
            }
            if (waveManager != null) {
                waveManager.addWave(wave,waveManager);
            }
        }
    }

    /**
     * A spawn point may serve several managers: "belongsTo" = "A,B" adds it to both. A missing
     * attribute or an unknown manager name shows an error dialog and skips only that entry.
     */
    public static void registerSpawnPoints(DictionaryKeyValue spawnPoints)
    {
        Object[] keys = spawnPoints.keys();
        for (int i = 0; i < keys.length; i++) {
            WaveManagerSpawnPoint spawnPoint = ((WaveManagerSpawnPoint) spawnPoints.get(keys[i]));
            String belongsTo = (String) spawnPoint.entityMapInfo.attributes.get("belongsTo");
            if (belongsTo == null) {
                PlatformService.showDialogSimple("ERROR", "Belongs To WaveManager not found for: " + spawnPoint.name);
                continue;
            }
            String[] waveManagerNames = Utility.splitBy(belongsTo, ",");
            for (int j = 0; j < waveManagerNames.length; j++) {
                Entity waveManager = (Entity) PolygonMap.entityMap.get(waveManagerNames[j]);
                if (waveManager == null) {
                    PlatformService.showDialogSimple("ERROR", "Belongs To WaveManager not found for: " + spawnPoint.name);
                    continue;
                }
                ((WaveManager) waveManager).addSpawnPoint(spawnPoint);
            }

        }
    }

    /**
     * Bubble sort into ascending spawnsDone, which holds the wave number. Only strictly greater
     * neighbours are swapped, so waves with equal numbers keep their registration order. For
     * example, numbers 3,1,2 end as 1,2,3.
     */
    public static void sortWavesByNumber(ArrayList<Wave> wavePool)
    {
        int n = wavePool.size();
        for (int i = 0; i < n; i++) {
            for (int j = 1; j < n - i; j++) {
                if (wavePool.get(j - 1).spawnsDone > wavePool.get(j).spawnsDone) {
                    Wave temp = wavePool.get(j - 1);
                    Wave current = wavePool.get(j);
                    // Swaps the neighbours with remove/insert pairs. After temp is removed,
                    // current sits at j - 1 and is inserted there again, and then the duplicate at
                    // j is replaced by temp.
                    wavePool.removeAt(j - 1);
                    wavePool.insert(j - 1, current);
                    wavePool.removeAt(j);
                    wavePool.insert(j, temp);
                }
            }
        }
    }

    /**
     * Idempotent: the CSV is read only while configAttributes is null.
     */
    public static void loadConstantsFromConfig()
    {
        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/WaveManager.csv");
    }

    public void addSpawnPoint(WaveManagerSpawnPoint spawnPoint)
    {
        spawnPoints.add(spawnPoint);
    }

    public void addWave(Wave wave,WaveManager waveManager)
    {
        wave.waveManager = waveManager;
        waves.add(wave);
    }

    /**
     * True when any spawn point wants updating for the current camera rect. It is false for a
     * manager with no spawn points, and spawn points that follow the camera always count.
     */
    public final boolean anySpawnPointActive()
    {
        for (int i = 0; i < spawnPoints.size(); i++)
        {
            WaveManagerSpawnPoint waveManagerSpawnPoint = spawnPoints.get(i);
            if(waveManagerSpawnPoint.shouldUpdateObject(PolygonMap.cameraRect))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Called after update has bumped both indices. Returns true when it has dealt with an
     * exhausted list itself, and false when the caller should just start the next wave. With 3
     * waves, the index reaching 3 does one of three things: it finishes the manager, rewinds it
     * for a later switch activation, or (with isLoop) bumps loopCount and restarts from wave 0.
     */
    public boolean tryAdvanceWave()
    {

        if (!isLoop && waveIndex >= waves.size())
        {
            if (!activatedByWaveSwitch)
            {
                finish();
            }
            else
            {
                for (int i = 0; i < waves.size(); i++)
                {
                    waves.get(i).relinkEntities();
                }
                waveIndex = sequenceIndex = 0;
                isActive = false;
            }
            return true;
        }

        if (waveIndex >= waves.size())
        {
            loopCount++;
            waveIndex = sequenceIndex = 0;
            for (int i = 0; i < waves.size(); i++)
            {
                waves.get(i).relinkEntities();
            }
            startNextWave();
            return true;
        }

        return false;
    }

    /**
     * Picks the next wave, resets it, clears its remove flag and starts it. Sequence mode indexes
     * the sorted list directly; otherwise the index is taken from waveIndexPool, so
     * createWaveIndexPool must have run first. Does nothing once the indices pass the end of the
     * list.
     */
    public final void startNextWave()
    {
        if (isSequence && sequenceIndex < waves.size())
        {
            Wave wave = waves.get(sequenceIndex);
            // Only the first pass registers the wave with EntityCreatorAlphaGuns2; later loops
            // reuse the wave after reset.
            if(loopCount ==1)
            {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), wave, entityMapInfo.name, entityMapInfo.attributes);
            }
            wave.reset();
            wave.setRemove(false);
            currentWave = wave;
            currentWave.startWave();
        }
        else if (waveIndex < waves.size())
        {
            Wave wave = waves.get((Integer) waveIndexPool.take());
            if(loopCount ==1)
            {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), wave, entityMapInfo.name, entityMapInfo.attributes);
            }
            wave.reset();
            wave.setRemove(false);
            currentWave = wave;
            currentWave.startWave();
        }
    }

    /**
     * A timeOut of -1 picks a random time in the waveInterval range (see createTimer).
     */
    public void setWaveTimer(float timeOut)
    {
        waveTimer = createTimer(timeOut);
    }

    /**
     * A wave has started. A positive wave time limits the wave: the next wave follows when it
     * runs out even if this one is not finished.
     */
    public void onWaveStart(float waveTime)
    {
        waveEnded = false;
        if (waveTime > 0)
        {
            setWaveTimer(waveTime);
            waveTimer.start(false);
        }
    }

    /** The current wave is over: the next one follows after a random intervalBetweenTwoWaves. */
    public void onWaveEnd()
    {
        // Repeated end reports for the same wave are ignored, so the interval timer is not
        // restarted.
        if (waveEnded)
            return;
        waveEnded = true;
        setWaveTimer(-1);
        waveTimer.start(false);
    }

    /** The current wave's kill target is reached, which ends it. */
    public void onEnemiesToFinishReached()
    {
        if (!waveEnded && currentWave != null)
            currentWave.finishWave();
    }

    /**
     * Unlocks the camera and the players that "lockScreenAndPlayer" may have locked, tells the end
     * switch, then flags itself for removal.
     */
    public void finish()
    {
        CameraController.setRectLocked(false);
        ViewGameplay.playerQuery.setLocked(false);
        findEndSwitch();
        if (endSwitch != null)
        {
            endSwitch.onExternalEvent(604, this);
        }

        setRemove(true);
    }

    /**
     * The manager's own "belongsTo" attribute names its end switch. endSwitch is left untouched
     * when the attribute is missing, and becomes null, with a debug message, when the name is
     * unknown.
     */
    public void findEndSwitch()
    {
        String belongsTo = (String) entityMapInfo.attributes.get("belongsTo");
        if (belongsTo == null) {
            return;
        }
        endSwitch = (Entity) PolygonMap.entityMap.get(belongsTo);
        if (endSwitch == null) {
            Debug.print(name + " ERROR :End Switch Not Found!");
        }
    }

    /**
     * -1 is the sentinel for a random timeout between waveInterval[0] and waveInterval[1]; for
     * example, "2-5" gives a value from 2 to 5.
     */
    public Timer createTimer(float timeOut)
    {
        if (timeOut == -1) { //Generate random timeOut.
            return new Timer(PlatformService.nextFloatInRange(Float.parseFloat(waveInterval[0]), Float.parseFloat(waveInterval[1])));
        }
        return new Timer(timeOut);
    }

    public final void startWaves()
    {
        // Sorting comes first, so both the sequence indices and the pool refer to waves ordered by
        // waveNumber.
        sortWaves();
        if (!isSequence) {
            createWaveIndexPool();
        }
        startNextWave();
        this.hasStarted = true;
    }


    public void pauseWaves()
    {
        // Only the current wave is deactivated. waveTimer stops counting because update ticks it
        // only while isActive is set.
        isActive = false;
        if (currentWave != null) {
            currentWave.deactivate();
        }
    }

    @Override
    public void _deallocateClass()
    {
        // The flag stops re-entrant calls while the teardown runs, and it is cleared again once
        // the teardown has finished.
        if (isDeallocated) {
            return;
        }
        isDeallocated = true;

        if (waves != null)
        {
            for (int i = 0; i < waves.size(); i++)
            {
                if (waves.get(i) != null) {
                    waves.get(i)._deallocateClass();
                }
            }
            waves.clear();
        }
        waves = null;

        if (spawnPoints != null)
        {
            for (int i = 0; i < spawnPoints.size(); i++) {
                if (spawnPoints.get(i) != null) {
                    spawnPoints.get(i)._deallocateClass();
                }
            }
            spawnPoints.clear();
        }

        spawnPoints = null;
        entityCreator = null;
        waveIndexPool = null;


        if (currentWave != null) {
            currentWave._deallocateClass();
        }
        currentWave = null;


        super._deallocateClass();
        isDeallocated = false;
    }

    @Override
    public void animationEvent(int eventId, float value, String animationName)
    {

    }

    @Override
    public void animationStateComplete(int id)
    {

    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void delayedUpdate()
    {

    }

    @Override
    public boolean onCollision(GameObject gameObject)
    {
        return false;
    }

    @Override
    public void onAwake()
    {

    }

    @Override
    public void onEntityEvent(int eventId, Entity entity, Object pickedObject[])
    {

    }

    @Override
    public void onEntityAdded(Entity entityGroup)
    {

    }

    @Override
    public void onEntityRemoved(Entity entityGroup)
    {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition)
    {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect parentRegion)
    {
        // Reports the manager as inside any region while it is active, or while it is waiting for
        // spawns and one of its spawn points is live again.
        return isActive || (isWaitingForSpawns && anySpawnPointActive());
    }

    public final void sortWaves()
    {
        sortWavesByNumber(waves);
    }

    @Override
    public void resetGameObject()
    {

    }

    public void resetWaveTimer()
    {
        waveTimer.end();
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String arg, String data)
    {
        // Replaces the interval at runtime, and the new timer gets a random time from the new
        // range. data must keep the "min-max" form.
        if (arg.equals("intervalBetweenTwoWaves"))
        {
            waveInterval = Utility.splitBy(data, "-");
            waveTimer = new Timer(PlatformService.nextFloatInRange(Float.parseFloat(waveInterval[0]), Float.parseFloat(waveInterval[1])));
        }
        else
        {
            super.onSwitchEvent(s, arg, data);
        }
    }

    @Override
    public void setKeepAlive()
    {
        // keepAlive defaults to true, and only kept-alive managers are registered by name with the
        // map.
        String attributeValue = (String) entityMapInfo.attributes.getOrDefault("keepAlive", "true");
        keepAlive = Boolean.parseBoolean(attributeValue);
        if (keepAlive)
        {
            PolygonMap.getInstance().addEntityName(this);
        }
    }

    @Override
    public boolean shouldAddGameObjectToCell()
    {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {

        return false;
    }

    @Override
    public void update()
    {
        if (isActive)
        {

            // A looping manager with no live spawn point pauses itself and waits; the else branch
            // below resumes it.
            if (isLoop)
            {
                if (!anySpawnPointActive())
                {
                    isWaitingForSpawns = true;
                    pauseWaves();
                }
            }

            // The timer is armed by onWaveStart (the wave's time limit) or by onWaveEnd (the
            // interval between waves). When it fires, both indices move on, and tryAdvanceWave
            // handles the end of the list before a normal next wave is started.
            if (waveTimer.tickBy(deltaTime))
            {
                waveTimer.stop();


                sequenceIndex ++;
                waveIndex++;

                if(!tryAdvanceWave())
                {
                    startNextWave();
                }
            }
        }
        else if (isWaitingForSpawns && isLoop)
        {
            // Only a looping manager that paused for lack of spawn points resumes here. A switch
            // pause leaves isWaitingForSpawns false, so that manager needs a "resume" event.
            if (anySpawnPointActive())
            {
                resume();
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String arg, float data)
    {
        // Activation with 1 starts the waves whenever the manager is inactive, which is how a
        // switch-activated manager reruns after tryAdvanceWave has rewound it. Activation with 0
        // finishes the manager.
        if (arg.equalsIgnoreCase("activation"))
        {
            if (data == 1 && !isActive)
            {
                Debug.print("Activate WaveManager: " + this);
                isActive = true;
                startWaves();
            }
            else if (data == 0)
            {
                finish();
            }
        }
        if (arg.equalsIgnoreCase("pause"))
        {
            if (data == 1)
            {
                Debug.print("Pause WaveManager: " + this);
                isActive = false;
                // Like resume, the wave is only touched while it has not ended.
                if (currentWave != null && !waveEnded)
                {
                    currentWave.deactivate();
                }
            }
        }
        if (arg.equalsIgnoreCase("resume"))
        {
            if (data == 1)
            {
                Debug.print("Resume WaveManager: " + this);
                resume();
            }
        }
        // finish also releases this lock, so a manager that ends while locked frees the camera and
        // the players.
        if(arg.equalsIgnoreCase("lockScreenAndPlayer"))
        {
            if(data == 1)
            {
                CameraController.setRectLocked(true);
                ViewGameplay.playerQuery.setLocked(true);
            }
            else if(data == 0)
            {
                CameraController.setRectLocked(false);
                ViewGameplay.playerQuery.setLocked(false);
            }

        }
        if(arg.equalsIgnoreCase("scale"))
        {
            setScale(data);
        }

        if (arg.equalsIgnoreCase("rotation"))
        {
            rotation = data;
        }
    }

}
