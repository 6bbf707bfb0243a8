/*
 * Map-placed trigger entity for a quick-time sequence. The constructor sets its bounds from the
 * map data, loads skeleton resources and reads its tuning attributes, each with a default when the
 * attribute is absent. onCreatedAllObjects turns the comma-separated belongsTo IDs into the
 * linkedEnemies list. A switch event named activate calls startQuickTimeEvent, which cancels
 * controllers, stores this object on ViewGameplay's cutscene screen and shows that screen. The
 * update, animation and normal paint hooks are empty, so the object draws only through paintDebug.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ScreenCutscene;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class CutsceneObject extends Entity {

	/**
	 * Loaded once in the constructor under the type name CutsceneObject and never reassigned.
	 */
	public final SkeletonResources skeletonResources;
	/**
	 * Filled in onCreatedAllObjects with Enemy entities only. An ID listed twice in belongsTo is
	 * added twice.
	 */
	public ArrayList linkedEnemies;
	public int animationType;

	/**
	 * The values below are parsed from map attributes and stored; this class never reads them
	 * after construction. Several attribute keys differ from the field names, e.g. noOfSeconds
	 * feeds durationSeconds.
	 */
	public String quickTimeEventType;
	public float durationSeconds;
	public float minDamage;
	public float maxDamage;
	public float rotationSpeed;
	public float barIncreasePercent;
	public float barDecreaseSpeed;
	public int touchCirclesToScore100;
	public float touchCircleInterval;

	public CutsceneObject(EntityMapInfo entityMapInfo) {
		super(entityMapInfo);
		// updateBounds reads position, so it uses whatever position the Entity constructor has
		// already set.
		updateBounds(entityMapInfo);

		PolygonMap polygonMap = PolygonMap.getInstance();
		skeletonResources = polygonMap.loadSkeletonResources(entityMapInfo, "CutsceneObject");

		linkedEnemies = new ArrayList();
		// The animToSet string, or "default" when absent, is turned into an int by hashAndStore,
		// and only that int is kept.
		animationType = PlatformService.hashAndStore((String) entityMapInfo.attributes.getOrDefault("animToSet", "default"));
		quickTimeEventType = (String) entityMapInfo.attributes.getOrDefault("quickTimeEventType", "circleRotate");
		// A non-numeric attribute makes Float.parseFloat throw NumberFormatException, and a
		// non-String attribute makes the cast throw ClassCastException; either one aborts
		// construction.
		durationSeconds = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("noOfSeconds", "6"));
		minDamage = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("minDamage", "1"));
		maxDamage = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("maxDamage", "4"));
		rotationSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("rotationSpeed", "2"));
		barIncreasePercent = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("barIncreasePercent", "3.6"));
		barDecreaseSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("barDecreaseSpeed", "1.2"));
		// Parsed as an int, so a value such as "6.0" throws, while the float fields accept it.
		touchCirclesToScore100 = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("noOfTouchCirclesToScore100", "6"));
		touchCircleInterval = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("touchCircleIntervalTimer", "0.2"));

	}

	public final void startQuickTimeEvent() {
		// Controllers are cancelled first. The cutscene field is then set before showScreen, so
		// the screen already holds this object when it is shown.
		ControllerManager.cancelAll();

		ScreenCutscene cutsceneScreen = ViewGameplay.cutsceneScreen;
		cutsceneScreen.cutscene = this;

		ViewGameplay.showScreen(cutsceneScreen);
	}

	@Override
	public void animationEvent(int eventIndex, float value, String eventName) {

	}

	@Override
	public void animationStateComplete(int state) {

	}

	/**
	 * Left empty: nothing is drawn in normal rendering.
	 */
	@Override
	public void paint(PolygonSpriteBatch pbData, Point debugScreenPos) {

	}

	@Override
	public void paintDebug(PolygonSpriteBatch pbData, Point debugScreenPos) {
		Bitmap.drawStringWithPoint(pbData, name, position.x, position.y, debugScreenPos);
		// The four lines trace the left, top, bottom and right edges of the bounds, each shifted
		// by debugScreenPos from world to screen space.
		Bitmap.drawLine(pbData, left - debugScreenPos.x, top - debugScreenPos.y, left - debugScreenPos.x, bottom - debugScreenPos.y, 3, 120, 120, 255, 255);
		Bitmap.drawLine(pbData, left - debugScreenPos.x, top - debugScreenPos.y, right - debugScreenPos.x, top - debugScreenPos.y, 3, 120, 120, 255, 255);
		Bitmap.drawLine(pbData, left - debugScreenPos.x, bottom - debugScreenPos.y, right - debugScreenPos.x, bottom - debugScreenPos.y, 3, 120, 120, 255, 255);
		Bitmap.drawLine(pbData, right - debugScreenPos.x, bottom - debugScreenPos.y, right - debugScreenPos.x, top - debugScreenPos.y, 3, 120, 120, 255, 255);
	}

	@Override
	public void resetEntity() {

	}

	@Override
	public void update() {

	}

	/**
	 * bounds holds offsets from position as [left, top, right, bottom]. For example, position.x
	 * 100 with bounds[0] -20 and bounds[2] 30 gives left 80 and right 130.
	 */
	public final void updateBounds(EntityMapInfo entityMapInfo) {
		left = position.x + entityMapInfo.bounds[0];
		right = position.x + entityMapInfo.bounds[2];
		top = position.y + entityMapInfo.bounds[1];
		bottom = position.y + entityMapInfo.bounds[3];
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		// For belongsTo "e1,e2" the loop looks up e1 and then e2 in PolygonMap.entityMap. When the
		// attribute is absent, linkedEnemies stays empty.
		String linkedID = (String) entityMapInfo.attributes.get("belongsTo");
		if(linkedID!=null) {
			String[] linkedIDs = Utility.splitBy(linkedID, ",");

			for(int i = 0; i< linkedIDs.length; i++) {
				Entity entity = (Entity) PolygonMap.entityMap.get(linkedIDs[i]);
				// IDs with no matching entity are skipped silently.
				if(entity == null) continue;

				if(entity instanceof Enemy) {
					linkedEnemies.add((Enemy) entity);
				}
				else {
					// A non-Enemy link only raises a dialog; the loop goes on with the remaining
					// IDs.
					PlatformService.showDialogSimple("ERROR IN " + name, "NON-ENEMY CONNECTED: " + entity.name);

				}
			}
		}
	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void onSwitchEvent(Switch_v2 aSwitch, String eventName, String interactionName) {
		// Any event name other than activate is ignored. A null eventName would throw
		// NullPointerException here.
		if(eventName.equals("activate")) {
			startQuickTimeEvent();
		}
	}

	@Override
	public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float value) {
		if(eventName.equals("activate")) {
			// Only an exact value of 1 starts the sequence, so 0 or 0.5 do nothing. Each
			// qualifying event calls startQuickTimeEvent again.
			if(value == 1)
				startQuickTimeEvent();
		}
	}

}
