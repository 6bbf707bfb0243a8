/*
 * Draws an entity's health bar either as a HUD bar fixed at a screen edge (paintHUD) or as a small
 * bar that follows and rotates with a skeleton bone (paint). init() sets the position, scale and
 * starting displayedHP for the mode. For the side modes it also creates segmentedBar, which
 * paintHUD and the useSkeleton branch of update read. Each frame, update() eases displayedHP
 * toward owner.currentHP and moves the small bar to its bone, while updateFade and paintHUD ease
 * the shared alpha toward targetAlpha. deallocate releases the owner, position, skeleton and
 * segments.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Health bar for one entity. showMode picks a screen-side HUD bar (BIG on the right, BIG_LEFT on
 * the left) or a bar that follows a bone (SMALL).
 */
public class HealthBar {
    public Entity owner;
    public Point position;
    /**
     * displayedHP is the eased HP that gets drawn. lastHP is the owner's HP seen on the previous
     * updateFade and is used to spot a change. boneRotation is taken once in init as the negated
     * world rotation of the anchor bone.
     */
    public float boneRotation, barScale, displayedHP, lastHP;
    public int targetAlpha, alpha, lagAlpha, showMode;
    public float maxAlpha;
    public boolean useSkeleton, useAltSprites;
    public Bone anchorBone, rotationBone;
    public SpineSkeleton skeleton;
    public MultiColourHealthBar segmentedBar;
    public Timer hideTimer;
    /**
     * disposed guards deallocate against re-entry, initialized marks that update() has done its
     * first-call setup, and startHidden makes the bar start at alpha 0.
     */
    public boolean disposed = false, initialized, startHidden;
    /** Set from the map's "fadeOutBar" attribute: the bar dims (updateFade) once HP stops changing. */
    public boolean fadeOut;

    public HealthBar(Entity owner, String showHPBarPath, Point position) {
        this(owner, showHPBarPath, position, null);
    }

    public HealthBar(Entity owner, String showHPBarPath, Point position, Bone optionalAnchor) {
        BitmapCacher.loadHealthBar();
        this.showMode = PlatformService.hashAndStore(showHPBarPath);
        this.position = new Point(position);
        this.owner = owner;
        this.anchorBone = optionalAnchor;
        // targetAlpha keeps its default of 0 until updateFade sets it, and paintHUD eases alpha
        // toward it on every call.
        this.alpha = 255;
        this.hideTimer = new Timer(3f);
    }

    public void deallocate() {
        if (this.disposed)
            return;
        this.disposed = true;

        if (this.owner != null)
            this.owner._deallocateClass();
        this.owner = null;

        if (this.position != null)
            this.position.deallocate();
        this.position = null;

        if (skeleton != null)
            this.skeleton.dispose();
        this.skeleton = null;
        this.rotationBone = null;
        this.anchorBone = null;

        if (segmentedBar != null)
            segmentedBar.clear();
        segmentedBar = null;

        // disposed is cleared again at the end, so the flag only blocks re-entry during teardown;
        // a later call finds every reference null, and each null check skips its step.
        this.disposed = false;
    }

    public final void updateFade() {
        // 15 * 255 / 100 is 38 in integer math, so an immune enemy whose bar is not still draining
        // is dimmed to 38. owner.enemy is checked before isDraining, which reads it without a
        // check.
        if (owner.enemy != null && owner.enemy.isImmune && !isDraining())
            targetAlpha = 15 * 255 / 100;
        // Any HP change since the last call snaps alpha and targetAlpha to full and calls
        // hideTimer.end(). Because this comes after the immunity check, a hit overrides that dim
        // for the frame.
        if (lastHP != owner.currentHP) {
            hideTimer.end();
            alpha = 255;
            targetAlpha = 255;
        }
        if (hideTimer.tickBy(owner.deltaTime))
            targetAlpha = 15 * 255 / 100;
        alpha = (int) Utility.lerp(alpha, targetAlpha, owner.deltaTime * 0.1F);
        lastHP = owner.currentHP;
    }

    public boolean isDepleted() {
        float minHP = owner.enemy != null ? owner.enemy.minHp : 0;
        // True only once the real HP is at or below the floor (the enemy's minHp, else 0) and the
        // displayed HP has eased to within 0.1 above it. With floor 0, currentHP 0 and displayedHP
        // 0.3 this is still false.
        return owner.currentHP <= minHP && displayedHP <= minHP + 0.1F;
    }

