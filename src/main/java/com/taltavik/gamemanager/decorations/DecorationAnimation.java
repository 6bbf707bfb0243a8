/*
 * A decoration entity that draws a Spine skeleton and is configured entirely from map attributes.
 * The constructor loads the skeleton, reads scale, axis locks, depth, music and proximity
 * settings, then builds collision and animation mixes. Each update follows an optional parent
 * bone, offsets the skeleton by a parallax shift measured from the camera centre, and pushes scale
 * and rotation onto the root bone. Completion callbacks chain music animation to return animation,
 * and ready to fly to removal. Switch and cinematic events toggle visibility and activation, and
 * both gate painting; the static phase and counter are shared by every instance.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.MusicSpineEventManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DecorationAnimation extends Entity {
	/**
	 * Flips between 1 and 2 in toggleAlternatingPhase; its value and the parity of updateCounter
	 * decide in applySkeletonSettings which frames get a full skeleton update.
	 */
	public static int alternatingPhase=1;
	public boolean deallocating=false;
	/**
	 * Incremented by every instance's update(), even inactive ones, and reset to 1 on each phase
	 * toggle.
	 */
	public static int updateCounter=0;
	public boolean staticX;
	public boolean staticY;

	public float musicStartTime;
	public float musicEndTime;
	public int[] musicAnimIds;
	public String musicEventName;
	public int musicEventIndex;
	public int currentMusicAnim;
	/**
	 * Zero means no return animation has been captured yet; update() records the current
	 * frameIndex only while this is still zero.
	 */
	public int returnAnim; // the animation to return to after the music events are complete
	public SkeletonResources resources;
	public boolean lockX;
	public boolean lockY;
	public float parallax;
	public float boundsWidth;
	public float boundsHeight;
	public CollisionSpine collision;
	public boolean suspended;
	public float baseLeft;
	public float baseRight;
	public float baseTop;
	public float baseBottom;
	public int frameRate;
	public boolean rotateWithBone;
	public boolean ignoreBoneScale;
	public boolean activated;
	public int readyAnim;
	public int flyAnim;
	/**
	 * -999 is the sentinel for the ready/fly proximity behaviour being off.
	 */
	public int playerRange=-999;
	/**
	 * Copied from position at construction and again at the start of each update's parallax step;
	 * it is the anchor for parallax shifts and for shouldUpdateObject.
	 */
	public Point origin;
	public boolean hasHelpBubble;
	public String[] hideConditions;

	public int scaleXSign;
	public boolean visibleFlag;
	public boolean ignoreDeltaTime;
	public boolean dontRotateWithParent;

	/**
	 * Replays the initial animation from the stored map info, so a reactivated decoration restarts
	 * its configured animation.
	 */
	public void activate()
	{
		visibleFlag=true;
		activated=true;
		setInitialAnimation(null,entityMapInfo);
	}

	public void createCollision()
	{
		collision=new CollisionSpine(animation.spineSkeleton.skeleton);
	}

	public void deactivate()
	{

		visibleFlag=false;
		activated=false;
	}

	/**
	 * loadSkeleton must run first, because initFromMapInfo and createCollision both reach into
	 * animation.spineSkeleton. scaleXSign keeps the sign of the map scale, while setScale only
	 * ever receives absolute values.
	 */
	public DecorationAnimation(SkeletonResources resources, EntityMapInfo eMapInfo)
	{
		super(eMapInfo);
		ID = 99913;
		origin=new Point(position);


		loadSkeleton(resources);
		// Marks help-bubble skeletons by path substring; parseAnimToSet gives these two extra
		// animation updates.
		if(resources.basePath.contains("levelHelpBubble_skeleton"))
			hasHelpBubble=true;

		initFromMapInfo(resources,eMapInfo);
		createCollision();

		// The hide condition string is split on '|', so "a|b" yields two conditions.
		String hideCondition=(String) eMapInfo.attributes.get("hideCondition");
		if(hideCondition!=null)
			hideConditions=Utility.splitBy(hideCondition,"\\|");

		if(eMapInfo.attributes.containsKey("mixing"))
			applyMixing((String) eMapInfo.attributes.get("mixing"));
		scaleXSign=Utility.signOf(eMapInfo.scale[0]);
		visibleFlag=Boolean.parseBoolean((String) eMapInfo.attributes.getOrDefault("visible","true"));
		ignoreDeltaTime=Boolean.parseBoolean((String) eMapInfo.attributes.getOrDefault("ignoreDeltaTime","false"));
		dontRotateWithParent=Boolean.parseBoolean((String) eMapInfo.attributes.getOrDefault("dontRotateWithParent","false"));


		animation.setScale(getScaleX(),getScaleY());

		if (tintColor != null)
			animation.spineSkeleton.skeleton.setColor(tintColor);

		isDecoAnim=true;
	}
	/**
	 * Sets the same mix time for every ordered pair of animations, including each animation with
	 * itself, so 4 animations produce 16 calls.
	 */
	private void applyAllMixes(String mixTime)
	{
		float mix=Float.parseFloat(mixTime);
		Array<com.esotericsoftware.spine.Animation> animations=animation.spineSkeleton.skeleton.getData().getAnimations();
		for(int i=0;i<animations.size;i++)
		{
			for(int j=0;j<animations.size;j++)
				this.animation.spineSkeleton.setMixAnimations(animations.get(i),animations.get(j),mix);
		}
	}
	/**
	 * Entries are separated by '|' and have the form "from,to,seconds", e.g.
	 * "idle,run,0.2|run,idle,0.3" sets two mixes. An "all,0.25" entry mixes every pair and ends
	 * processing, skipping later entries. Any other shape logs an error and moves on.
	 */
	private void applyMixing(String mixing)
	{
		String[] mixes=mixing.split("\\|");
		for(int i=0;i<mixes.length;i++)
		{
			String[] frmToMix=mixes[i].split(",");
			if(frmToMix.length==3)
				this.animation.spineSkeleton.setMixByName(frmToMix[0],frmToMix[1],Float.parseFloat(frmToMix[2]));
			else if(frmToMix.length==2 && frmToMix[0].equals("all"))
			{
				applyAllMixes(frmToMix[1]);
				return;
			}
			else
				GameError.logError("Error in Mixing: "+name);
		}
	}

	/**
	 * Restarting the counter at 1 makes the parity test in applySkeletonSettings begin from a
	 * known point in each phase.
	 */
	public static void toggleAlternatingPhase()
	{
		updateCounter=1;
		if(alternatingPhase==1)
			alternatingPhase=2;
		else
			alternatingPhase=1;
	}

	/**
	 * Strict overlap test where top is smaller than bottom, so y grows downward. Bounds that only
	 * touch an edge do not count.
	 */
	public boolean isPathWayInsideRect(Rect rect) {
		return pathWay.boundLeft < rect.getLeft() + rect.getWidth() &&
				pathWay.boundRight > (rect.getLeft()) &&
				pathWay.boundTop < rect.getBottom() &&
				pathWay.boundBottom > rect.getTop();
	}

	/**
	 * Exceptions are printed and swallowed, so on failure animation is not assigned here and
	 * construction carries on.
	 */
	public void loadSkeleton(SkeletonResources resources)
	{
		this.resources=resources;
		try {

			SpineSkeleton spineSkeleton=new SpineSkeleton(this,resources);
			animation=new SkeletonAnimation(this,spineSkeleton);
			animation.spineSkeleton.skeletonPath=resources.basePath;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}


	/**
	 * The tint is reapplied after drawing so the skeleton still carries it on the next frame.
	 */
	public void paintSkeleton(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPoint)
	{
		SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraDrawPoint);
		if (tintColor != null)
			animation.spineSkeleton.skeleton.setColor(tintColor);
	}

	/**
	 * lockX and lockY need the exact lowercase "true", while staticX and staticY use parseBoolean,
	 * which ignores case. Base bounds are centred on the map position: x=500, width 200, scale 1.5
	 * gives left 350 and right 650.
	 */
	public final void initFromMapInfo(SkeletonResources resources,EntityMapInfo eMapInfo)
	{
		setScale(Math.abs(eMapInfo.scale[0]),Math.abs(eMapInfo.scale[1]));
		lockX = ((String) eMapInfo.attributes.getOrDefault("lockX", "false")).equals("true");
		lockY = ((String) eMapInfo.attributes.getOrDefault("lockY", "false")).equals("true");
		staticX=Boolean.parseBoolean((String) eMapInfo.attributes.getOrDefault("staticX","false"));
		staticY=Boolean.parseBoolean((String) eMapInfo.attributes.getOrDefault("staticY","false"));

		// The attribute is a negative, so its absence means the decoration follows the bone's
		// rotation.
		rotateWithBone=!Boolean.parseBoolean((String) eMapInfo.attributes.getOrDefault("dontRotateWithParentBone","false"));
		setInitialAnimation(resources,eMapInfo);
		detectAdditiveBlend();
		readAnimationSize();
		left = baseLeft = (eMapInfo.position[0] - boundsWidth / 2f * Math.abs(eMapInfo.scale[0]));
		right = baseRight = (eMapInfo.position[0] + boundsWidth / 2f * Math.abs(eMapInfo.scale[0]));
		top = baseTop = (eMapInfo.position[1] - boundsHeight / 2f * Math.abs(eMapInfo.scale[1]));
		bottom = baseBottom = (eMapInfo.position[1] + boundsHeight / 2f * Math.abs(eMapInfo.scale[1]));
		// moveWithPlayer overrides the depth (z) in both the map info and the live position.
		if(eMapInfo.attributes.containsKey("moveWithPlayer"))
		{
			eMapInfo.position[2]=Float.parseFloat((String) eMapInfo.attributes.get("moveWithPlayer"));
			position.z=eMapInfo.position[2];
		}
		ignoreBoneScale=Boolean.parseBoolean((String) eMapInfo.attributes.getOrDefault("ignoreParentBoneScale","false"));
		if(eMapInfo.attributes.containsKey("frameRate"))
			frameRate=Integer.parseInt((String) eMapInfo.attributes.get("frameRate"));
		else
			frameRate=1;

		// Depth widens the culling bounds by z/(1000-z) times half of (scaled size + 4.2 design
		// sizes). With z=500, scaled width 200 and design width 1000, each side grows by
		// (200+4200)/2 = 2200. At |z| of exactly 1000 the float divisor is zero and the widening
		// becomes infinite.
		if(Math.abs(eMapInfo.position[2])<=1000f)
		{
			float paralaxX=Math.abs(eMapInfo.position[2])/(1000f-Math.abs(eMapInfo.position[2]))*(boundsWidth*getScaleX()+(GameManager.designWidth*4.2000003f))/2f;
			left-=paralaxX;
			paralaxX=Math.abs(eMapInfo.position[2])/(1000f-Math.abs(eMapInfo.position[2]))*(boundsWidth*getScaleX()+(GameManager.designWidth*4.2000003f))/2f;
			right+=paralaxX;
			float paralaxY=Math.abs(eMapInfo.position[2])/(1000f-Math.abs(eMapInfo.position[2]))*(boundsHeight*getScaleY()+(GameManager.designHeight*4.2000003f))/2f;
			top-=paralaxY;
			paralaxY=Math.abs(eMapInfo.position[2])/(1000f-Math.abs(eMapInfo.position[2]))*(boundsHeight*getScaleY()+(GameManager.designHeight*4.2000003f))/2f;
			bottom+=paralaxY;
		}

		// Depths up to 20 in magnitude count as no parallax; otherwise z=200 gives -0.2, and
		// z=-200 gives 0.2.
		if(Math.abs(eMapInfo.position[2])>20) {
			this.parallax = -eMapInfo.position[2] / 1000f;
		}else{
			this.parallax= 0;
		}

		// Activation and visibility start equal and default to on.
		visibleFlag = activated = ((String) eMapInfo.attributes.getOrDefault("activate", "true")).equals("true");

		// The part after the comma is a time range parsed into start and end. Each animation name
		// is hashed into an id, and update() cycles through these ids in order.
		String musicalSpineEventData=(String) eMapInfo.attributes.getOrDefault("musicalSpineEvents","---");//"loop3.ogg,11-13"
		if(!musicalSpineEventData.equals("---"))
		{
			String[] musicData=musicalSpineEventData.split(",");
			musicEventName=musicData[0];
			MusicSpineEventManager.loadWaveForm(musicEventName);
			float[] timeData=Utility.parseRange(musicData[1]);
			musicStartTime=timeData[0];
			musicEndTime=timeData[1];
			String[] animNames=((String) eMapInfo.attributes.getOrDefault("musicalSpineEventAnims","anim1,anim2")).split(",");
			musicAnimIds=new int[animNames.length];
			for(int i=0;i<animNames.length;i++)
				musicAnimIds[i]=PlatformService.hashAndStore(animNames[i]);
		}

		// When a range is set, the ready animation and one randomly chosen fly variant are fixed
		// once per instance.
		playerRange=Integer.parseInt((String) eMapInfo.attributes.getOrDefault("playerRange","-999"));
		if(playerRange!=-999)
		{
			readyAnim=PlatformService.hashAndStore("ready");
			flyAnim=PlatformService.hashAndStore("fly"+PlatformService.nextIntInRange(1,3));
		}
	}

	/**
	 * Places the skeleton at the anchor point plus the parallax shift.
	 */
	public void setSkeletonOffset(float farLeft,float farBottom,float left,float bottom)
	{
		animation.spineSkeleton.skeleton.setX(farLeft+left);
		animation.spineSkeleton.skeleton.setY(farBottom+bottom);
	}

	/**
	 * Stops at the first additive slot; it only ever sets the flag, never clears it.
	 */
	public void detectAdditiveBlend()
	{
		Array<Slot> slots=animation.spineSkeleton.skeleton.getSlots();
		BlendMode mode;
		for(int i=0;i<slots.size;i++)
		{
			mode=slots.get(i).getData().getBlendMode();
			if(mode ==BlendMode.additive)
			{
				isAdditiveAnim=true;
				return;
			}
		}

	}

	/**
	 * "*-1" is stripped, e.g. "walk*-1" plays "walk", and animCount stays -1 in every case. An
	 * empty name becomes "default". If play throws IllegalArgumentException, "default" is tried;
	 * if that fails too, the current animation is left untouched.
	 */
	public void setInitialAnimation(SkeletonResources resources,EntityMapInfo eMapInfo)
	{
		String animToSet=(String) eMapInfo.attributes.getOrDefault("animToSet","default");
		if(animToSet.equals(""))
			animToSet="default";
		String animName=null;
		int animCount=-1;
		if(animToSet.contains("*-1"))
			animName=animToSet.replace("*-1","");
		else
			animName=animToSet;

		try{
			animation.play(PlatformService.hashAndStore(animName), false, animCount);
			applySkeletonSettings(false);
		}
		catch(IllegalArgumentException e)
		{
			try{
				animation.play(PlatformService.hashAndStore("default"), false, -1);
				applySkeletonSettings(false);
			}
			catch(IllegalArgumentException e2)
			{
				return;
			}
		}
	}

	/**
	 * Size comes from the skeleton data, not from the current pose.
	 */
	public void readAnimationSize()
	{
		boundsWidth=animation.spineSkeleton.skeleton.getData().getWidth();
		boundsHeight=animation.spineSkeleton.skeleton.getData().getHeight();
	}

	/**
	 * The deallocating flag stops re-entry if a disposal or the superclass calls back into this
	 * method. The flag is cleared afterwards, so the object can be deallocated again later.
	 */
	@Override
	public void _deallocateClass() {
		if(deallocating)
			return;
		deallocating=true;
		if (animation != null)
			animation.deallocate();
		animation=null;
		if (resources != null)
		{
			resources.dispose();
		}
		resources = null;

		if(origin != null)
			origin.deallocate();
		origin = null;

		if (collision != null)
			collision.dispose();
		collision = null;

		super._deallocateClass();
		deallocating=false;
	}

	/**
	 * Forces the skeleton's X scale sign from scaleXSign and copies the entity's scale and
	 * rotation onto the root bone. With false, every call does a full update. With true, a full
	 * double-speed update runs only when phase and counter parity match: phase 1 with counter 3
	 * updates fully, counter 4 only recomputes world transforms.
	 */
	public void applySkeletonSettings(boolean updateBoneMatrix)
	{
		animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * (scaleXSign==-1 ? -1 : 1));
		animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
		animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
		animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);

		if (!updateBoneMatrix)
			animation.spineSkeleton.update();
		else if(alternatingPhase==2 && updateCounter%2==0 || alternatingPhase==1 && updateCounter%2!=0) {
			// full update only on every other frame, with doubled time scale
			animation.spineSkeleton.setTimeScale(2.0f);
			animation.spineSkeleton.update();
		}
		else {
			animation.spineSkeleton.skeleton.updateWorldTransform();
		}
		// Only GUI entities refresh collision bounds here.
		if(isGUIEntity && collision!=null)
			collision.updateBounds();
	}

	/**
	 * Every other event type is ignored.
	 */
	@Override
	public void animationEvent(int type,float value,String eventName) {
		if (type == 6969) {
			parseAnimToSet(eventName);//eventName is the animation to set.
		}
	}

	/**
	 * A finished music animation returns to the captured animation, ready chains to fly once, and
	 * a finished fly marks the entity for removal.
	 */
	@Override
	public void animationStateComplete(int animationId) {
		if (animationId == currentMusicAnim) {
			animation.play(returnAnim, false, -1);
		} else if(animationId==readyAnim) {
			animation.play(flyAnim, false,1);
		} else if(animationId==flyAnim) {
			setRemove(true);
		}
	}

	/**
	 * The bounds are shifted by the parallax offset between the rect centre and the anchor:
	 * parallax -0.2, centre x 1000 and origin x 500 shift them by -100. GUI entities always count
	 * as inside.
	 */
	@Override
	public boolean areObjectBoundsInsideRect(Rect objectRect)
	{
		float parallaxXDiff = (objectRect.getCenterX() - origin.x) * (lockX ? 0 : parallax);
		float parallaxYDiff = (objectRect.getCenterY() - origin.y) * (lockY ? 0 : parallax);
		return isGUIEntity || (left + parallaxXDiff < objectRect.right && right + parallaxXDiff > objectRect.left && top + parallaxYDiff < objectRect.bottom && bottom + parallaxYDiff > objectRect.top);
	}

	/**
	 * A switch that waits for another switch may only apply its animation while this decoration is
	 * on camera.
	 */
	@Override
	public boolean canDoAnimToSet(Switch_v2 what)
	{
		if (what.waitForSwitch!=null)
		{
			if(shouldUpdateObject(PolygonMap.cameraRect))
			{
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Same parallax shift as the culling test, but measured from position against the camera rect;
	 * a locked axis gets no shift.
	 */
	@Override
	public float getBottomWithParallax()
	{
		return bottom + ((PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallax));
	}

	@Override
	public float getLeftWithParallax()
	{
		return left + ((PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallax));
	}

	@Override
	public float getRightWithParallax()
	{
		return right + ((PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallax));
	}

	@Override
	public float getTopWithParallax()
	{
		return top + ((PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallax));
	}

	/**
	 * "visible" is matched case-sensitively and reads the second parameter. activate and
	 * deactivate ignore case.
	 */
	@Override
	public void onCinematicEvent(String eventName, String[] params, Cinematic cinematic)
	{
		super.onCinematicEvent(eventName, params, cinematic);
		if ("visible".equals(eventName))
		{
			visibleFlag = Boolean.parseBoolean(params[1]);
		}
		if (eventName.equalsIgnoreCase("activate"))
		{
			activate();
		}

		else if (eventName.equalsIgnoreCase("deactivate"))
		{
			deactivate();
		}
	}

	/**
	 * Float values act as flags where 1 means on. For "activate", any value other than exactly 1
	 * or 0 is ignored.
	 */
	@Override
	public void onSwitchEvent(Switch_v2 switchObject,String key,float value)
	{

		if (key.equalsIgnoreCase("visible"))
		{
			visibleFlag = (value == 1.0f) ? true : false;
		}
		if (key.equalsIgnoreCase("remove")) {
			setRemove(value == 1.0f);
		}
		else if(key.equalsIgnoreCase("activate"))
		{
			if(value==1.0f)
				activate();
			else if(value==0.0f)
				deactivate();

		}
	}

	/**
	 * Drawing needs all four conditions: visible, not hidden, activated and not suspended.
	 */
	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPoint)
	{
		if(visibleFlag && !hide && activated && !suspended )
			paintSkeleton(polygonSpriteBatch, cameraDrawPoint);
	}

	/**
	 * Help bubbles get two extra animation steps right after the new animation is set.
	 */
	@Override
	public void parseAnimToSet(String eventName)
	{
		super.parseAnimToSet(eventName);
		if(hasHelpBubble)
		{
			animation.update();
			animation.update();
		}

	}

	/**
	 * A missing attribute selects type 0; an unrecognised value leaves the current type unchanged.
	 */
	@Override
	public void setCinematicUpdateType(EntityMapInfo eMapInfo)
	{
		String cinematicUpdateType = (String)eMapInfo.attributes.getOrDefault("cinematicUpdateType", null);

		if (cinematicUpdateType == null)
			setCinematicUpdateType(0);
		else if (cinematicUpdateType.equalsIgnoreCase("updateAnimationAndCollision"))
			setCinematicUpdateType(0);
		else if (cinematicUpdateType.equalsIgnoreCase("updatePhysics"))
			setCinematicUpdateType(1);
	}

	@Override
	public void resetEntity() {

	}

	/**
	 * With ignoreDeltaTime the entity keeps whatever delta it already had.
	 */
	@Override
	public void setDeltaTime(float deltaTime)
	{
		if(ignoreDeltaTime)
			return;
		super.setDeltaTime(deltaTime);
	}

	/**
	 * Full volume inside the camera rect; outside it, volume is scaled by the product of the two
	 * camera-relative factors.
	 */
	@Override
	public void setVolumeRelativeToCamera()
	{
		volume=maxVolume;
		if(!areObjectBoundsInsideRect_forSound(CameraController.currentRect)) {
			float scaleX = getCameraScaledVolumeX();
			float scaleY = getCameraScaledVolumeY();
			volume = maxVolume * scaleX * scaleY;
		}
	}

	/**
	 * Uses the anchor and unscaled data size rather than left and right. Edges that only touch
	 * count as off screen, because the test uses >= and <=.
	 */
	@Override
	public boolean shouldUpdateObject(Rect objectRect)
	{
		float parallaxXDiff = (objectRect.getCenterX() - origin.x) * (lockX ? 0 : parallax);
		float parallaxYDiff = (objectRect.getCenterY() - origin.y) * (lockY ? 0 : parallax);
		if(!isGUIEntity && (origin.x - boundsWidth/2 + parallaxXDiff >= objectRect.right || origin.x + boundsWidth/2 + parallaxXDiff <= objectRect.left ||
				origin.y - boundsHeight/2 + parallaxYDiff >= objectRect.bottom || origin.y + boundsHeight/2 + parallaxYDiff <= objectRect.top)) {
			return false;
		}
		return true;
	}



	/**
	 * The shared counter advances before the activation check, so inactive decorations still move
	 * the phase parity.
	 */
	@Override
	public void update()
	{
		updateCounter++;
		if(!activated)
			return;
		// Each trigger plays the next music animation once and wraps to the first after the last.
		if(musicEventName != null && MusicSpineEventManager.isEventTriggered(musicEventName,musicStartTime,musicEndTime))
		{
			if(returnAnim==0)
				returnAnim=animation.frameIndex;
			currentMusicAnim=musicAnimIds[musicEventIndex];
			animation.play(currentMusicAnim,true,1);
			musicEventIndex++;
			if(musicEventIndex>=musicAnimIds.length)
				musicEventIndex=0;
		}
		 if(parentBone!=null)
		{
			position.x=parentBone.getWorldX();
			position.y=parentBone.getWorldY();
			if(rotateWithBone)
				rotation=parentBone.getWorldRotationX();
			if(!ignoreBoneScale)
				setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
		}

		origin.x = position.x;
		origin.y = position.y;
		// Parallax is measured from the live camera centre; a locked axis gets no shift.
		float parallaxXDiff = (CameraController.getCenterX() - origin.x) * (lockX ? 0 : parallax);
		float parallaxYDiff = (CameraController.getCenterY() - origin.y) * (lockY ? 0 : parallax);

		setSkeletonOffset(origin.x,origin.y,parallaxXDiff,parallaxYDiff);

		// Decorations with a player range always take the full update path.
		applySkeletonSettings(playerRange==-999);
		// Only horizontal distance to the player counts. Ready is started at most once, while
		// neither ready nor fly is playing.
		if(playerRange!=-999)
			if(animation.frameIndex!=readyAnim && animation.frameIndex!=flyAnim)
				if(Math.abs(position.x-ViewGameplay.getPlayer().position.x)<=playerRange)
					animation.play(readyAnim,false,1);
	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void updateAfterCinematicTimeLineUpdate()
	{
		if(parentBone!=null)
		{
			position.x=parentBone.getWorldX();
			position.y=parentBone.getWorldY();
			if(rotateWithBone)
				rotation=parentBone.getWorldRotationX();
			if(!ignoreBoneScale)
				setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
		}
	}

	@Override
	public void updateBeforeCinematicTimeLineUpdate()
	{
		animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * (scaleXSign==-1 ? -1 : 1));
		animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
		animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
		animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
	}


	/**
	 * Bone-attached decorations ignore parent moves because update() copies the bone instead. A
	 * static axis drops both the translation and the rotation offset around the parent, yet
	 * rotation still accumulates.
	 */
	@Override
	public void updateFromParent(float dx,float dy,float rotationDiff, float sinTheta, float cosTheta)
	{
		if (parentBone!=null)
			return;
		saveOldParameters();
		dx= staticX ? 0:dx;
		dy= staticY? 0:dy;

		if(dontRotateWithParent)
		{
			cosTheta=1;
			sinTheta=0;
			rotationDiff=0;
		}
		position.x+=dx;
		position.y+=dy;

		float x2= Utility.affineX(parent.position.x,parent.position.y,position.x,position.y,sinTheta,cosTheta);
		float y2=Utility.affineY(parent.position.x,parent.position.y, position.x, position.y, sinTheta,cosTheta);
		x2=x2-position.x;
		y2=y2-position.y;

		position.x+=staticX ? 0:x2;
		position.y+=staticY ? 0:y2;

		rotation+=rotationDiff;

		// The entity is re-registered in the map grid after moving, before its children are
		// updated.
		if(PolygonMap.getInstance()!=null && this.gameObject!=null)
			PolygonMap.getInstance().grid.addGameObject(this);
		updateChildren();

	}

	/**
	 * After the superclass step, the bounds are overwritten with the animation's bounds.
	 */
	@Override
	public void updateObjectBounds() {
		super.updateObjectBounds();
		left = animation.bounds.getLeft();
		top = animation.bounds.getTop();
		bottom = animation.bounds.getBottom();
		right = animation.bounds.getRight();
	}

	@Override
	public void onSwitchEvent(Switch_v2 switchObject,String key,String value)
	{

		if (key.equalsIgnoreCase("visible"))
		{
			visibleFlag = (value.equalsIgnoreCase("true")) ? true : false;
		}
		else if (key.equalsIgnoreCase("defaultAnim"))
		{
			entityMapInfo.attributes.put("animToSet",value);
		}

		else if(key.equals("animToSet"))
		{
			int playForever=1;
			String[] mParams=value.split("\\*");
			String animName=(mParams[0]);
			if(mParams.length==1)
				playForever=-1;
			else
				playForever=Integer.parseInt(mParams[1]);

			animation.play(PlatformService.hashAndStore(animName), true,playForever);
		}
	}
}
