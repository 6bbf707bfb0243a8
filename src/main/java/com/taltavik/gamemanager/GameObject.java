package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BubbleGenerator;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Fruit;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.beatemup.Collectible;
import com.taltavik.newgameproject.debrisEngine.DebrisManager;
import com.taltavik.newgameproject.ja4.FruitFormationManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import java.util.Iterator;

public abstract class GameObject extends Entity
{
    public float acidicBodyDamageToEnemy;
	public Animation additiveAnimation;
	public int attackloop;
    public boolean autoMove;
    public boolean canJumpOver;
	public boolean canMoveForward;
    public boolean canPlayerIgnore;
    protected boolean canPlayerRide;
    public boolean collidedWithAirstrike;
	public Collision collision;
    public float dashDamage;
	private DebrisManager debrisManager;
    public float distanceFromCenterToBottom;
    public float distanceFromCenterToTop;
	public float gravity;
	public boolean isImmune;
	public boolean isRolling;
    public boolean isSolidBody;
    public float jumpSpeedX;
    public float jumpSpeedY;
	public float maxVelocityY;
	public float movementAngle;
	public int movingDirection = 1;
    public boolean platform_canBeSkipped;
    public boolean platform_ignorePlayer;
    public float range;
    public float rangeY;
	public float shieldHP;
	public TutorialPanel showTutorial;
	public int standloop;
    public float jumpOverBounceMultiplier=1;
	boolean blockDeallocation = false;
    public int facingDirection;

    public GameObject(int id)
    {
        gameObject = this;
        movingDirection = 1;
        facingDirection = 1;
        ID=id;
    }

    public GameObject(int id, EntityMapInfo mapInfo)
    {
        super(mapInfo);
        movingDirection = 1;
        facingDirection = 1;
        // The sign of the map's x scale sets the facing direction; the next line keeps only the
        // magnitude for scale. For example, scale[0] = -2 gives facingDirection -1 with scale x of
        // 2.
        facingDirection = (Utility.signOf(mapInfo.scale[0]));
        setScale(Math.abs(mapInfo.scale[0]), Math.abs(mapInfo.scale[1]));
        gameObject=this;
        ID = id;
    }

    /**
     * Returns the bone with the given name
     * @param boneName name of the bone
     * @return the bone, or null if there is no skeleton
     */
    public final Bone findBone(String boneName)
    {
        return animation != null && animation.spineSkeleton != null ? animation.spineSkeleton.skeleton.findBone(boneName) : null;
    }
	/**
	 * Releases animation, additive animation, collision and tutorial panel, then hands off to
	 * Entity. The blockDeallocation flag turns a re-entrant call into a no-op, so a cycle back
	 * into this object while it is being torn down does not dispose the same resources twice. The
	 * flag is cleared at the end, so a later call runs the release again.
	 */
	public void _deallocateClass()
    {
        if (blockDeallocation)
        {
            return;
        }
        blockDeallocation = true;

        if (animation != null)
            animation.dispose();
        animation = null;
        if (additiveAnimation != null)
            additiveAnimation.dispose();
        additiveAnimation = null;
        if (collision != null)
            collision.dispose();
        collision = null;
        if (showTutorial != null)
            showTutorial._deallocateClass();
        showTutorial = null;
        super._deallocateClass();
        blockDeallocation = false;
    }
    public boolean areObjectBoundsInsideRect(Rect rect)
    {
        // This is a strict overlap test with y growing downward (top < bottom). Bounds that only
        // touch an edge of the rect count as outside.
        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }

    /**
	 *Calculates the Radial Length from center bone to the bottom of the gameObject's AABB
	 *<p><b>Note</b>: Assumes a rectangular collider object instead of entire collision object
	 * */
    public float calculateDistFromCenterToBottomCollider()
    {
        if (collision == null || collision.collisionSpineAABB == null)
            return 0;
        CollisionSpineAABB aabb = collision.collisionSpineAABB;
        // Only the first bounding box of the spine AABB is measured, so colliders with more than
        // one box are not covered. The result is positive when the bottom lies below the centre.
        // For example, a bottom of 120 with position.y of 100 gives 20.
        float aabbBottom = aabb.collisions.get(0).getBottom();
        return aabbBottom - position.y;
    }