    public final boolean isDraining() {
        float enemyHP = owner.enemy.currentHP;
        // Reads owner.enemy without a null check, so the owner must have an enemy. True while the
        // enemy's HP is exactly 0 but the bar still shows a value more than 0.1 away from it.
        return enemyHP == 0 && Math.abs(displayedHP - enemyHP) > 0.1F;
    }

    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        if (canSkip())
            return;
        if (anchorBone == null)
            return;
        if (displayedHP <= 0.1F && owner.currentHP <= 0)
            return;

        // 771 = GL_ONE_MINUS_SRC_ALPHA
        g.setBlendFunction(g.getBlendSrcFunc(), 771);
        float x = position.x - cameraOffset.x;
        float y = position.y - cameraOffset.y;
        float angle = boneRotation;
        float scaleX = (anchorBone == null ? 1 : anchorBone.getScaleX()), scaleY = (anchorBone == null ? 1 : anchorBone.getScaleY());
        float hpPercentage = displayedHP / owner.maxHP;

        Bitmap redBar = useAltSprites ? BitmapCacher.healthBarFrame : BitmapCacher.smallBarBitmap;
        Bitmap.drawBitmapInternal(g, redBar, x - redBar.getWidth() / 2, y - redBar.getHeight() / 2, -1, -1, -1, -1,
                255, 255, 255, alpha, redBar.getWidth() / 2, redBar.getHeight() / 2,
                angle, scaleX, scaleY);
        Bitmap greenBar = useAltSprites ? BitmapCacher.healthBarFill : BitmapCacher.smallFillBitmap;
        // The fill's source rectangle is cropped to width * hpPercentage from its left edge, so a
        // 100-pixel fill at 30 of 60 HP shows 50 pixels.
        Bitmap.drawBitmapInternal(g, greenBar, x - greenBar.getWidth() / 2, y - greenBar.getHeight() / 2, 0, 0,
                greenBar.getWidth() * hpPercentage, greenBar.getHeight(),
                255, 255, 255, alpha, greenBar.getWidth() / 2, greenBar.getHeight() / 2,
                angle, scaleX, scaleY);

        Bitmap border = useAltSprites ? BitmapCacher.healthBarHpFrame : BitmapCacher.smallBarOutlineBitmap;
        Bitmap.drawBitmapInternal(g, border, x - border.getWidth() / 2, y - border.getHeight() / 2, -1, -1, -1, -1,
                255, 255, 255, alpha, border.getWidth() / 2, border.getHeight() / 2,
                angle, scaleX, scaleY);


