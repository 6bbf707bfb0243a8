/*
 * A map entity that plays a set of actor timelines, loaded from a per-cinematic JSON snippet, as
 * one unit. After the whole map is built, onCreatedAllObjects loads the snippet. That step
 * resolves each named actor to a map entity, attaches an EntityTimeLineManager keyed by this
 * cinematic's UID and takes the duration as the latest end time. activate registers the cinematic
 * with CinematicManager, notifies the actors and marks them all as running. Actors report back
 * through onActorFinished, which uses up loops and either restarts or deactivates. Switch events
 * can activate, deactivate, reverse, pause or resume it. update ticks a subset of actors, widens
 * the cinematic's bounds and adds visible actors to the map's active list.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class Cinematic extends Entity {
	/**
	 * Playback direction, 1 or -1; reverse flips it and tells each actor.
	 */
	public int direction = 1;
	public float duration;
	public ArrayList<Entity> actors;
	/**
	 * The same entities as actors, keyed by snippet name with quotes removed; used for the debug
	 * link drawing.
	 */
	public DictionaryKeyValue<String, Entity> actorsByName;
	/**
	 * The subset of actors that update ticks each frame, chosen by type in loadSnippets.
	 */
	public ArrayList<Entity> actorsToUpdate;
	public PolygonMap polygonMap;
	public float[] bounds;
	public float left;
	public float right;
	public float top;
	public float bottom;
	public String label;
	public int loopCount;
	public int remainingLoops;
	public boolean activateOnStart;
	public boolean isDebugHidden;
	public boolean isActive;
	
	/**
	 * Keys are the actors whose timelines have not finished in the current pass; the values are
	 * unused placeholders of 1.
	 */
	public DictionaryKeyValue runningActors;
	public DictionaryKeyValue parameters = null;

	public boolean deallocating = false;
	
	public Cinematic(String name, float[] pos, float[] bounds, DictionaryKeyValue parameters, PolygonMap polygonMap, EntityMapInfo entityMapInfo) {
		super(entityMapInfo);
		this.name = name;
		this.position = new Point(pos[0], pos[1]);
		this.bounds = bounds;
		this.parameters = parameters;
		this.polygonMap = polygonMap;
		// Defaults to one pass when the map gives no loopCount; a non-numeric value makes parseInt
		// throw.
		this.loopCount = Integer.parseInt((String)parameters.getOrDefault("loopCount", "1"));
		// Only the presence of an "activate" key matters, not its value.
		this.activateOnStart = parameters.containsKey("activate");
		this.remainingLoops = loopCount;
		
		// World-space bounds: bounds holds left, top, right and bottom offsets from pos. For
		// example, pos (100, 50) with bounds (-10, -20, 30, 40) gives left 90, top 30, right 130
		// and bottom 90.
		this.left = pos[0] + bounds[0];
		this.top = pos[1] + bounds[1];
		this.right = pos[0] + bounds[2];
		this.bottom = pos[1] + bounds[3];
		
		runningActors = new DictionaryKeyValue();
	}
	
	private void pauseTimelines() {
		Debug.log("pause cinematic: " + name);
		for (int i = 0; i < actors.size(); i++) {
			EntityTimeLineManager etl = actors.get(i).entityTimeLineManagerCollection.get(getUID());
			// Each actor keeps one timeline manager per cinematic, found by this cinematic's UID;
			// 0 stops playback and resumeTimelines sets it back to 1.
			etl.playState = 0;
		}
	}
	
	private void resumeTimelines() {
		Debug.log("resume cinematic: " + name);
		for (int i = 0; i < actors.size(); i++) {
			EntityTimeLineManager etl = actors.get(i).entityTimeLineManagerCollection.get(getUID());
			etl.playState = 1;
		}
	}
	
	public void activate() {
		// A second activate while active is ignored, so actors are not started twice and
		// runningActors is not reset mid-play.
		if (this.isActive) {
			Debug.log("Cinematic " + name + " is Already Active");
			return;
		}
		Debug.log("Activate Cinematic: " + name);
		// The cinematic is registered for updates before the actors are told it started.
		CinematicManager.addToUpdateList(this);
		for (int i = 0; i < actors.size(); i++) {
			actors.get(i).onCinematicStarted(this);
		}
		resetRunningActors();
		this.isActive = true;
	}
	
	public void computeDuration() {
		// Starts at the lowest int value so that any actor's end time replaces it; with no actors
		// that value stays as the duration.
		duration = -2147483647.0f;
		for (int i = 0; i < actors.size(); i++) {
			Entity entity = actors.get(i);
			EntityTimeLineManager etl = entity.entityTimeLineManagerCollection.get(getUID());
			if (duration <= etl.endTime) {
				duration = etl.endTime;
			}
		}
	}
	
	public final void loadSnippets() {
		String path = (GameManager.currentView instanceof ViewGameplay ? LevelInfo.getCurrentLevel().getMapPath() : entityMapInfo.mapPath);
		if (!(GameManager.currentView instanceof ViewGameplay)) {
			// Outside gameplay the folder is rebuilt under maps/GUI: the text after "GUI/" up to
			// the last slash is kept. For example, "x/GUI/shop/map.json" gives "maps/GUI/shop".
			path = path.substring(path.indexOf("GUI") + 4, path.lastIndexOf("/"));
			path = "maps/GUI/" + path;
		}
		else {
			path = path.substring(0, path.lastIndexOf("/"));
		}

		// With no snippet file the method returns before creating actors, actorsByName and
		// actorsToUpdate, so all three stay null.
		if(AssetsBundleManager.isMissing(path + "/Snippets/" +  name + ".json")){
			return;
		}
		FileHandle handle = AssetsBundleManager.getFileHandle(path + "/Snippets/" + name + ".json");
		JsonValue jsonValue = new JsonReader().parse(handle);
		actorsByName = new DictionaryKeyValue();
		actors = new ArrayList<Entity>();
		actorsToUpdate = new ArrayList<Entity>();
		JsonValue actorsJsonValue = jsonValue.get("actors");
		for (int i = 0; i < actorsJsonValue.size;i++) {
			JsonValue val = actorsJsonValue.get(i);
			String actorname = val.name.replaceAll("'", "");
			Entity actor = (Entity) PolygonMap.entityMap.get(actorname);
			// A name that matches no entity but contains "GUI_Button_Collider" is resolved through
			// the matching collision polygon's belongsTo property.
			if(actor == null && actorname.contains("GUI_Button_Collider"))
			{
				actor = findActorCollider(actorname);
			}
			if (actor != null) {
				actorsByName.put(actorname, actor);
				actors.add(actor);
				float scaleX = Float.parseFloat(val.get("setup").get("scale").getString("x"));
				float scaleY = Float.parseFloat(val.get("setup").get("scale").getString("y"));
				
				// Only polygon decorations and camera objects take the snippet's scale and Z
				// rotation; every other actor is set to scale 1 and rotation 0.
				if (actor instanceof DecorationPolygon || actor instanceof CameraObject)
				{
					actor.setUpScale.x = scaleX;
					actor.setUpScale.y = scaleY;
				}
				else {
					actor.setUpScale.x = 1;
					actor.setUpScale.y = 1;
					actor.setUpRotation.z = 0;
				}
				if (actor instanceof DecorationPolygon || actor instanceof CameraObject) {
					actor.setUpRotation.z = Float.parseFloat(val.get("setup").get("rotation").getString("z"));
				}

				EntityTimeLineManager etlManager = EntityTimeLineManager.create(val, this, actor);
				actor.addCinematicData(getUID(), etlManager);

				// Ticked by update: decoration animations except two excluded IDs, decoration
				// images, and polygon decorations that are not moving polygons.
				if ((actor instanceof DecorationAnimation && actor.ID != 99914 && actor.ID != 99915) || actor instanceof DecorationImage  || (!(actor instanceof DecorationPolygonMoving) && actor instanceof DecorationPolygon))
					actorsToUpdate.add(actor);
				Debug.log("actorJsonValue " + actorname + " added for node "+ name);
			}
		}

		computeDuration();

		// Activation waits until every actor has its timeline and the duration is known.
		if (activateOnStart) {
			activate();
		}
		Debug.log("Cinematic duration " + duration);
	}
	
	public void deactivate() {
		Debug.log("Deactivate cineamtic: " + this);
		// reset restores the loop count, refills runningActors and clears isActive before the
		// cinematic leaves the update list.
		reset();
		CinematicManager.removeFromUpdateList(this);
		if(actors != null) {
			for (int i = 0; i < actors.size(); i++) {
				actors.get(i).onCinematicFinished(this);
			}
		}
	}

	public final void drawActorLinks(PolygonSpriteBatch polyBatch, Point cameraPosition) {

		if(actorsByName == null)
		{
			return;
		}
		Object [] entities = actorsByName.values();
		for(int i=0;i<entities.length;i++)
		{
			Entity entity = (Entity) entities[i];
			// Each link is drawn in two coloured halves, from the cinematic to the midpoint and
			// from the midpoint to the actor.
			float midX = (entity.position.x+position.x)/2;
			float midY = (entity.position.y+position.y)/2;
			Bitmap.drawLine(polyBatch,position.x-cameraPosition.x, position.y-cameraPosition.y, midX-cameraPosition.x, midY-cameraPosition.y, 3, 194, 66, 244, 255);
			Bitmap.drawLine(polyBatch,midX-cameraPosition.x, midY-cameraPosition.y, entity.position.x-cameraPosition.x, entity.position.y-cameraPosition.y, 3, 64, 6, 86, 255);

		}
	}

	public final Entity findActorCollider(String name) {

		for(int i=0;i<PolygonMap.getInstance().collisionPolys.size();i++)
		{
			CollisionPoly collisionPoly = (CollisionPoly)PolygonMap.getInstance().collisionPolys.get(i);
			if(collisionPoly.name.equals(name))
			{
				if(collisionPoly.properties!=null)
				{
					String belongsToName = (String) collisionPoly.properties.get("belongsTo");
					// Only the first collision polygon with a matching name is checked for a
					// belongsTo property; a match without properties lets the search go on.
					return (Entity) PolygonMap.entityMap.get(belongsToName);
				}
			}

		}
		return null;
	}

	/**
	 * runningActors holds actors still running; when the last one is removed a loop is used up,
	 * and reaching zero deactivates, otherwise every actor restarts.
	 */
	public void onActorFinished(Entity entity, EntityTimeLineManager timeLine) {
		
		this.runningActors.remove(entity);
		if (this.runningActors.size() == 0) {
			// remainingLoops is decremented before the test. With loopCount 3 the cinematic
			// restarts twice and deactivates on the third finish. With loopCount 0 the first
			// decrement gives -1, so it never reaches zero and the cinematic repeats until it is
			// deactivated some other way.
			if (--this.remainingLoops == 0) {
				deactivate();
			} else {
				restart();
			}
		}
	}
	
	public void updateTimelines()
	{
		// Same scan as computeDuration, but each timeline is recalculated before its end time is
		// read.
		duration = -2147483647.0f;
		for(int i=0; i<actors.size();i++)
		{
			EntityTimeLineManager etl = actors.get(i).entityTimeLineManagerCollection.get(getUID());
			etl.recalculate();
			if(duration <= actors.get(i).entityTimeLineManagerCollection.get(getUID()).endTime)
			{
				duration = actors.get(i).entityTimeLineManagerCollection.get(getUID()).endTime;

			}

		}
	}

	public final void resetRunningActors() {

		runningActors.clear();
		for (int i = 0; i < actors.size(); i++) {
			// Each actor becomes running again; the 1 is only a placeholder value.
			runningActors.put(actors.get(i), 1);
		}
	}

	public void removeActor(Entity entity) {
		
		this.actors.remove(entity);
		if (this.isActive) {
			runningActors.remove(entity);
		}
	}
	
	public void resetForcedFrames() {
		for (int i = 0; i < actors.size(); i++) { actors.get(i).cinematicForcedFrame = -999; }
	}
	
	public void restart() {
		// Actors are flagged as playing and told the cinematic started, but the remaining loop
		// count is left unchanged.
		for (int i = 0; i < actors.size(); i++) { actors.get(i).isCinematicPlaying = true; actors.get(i).onCinematicStarted(this); }
		resetRunningActors();
	}

	@Override
	public void _deallocateClass()
	{
		if(deallocating)
		{
			return;
		}
		// The deallocating flag makes a nested call return at once; it is cleared at the end, so a
		// later call runs again.
		deallocating = true;
		if (parameters != null) { parameters  = null; }

		// Entities held in more than one of actorsByName, actors and actorsToUpdate have
		// _deallocateClass called once for each collection.
		if (actorsByName != null) {
			Iterator i = actorsByName.keyIterator();
			while(i.hasNext()) {
				Object key = i.next();
				if (actorsByName.get(key) != null) actorsByName.get(key)._deallocateClass();
			}
			actorsByName.clear();
			actorsByName = null;
		}

		if (actors != null) {
			for (int i = 0; i < actors.size(); i++) {
				if (actors.get(i) != null) actors.get(i)._deallocateClass();
			}
			actors.clear();
			actors = null;
		}

		if (actorsToUpdate != null) {
			for (int i = 0; i < actorsToUpdate.size(); i++) {
				if (actorsToUpdate.get(i) != null) actorsToUpdate.get(i)._deallocateClass();
			}
			actorsToUpdate.clear();
			actorsToUpdate = null;
		}

		if (polygonMap != null) { polygonMap.dispose(); }
		polygonMap = null;
		super._deallocateClass();
		deallocating = false;
	}

	public void reverse()
	{
		direction = -direction;
		for (int i = 0; i < actors.size(); i++)
		{
			actors.get(i).onCinematicReversed(this);
		}
	}

	@Override
	public void drawBounds(PolygonSpriteBatch batch, Point cameraPosition) {
		Bitmap.drawText(batch, this.name, left, top + Bitmap.getFontHeight(), cameraPosition);
		// Debug-hidden cinematics draw all four edges green; otherwise each edge gets its own
		// colour.
		if(!isDebugHidden) {
			Bitmap.drawLine(batch, left - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 255, 0, 255);
			Bitmap.drawLine(batch, right - cameraPosition.x, top - cameraPosition.y, right - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 150, 0, 255);
			Bitmap.drawLine(batch, right - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, top - cameraPosition.y, 3, 64, 224, 208, 255);
			Bitmap.drawLine(batch, right - cameraPosition.x, bottom - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 0, 0, 255, 255);
		}
		else {
			Bitmap.drawLine(batch, left - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 0, 255, 0, 255);
			Bitmap.drawLine(batch, right - cameraPosition.x, top - cameraPosition.y, right - cameraPosition.x, bottom - cameraPosition.y, 3, 0, 255, 0, 255);
			Bitmap.drawLine(batch, right - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, top - cameraPosition.y, 3, 0, 255, 0, 255);
			Bitmap.drawLine(batch, right - cameraPosition.x, bottom - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 0, 255, 0, 255);
		}
	}

	@Override
	public void animationStateComplete(int state) {

	}

	@Override
	public void animationEvent(int eventId, float value, String event) {

	}

	@Override
	public void resetEntity() {

	}

	@Override
	public void onCreatedAllObjects() {
		loadSnippets();

	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void onSwitchEvent(Switch_v2 trigger, String type, String data) {
		if (type.contains("activate")) {
			// Only the exact strings "0" and "0.0" deactivate; any other value activates.
			if (data.equals("0.0") || data.equals("0")) {
				deactivate();
			} else {
				activate();
			}
		}
	}

	@Override
	public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
		if (Debug.debugEnabled && !DebugEntityEditor.showControls) {
			Bitmap.drawText(batch, "Direction:" + direction, this.position.x, this.position.y + 25, cameraPosition);
			Bitmap.drawText(batch, (isActive ? "on " : "off "), this.position.x, this.position.y + 50, cameraPosition);
		}
		if (Debug.showBounds) {
			drawBounds(batch, cameraPosition);
			drawActorLinks(batch, cameraPosition);
		}
	}

	@Override
	public void reset() {
		this.remainingLoops = loopCount;
		if (actors != null) {
			resetRunningActors();
		}
		this.isActive = false;
	}

	@Override
	public void setKeepAlive() {
		// Defaults to keeping the cinematic alive when the map gives no keepAlive attribute.
		keepAlive = Boolean.parseBoolean((String)this.entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
	}

	@Override
	public boolean shouldUpdateObject(Rect currentRect) {
		// In the level with code 100 the cinematic always updates; elsewhere it updates only when
		// its bounds overlap the rect. Edges that only touch do not count as overlap.
		if (PolygonMap.getInstance().levelCode == 100) {
			return true;
		}
		return left < currentRect.right && right > currentRect.left && top < currentRect.bottom && bottom > currentRect.top;
	}

	@Override
	public void stopSoundsOnSleep() {
		for (int i = 0; i < actors.size(); i++) {
			actors.get(i).stopSoundsOnSleep();
		}
	}
	@Override
	public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
		{
			super.updateFromParent(dx, dy, dtheta, sin, cos);
			// Only the parent's translation moves the bounds; dtheta is not applied to them.
			this.left += dx; this.right += dx;
			this.top += dy; this.bottom += dy;
		}
	}

	@Override
	public void onSwitchEvent(Switch_v2 trigger, String type, float data) {
		// Checks are substring tests in this order, so any type containing "activate",
		// "deactivate" included, goes to the first branch.
		if (type.contains("activate")) {
			if (data == 0) {
				deactivate();
			} else {
				activate();
			}
		}
		else if (type.contains("reverse")) {
			reverse();
		}
		else if (type.contains("pause")) {
			pauseTimelines();
		}
		else if (type.contains("resume")) {
			resumeTimelines();
		}
	}
	
	@Override
	public void update() {
		// actorsToUpdate must already be loaded, so update must not run when the snippet was
		// missing.
		for (int i = 0; i < actorsToUpdate.size(); i++) {

			Entity actor = actorsToUpdate.get(i);
			actor.updateEntity();
			// Actors with either of these two IDs are also recorded in the map's updatedEntityIds,
			// keyed by UID.
			if(actor.ID == 99913 || actor.ID == 9991)
				PolygonMap.getInstance().updatedEntityIds.put(actor.UID,1);
			// The bounds only ever grow here. They end up enclosing every ticked actor's parallax
			// bounds, which in turn widens the overlap test in shouldUpdateObject.
			left = Math.min(left, actor.getLeftWithParallax());
			right = Math.max(right, actor.getRightWithParallax());
			top = Math.min(top, actor.getTopWithParallax());
			bottom = Math.max(bottom, actor.getBottomWithParallax());
			// Only actors fully inside the paint rect are added to the map's active list.
			if (actor.areObjectBoundsInsideRect(PolygonMap.paintRect))
				polygonMap.addActiveEntity(actor);


		}
	}
}