    /**
     *Calculates the Radial Length from center bone to the Top of the gameObject's AABB
     *<p><b>Note</b>: Assumes a rectangular collider object instead of entire collision object
     * */
    public float calculateDistFromCenterToTopCollider()
    {
        if (collision == null || collision.collisionSpineAABB == null)
            return 0;
        CollisionSpineAABB aabb = collision.collisionSpineAABB;
        float aabbTop = aabb.collisions.get(0).getTop();
        // The operands are the reverse of the bottom version, so the distance is positive when the
        // top lies above the centre. For example, position.y of 100 with a top of 70 gives 30.
        return position.y - aabbTop;
    }

    /**
     * Clear Current collision and allow fresh collisions to occur
     */
    @Override
    public void clearCollisions()
    {
        // The AABB collider takes precedence. The spine collider's hit list is reset only when no
        // AABB collider exists. With no collision at all, nothing happens.
        if (collision == null || collision.collisionSpineAABB == null)
        {
            if (collision != null && collision.spineCollision != null)
            {
                collision.spineCollision.hitAttachments.clear();
            }
        }
        else
        {
            collision.collisionSpineAABB.overlapping.clear();
        }
    }

    public void createBubblesObj()
    {
        // Bubbles are made only for world objects in mode eleven that have a "bubbles" bone. The
        // bone is looked up again on the next line.
        if (isGUIEntity || !LevelInfo.isWaterMode() || getBoneForBubbles() == null)
            return;

        BubbleGenerator bubbles = new BubbleGenerator(this, getBoneForBubbles());
        PolygonMap.getInstance().entities.add(bubbles);
    }

    public void deallocateGameObject()
    {

        // This releases resources but keeps the references, unlike _deallocateClass. The collision
        // is deallocated twice on both paths.
        if (animation != null)
            animation.deallocate();

        if (collision != null)
            collision.deallocate();

        if (additiveAnimation != null)
            additiveAnimation.deallocate();

        if (collision != null)
            collision.deallocate();

        showTutorial=null;
    }

    public void drawString(PolygonSpriteBatch g,String msg,int yDisplacement,Point cameraPos)
	{
		Bitmap.drawStringOffset(g,msg, this.position.x, this.position.y+yDisplacement, cameraPos);
	}

    /**
     * Generates Fruits/Coins from the gameobject's exact location
     * @param count Number of fruits to generate
     */
	public void generateCoins(int count)
	{
		generateCoins(count, "apple");
	}

    /**
     * This function can be used to generate debris.
     */
    public void generateDebris()
	{
		// Every event defined in the skeleton data is scanned, not only the events that fire. Any
		// event whose name contains "debris" is registered with a lazily created DebrisManager.
		// This needs a non-null animation and spineSkeleton.
		for	(Iterator<EventData> it = animation.spineSkeleton.skeleton.getData().getEvents().iterator(); it.hasNext();)
		{
			EventData data = it.next();
			String eventName = data.getName();
			if(eventName.contains("debris"))
			{
				if (debrisManager == null)
					debrisManager = new DebrisManager();
				debrisManager.addDebris(data.getString(), animation);
			}
		}
	}