        if (useAltSprites) {
            // The icon is pushed left by half the scaled frame width plus half the scaled icon
            // width, so their edges meet; a frame of 200, an icon of 40 and scaleX 1 give an
            // offset of 120.
            float offset = (BitmapCacher.healthBarFrame.getWidth() * scaleX) * 0.5f + (BitmapCacher.bossIconBitmap.getWidth() * scaleX) * 0.5f;
            Bitmap mark = BitmapCacher.bossIconBitmap;
            Bitmap.drawBitmapInternal(g, mark, (x - offset) - mark.getWidth() / 2, y - mark.getHeight() / 2, -1, -1, -1, -1,
                    255, 255, 255, alpha, mark.getWidth() / 2, mark.getHeight() / 2,
                    angle, scaleX, scaleY);
        }
        if (Debug.showDebugPoints)
            Bitmap.drawDotOffsetColored(g, position.x, position.y, cameraOffset, ColorRGBA.GREEN);
    }

    /**
     * Reads segmentedBar, which init() creates only for the BIG and BIG_LEFT modes.
     */
    public void paintHUD(PolygonSpriteBatch g) {
        if (canSkip())
            return;
        alpha = (int) Utility.lerp(
                alpha,
                targetAlpha,
                owner.deltaTime * 0.1F
        );

        // The red fill starts 14 units above the frame's bottom edge and is scaled by the negated
        // product of barScale and segmentedBar's fill ratio for displayedHP. Only the camera's X
        // offset is subtracted, so HUD bars ignore vertical camera movement.
        Bitmap.drawBitmapRotatedRGB(g,
            BitmapCacher.hudHpBarFill,
            position.x - (BitmapCacher.hudHpBarFill.getWidth() / 2) + 2f - GameManager.cameraOffsetX,
            (position.y + (BitmapCacher.hudHpBarFrame.getHeight() / 2f)) - 14f,
            0, 0,
            0, 1,
            -(barScale * segmentedBar.getFillRatio(displayedHP)),
            255, 0, 0, alpha);
        Bitmap.drawBitmapWithAlpha(g, BitmapCacher.hudHpBarFrame, position.x - GameManager.cameraOffsetX - (BitmapCacher.hudHpBarFrame.getWidth() / 2), position.y - (BitmapCacher.hudHpBarFrame.getHeight() / 2), alpha);
        Bitmap.drawBitmapWithAlpha(g, BitmapCacher.hudHpBarTop, position.x - GameManager.cameraOffsetX - (BitmapCacher.hudHpBarTop.getWidth() / 2), (position.y - (BitmapCacher.hudHpBarFrame.getHeight() / 2)) - 5f, alpha);

        if (Debug.showDebugPoints)
            Bitmap.drawDotColored(g, position.x, position.y, ColorRGBA.BLUE);

        if (Debug.showDebugText) {
            String showText = owner.currentHP + "/" + owner.maxHP;
            Bitmap.drawStringScaled(g, showText
                , position.x - GameManager.cameraOffsetX - (BitmapCacher.hudHpBarTop.getWidth() / 2)
                , (position.y - (BitmapCacher.hudHpBarFrame.getHeight() / 2)) - 5f
                , 0.5f);
        }
    }

    private boolean canSkip() {
        return owner.hideHealthBar;
    }

    public void init() {
        if (showMode == Constants.SHOW_HP_BAR.BIG || showMode == Constants.SHOW_HP_BAR.BIG_LEFT) {
            boolean reversedSide = showMode == Constants.SHOW_HP_BAR.BIG_LEFT;
            // The left bar sits at 4% of GameManager.designWidth and the right bar at 93%. y
            // is half of GameManager.designHeight.
            this.position.x = GameManager.designWidth *
                    (reversedSide ? 0.04f : 0.93f);
            this.position.y = GameManager.designHeight * 0.5f;

            // Scales the fill to span the back image: a back 400 high and a fill 100 high give 4.
            this.barScale = BitmapCacher.hudHpBarBack.getHeight() / BitmapCacher.hudHpBarFill.getHeight();
            this.lagAlpha = 255;
            this.maxAlpha = 255;
            this.displayedHP = owner.currentHP;
            this.segmentedBar = new MultiColourHealthBar(owner.maxHP);
        } else if (showMode == Constants.SHOW_HP_BAR.SMALL) {
            this.barScale = 1;

            // The anchor is the bone given to the constructor, else the skeleton's hpBarBone, else
            // the enemy's scaleBone. The result is dereferenced just below, so one of them must
            // exist.
            anchorBone = anchorBone != null ? anchorBone : owner.gameObject.animation.spineSkeleton.skeleton.findBone("hpBarBone");
            anchorBone = anchorBone != null ? anchorBone : owner.gameObject.enemy.scaleBone;

            displayedHP = owner.currentHP;
            boneRotation = -anchorBone.getWorldRotationX();
            lastHP = this.owner.currentHP;
            if (startHidden)
                alpha = 0;
        }
    }

    public void update() {
        // The side modes' init sets neither lastHP nor the startHidden alpha, so this one-time
        // block applies both for every mode on the first update.
        if (!initialized) {
            lastHP = owner.currentHP;
            if (startHidden)
                alpha = 0;
            initialized = true;
        }
        if (showMode == Constants.SHOW_HP_BAR.SMALL && anchorBone != null) {
            position.x = anchorBone.getWorldX();
            position.y = anchorBone.getWorldY();
        }
        // Needs skeleton, rotationBone and segmentedBar, and only init's side modes create
        // segmentedBar. The skeleton's Y is position.y plus half the back height, minus the fill
        // height times barScale and the fill ratio.
        if (useSkeleton) {
            float startY = position.y + (BitmapCacher.hudHpBarBack.getHeight() / 2);
            float offsetY = (BitmapCacher.hudHpBarFill.getHeight() * (barScale * segmentedBar.getFillRatio(displayedHP)));
            this.skeleton.skeleton.setY(startY - offsetY);
            this.skeleton.skeleton.setX(position.x);
            rotationBone.setRotation(90);
            this.skeleton.update();
        }
        float currentHP = owner.currentHP;
        float diff = currentHP <= 0 ? 0.1f : 0.05f;
        displayedHP = Utility.lerp(displayedHP, currentHP, diff * owner.deltaTime);
        // lagAlpha eases toward maxAlpha times the real HP fraction; at 30 of 60 HP with maxAlpha
        // 255, the target is 127.5.
        lagAlpha = (int) Utility.lerp(lagAlpha, maxAlpha * owner.currentHP / owner.maxHP, owner.deltaTime * 0.01F);
        if (startHidden || fadeOut)
            updateFade();
    }
}
