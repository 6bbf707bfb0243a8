/*
 * Simulates rain across a fixed rectangle around a map object, using parallel per-drop arrays of
 * length particleCount. The constructor reads the map attributes, computes the bounds from
 * position, fills the arrays, then applies the "activate" and "startInScreen" options. update
 * moves each drop, wraps it sideways at the edges and respawns it above the top once it passes the
 * bottom. paint draws each drop whose lower edge has reached the top, shifted by a camera-relative
 * wind term. Switch events turn the rain on, scattering every drop back above the bounds, or turn
 * it off.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class RainGenerator extends GameObject {
	public Point[] particlePositions;
	public float[] fallSpeeds;
	/**
	 * Allocated as zeros and not set by initParticles, so drops fall straight until a respawn or
	 * an activate switch assigns a sideways speed.
	 */
	public float[] velocitiesX;
	public float[] particleScales;
	public Bitmap[] particleBitmaps;
	public float[] rotations;
	public int[] particleAlphas;

	public int particleCount;
	public float minVelocityY;
	public float minVelocityX;
	public float maxVelocityX;
	public float minScale;
	public float maxScale;
	public int baseAlpha;
	public String[] particlePaths;
	/**
	 * Sign multiplier for the sideways speed; the default of -1 turns the positive range into
	 * leftward motion.
	 */
	public int rainDirection;

	public boolean isActive;
	public boolean deallocating = false;
	/**
	 * Multiplies each drop's offset from the camera to shift where it is tested and drawn; the
	 * drop's stored position is not changed.
	 */
	public float windFactor;
	public boolean noHorizontalWind;
	public boolean noVerticalWind;


	public RainGenerator(EntityMapInfo mapInfo) {
		super(515, mapInfo);
		BitmapCacher.loadRain();
		readParameters();
		// Bounds must exist before initParticles, because randomX and the spawn heights read left,
		// right, top and bottom.
		updateObjectBounds();
		initParticles();
		// Attribute values are parsed as booleans, so anything other than "true" (in any case)
		// means false.
		setActive(Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("activate","true")));
		// Puts the drops inside the bounds vertically instead of above them, so rain is already
		// visible on the first frame.
		if(Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("startInScreen","false"))){
			for (int i = 0; i < particleCount; i++) {
				particlePositions[i].y = randomYInView();
			}
		}

	}

	private float randomX() {
		return PlatformService.nextFloatInRange(left, right);
	}
	private float randomScale() {
		return PlatformService.nextFloatInRange(minScale, maxScale);
	}
	private float randomVelocityY() {
		return PlatformService.nextFloatInRange(minVelocityY, maxVelocityY);
	}
	// Spawns above the bounds, up to one bounds height over the top edge
	private float randomSpawnY() {
		// With position.y = 0 the int bounds are top -935 and bottom 935, so drops spawn between
		// -2805 and -935.
		float space = bottom - top;
		return PlatformService.nextFloatInRange(top - space, top);
	}
	private float randomYInView() {
		return PlatformService.nextFloatInRange(top, bottom);
	}


	private void initParticles() {
		particlePositions = new Point[particleCount];
		fallSpeeds = new float[particleCount];
		particleScales = new float[particleCount];
		velocitiesX = new float[particleCount];
		particleBitmaps = new Bitmap[particleCount];
		rotations = new float[particleCount];
		particleAlphas = new int[particleCount];

		for (int i = 0; i < particleCount; i++) {
			particlePositions[i] = new Point();
			particlePositions[i].x = randomX();
			particlePositions[i].y = randomSpawnY();
			fallSpeeds[i] = randomVelocityY();
			particleScales[i] = randomScale();
			rotations[i] = 0.0f;
			particleAlphas[i] = baseAlpha;
			assignBitmap(i);
		}
	}

	private void readParameters() {
		if(Math.abs(entityMapInfo.position[2])>20){
			// For example, a position[2] of 100 gives -0.1; values within ±20 give no wind.
			windFactor = -entityMapInfo.position[2]/1000;
		}else {
			windFactor = 0;
		}
		moveWithPlayer = Boolean.parseBoolean((String) this.entityMapInfo.attributes.getOrDefault("moveWithPlayer","false"));
		// Ranges are written as "min-max" and split on '-', so "10-12" gives 10 and 12; a value
		// with no '-' throws here.
		String[] velXRange = ((String) this.entityMapInfo.attributes.getOrDefault("velocityXRange","10-12")).split("-");
		minVelocityX = Float.parseFloat(velXRange[0]);
		maxVelocityX = Float.parseFloat(velXRange[1]);

		rainDirection = Integer.parseInt((String) this.entityMapInfo.attributes.getOrDefault("rainDirection", "-1"));

		String[] velocityRange = ((String) this.entityMapInfo.attributes.getOrDefault("velocityYRange", "60-60")).split("-");
		minVelocityY = Float.parseFloat(velocityRange[0]);
		maxVelocityY = Float.parseFloat(velocityRange[1]);

		String[] scaleRange = ((String) this.entityMapInfo.attributes.getOrDefault("objectScaleRange","1.0-1.5")).split("-");
		minScale = Float.parseFloat(scaleRange[0]);
		maxScale = Float.parseFloat(scaleRange[1]);

		particleCount = Integer.parseInt((String) this.entityMapInfo.attributes.getOrDefault("particleCount", "50"));

		baseAlpha = Integer.parseInt((String) this.entityMapInfo.attributes.getOrDefault("alpha", "255"));
		// Comma-separated names, each matched against the cached rain bitmaps by findBitmap.
		particlePaths = ((String) this.entityMapInfo.attributes.getOrDefault("particlePath", "waterDrop1,waterDrop2,waterDrop3,waterDrop4")).split(",");


	}

	// Find Bitmap using path for particle
	public final Bitmap findBitmap(String path) {
		ArrayList rainDrops = BitmapCacher.rainBitmaps;
		for (int i = 0; i < rainDrops.size(); i++) {
			Bitmap bitmap = (Bitmap) rainDrops.get(i);
			// Case-insensitive substring match, and the first hit in rainBitmaps order wins.
			if (bitmap.path.toLowerCase().contains(path.toLowerCase())) {
				return bitmap;
			}
		}
		return null;
	}

	public final float randomVelocityX() {
		return PlatformService.nextFloatInRange(minVelocityX, maxVelocityX);
	}

	public final void assignBitmap(int i) {
		// Picks one of the configured names at random for each drop; if none matches, a dialog is
		// shown and this drop's slot is left unassigned.
		int index = PlatformService.nextIntBelow(particlePaths.length);
		Bitmap assignedBitmap = findBitmap(particlePaths[index]);
		if (assignedBitmap != null) {
			particleBitmaps[i] = assignedBitmap;
		}else{
			PlatformService.showDialogSimple(""+this.name,"Invalid Rain Particle Path");
		}
	}


	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	@Override
	public void _deallocateClass() {
		if (deallocating) return;
		particlePositions = null;
		fallSpeeds = null;
		particleScales = null;
		particleAlphas = null;
		particleBitmaps = null;
		rotations = null;
		deallocating = false;
	}

	@Override
	public void onSwitchEvent(Switch_v2 aSwitch, String name0, float param){
        if(name0.equals("activate")){
            if (param == 1.0f) {
            	setActive(true);
				for (int i = 0; i < particleCount; i++) {
					particlePositions[i].x = randomX();
					// The lift of half the bitmap height uses the drop's previous scale, because
					// the new scale is drawn on the next line.
					particlePositions[i].y = randomSpawnY()- particleBitmaps[i].getHeight() / 2 * particleScales[i];
					particleScales[i] = randomScale();
					velocitiesX[i] = randomVelocityX() * rainDirection;
					// Rotation is derived from the sideways and falling speeds, so it is
					// recomputed whenever the sideways speed changes.
					rotations[i] = -Utility.atan2Deg(velocitiesX[i], fallSpeeds[i]) + 90;
				}
			}else {
            	setActive(false);
			}
		}
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
		if (isActive) {
			for (int i = 0; i < particleCount; i++) {
				// Wind grows with the distance between the camera and the drop, and the horizontal
				// and vertical parts can be disabled separately.
				float WindX = (CameraController.getPosX() - particlePositions[i].x) * (noHorizontalWind?0:windFactor);
				float WindY = (CameraController.getPosY() - particlePositions[i].y) * (noVerticalWind?0:windFactor);

				// Drops whose lower edge, with wind applied, is still above the top edge sit in
				// the spawn zone and are skipped.
				if (particlePositions[i].y + particleBitmaps[i].getHeight() / 2 * particleScales[i] + WindY >= top) {
					float renderX = particlePositions[i].x - particleBitmaps[i].getWidth() / 2 * particleScales[i] - point.x + WindX;
					float renderY = (particlePositions[i].y - (particleBitmaps[i].getWidth() / 2 * particleScales[i]) - point.y+WindY);
					Bitmap.drawBitmapAlpha(polygonSpriteBatch, particleBitmaps[i], renderX, renderY, particleBitmaps[i].getWidth() / 2, particleBitmaps[i].getHeight() / 2, rotations[i], particleScales[i], particleScales[i], particleAlphas[i]);
				}
			}
		}
		if (Debug.enabled) {
			// Debug outline of the rain bounds.
			Bitmap.drawPolyline(polygonSpriteBatch, new float[]{left, top, right, top, right, bottom, left, bottom}, (int) CameraController.lineWidth, 4, 255, 0, 255, 255, -point.x, -point.y);
		}

	}

	@Override
	public void update() {
		if (moveWithPlayer) {
			position.set(CameraController.getPosX(), CameraController.getPosY());
		}
		if (isActive) {
			for (int i = 0; i < particleCount; i++) {
				// Shifts the drops by however much the generator's y has changed since the
				// previous frame, so the rain moves with it.
				particlePositions[i].y +=  (position.y - oldY);
				particlePositions[i].x += velocitiesX[i];
				particlePositions[i].y += fallSpeeds[i];
				float WindX = (CameraController.getPosX() - particlePositions[i].x) * (noHorizontalWind?0:windFactor);
				float WindY = (CameraController.getPosY() - particlePositions[i].y) * (noVerticalWind?0:windFactor);

				// Horizontal wrap using the wind-shifted x: leaving past one edge moves the drop
				// to the opposite edge.
				if (particlePositions[i].x+WindX < left) {
					particlePositions[i].x = right;
				}
				if (particlePositions[i].x+WindX > right) {
					particlePositions[i].x = left;
				}
				// Once below the bottom, a drop gets a new x, height above the top, scale and
				// sideways speed, but keeps its fall speed.
				if (particlePositions[i].y+WindY > bottom) {
					particlePositions[i].x = randomX();
					particlePositions[i].y = randomSpawnY() - particleBitmaps[i].getHeight() / 2 * particleScales[i];
					particleScales[i] = randomScale();
					velocitiesX[i] = randomVelocityX() * rainDirection;
				}
				rotations[i] = -Utility.atan2Deg(velocitiesX[i], fallSpeeds[i]) + 90;
			}
		}
	}

	@Override
	public void updateObjectBounds() {
		// Half-width and half-height of the rain area; the edges are truncated to int toward zero.
		float objectBoundX = 2246.4001F;
		float objectBoundY = 935.99994F;
		right = (int) (position.x + objectBoundX);
		left = (int) (position.x - objectBoundX);
		bottom = (int) (position.y + objectBoundY);
		top = (int) (position.y - objectBoundY);
	}

	@Override
	public void onSwitchEvent(Switch_v2 aSwitch, String name0, String param){
		// Same as the float overload, except that it is driven by the text "true" instead of 1.0.
		if(name0.equals("activate")){
			boolean isUsable = Boolean.parseBoolean(param);
			if(isUsable){
				setActive(true);
				for (int i = 0; i < particleCount; i++) {
					particlePositions[i].x = randomX();
					particlePositions[i].y = randomSpawnY()- particleBitmaps[i].getHeight() / 2 * particleScales[i];
					particleScales[i] = randomScale();
					velocitiesX[i] = randomVelocityX() * rainDirection;
					rotations[i] = -Utility.atan2Deg(velocitiesX[i], fallSpeeds[i]) + 90;
				}
			}else {
				setActive(false);
			}
		}

	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public boolean onCollision(GameObject gameObject) {
		return false;
	}

	@Override
	public void animationStateComplete(int animationId) {

	}

	@Override
	public void animationEvent(int eventId, float value, String data) {

	}
}
