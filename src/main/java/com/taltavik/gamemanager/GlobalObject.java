/*
 * A single shared entity that stays at the screen centre, plays shuffled runs of lightning
 * animations and receives level switch events. parseAnimToSet fills lightningNames and
 * remainingCount from a value such as "lightning*3". Each finished animation then reaches
 * animationStateComplete, which counts down, picks the next name and moves to a random depth until
 * the run ends. animationEvent and animationStateComplete share flashActive, so lights go off on
 * flashes and come back once per run. Both onSwitchEvent overloads pass every event to Lights
 * first, then adjust the current camera node, open the warning screen or start other gameplay
 * actions.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.ja4.Lights;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Collections;

public class GlobalObject extends Entity {
    /**
     * Created lazily by getInstance and cleared in _deallocateClass, so a later getInstance call
     * builds a fresh entity.
     */
    public static GlobalObject instance;

    /**
     * Shuffled animation names for the current run. lightningIndex walks them modulo
     * lightningCount, and remainingCount counts the animations still to play, including the one
     * playing.
     */
    public ArrayList<String> lightningNames;
    public int lightningCount, lightningIndex, remainingCount;

    /**
     * Range for the random drawOrder chosen at the start of a run and after each finished
     * animation.
     */
    public float minDrawOrder = -999, maxDrawOrder = -300;
    /**
     * Set by the first flash event of a run and cleared when the run ends, so
     * notifyExternalEvent621 is called once per run rather than once per flash.
     */
    public boolean flashActive;


    public GlobalObject(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // When no resources load, animation stays null and both update and paint skip the
        // skeleton.
        SkeletonResources sr = PolygonMap.getInstance().loadSkeletonResources(entityMapInfo, "lightning");
        if (sr != null) {
            animation = new SkeletonAnimation(this, sr);
            // Plays the animation named "blank" until parseAnimToSet starts a lightning run.
            animation.setAnimation(PlatformService.getStringId("blank"), false, -1);
        }
    }

    @Override
    public void _deallocateClass() {
        instance = null;
        super._deallocateClass();
    }

    /**
     * Returns the existing instance, ignoring the argument, or builds one. With null mapInfo it
     * makes a default EntityMapInfo named after the class and also registers the new entity with
     * the polygon map through EntityCreatorAlphaGuns2. A given mapInfo is only used to construct
     * the entity.
     */
    public static GlobalObject getInstance(EntityMapInfo mapInfo) {
        if (instance == null) {
            if(mapInfo == null){
                mapInfo = new EntityMapInfo();
                mapInfo.reset();
                mapInfo.name = GlobalObject.class.getSimpleName();
                instance = new GlobalObject(mapInfo);
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(),instance,instance.name, mapInfo.attributes);
            }
            else{
                instance = new GlobalObject(mapInfo);
            }
        }
        return instance;
    }
    @Override
    public void animationEvent(int eventId, float value, String eventName) {
        // Any event name containing "flash" counts. onFlashStart fires only on the first flash of
        // a run, but the light flash fires on every one.
        if(eventName.contains("flash")){
            // While lights are disabled, flash events change nothing, and flashActive keeps its
            // value.
            if(Lights.lightsEnabled) {
                if(!flashActive) {
                    flashActive = true;
                    PolygonMap.getInstance().notifyExternalEvent621();
                }

                Lights.toggleLightsImmediate("false");
            }
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        // Every finished animation moves the lightning to a new random depth between minDrawOrder
        // and maxDrawOrder.
        drawOrder = PlatformService.randomFloat(minDrawOrder,maxDrawOrder);
        // The count includes the animation that just finished. "lightning*3" therefore plays
        // three: 3→2 and 2→1 pick the next name, and 1→0 ends the run. A count of 0 or 1 also
        // plays just the first animation.
        remainingCount--;
        if (remainingCount > 0) {
            lightningIndex++;
            // Wraps with modulo, so with seven names the eighth animation of a run reuses the
            // first shuffled name.
            int s = PlatformService.getStringId(lightningNames.get(lightningIndex % lightningCount));
            animation.setAnimation(s, true, 1);
        } else {
            // The end of the run restores lights, clears flashActive and calls
            // notifyExternalEvent622 only while lights are enabled.
            if(Lights.lightsEnabled) {
                flashActive = false;
                PolygonMap.getInstance().notifyExternalEvent622();
                Lights.toggleLightsImmediate("true");
            }
        }
    }
    @Override
    public void onSwitchEvent(Switch_v2 eventSwitch, String typeName, float dataFloat) {
        // Lights sees every float event, whatever its type name, before the camera and warning
        // handling below.
        Lights.onSwitchFloat(eventSwitch,typeName,dataFloat);
        switch (typeName){
            case "drawOrder":
                // Keeps position.z and drawOrder equal; the next animationStateComplete replaces
                // drawOrder with a random value again.
                position.z = dataFloat;
                drawOrder = position.z;
                break;}
        // Camera settings change only when a current node exists. Each setting writes the same
        // value into both config and baseConfig.
        CamNode camNode = CameraController.getCurrentNode();
        if(camNode != null){
            if(typeName.equalsIgnoreCase("offsetX")){
                camNode.config.offsetX = camNode.baseConfig.offsetX = dataFloat;
            }else if(typeName.equalsIgnoreCase("offsetY")){
                camNode.config.offsetY = camNode.baseConfig.offsetY = dataFloat;
            }else if(typeName.equalsIgnoreCase("lerp")){
                camNode.config.lerp = camNode.baseConfig.lerp = dataFloat;
            }else if(typeName.equalsIgnoreCase("scaleMax")){
                camNode.config.minZoom = camNode.baseConfig.minZoom = dataFloat;

            }else if(typeName.equalsIgnoreCase("dieAndExitBonusArea")){
                // This key sits inside the camera-node check, so it does nothing when no node is
                // current.
                ViewGameplay.getPlayerJA4().handleDeath(null,0,true,false);
            }
        }
        if(typeName.contains("showWarning")){
            // the switch name follows a fixed-length prefix
            String warningSwitch = typeName.substring(22);
            // The switch whose name follows the prefix is looked up in the entity map and stored
            // on ScreenWarning after the screen is shown.
            Switch_v2 controllerSwitch = (Switch_v2) PolygonMap.entityMap.get(warningSwitch);
            ViewGameplay.showScreen(ViewGameplay.warningScreen);
            ScreenWarning.warningSwitch = controllerSwitch;

        }
    }

    @Override
    public void paint(PolygonSpriteBatch glg, Point cameraPosition) {
        // Particles are painted first, so the lightning skeleton draws over them in this entity's
        // draw slot.
        ParticleEffectManager.paint(glg,cameraPosition);
        if (animation != null) {
            SpineSkeleton.renderAtPoint(glg, animation.spineSkeleton.skeleton, cameraPosition);
        }
    }

    @Override
    public void resetEntity() {
    }
    @Override
    public void parseAnimToSet(String animName) {
        // A null name does nothing, and names containing neither keyword go to the base class
        // handling.
        if (animName == null) {
            return;
        }
        // The value has the form name*count, for example "multiLightning*4". The part after '*'
        // becomes remainingCount, and a value without '*' makes components[1] out of range.
        if(animName.contains("multiLightning")){

            // Two names, multiLightning1 and multiLightning2, so the run alternates between them
            // in shuffled order.
            lightningCount = 2;
            drawOrder = PlatformService.randomFloat(minDrawOrder,maxDrawOrder);
            lightningNames = new ArrayList<>();
            for (int i = 0; i < lightningCount; i++) {
                lightningNames.add("multiLightning" + (i + 1));
            }
            // Shuffles the backing list in place, so each run starts from a random name and then
            // cycles in that order.
            Collections.shuffle(lightningNames.list);

            String[] components = animName.split("\\*");
            lightningIndex = 0;
            remainingCount = Integer.parseInt(components[1]);
            animation.setAnimation(PlatformService.getStringId(lightningNames.get(lightningIndex)), true, 1);
        }
        else if (animName.contains("lightning")) {
            // Same steps as the branch above, with seven names from lightning1 to lightning7.
            lightningCount = 7;
            drawOrder = PlatformService.randomFloat(minDrawOrder,maxDrawOrder);
            lightningNames = new ArrayList<>();
            for (int i = 0; i < lightningCount; i++) {
                lightningNames.add("lightning" + (i + 1));
            }
            Collections.shuffle(lightningNames.list);

            String[] components = animName.split("\\*");
            lightningIndex = 0;
            remainingCount = Integer.parseInt(components[1]);
            animation.setAnimation(PlatformService.getStringId(lightningNames.get(lightningIndex)), true, 1);
        } else {
            super.parseAnimToSet(animName);
        }
    }

    @Override
    public void delayedUpdate() {

    }
    @Override
    public void update() {
        if(animation == null)
            return;

        // Each frame pins the entity to the world point under the centre of the design screen, so
        // it follows the camera.
        position.x = Utility.screenToWorldX(GameManager.designWidth/2.0f);
        position.y =  Utility.screenToWorldY(GameManager.designHeight/2.0f);

        animation.update();
    }

    @Override
    public void onSwitchEvent(Switch_v2 eventSwitch, String key, String value) {
        // As in the float overload, Lights gets every string event before the handling below.
        Lights.onSwitchString(eventSwitch,key,value);
        if (key.equals("setRotation")){
            // value is an integer and a float joined by '_': "90_1.5" gives 90 and 1.5. The return
            // means no later branch sees setRotation.
            String[] splitValue = value.split("_");
            CameraController.startLerp(Integer.parseInt(splitValue[0]),Float.parseFloat(splitValue[1]));
            return;
        }
        CamNode camNode = CameraController.getCurrentNode();
        if(camNode != null){
            // Activates the named node and passes it the current node; an unknown name does
            // nothing.
            if(key.equalsIgnoreCase("setCamNode")|| key.equalsIgnoreCase("set")){
                CamNode otherNode = CameraController.findNodeByName(value);
                if(otherNode != null){
                    otherNode.activate(CameraController.getCurrentNode());
                }
            }else if(key.equalsIgnoreCase("setTargetObject")){
                Entity targetObject = (Entity) PolygonMap.entityMap.get(value);
                // The literal "Player" is replaced by the player from ViewGameplay, whatever the
                // entity map holds under that name.
                if(value.equals("Player")){
                    targetObject = ViewGameplay.getPlayerJA4();
                }
                CameraController.setCameraTarget(targetObject);
            }else if(key.equalsIgnoreCase("isTrapPlayerX")){
                camNode.config.isTrapPlayerX = camNode.baseConfig.isTrapPlayerX = (value.equalsIgnoreCase("true"));
            }else if(key.equalsIgnoreCase("isTrapPlayerY")){
                camNode.config.isTrapPlayerY = camNode.baseConfig.isTrapPlayerY = (value.equalsIgnoreCase("true"));
            }else if(key.equalsIgnoreCase("lockScrollX")){
                // A lock is stored as a byte: 1 for "true" in any case, and -1 for any other text.
                byte val = (value.equalsIgnoreCase("true")? (byte)1:(byte)-1);
                camNode.config.lockScrollX = camNode.baseConfig.lockScrollX =val;
            }else if(key.equalsIgnoreCase("lockScrollY")){
                byte val = (value.equalsIgnoreCase("true")? (byte)1:(byte)-1);
                camNode.config.lockScrollY = camNode.baseConfig.lockScrollY =val;
            }else if(key.equalsIgnoreCase("scrollFunction")){
                // Stores the index of the first option name that matches value, ignoring case.
                // With no match, scrollFunction keeps its value.
                for(int i=0;i<CamNode.scrollOptionNames.length;i++){
                    if(value.equalsIgnoreCase(CamNode.scrollOptionNames[i])){
                        camNode.config.scrollFunction = camNode.baseConfig.scrollFunction =i;
                        break;
                    }
                }
            }else if(key.equalsIgnoreCase("spineShake")){
                playSpineShake(value,camNode);
            }else if(key.equalsIgnoreCase("shake")){
                // The value has the form duration-intensity-startAt. Times are multiplied by 1000
                // and truncated, so "0.5-3-0.2" gives 500, 3.0 and 200.
                String[] values = Utility.split(value,"-");
                int duration = (int)(Float.parseFloat(values[0]) * 1000);
                float intensity = Float.parseFloat(values[1]);
                int startAt = (int)(Float.parseFloat(values[2]) * 1000);
                CameraController.shake(duration,intensity,startAt);
            }else if(key.equalsIgnoreCase("shakeX")){
                // Same format as shake, but drives the camera's translate shake with the final
                // flag set to true.
                String[] values = Utility.split(value,"-");
                int duration = (int)(Float.parseFloat(values[0]) * 1000);
                float intensity = Float.parseFloat(values[1]);
                int startAt = (int)(Float.parseFloat(values[2]) * 1000);
                GameManager.camera.startTranslateShake(duration,intensity,startAt,true);
            }
            else if(key.equalsIgnoreCase("vibrate")) {
                String[] values = Utility.split(value, "-");
                // The dash-separated parts go to Game.vibrate as strings.
                Game.vibrate(values);
            }
        }
        // The warning animation is set before the screen is shown so that the screen opens with it.
        if(key.contains("showWarning")){
            // the switch name follows a fixed-length prefix
            String warningSwitch = key.substring(22);
            Switch_v2 controllerSwitch = (Switch_v2) PolygonMap.entityMap.get(warningSwitch);
            ScreenWarning warning = (ScreenWarning) ViewGameplay.warningScreen;
            warning.setStartAnimation(value);
            ViewGameplay.showScreen(ViewGameplay.warningScreen);
            ScreenWarning.warningSwitch = controllerSwitch;
        }
        else if (key.contains("enemyBlink")) {
            Enemy.setBlink(Boolean.parseBoolean(value));
        }else if (key.contains("resetLevelTime")) {
            ViewGameplay.levelTimer.resetElapsed();
        } else if (key.contains("showBonusComplete")) {
            ViewGameplay.showBonusMessage();
        } else if(key.contains("animToSet")){
            parseAnimToSet(value);
        }else{
            // Fallback form nodeName-ignorePlayerCollision: "boss-ignorePlayerCollision" with
            // value "true" calls setDisabled(true) on that node. This runs even when no camera
            // node is current, and keys without a dash are ignored.
            String[] keys = key.split("-");
            if(keys.length > 1){
                if (keys[1].equalsIgnoreCase("ignorePlayerCollision")) {
                    camNode = CameraController.findNodeByName(keys[0]);
                    if(camNode != null){
                        camNode.setDisabled(Boolean.parseBoolean(value));
                    }
                }
            }

        }
    }
    /**
     * Starts a spine camera shake from "animName*loops". The label of node name and value is
     * passed only in debug mode, otherwise null.
     */
    public final void playSpineShake(String value, CamNode camNode) {
        String[] spineArgs = value.split("\\*");
        // value format: animName*loops, loops defaults to 1
        int loops = 1;
        if(spineArgs.length != 1)
            loops = Integer.parseInt(spineArgs[1]);
        GameManager.camera.startSpineShake(PlatformService.getStringId(spineArgs[0]),loops, Debug.debugMode ?(camNode.name + " " + value) : null);
    }
}
