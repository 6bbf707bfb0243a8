package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

public class BulletData {

    public float bulletDamage;
    public float startX;
    public float startY;
    public float directionX;
    public float directionY;
    public float bulletScaleX;
    public float bulletScaleY;
    public float rotation;
	public String spriteName;
	public String soundName;
	public int damage;
    public boolean killBulletOnPlayerCollision = true;
    public int unusedIntV;
    public int unusedIntW;
    public int animId;
    public int criticalAnimId;
    public int jumpOverAnim;
    public float drawOrder;
    public int bulletImpactVFXId;
    public boolean unusedFlagR;
    public boolean isAdditiveAnim;
    public boolean applyGravity;
    public boolean isPlayerBullet;
    public Entity ownerEntity;
    public float chasingTime;
    public float unusedFloatW;
    public float unusedFloatX;
    public float gravity;
    public Point originPoint;
    public boolean isDeallocating = false;
    public float lifeTimerDuration;
    public float activeTime;
    public boolean unusedFlagH0;

    public int bulletCriticalImpactVFXId;
    public int unusedIntO2;
    public boolean randomRotationDirection;
    public boolean generateRipple;
    public int unusedIntP;
    public int inSplashVfxId;

    public Bone[] bones;
    public SkeletonResources skeletonResources;
    public String bulletName;
    public boolean isProjectile;
    public boolean unusedFlagE0;

    public float bulletHP;
    public boolean isChaser;
    public String effectName;


    public boolean isHoming;
    public String unusedStringF0 = "";
    public String impactCustomAnimName;
    public int[] frames;

    public boolean flipYBasedOnDirection;
    public int outSplashVfxId;


    public String unusedStringU;
    public float decelerationX;
    public boolean warningAtPlayer;
    public float impactCustomTime;
    public boolean unusedFlagT2;
    public float movementSpeed;
    public int warningIndicatorLoop;
    public boolean canJumpOver;
    public boolean rotateWithParentBone;
    public boolean isCritical;
    public int destroyableMode;
    public Bone bone;
    public VFXData muzzleVfx;
    public VFXData explosionVfx;
    public VFXData trailVfx;
    public VFXData hitVfx;
    public VFXData launchVfx;
    public ArrayList impactSoundIds;

    public boolean applyVelocityBasedRotation;
    public Player player;

    /**
     * Set by the spawner when the bullet animation comes from the additive spine ("additive2Spine/").
     */
    public boolean additiveSpine;
    /**
     * Trail named by the bullet's trail animation event, and its point count (0 means 8).
     */
    public String trailName;
    public int trailPointCount;
    /**
     * Launch phase of chasing bullets: speed, and its length in chaser clock units (ms).
     */
    public int initialForceSpeed;
    public int initialForceTime;
    /**
     * Set while a bullet built from this data is in play.
     */
    public boolean inUse;
    /**
     * Camera shake on impact: animations to pick one from, or a timed shake.
     */
    public int[] camShakeAnimations;
    public int camShakeTimeMS;
    public int camShakeForce;
    public int camShakeSleepTimeMS;
    public VFXData criticalImpactVfxData;
    public VFXData waterImpactVfxData;
    public VFXData waterCriticalImpactVfxData;
    /**
     * The bullet only takes damage from critical bullets.
     */
    public boolean takeCritDmgOnly;
    /**
     * Particle trails by name, with their critical and water-stage variants.
     */
    public String trailParticles;
    public String criticalTrailParticles;
    public String waterTrailParticles;
    public String waterCriticalTrailParticles;
    /**
     * Fruit bombs: the bomb passes through the player, and the name of its bullet animation.
     */
    public boolean ignorePlayer;
    public String animationName;



    /**
     * Sets the full motion profile; setBasicParams leaves bulletDamage, isHoming and drawOrder unchanged.
     */
    public void setParams(float startX, float startY, float directionX, float directionY, float bulletScaleX, float bulletScaleY, float rotation, float bulletDamage,boolean isHoming,float drawOrder)
    {
        this.startX = startX;
        this.startY = startY;
        this.rotation = rotation;
        this.bulletDamage = bulletDamage;
        this.bulletScaleX = bulletScaleX;
        this.bulletScaleY = bulletScaleY;
        this.directionX = directionX;
        this.directionY = directionY;
        this.isHoming=isHoming;
        this.drawOrder=drawOrder;


    }
    public void setBasicParams(float startX, float startY, float directionX, float directionY, float bulletScaleX, float bulletScaleY, float rotation)
    {
        this.startX = startX;
        this.startY = startY;
        this.directionX = directionX;
        this.directionY = directionY;
        this.bulletScaleX = bulletScaleX;
        this.bulletScaleY = bulletScaleY;
        this.rotation = rotation;



    }

    /**
     * isDeallocating guards against reentry: if releasing the owner entity leads back here, the
     * nested call returns at once.
     */
    public void release()
    {
        if(isDeallocating)
            return;
        isDeallocating = true;
        if(ownerEntity != null)
            ownerEntity._deallocateClass();
        ownerEntity = null;
        if(originPoint != null)
            originPoint.deallocate();
        originPoint = null;
        isDeallocating = false;
    }
}