	/**
	 * Generates gems for this gameobject
	 * @param count Number of gems
	 */
	public void generateGems(int count)
	{
        // One gem is made per point that the formation returns, so the actual count follows the
        // path size rather than count. Gravity is set to zero so each gem follows its travel path
        // instead of falling.
        ArrayList<Point> path = FruitFormationManager.createFormation(count, this.position.x, this.position.y);
		for (int i = 0; i < path.size(); i++)
		{
			Collectible f = new Collectible(this.position.x, this.position.y,510);
			// The name passed to addToList is "Gems" plus the loop index, so the names repeat
			// across calls.
			EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), f,"Gems"+i);
			f.drawOrder = 100;
			f.gravity = 0;
			f.startTravel(path.get(i).x, path.get(i).y);
		}
	}

    public Fruit generateHealth(Point sP)
    {
        Fruit health = Fruit.createFruitOrCollectible(sP.x, sP.y, "health");

        health.drawOrder = 100;
        health.gravity = 0;
        health.moveWithPlayer = moveWithPlayer;
        health.autoMove = autoMove;
        // The cast assumes createFruitOrCollectible returns a Collectible for type "health". Any
        // other type would throw ClassCastException here.
        Collectible c = (Collectible) health;
        c.initTimers(10,3);
        return health;
    }

    public Bone getBoneForBubbles()
    {
        return findBone("bubbles");
    }

    /**
	 * Checks if collision occurs between this object and the given collision
	 * @param firstCollision Collision of the object to check if collision occurs
	 * @return flag for collision occurence
	 */
    @Override
	public boolean isCollisionWith(Collision firstCollision)
	{
		// This throws NullPointerException if this object has no collision.
		return collision.collidesWith(firstCollision);
	}

    /**
     * @param rect
     * @return true if any part of pathway of this gameobject is inside the giver rectangle
     */
    public boolean isPathInRect(Rect rect)
    {
        return pathWay.boundLeft < rect.right && pathWay.boundRight > rect.left && pathWay.boundTop < rect.bottom && pathWay.boundBottom > rect.top ;
    }

	/**
	 * @param event The external event code
	 * @param entity the entity from where the event originated
	 */

	@Override
	public void onExternalEvent(int event,Entity entity) {
		super.onExternalEvent(event,entity);
		// Event code 10 applies the sending entity's damage through takeDamage(Entity), after the
		// base handling has run.
		if(event == 10)
			takeDamage(entity);
	}

	/**
	 * Sets speed in x and y direction to the object, typically when
	 * thrown by the player
	 * @param velocityX velocity in x direction
	 * @param velocityY velocity in y direction
	 * @param facingDirection direction object is facing
	 */
    public void onThrownByPlayer(float velocityX, float velocityY, int facingDirection)
	{
		this.facingDirection = facingDirection;
		movingDirection = facingDirection;
		// The x speed is stored as a magnitude. The direction is carried by facingDirection and
		// movingDirection, so a negative velocityX does not flip the throw.
		this.velocity.x = Math.abs(velocityX);
		this.velocity.y = velocityY;
	}

    @Override
	public void printSkeletonSounds()
	{
		if(this.animation != null && this.animation.spineSkeleton != null)
			this.animation.spineSkeleton.updateLoopingSounds();
	}

    /**
     * Resets the current frame of the object's animation to 0
     */
    public void resetAnimations()
	{
		if(animation!=null) animation.frameIndex = 0;
	}
    @Override
	public void resetEntity() {resetGameObject();}
    public abstract void resetGameObject();
	/**
	 * An object is updated if it belongs to a wave, if its bounds overlap the rect, or if its
	 * parent, its path bounds or its timeline's entity qualifies. The path is tested only when the
	 * parent check fails. A non-null parent is required, and a parent ID of -1 means there is no
	 * parent to follow.
	 */
	public boolean shouldUpdateObject(Rect rect)
    {
        if (parentWave != null)
            return true;
        if (areObjectBoundsInsideRect(rect))
            return true;
        boolean checkPath = false;
        boolean checkTimeLine = false;
        boolean checkParent = parent.ID != -1 && parent.shouldUpdateObject(rect);
        if (!checkParent)
        {
            if (pathWay != null)
            {
                checkPath = isPathInRect(rect);
            }
        }

        if (currentEntityTimeLineManager != null)
        {
            // This recurses into the timeline's entity. A timeline whose entity is this object
            // would recurse without end.
            checkTimeLine = currentEntityTimeLineManager.entity.shouldUpdateObject(rect);
        }

        if (checkParent || checkPath || checkTimeLine)
            return true;
        return false;
    }

    public void spawnDebris(String attachmentName)
	{
		if(debrisManager != null)
			debrisManager.spawnDebris(attachmentName, animation);
	}
	public void takeDamage(Entity entity,float damage) {
			//left to be implemeted by child classes
	}

    /**
     * This assumes that both animation and collision are non-null.
     */
    public void updateAnimAndCollOnReset() {
        animation.update();
        collision.update();
    }

    /**
     * Updates all the functionalities of GameObject based on how much their prentBone has been displaced
      * @param dx The value in which parent bone has moved on X axis
     * @param dy The value in which parent bone has moved on Y axis
     * @param dtheta The value in which parent bone has rotated
     * @param sin The sine of dtheta
     * @param cos The cosine of dtheta
     */
    public void updateFromParent(float dx,float dy,float dtheta, float sin, float cos)
    {
        // Nothing is done when dx, dy and dtheta are all zero (the parent has neither moved nor
        // turned).
        if(dx==0 && dy==0 && dtheta==0)
            return;
        super.updateFromParent(dx, dy, dtheta,sin,cos);
        if (collision != null)
            collision.update();
    }
    public void updateObjectBounds()
	{
        if(animation!=null)
        {
            // Bounds are centred on position and scaled. Animation size takes priority over
            // collision size. For example, a width of 100 at scale 0.5 with x at 200 gives left
            // 175 and right 225. If neither animation nor collision exists, the old bounds stay.
            left = gameObject.position.x - (gameObject.animation.getWidth() * gameObject.getScaleX() / 2f);
            right = gameObject.position.x + (gameObject.animation.getWidth() * gameObject.getScaleX() / 2f);
            top = gameObject.position.y - (gameObject.animation.getHeight() * gameObject.getScaleY() / 2f);
            bottom = gameObject.position.y + (gameObject.animation.getHeight() * gameObject.getScaleY() / 2f);
        }
        else if(collision!=null)
        {
            left = gameObject.position.x - (gameObject.collision.getWidth() * gameObject.getScaleX() / 2f);
            right = gameObject.position.x + (gameObject.collision.getWidth() * gameObject.getScaleX() / 2f);
            top = gameObject.position.y - (gameObject.collision.getHeight() * gameObject.getScaleY() / 2f);
            bottom = gameObject.position.y + (gameObject.collision.getHeight() * gameObject.getScaleY() / 2f);
        }

    }

    public void generateCoins(int count, String fruitType)
	{
        ArrayList<Point> path = FruitFormationManager.createFormation(count, this.position.x, this.position.y);

		for (int i = 0; i < path.size(); i++)
		{
			// Each fruit starts at this object's position and travels to its formation point
			// without gravity.
			Fruit fruit = Fruit.createFruitOrCollectible(position.x, position.y, fruitType);
			fruit.drawOrder = 100;
			fruit.gravity = 0;
			fruit.startTravel(path.get(i).x, path.get(i).y);
		}
	}

	public final void takeDamage(Entity entity)
    {
        float dmg = entity.damage;
        takeDamage(entity,dmg);
    }

    /**
     * This is the same as the two-argument version, but it also sets whether each fruit moves with
     * the player.
     */
    public void generateCoins(int count, String fruitType,  boolean moveWithPlayer)
    {
        ArrayList<Point> path = FruitFormationManager.createFormation(count, this.position.x, this.position.y);

        for (int i = 0; i < path.size(); i++)
        {
            Fruit fruit = Fruit.createFruitOrCollectible(position.x, position.y, fruitType);
            fruit.drawOrder = 100;
            fruit.gravity = 0;
            fruit.moveWithPlayer = moveWithPlayer;
            fruit.startTravel(path.get(i).x, path.get(i).y);
        }
    }

    /**
     * The spawn origin is the given point, not this object's position, and the created fruits are
     * returned to the caller.
     */
    public ArrayList<Fruit> generateCoins(int count, String fruitType, boolean moveWithPlayer, Point position)
    {
        ArrayList<Fruit> coinsList = new ArrayList<>();
        ArrayList<Point> path = FruitFormationManager.createFormation(count, position.x, position.y);

        for (int i = 0; i < path.size(); i++)
        {
            Fruit fruit = Fruit.createFruitOrCollectible(position.x, position.y, fruitType);
            fruit.drawOrder = 100;
            fruit.gravity = 0;
            fruit.moveWithPlayer = moveWithPlayer;
            fruit.startTravel(path.get(i).x, path.get(i).y);
            coinsList.add(fruit);
        }
        return coinsList;
    }
    public boolean allowTakeDamageFromKnife()
    {
        return true;
    }

	 /**
     * Defines if player can pick this object up
     * @return true if object can be picked up by player
     */
    public boolean canPlayerPickUp() {return false;}

	/**
	 * Checks if the body of the given object has touched the body of this object
	 * @param player Player Gameobject
	 * @return true if collision occurs, false otherwise
	 */
	public boolean isBodyTouched(GameObject player) {return false;}

	/**
	 * Checks if the entity is thrown by the player
	 * @return True if thrown by player
	 */
	public boolean isThrownByPlayer() {return false;}

	/**
     * Called whenever this gameObject collides with a gameObject
	 * @param other GameObject colliding with this object
	 */
	public abstract boolean onCollision(GameObject other);

	/**
     * Called whenever this gameObject collides with another game object using body colliders
	 */
	public boolean onCollisionBodyToBody(GameObject other) {return false;}

	/**
	 *
	 * @param e Bone to which this gameobject is attached
	 */
	public void onGrabbedByPlayer(Bone e) {}

}
