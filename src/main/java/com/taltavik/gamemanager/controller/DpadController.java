/*
 * Turns touch and keyboard input into AG2Action presses and releases for the gameplay listener,
 * and draws the on-screen dpad, shoot and jump buttons. Touches go through onTouchDown,
 * onTouchDragged and onTouchUp. When screen 403 is on top of ViewGameplay.screenStack, those
 * touches move the controls instead of playing, and saveLayout stores the positions in Storage for
 * loadButtonPositions to read back. Each onPoll fades the shared alpha values, reads the knob into
 * directionPoint through getAngle, and sends the actions for its zone after releasing the zone
 * held in lastDirection. loadBitmaps must run before resetLayout, because the layout is sized from
 * shootButtonImage.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.TutorialManagerJA4;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * The static alpha values, label bitmaps and hint flags are shared by every instance, and each
 * constructor and resetAlpha call overwrites them.
 */
public class DpadController extends Controller {
    /**
     * The level's controls alpha, which targetAlpha takes once fadeTimer fires in onPoll.
     */
    public static int fadeTargetAlpha;
    public static Timer fadeTimer;
    /**
     * Recomputed on each poll as the integer part of currentAlpha, and used to draw released
     * buttons and arrows while the matching hint flag is true.
     */
    public static int fullAlpha;
    /**
     * Pressed images use fullAlpha + 50 clamped to 255, so 180 gives 230 and 255 stays 255.
     */
    public static int dimAlpha;
    public static int targetAlpha;
    public static Bitmap jumpImage;
    public static Bitmap attackImage;
    public static Bitmap throwImage;
    public static Bitmap leftImage;
    public static Bitmap rightImage;
    /**
     * While a flag is false, drawDpad draws that control's label on level 0 and pressed images use
     * 255 instead of the shared alpha. Using the control sets the flag true, in handleTouchPress
     * or updateDirectionInput.
     */
    public static boolean jumpHintVisible;
    public static boolean shootHintVisible;
    public static boolean rightHintVisible;
    public static boolean leftHintVisible;

    public Bitmap bulletShootPressed;
    public Bitmap dpadBaseImage;
    public Bitmap dpadKnobImage;
    public Bitmap jumpButtonImage;
    public Bitmap jumpButtonPressedImage;
    public Bitmap shootButtonImage;
    public Bitmap shootButtonPressedImage;
    public Bitmap bulletShootNormal;
    public Bitmap flyShootNormal;
    public Bitmap flyShootPressed;
    public Bitmap cannonShootNormal;
    public Bitmap cannonShootPressed;
    public Bitmap shootAltNormal;
    public Bitmap shootAltPressed;
    public Bitmap arrowNormal;
    public Bitmap arrowPressed;

    /**
     * Pointer ids that own each control. The negative values -399, -199, -299 and -999 set
     * elsewhere in this class mean no owner.
     */
    public int dpadPointerId;
    public int jumpPointerId;
    public int shootPointerId;
    /**
     * The first unowned pointer pressed, which drives ViewGameplay's camera drag until it lifts.
     */
    public int activePointerId;
    public boolean isJumpPressed;
    public boolean isShootPressed;
    /**
     * The fields from here to dpadTouchId are used only while the layout screen 403 is on top, to
     * track which pointer is moving which control.
     */
    public boolean jumpTouchActive;
    public int jumpTouchId;
    public boolean shootTouchActive;
    public int shootTouchId;
    public boolean dpadTouchActive;
    public int dpadTouchId;
    public boolean dpadActive;
    public float currentAngle;
    public float previousAngle;
    public float dpadRadius;
    public float knobRadius;
    public float rawAngle;
    /**
     * Raised by each keyPressed and lowered by each keyReleased. onTouchDown resets it to 0.
     */
    public int keyEventCount;
    /**
     * Set by getAngle from the knob offset and tested against deadZone by the zone methods.
     */
    public Point directionPoint;
    public boolean isFirstDrag;
    /**
     * Anchor that updateDpadDrag measures the finger against. A component of 0 means unset, so
     * dpadPosition is used instead, and onTouchUp clears it to 0.
     */
    public Point dragOffset;
    public float currentAlpha;
    public boolean isFlipped;
    public boolean leftKeyHeld;
    public boolean rightKeyHeld;
    public int labelGap;
    public Point leftAnchor;
    public Point jumpPosition;
    public Point shootPosition;
    public Point dpadPosition;
    public Point dpadKnobPosition;
    /**
     * Button touch boxes extend these factors times half the image width and half the image height
     * from the button centre.
     */
    public final float touchWidthFactor = 2.3f;
    public final float touchHeightFactor = 3f;
    public final float buttonDrawScale = 1.20f;
    public final float dpadTouchScale = 3.5f;
    public final float dpadDrawScale = 1.15f;
    public boolean hasStarted = false;
    /**
     * Drawn knob alpha, which onPoll eases back toward 50.
     */
    public int knobAlpha = 50;
    public boolean isTutorialActive = false;

    /**
     * Threshold on each axis of directionPoint for the zone tests. Times dpadRadius it also spaces
     * the arrows, for example 0.3 * 160 = 48.
     */
    public float deadZone = 0.3f;
    /**
     * Last directionPoint outside the dead square, kept so that releaseDirections can release the
     * actions of the zone pressed last.
     */
    public Point lastDirection;

    /**
     * Construction order matters. The bitmaps are needed by resetLayout through initLayout, and
     * fadeTimer must exist before resetAlpha calls end on it. The hint flags start false only on level
     * 0, where drawDpad shows the control labels.
     */
    public DpadController(boolean isDraggingEnabled) {
        dragOffset = new Point();
        initDefaults();
        loadBitmaps();
        initLayout();

        fadeTimer = new Timer(5);
        lastDirection = new Point();
        if (LevelInfo.getCurrentLevel().getLevelNumber() == 0) {
            leftHintVisible = false;
            rightHintVisible = false;
            shootHintVisible= false;
            jumpHintVisible = false;
        } else{
            leftHintVisible = true;
            rightHintVisible = true;
            shootHintVisible= true;
            jumpHintVisible = true;
        }
        resetAlpha();
    }

    /**
     * Gives the dpad to a new pointer that lands on the dpad's half of the screen, as decided by
     * isInsideTouchArea.
     */
    public final void startDpadTouch(int touchId, int x, int y) {
        if (touchId != dpadPointerId && isInsideTouchArea(x)) {
            dpadActive = true;
            dpadPointerId = touchId;
            // In water past level 8 the dpad is marked active, but the knob is not moved on the
            // first press.
            if(ViewGameplay.getPlayerJA4().inWater && LevelInfo.getCurrentLevel().getLevelNumber() > 8)return;
            isFirstDrag = true;
            // The first drag places the knob and sets dragOffset, except for the camera pointer
            // while the player is AIR.
            if(touchId !=  activePointerId ||  ViewGameplay.getPlayerJA4().playerType != PlayerJA4.PlayerType.AIR) {
                onTouchDragged(touchId, x, y);
            }
        }
    }

    /**
     * Drawn only in sub-modes 1 and 2. Tutorial step 1 forces the pressed image at full alpha.
     */
    public final void drawJumpButton(PolygonSpriteBatch spriteBatch) {
        boolean jumpTutorialStep;
        if(TutorialManagerJA4.tutorialStep==1)
        {
            jumpTutorialStep = true;
        }
        else
        {
            jumpTutorialStep = false;
        }
        int alpha = 255;
        if( Controller.currentSubMode == 1 || Controller.currentSubMode == 2) {
            if (isJumpPressed || jumpTutorialStep) {
                // The pressed image uses dimAlpha once the jump hint has been seen and 255 before
                // that, and it is scaled by 1.2 about its centre.
                alpha = jumpTutorialStep ? 255 : jumpHintVisible ? dimAlpha : alpha;
                Bitmap.drawTransformed(
                        spriteBatch,
                        jumpButtonPressedImage,
                        this.jumpPosition.x - this.jumpButtonPressedImage.getWidth() / 2,
                        this.jumpPosition.y - this.jumpButtonPressedImage.getHeight() / 2,
                        this.jumpButtonPressedImage.getWidth() / 2,
                        this.jumpButtonPressedImage.getHeight() / 2,
                        0.0f,
                        this.buttonDrawScale,
                        this.buttonDrawScale,
                        alpha);
            } else {
                alpha = jumpHintVisible ? fullAlpha : alpha;
                Bitmap.drawBitmapWithAlpha(spriteBatch,
                        jumpButtonImage,
                        this.jumpPosition.x - jumpButtonImage.getWidth() / 2,
                        this.jumpPosition.y - jumpButtonImage.getHeight() / 2,
                        alpha);
            }
        }
    }

    /**
     * Hidden while surfing. Modes 3, 4 and 5 pick their own image pair, and other modes draw the
     * default button only for a NORMAL player or during the layout tutorial.
     */
    public final void drawShootButton(PolygonSpriteBatch spriteBatch) {
        if(ViewGameplay.getPlayerJA4().surfing || ViewGameplay.getPlayerJA4().surfingOnWave) return;
        switch (Controller.currentMode) {
            default:
                if (ViewGameplay.getPlayerJA4().playerType == PlayerJA4.PlayerType.NORMAL || isTutorialActive) {
                    drawButton(spriteBatch, shootButtonImage, shootButtonPressedImage);
                }
                return;
            case 3:
                drawButton(spriteBatch, flyShootNormal, flyShootPressed);
                return;
            case 4:
                drawButton(spriteBatch, cannonShootNormal, cannonShootPressed);
                return;
            case 5:
                drawButton(spriteBatch, shootAltNormal, shootAltPressed);
                return;
        }
    }





    /**
     * Moves p2 away from p1 along the axis where they are farther apart, until their touch extents
     * meet edge to edge. p1's extent uses touchWidthFactor and p2's uses touchHeightFactor. With
     * both widths 100, p1.x 500, p2.x 400 and a small y gap: 500 - 115 = 385 < 400 + 150, so p2.x
     * becomes 385 - 150 = 235.
     */
    public void separateButton(Point p1, Point p2, Bitmap w1, Bitmap w2)
    {
        int w = shootButtonImage.getWidth();
        int h = shootButtonImage.getHeight();
        // A tie between the x and y gaps takes the vertical branch. Equal coordinates on the
        // chosen axis leave p2 where it is.
        if (Math.abs(p1.y - p2.y) < Math.abs(p1.x - p2.x))
        {
            if (p1.x > p2.x && p1.x - (w1.getWidth() / 2 * touchWidthFactor) < p2.x + (w2.getWidth() / 2 * touchHeightFactor))
                p2.x = p1.x - (w1.getWidth() / 2 * touchWidthFactor) - w2.getWidth() / 2 * touchHeightFactor;
            if (p1.x < p2.x && p1.x + (w1.getWidth() / 2 * touchWidthFactor) > p2.x - (w2.getWidth() / 2 * touchHeightFactor))
                p2.x = p1.x + (w1.getWidth() / 2 * touchWidthFactor) + w2.getWidth() / 2 * touchHeightFactor;
        }
        else
        {
            if (p1.y > p2.y && p1.y - (w1.getHeight() / 2 * touchWidthFactor) < p2.y + (w2.getHeight() / 2 * touchHeightFactor))
                p2.y = p1.y - (w1.getHeight() / 2 * touchWidthFactor) - (w2.getHeight() / 2 * touchHeightFactor);
            else if (p1.y < p2.y && p1.y + (w1.getHeight() / 2 * touchWidthFactor) > p2.y - (w2.getHeight() / 2 * touchHeightFactor))
                p2.y = p1.y + (w1.getHeight() / 2 * touchWidthFactor) + (w2.getHeight() / 2 * touchHeightFactor);
        }
    }

    /**
     * Each call moves only its second point, so running every ordered pair lets each control push
     * the other two. This is a single pass, and a later call can move a control that an earlier
     * call had just placed.
     */
    public void resolveOverlaps()
    {
        separateButton(dpadPosition, jumpPosition, dpadBaseImage, jumpButtonImage);
        separateButton(dpadPosition, shootPosition, dpadBaseImage, shootButtonImage);
        separateButton(shootPosition, jumpPosition, shootButtonImage, jumpButtonImage);
        separateButton(shootPosition, dpadPosition, shootButtonImage, dpadBaseImage);
        separateButton(jumpPosition, shootPosition, jumpButtonImage, shootButtonImage);
        separateButton(jumpPosition, dpadPosition, jumpButtonImage, dpadBaseImage);

    }

    /**
     * Skipped for a hidden, MINECART or AIR player unless the layout tutorial is active.
     */
    public final void drawDpad(PolygonSpriteBatch spriteBatch) {
        if (ViewGameplay.getPlayer().hide && !isTutorialActive) {
            return;
        }
        if (ViewGameplay.getPlayerJA4().playerType == PlayerJA4.PlayerType.MINECART && !isTutorialActive) {
            return;
        }
        if(ViewGameplay.getPlayerJA4().playerType == PlayerJA4.PlayerType.AIR && !isTutorialActive)
        {
            return;
        }

        // The base and knob are drawn only in water past level 8. The knob is at full alpha while
        // no camera pointer is down.
        if(ViewGameplay.getPlayerJA4().inWater && LevelInfo.getCurrentLevel().getLevelNumber() > 8){
            Bitmap.drawTransformed(
                    spriteBatch,
                    this.dpadBaseImage,
                    this.dpadPosition.x - this.dpadBaseImage.getWidth() / 2,
                    this.dpadPosition.y - this.dpadBaseImage.getHeight() / 2,
                    this.dpadBaseImage.getWidth() / 2,
                    this.dpadBaseImage.getHeight() / 2,
                    0.0f,
                    this.dpadDrawScale,
                    this.dpadDrawScale,
                    fullAlpha);
            knobAlpha = activePointerId == -999 ? fullAlpha : dimAlpha;
            Bitmap.drawTransformed(
            spriteBatch,
            this.dpadKnobImage,
                    this.dpadKnobPosition.x - this.dpadKnobImage.getWidth() / 2,
                    this.dpadKnobPosition.y - this.dpadKnobImage.getHeight() / 2,
                    this.dpadKnobImage.getWidth() / 2,
                    this.dpadKnobImage.getHeight() / 2,
                    0.0f,
                    this.dpadDrawScale,
                    this.dpadDrawScale,
                    knobAlpha);
        }
        // The horizontal arrows sit knobRadius / 2 + deadZone * dpadRadius + labelGap from the
        // centre, which is 40 + 48 + 50 = 138 with the defaults.
        this.labelGap = 50;
        Bitmap arrowRight = arrowNormal;
        int alphaR = rightHintVisible ? fullAlpha : 255;
        // Which player flag shows the right-side arrow as pressed depends on isFlipped.
        if(!isFlipped ? ViewGameplay.getPlayer().leftPressed : ViewGameplay.getPlayer().rightPressed) {
            arrowRight = arrowPressed;
            alphaR = rightHintVisible ? dimAlpha : 255;
        }
        Bitmap.drawTransformed(
                spriteBatch,
                arrowRight,
                this.dpadPosition.x - arrowRight.getWidth() / 2 + this.knobRadius / 2.0f + (deadZone * dpadRadius) + (float) labelGap,
                this.dpadPosition.y - arrowRight.getHeight() / 2 + (float) 0,
                arrowRight.getWidth() / 2,
                arrowRight.getHeight() / 2,
                0.0f,
                1.0f,
                1.0f,
                alphaR);

        Bitmap arrowLeft = arrowNormal;
        int alphaL =  leftHintVisible ? fullAlpha : 255;
        if(!isFlipped ? ViewGameplay.getPlayer().rightPressed : ViewGameplay.getPlayer().leftPressed) {
            arrowLeft = arrowPressed;
            alphaL = leftHintVisible ? dimAlpha : 255;
        }
        // The left arrow is the same bitmap mirrored by an x scale of -1.
        Bitmap.drawTransformed(spriteBatch, arrowLeft,
                this.dpadPosition.x - arrowLeft.getWidth() / 2 - this.knobRadius / 2.0f - (deadZone * dpadRadius) - labelGap,
                this.dpadPosition.y - arrowLeft.getHeight() / 2 + (float) 0,
                arrowLeft.getWidth() / 2,
                arrowLeft.getHeight() / 2,
                0.0f,
                -1.0f,
                1.0f,
                alphaL);

        // Up and down arrows appear only while flying. They are rotated 90 and 270 degrees and sit
        // 88 from the centre with the defaults. Tutorial steps 3 and 4 force them to full alpha.
        if(ViewGameplay.getPlayerJA4().isFlying) {
            Bitmap arrowUp = arrowNormal;
            int alphaUp = fullAlpha;
            if(ViewGameplay.getPlayer().upPressed) {
                arrowUp = arrowPressed;
                alphaUp = dimAlpha;
            }
            if(TutorialManagerJA4.tutorialStep== 3) {
                alphaUp = 255;
            }
            Bitmap.drawTransformed(spriteBatch, arrowUp,
                    this.dpadPosition.x - arrowUp.getWidth() / 2,
                    this.dpadPosition.y - arrowUp.getHeight() / 2 - this.knobRadius / 2.0f - (deadZone * dpadRadius),
                    arrowUp.getWidth() / 2,
                    arrowUp.getHeight() / 2,
                    90f,
                    1.0f,
                    1.0f,
                    alphaUp);

            // arrowLeft and alphaL are reused here for the down arrow.
            arrowLeft = arrowNormal;
             alphaL = fullAlpha;
            if(ViewGameplay.getPlayer().downPressed) {
                arrowLeft = arrowPressed;
                alphaL = dimAlpha;
            }
            if(TutorialManagerJA4.tutorialStep== 4) {
                alphaL = 255;
            }
            Bitmap.drawTransformed(spriteBatch, arrowLeft,
                    this.dpadPosition.x - arrowLeft.getWidth() / 2,
                    this.dpadPosition.y - arrowLeft.getHeight() / 2 + this.knobRadius / 2.0f + deadZone * dpadRadius,
                    arrowLeft.getWidth() / 2,
                    arrowLeft.getHeight() / 2,
                    270f,
                    1.0f,
                    1.0f,
                    alphaL);
        }
        // On level 0 the text labels are drawn above each arrow and button until that control is
        // used, and always during the layout tutorial.
        if(LevelInfo.getCurrentLevel().getLevelNumber() == 0){
            Point arrowLeftPoint = new Point(dpadPosition.x - this.knobRadius / 2.0f - (deadZone * dpadRadius) - labelGap, dpadPosition.y - arrowLeft.getHeight() / 2 + (float) 0);
            Point arrowRightPoint = new Point(dpadPosition.x + this.knobRadius / 2.0f + (deadZone * dpadRadius) + (float) labelGap, dpadPosition.y - arrowLeft.getHeight() / 2 + (float) 0);
            if(!leftHintVisible || isTutorialActive) {
                Bitmap.drawTransformed(spriteBatch, leftImage,
                        arrowLeftPoint.x - leftImage.getWidth()/2,
                        arrowLeftPoint.y - leftImage.getHeight() ,
                        leftImage.getWidth() / 2,
                        leftImage.getHeight() /2,
                        0f,
                        1.0f,
                        1.0f,
                        255);
            }
            if(!rightHintVisible || isTutorialActive) {
                Bitmap.drawTransformed(spriteBatch, rightImage,
                        arrowRightPoint.x - leftImage.getWidth()/2 ,
                        arrowRightPoint.y - leftImage.getHeight(),
                        rightImage.getWidth() / 2,
                        rightImage.getHeight() /2,
                        0f,
                        1.0f,
                        1.0f,
                        255);
            }
            if(!jumpHintVisible || isTutorialActive) {
                Bitmap.drawTransformed(spriteBatch, jumpImage,
                        jumpPosition.x - jumpImage.getWidth() / 2,
                        jumpPosition.y - jumpImage.getHeight() *2,
                        jumpImage.getWidth() / 2,
                        jumpImage.getHeight() / 2,
                        0f,
                        1.0f,
                        1.0f,
                        255);
            }
            if(!shootHintVisible || isTutorialActive) {
                Bitmap image = DpadController.attackImage;
                // In mode 5 the shoot label uses the throw image.
                if(Controller.currentMode == 5){
                    image = DpadController.throwImage;
                }
                Bitmap.drawTransformed(spriteBatch, image,
                        shootPosition.x - image.getWidth() / 2,
                        shootPosition.y - image.getHeight() *2,
                        image.getWidth() / 2,
                        image.getHeight() / 2,
                        0f,
                        1.0f,
                        1.0f,
                        255);
            }
        }
    }

    /**
     * A stored 0 means no saved value, and the default from resetLayout is kept. A position saved
     * exactly at 0 on an axis is therefore lost. Values are written by saveLayout.
     */
    public final void loadButtonPositions() {
        // Float.parseFloat accepts the trailing f in the default "0.0f", so a missing key parses
        // to 0 and keeps the default position. A stored string that is not a number would throw
        // NumberFormatException.
        float x = Float.parseFloat(Storage.getString("jumpPositionX", "0.0f"));
        if(x != 0) jumpPosition.x = x;
        float y = Float.parseFloat(Storage.getString("jumpPositionY", "0.0f"));
        if(y != 0) jumpPosition.y = y;
        x = Float.parseFloat(Storage.getString("shootPositionX", "0.0f"));
        if(x != 0) shootPosition.x = x;
        y = Float.parseFloat(Storage.getString("shootPositionY", "0.0f"));
        if(y != 0) shootPosition.y = y;
        x = Float.parseFloat(Storage.getString("dpadPositionX", "0.0f"));
        if(x != 0) dpadPosition.x = x;
        y = Float.parseFloat(Storage.getString("dpadPositionY", "0.0f"));
        if(y != 0) dpadPosition.y = y;
    }

    /**
     * Offset from the dpad centre by knobRadius / 2 + deadZone * dpadRadius along +y, which is 88
     * with the defaults. getDownPoint uses the same offset along -y.
     */
    public Point getUpPoint() {
        return new Point(this.dpadPosition.x, this.dpadPosition.y + this.knobRadius / 2.0f + (deadZone * dpadRadius));
    }

    /**
     * Also refreshes directionPoint and rawAngle as side effects, which onPoll relies on before
     * updateDirectionInput.
     */
    public float getAngle() {
        float angle = (float) Utility.pointAngle(this.dpadPosition, this.dpadKnobPosition);
        directionPoint = Utility.scaledDirection(this.dpadPosition, this.dpadKnobPosition, this.dpadRadius);
        this.rawAngle = angle;
        // Special cases: a reading of 360 with the knob left of the centre becomes 180, and 270
        // with the knob above it returns 90 directly.
        if (angle == 360.0f && this.dpadPosition.x > this.dpadKnobPosition.x) {
            angle = 180.0f;
        }
        if (angle == 270.0f && this.dpadKnobPosition.y < this.dpadPosition.y) {
            return 90.0f;
        }
        // Sectors are 45 degrees wide when the listener can hold, and 90 otherwise.
        int sectorWidth = 360 / ((listener != null && listener.canHold()) ? 8 : 4);
        if (angle != 0.0f) {
            float winSize = sectorWidth;
            float angle2 = winSize / 2.0f;
            // Rounds to the nearest sector by adding half a sector and flooring. With 90-degree
            // sectors, 100 gives 145 / 90 = 1, so the result is 90.
            angle = ((int) (Utility.normalizeAngle(angle + angle2) / winSize)) * winSize;
            // A snapped 0 is reported as 360, which keeps 0 for a raw angle of exactly 0.
            if (angle == 0.0f) {
                return 360.0f;
            }
        }

        return angle;
    }

    public Point getDownPoint() {
        return new Point(this.dpadPosition.x, this.dpadPosition.y - this.knobRadius / 2.0f - (deadZone * dpadRadius));
    }


    /**
     * resetLayout must run first because loadButtonPositions writes into the points it creates.
     */
    public final void initLayout() {
        resetLayout();
        loadButtonPositions();
        jumpPointerId = -199;
        shootPointerId = -299;
        dpadPointerId = -399;
        activePointerId = -999;
    }

    /**
     * Cardinal zones need the other axis strictly inside (-deadZone, deadZone), and diagonals need
     * both axes beyond it. A value exactly at ±deadZone is in no zone. With deadZone 0.3, (0.5,
     * 0.1) is right and (0.5, 0.5) is down-right. Here y above deadZone counts as down.
     */
    public boolean isDownZone(Point direction) {
        return direction.x < deadZone && direction.x > -deadZone && direction.y > deadZone;
    }

    public boolean isDownLeftZone(Point direction) {
        return direction.x < -(deadZone) && direction.y > deadZone;
    }

    public boolean isDownRightZone(Point direction) {
        return direction.x > deadZone && direction.y > deadZone;
    }

    public boolean isLeftZone(Point direction) {
        return direction.x < -(deadZone) && direction.y > -(deadZone) && direction.y < deadZone;
    }

    public boolean isRightZone(Point direction) {
        return direction.x > this.deadZone && direction.y > -(deadZone) && direction.y < deadZone;
    }

    public boolean isUpZone(Point direction) {
        return direction.x < deadZone && direction.x > -deadZone && direction.y < -deadZone;
    }

    public boolean isUpLeftZone(Point direction) {
        return direction.x < -(deadZone) && direction.y < -(deadZone);
    }

    public boolean isUpRightZone(Point direction) {
        return direction.x > deadZone && direction.y < -(deadZone);
    }

    public boolean isJumpHeld() {
        return isJumpPressed;
    }

    /**
     * The box is centred on the button. For a 100 by 100 image, x may be within ±115 of the centre
     * and y within ±150. A null position is never inside.
     */
    public final boolean isTouchInside(Point buttonPos, Bitmap buttonImage, int x, int y) {
        return buttonPos != null
                && x >= buttonPos.x - (buttonImage.getWidth() / 2) * touchWidthFactor
                && x <= buttonPos.x + (buttonImage.getWidth() / 2) * touchWidthFactor
                && y >= buttonPos.y - (buttonImage.getHeight() / 2) * touchHeightFactor
                && y <= buttonPos.y + (buttonImage.getHeight() / 2) * touchHeightFactor;
    }

    public boolean isKeyHeld() {
        return this.keyEventCount > 0;
    }


    /**
     * The joystick images come from BitmapCacher. The label bitmaps are created here, held in
     * statics, and disposed by deallocate.
     */
    public final void loadBitmaps() {

        BitmapCacher.loadJoystick();
        this.dpadBaseImage = BitmapCacher.joystickBackground;
        this.dpadKnobImage = BitmapCacher.joystickInner;
        this.arrowNormal = BitmapCacher.dpadRight;
        this.arrowPressed = BitmapCacher.dpadRightPressed;
        this.jumpButtonImage = BitmapCacher.joystickJump;
        this.jumpButtonPressedImage = BitmapCacher.joystickJumpPressed;
        this.shootButtonImage = BitmapCacher.joystickAttack;
        this.shootButtonPressedImage = BitmapCacher.joystickAttackPressed;
        this.flyShootNormal = BitmapCacher.joystickSwitch;
        this.flyShootPressed = BitmapCacher.joystickSwitchPressed;
        this.cannonShootNormal = BitmapCacher.joystickCannon;
        this.cannonShootPressed = BitmapCacher.joystickCannonPressed;
        this.shootAltNormal = BitmapCacher.joystickThrow;
        this.shootAltPressed = BitmapCacher.joystickThrowPressed;
        this.bulletShootNormal = BitmapCacher.joystickBulletShoot;
        this.bulletShootPressed = BitmapCacher.joystickBulletShootPressed;
        DpadController.jumpImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/jump.png");
        DpadController.attackImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/attack.png");
        DpadController.throwImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/throw.png");
        DpadController.leftImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/left.png");
        DpadController.rightImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/right.png");
    }

    /**
     * Moves the knob toward the finger, measured from dragOffset or from the dpad centre. The
     * length is clamped to dpadRadius, and x is mirrored when flipped.
     */
    public final void updateDpadDrag(int touchId, int x, int y) {
        if (this.dpadActive && touchId == this.dpadPointerId && this.dpadPosition != null) {
            Point point = this.dpadPosition;
            float f = this.dragOffset.x == 0.0f ? point.x : this.dragOffset.x;
            float y2 = this.dragOffset.y == 0.0f ? point.y : this.dragOffset.y;
            Vector2 vector2 = Vector2.fromPoints(f, y2, x, y);
            if (this.isFlipped) {
                vector2.xValue = -vector2.xValue;
            }
            // Returns without moving the knob if the x component is NaN. The same check is
            // repeated after normalize.
            if (Float.isNaN(vector2.xValue)) {
                return;
            }
            float distance = vector2.lengthSquared();
            float min = distance < this.dpadRadius * this.dpadRadius ? (float) Math.sqrt(distance) : dpadRadius;
            vector2.normalize();
            // On the first drag the knob goes knobRadius along the direction, and the anchor is
            // set knobRadius behind the finger. A touch at (300, 500) with the centre at (237,
            // 500) puts the knob at (317, 500) and dragOffset at (220, 500). A later drag to (400,
            // 500) measures 180, clamps to 160, and puts the knob at (397, 500).
            if (this.isFirstDrag) {
                this.isFirstDrag = false;
                min = this.knobRadius;
                this.dragOffset.x = x - (vector2.xValue * min);
                this.dragOffset.y = y - (vector2.yValue * min);
            }
            if (Float.isNaN(vector2.xValue)) {
                return;
            }
            this.dpadKnobPosition.x = this.dpadPosition.x + (vector2.xValue * min);
            this.dpadKnobPosition.y = this.dpadPosition.y + (min * vector2.yValue);
        }
    }

    /**
     * The shoot box is tested first, then the jump box, and anything else goes to the dpad.
     */
    public final void handleTouchPress(int touchId, int x, int y) {
        if (isTouchInside(this.shootPosition, this.shootButtonImage, x, y)) {
            PlayerJA4 player = ViewGameplay.getPlayerJA4();
            if (player.surfing || player.surfingOnWave) {
                return;
            }
            // Shoot works only for a NORMAL player or in mode 4, and not for the pointer already
            // holding jump. It presses through tapToHold rather than the listener.
            if ((player.playerType == PlayerJA4.PlayerType.NORMAL || currentMode == 4) && touchId != this.jumpPointerId) {
                this.isShootPressed = true;
                this.shootPointerId = touchId;
                tapToHold.onPress();
                shootHintVisible = true;
                return;
            }
        }
        // A touch outside the jump box, or one from a pointer that already owns jump or shoot,
        // becomes a dpad touch. A shoot-box touch rejected above also ends up here.
        if (!isTouchInside(this.jumpPosition, this.jumpButtonImage, x, y) || touchId == this.jumpPointerId || touchId == this.shootPointerId) {
            startDpadTouch(touchId, x, y);
            return;
        }
        this.isJumpPressed = true;
        this.jumpPointerId = touchId;
        if (this.listener != null) {
            this.listener.onActionPressed(AG2Action.JUMP);
        }
        jumpHintVisible = true;

    }

    /**
     * One pointer can own the dpad and a button at once, so the dpad release is separate from the
     * button release.
     */
    public final void handleTouchRelease(int touchId, int x, int y) {
        if (touchId == this.dpadPointerId && this.dpadActive) {
            releaseDpadDirection();
        }
        // shootPointerId is released through releaseShootButton and jumpPointerId through
        // releaseJumpButton.
        if (touchId == this.shootPointerId) {
            releaseShootButton();
        } else if (touchId == this.jumpPointerId) {
            releaseJumpButton();
        }
    }





    /**
     * Shared by every shoot variant and always drawn at shootPosition. The pressed image is forced
     * at full alpha on tutorial step 2, or after a tap in the flyShoot or cannonShoot tutorials.
     */
    public final void drawButton(PolygonSpriteBatch spriteBatch, Bitmap normal, Bitmap pressed) {
        boolean tutorialEvent =
                        ((TutorialManagerJA4.getCurrentTutorial() == TutorialManagerJA4.tutorials.flyShoot
                                || TutorialManagerJA4.getCurrentTutorial() == TutorialManagerJA4.tutorials.cannonShoot)
                                        && TutorialManagerJA4.isTapEventFired());
        if(TutorialManagerJA4.tutorialStep == 2)
        {
            tutorialEvent = true;
        }
        int alpha = 255;
        if(isShootPressed || tutorialEvent) {
            alpha = tutorialEvent? 255 : shootHintVisible ? dimAlpha : alpha;
            Bitmap.drawTransformed(spriteBatch, pressed,
                    this.shootPosition.x - pressed.getWidth() / 2,
                    this.shootPosition.y - pressed.getHeight() / 2,
                    pressed.getWidth() / 2,
                    pressed.getHeight() / 2,
                    0.0f,
                    this.buttonDrawScale,
                    this.buttonDrawScale,
                    alpha);
        }
        else
        {
            alpha = shootHintVisible ? fullAlpha : alpha;
            Bitmap.drawBitmapWithAlpha(spriteBatch, normal,
                    this.shootPosition.x - normal.getWidth() / 2,
                    this.shootPosition.y - normal.getHeight() / 2,
                    alpha);
        }
    }

    /**
     * Draws translucent white boxes only in the layout tutorial, all sized from shootButtonImage.
     * A 100 by 100 image gives 230 by 300 button boxes and a 350 by 350 dpad box.
     */
    public final void drawTouchAreas(PolygonSpriteBatch spriteBatch) {

        int alpha = 150;

        if (isTutorialActive) {

            float w = shootButtonImage.getWidth() * touchWidthFactor;
            float h = shootButtonImage.getHeight() * touchHeightFactor;
            Bitmap.drawPixel(spriteBatch, shootPosition.x - w / 2, shootPosition.y - h / 2,
                    w, h , 255, 255, 255, alpha);

            w = shootButtonImage.getWidth() * touchWidthFactor;
            h = shootButtonImage.getHeight() * touchHeightFactor;
            Bitmap.drawPixel(spriteBatch, jumpPosition.x - w / 2, jumpPosition.y - h / 2,
                    w, h, 255, 255, 255, alpha);

            w = shootButtonImage.getWidth() * dpadTouchScale;
            h = shootButtonImage.getHeight() * dpadTouchScale;

            Bitmap.drawPixel(spriteBatch, dpadPosition.x - w / 2, dpadPosition.y - h / 2,
                    w, h, 255, 255, 255, alpha);


        }


    }

    /**
     * Acts only when the flip state changes. The knob x is mirrored about the centre as 2 * cx -
     * kx, so 317 around 237 becomes 157. A held left or right key has its action swapped to match
     * keyPressed's mapping. If both keys are held, only the right key is re-sent.
     */
    @Override
    public void setFlipped(boolean flipped) {
        if (flipped && !this.isFlipped) {
            this.isFlipped = true;
            // Flip the X position of the dpad knob
            float originX = this.dpadPosition.x;
            this.dpadKnobPosition.x = originX - this.dpadKnobPosition.x + originX;
            if (rightKeyHeld) {
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.RIGHT);
                    this.listener.onActionPressed(AG2Action.LEFT);
                }
            } else if (leftKeyHeld) {
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.LEFT);
                    this.listener.onActionPressed(AG2Action.RIGHT);
                }
            }
        } else if (!flipped && this.isFlipped) {
            this.isFlipped = false;
            // Restore original X position
            float originalX = this.dpadPosition.x;
            this.dpadKnobPosition.x = originalX - this.dpadKnobPosition.x + originalX;
            if (rightKeyHeld) {
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.LEFT);
                    this.listener.onActionPressed(AG2Action.RIGHT);
                }
            } else if (leftKeyHeld) {
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.RIGHT);
                    this.listener.onActionPressed(AG2Action.LEFT);
                }
            }
        }
    }

    /**
     * Restores the shoot sentinel -299 so the next press can claim the button.
     */
    public final void releaseShootButton() {
        this.isShootPressed = false;
        this.shootPointerId = -299;
        tapToHold.onRelease();

    }

    /**
     * Layout-mode release. -546 is only a value that no real pointer id is expected to match.
     */
    public final void releaseShootTouchTarget() {
        this.shootTouchActive = false;
        this.shootTouchId = -546;
    }

    /**
     * The listener is put in the exclude list so that Deallocator.deallocate leaves it out. The
     * static label bitmaps are disposed and nulled, so a new controller must reload them through
     * loadBitmaps.
     */
    @Override
    public void deallocate() {
        ArrayList<Object> excludeList = new ArrayList<>();
        excludeList.add(listener);
        Deallocator.deallocate(this, excludeList, false);

       this.isJumpPressed = false;
        this.isShootPressed = false;
        this.dpadActive = false;
        this.dpadPointerId = -399;
        this.jumpPointerId = -199;
        this.shootPointerId = -299;
        if (DpadController.jumpImage != null) {
            DpadController.jumpImage.dispose();
        }
        DpadController.jumpImage = null;
        if (DpadController.attackImage != null) {
            DpadController.attackImage.dispose();
        }
        DpadController.attackImage = null;
        if (DpadController.throwImage != null) {
            DpadController.throwImage.dispose();
        }
        DpadController.throwImage = null;

        if (DpadController.leftImage != null) {
            DpadController.leftImage.dispose();
        }
        DpadController.leftImage = null;
        if (DpadController.rightImage != null) {
            DpadController.rightImage.dispose();
        }
        DpadController.rightImage = null;
    }

    public void initDefaults() {
        this.type = 2;
    }

    public void resetAlpha() {
        // fadeTargetAlpha is taken from the level's controls alpha. onPoll moves targetAlpha to it
        // when fadeTimer fires.
        fadeTargetAlpha = LevelInfo.getCurrentLevel().getControlsAlpha();
        targetAlpha = 255;
        fullAlpha = 255;
        // With fullAlpha at 255, dimAlpha becomes 305 and is clamped back to 255.
        dimAlpha = fullAlpha + 50;
        dimAlpha = (int) Utility.clamp(0,255,dimAlpha);
        currentAlpha = fullAlpha;
        fadeTimer.end();
    }

    /**
     * Layout-mode release of the dpad target. -985 is only a value that no real pointer id is
     * expected to match.
     */
    public final void releaseDpadTouchTarget() {
        this.dpadTouchActive = false;
        this.dpadTouchId = -985;
    }


    /**
     * Every key raises keyEventCount, including keys with no case. Held flags and isJumpPressed
     * are updated even when no listener is set.
     */
    @Override
    public void keyPressed(int key) {
        keyEventCount++;
        switch (key) {
            case 131:
                if(listener!= null) listener.onActionPressed(AG2Action.PAUSE);
                break;
            case 176:
                this.isJumpPressed = true;
                if(listener != null) listener.onActionPressed(AG2Action.JUMP);
                break;
            case 150:
                tapToHold.onPress();
               break;
            // While flipped the left key sends RIGHT, and the right key below sends LEFT.
            case 116:
                this.leftKeyHeld = true;
                if(this.isFlipped){
                    if(this.listener!= null ) this.listener.onActionPressed(AG2Action.RIGHT); return;
                } else {
                    if(this.listener != null) this.listener.onActionPressed(AG2Action.LEFT);
                }
                break;
            case 117:
                this.rightKeyHeld = true;
                if(this.isFlipped){
                    if(this.listener!= null ) this.listener.onActionPressed(AG2Action.LEFT); return;
                } else {
                    if(this.listener != null) this.listener.onActionPressed(AG2Action.RIGHT);
                }
                break;
            case 104:
                if (this.listener != null) {
                    this.listener.onActionPressed(AG2Action.SELECT_GUN_1);
                    break;
                }
                break;
            case 105:
                if (this.listener != null) {
                    this.listener.onActionPressed(AG2Action.SELECT_GUN_2);
                    break;
                }
                break;
            case 106:
                if (this.listener != null) {
                    this.listener.onActionPressed(AG2Action.SELECT_GUN_3);
                    break;
                }
                break;
            case 175:
                if (this.listener != null) {
                    this.listener.onActionPressed(AG2Action.CYCLE_GUNS);
                    break;
                }
                break;
            case 114:
                if (this.listener != null) {
                    this.listener.onActionPressed(AG2Action.UP);
                    break;
                }
                break;
            case 115:
                if (this.listener != null) {
                    this.listener.onActionPressed(AG2Action.DOWN);
                    break;
                }
                break;
            case 155:
                if (this.listener != null) {
                    this.listener.onActionPressed(AG2Action.THROW);
                    break;
                }
                break;
            case 179:
                if (this.listener != null) {
                    this.listener.onActionPressed(AG2Action.STOP_PLAYER);
                    break;
                }
                break;
        }

    }

    /**
     * Re-centres the knob and releases all four directions, whichever were actually pressed.
     */
    public final void releaseDpadDirection() {
        this.dpadPointerId = -399;
        this.dpadActive = false;
        this.dpadKnobPosition.x = this.dpadPosition.x;
        this.dpadKnobPosition.y = this.dpadPosition.y;
        if (listener != null) {
            listener.onActionReleased(AG2Action.DOWN);
            listener.onActionReleased(AG2Action.UP);
            listener.onActionReleased(AG2Action.RIGHT);
            listener.onActionReleased(AG2Action.LEFT);
        }
    }


    @Override
    public void keyReleased(int key) {
        // Pairs with the increment in keyPressed; isKeyHeld tests for a count above zero.
        // onTouchDown sets the count back to zero, so a key still held then reads as not held.
        this.keyEventCount--;

        // Only keys paired with keyPressed have release cases, and an unbalanced release can drive
        // keyEventCount below zero.
        switch (key) {
            case 176:
             isJumpPressed = false;
             if(listener != null)  listener.onActionReleased(AG2Action.JUMP);
             break;
            case 150:
                tapToHold.onRelease();
                break;
            case 125:
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.CHARGE_GUN);
                    break;
                }
                break;
            case 116:
                leftKeyHeld = false;
                if(this.isFlipped ){
                    if (this.listener != null) this.listener.onActionReleased(AG2Action.RIGHT);
                }else {
                    if (this.listener != null) this.listener.onActionReleased(AG2Action.LEFT);
                }
                break;
            case 117:
                rightKeyHeld = false;
                if(this.isFlipped) {
                    if (this.listener != null) this.listener.onActionReleased(AG2Action.LEFT);
                }else {
                    if (this.listener != null) this.listener.onActionReleased(AG2Action.RIGHT);
                }
                break;
            // gun slot releases fall through to the higher slots
            case 104:
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.SELECT_GUN_1);
                }
            case 105:
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.SELECT_GUN_2);
                }
            case 106:
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.SELECT_GUN_3);
                    break;
                }
                break;
            case 175:
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.CYCLE_GUNS);
                    break;
                }
                break;
            case 114:
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.UP);
                    break;
                }
                break;
            case 115:
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.DOWN);
                    break;
                }
                break;
            case 155:
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.THROW);
                    break;
                }
                break;
            case 179:
                if (this.listener != null) {
                    this.listener.onActionReleased(AG2Action.STOP_PLAYER);
                    break;
                }
                break;
        }
        // The pause release is handled after the switch, so it runs for that key whatever the
        // switch did.
        if(key == 131)
        {
            if (this.listener != null) {
                this.listener.onActionReleased(AG2Action.PAUSE);
            }
        }
    }

    /**
     * Restores the jump sentinel -199 and tells the listener that jump is up.
     */
    public final void releaseJumpButton() {
        this.isJumpPressed = false;
        this.jumpPointerId = -199;
        if (this.listener != null) {
            this.listener.onActionReleased(AG2Action.JUMP);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // screen 403 on top lets the player drag the controls around
        isTutorialActive = ViewGameplay.screenStack.size() > 0 && ((Screen) ViewGameplay.screenStack.get(0)).id == 403;
        // Nothing is drawn while the player is off the ground, except in the layout tutorial.
        // Touch areas are painted first so the controls cover them.
        if(ViewGameplay.getPlayer() != null && !ViewGameplay.getPlayer().isOnGround && !isTutorialActive) return;

        drawTouchAreas(spriteBatch);
        drawDpad(spriteBatch);
        drawShootButton(spriteBatch);
        drawJumpButton(spriteBatch);
    }

    /**
     * Layout-mode release of the jump target. -984 is only a value that no real pointer id is
     * expected to match.
     */
    public final void releaseJumpTouchTarget() {
        this.jumpTouchActive = false;
        this.jumpTouchId = -984;
    }


    @Override
    public void onTouchDragged(int touchId, int x, int y) {
        // On the layout screen, drags move the controls. Otherwise they steer the knob.
        if(ViewGameplay.screenStack.size() > 0 && ((Screen) ViewGameplay.screenStack.get(0)).id == 403){
            updateDragTargets(touchId, x, y);
        } else {
            updateDpadDrag(touchId, x, y);
        }
        // Only the camera pointer drags the view, and only when no screen is stacked.
        if (touchId == activePointerId) {
            if (ViewGameplay.screenStack.size() == 0) {
                ViewGameplay.getInstance().setDragOrigin(x, y);
                ViewGameplay.getInstance().dragCamera(x, y);
            }
        }
    }

    @Override
    public void onTouchDown(int touchId, int x, int y) {
        this.keyEventCount = 0;
        // On the layout screen a press picks up a control. Otherwise it presses a button or claims
        // the dpad.
        if(ViewGameplay.screenStack.size() > 0 && ((Screen) ViewGameplay.screenStack.get(0)).id == 403){
            registerTouchTargets(touchId, x, y);
        } else {
            handleTouchPress(touchId, x, y);
        }
        // The first pressed pointer that no one owns is given to the gameplay view. onTouchUp sets
        // the owner back to -999 when that pointer lifts.
        if(activePointerId == -999 ) {
            activePointerId = touchId;
            ViewGameplay.getInstance().setDragOrigin(x, y);
            ViewGameplay.getInstance().dragCamera(x, y);

        }
    }

    @Override
    public void onTouchUp(int touchId, int x, int y) {
        // Clearing both components back to the unset value makes the next dpad touch anchor on
        // dpadPosition again.
        this.dragOffset.y = 0.0f;
        this.dragOffset.x = 0.0f;
        if(ViewGameplay.screenStack.size() > 0 && ((Screen) ViewGameplay.screenStack.get(0)).id == 403){
            releaseTouchTargets(touchId, x, y);
        } else {
            handleTouchRelease(touchId, x, y);
        }
        if(touchId == activePointerId){

            activePointerId  =  -999;
        }
    }

    /**
     * Releases every touch target, button and direction through the listener, clears both held-key
     * flags, then calls onCancel last.
     */
    @Override
    public void cancelInput() {
        releaseShootTouchTarget();
        releaseJumpTouchTarget();
        releaseDpadTouchTarget();
        releaseJumpButton();
        releaseShootButton();
        releaseDpadDirection();
        rightKeyHeld = false;
        leftKeyHeld = false;
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    @Override
    public void resetLayout() {
        this.leftAnchor = new Point(187.0f, GameManager.designHeight * 0.82f);
        this.jumpPosition = new Point();
        this.shootPosition = new Point();
        // The x position is the fixed 237 shifted by cameraOffsetX, and the y position is 0.82 of
        // GameManager.designHeight. The shoot and jump buttons sit one button width on either side
        // of designWidth / 2 - cameraOffsetX + 350.
        this.dpadPosition = new Point(237.0f + GameManager.cameraOffsetX, GameManager.designHeight * 0.82f);
        // The knob starts as a copy of the dpad centre.
        this.dpadKnobPosition = new Point(this.dpadPosition);
        // dpadRadius caps the knob's travel, and both radii set the arrow spacing.
        this.dpadRadius = 160.0f;
        this.knobRadius = 80.0f;
        // With designWidth 1920, cameraOffsetX 0 and a 150-wide button, the centre is 1310, so
        // shoot is at x 1160 and jump at x 1460.
        this.shootPosition.set(GameManager.designWidth / 2.0f - GameManager.cameraOffsetX + 350f -
                        (((shootButtonImage.getWidth() * 2)/2.0f) + 0f),
                 this.dpadPosition.y);
        this.jumpPosition.set(GameManager.designWidth / 2.0f - GameManager.cameraOffsetX + 350f +
               (((shootButtonImage.getWidth() * 2)/2.0f) + 0f), this.dpadPosition.y);

    }

    /**
     * Does nothing, since presses and releases go to the listener from the touch and key handlers
     * instead.
     */
    @Override
    public void onAction(AG2Action action, String actionName) {

    }

    /**
     * Float concatenation stores text such as "237.0", which loadButtonPositions parses back. A
     * coordinate saved at exactly 0 is not restored.
     */
    @Override
    public void saveLayout() {
        Storage.putString("dpadPositionX", "" + this.dpadPosition.x);
        Storage.putString("dpadPositionY", "" + this.dpadPosition.y);
        Storage.putString("jumpPositionX", "" + this.jumpPosition.x);
        Storage.putString("jumpPositionY", "" + this.jumpPosition.y);
        Storage.putString("shootPositionX", "" + this.shootPosition.x);
        Storage.putString("shootPositionY", "" + this.shootPosition.y);
    }

    @Override
    public void onPoll() {
        // Eases currentAlpha toward targetAlpha on each poll. dimAlpha follows 50 above it,
        // clamped, so a fullAlpha of 180 gives 230.
        currentAlpha = Utility.lerp(currentAlpha, targetAlpha, 0.1f);
        fullAlpha = (int) currentAlpha;
        dimAlpha = fullAlpha + 50;
        dimAlpha = (int) Utility.clamp(0,255,dimAlpha);
        // When the timer fires, the target switches to the level's alpha and the timer is stopped.
        if ((fadeTimer.tick())) {
            targetAlpha = fadeTargetAlpha;
            fadeTimer.stop();
        }
        // knobAlpha moves back toward 50 on each poll after drawDpad sets it to an alpha. It is
        // used as the knob's draw alpha.
        knobAlpha = (int)Utility.lerp(knobAlpha, 50, .1f );
        // This getAngle call refreshes directionPoint, which updateDirectionInput needs.
        this.currentAngle = getAngle();
        updateDirectionInput();
        this.previousAngle = getAngle();
        // lastDirection changes only outside the dead square and only after updateDirectionInput
        // has run. releaseDirections therefore always sees the previous zone.
        if(directionPoint.x < -deadZone || directionPoint.x > deadZone || directionPoint.y < -deadZone || directionPoint.y > deadZone) {
            lastDirection.x = directionPoint.x;
            lastDirection.y = directionPoint.y;
        }

    }


    /**
     * Shoot is tested independently of the other two, while dpad and jump are exclusive. Each move
     * calls resolveOverlaps, which pushes the other controls clear.
     */
    public final void updateDragTargets(int touchId, int x, int y) {
        if (this.shootTouchActive && this.shootTouchId == touchId) {
            this.shootPosition.x = x;
            this.shootPosition.y = y;
            resolveOverlaps();
        }
        if (this.dpadTouchActive && this.dpadTouchId == touchId) {
            this.dpadPosition.x = x;
            this.dpadPosition.y = y;
            this.dpadKnobPosition.x = x;
            this.dpadKnobPosition.y = y;
            resolveOverlaps();

        }else if (this.jumpTouchActive && this.jumpTouchId == touchId) {
            this.jumpPosition.x = x;
            this.jumpPosition.y = y;
            resolveOverlaps();

        }
    }

    /**
     * Jump wins over shoot when the boxes overlap. The dpad is tested separately, so one press can
     * pick up the dpad and a button together. The button box sizes come from the shoot image width
     * times the touch factors.
     */
    public final void registerTouchTargets(int touchId, int x, int y) {
        if (Controller.isPointInRect(shootButtonImage.getWidth() * touchWidthFactor, shootButtonImage.getWidth() * touchHeightFactor, this.jumpPosition, x, y)) {
            this.jumpTouchActive = true;
            this.jumpTouchId = touchId;
        } else if (Controller.isPointInRect(shootButtonImage.getWidth() * touchWidthFactor, shootButtonImage.getWidth() * touchHeightFactor, this.shootPosition, x, y)) {
            this.shootTouchActive = true;
            this.shootTouchId = touchId;
        }
        if (Controller.isPointInRect(this.dpadBaseImage.getWidth() * touchWidthFactor, this.dpadBaseImage.getHeight() * touchHeightFactor, this.dpadPosition, x, y)) {
            this.dpadTouchActive = true;
            this.dpadTouchId = touchId;
        }
    }

    /**
     * One lift releases at most one target, tested in the order shoot, jump, dpad.
     */
    public final void releaseTouchTargets(int touchId, int x, int y) {
        if (this.shootTouchActive && this.shootTouchId == touchId) {
            releaseShootTouchTarget();
        } else if (this.jumpTouchActive && this.jumpTouchId == touchId) {
            releaseJumpTouchTarget();
        } else if (this.dpadTouchActive && this.dpadTouchId == touchId) {
            releaseDpadTouchTarget();
        }
    }

    /**
     * An AIR player accepts touches anywhere. Otherwise the left arrow's x, the dpad x minus 138
     * with the defaults, decides the dpad's half. With designWidth 1920 and the dpad at 237, that
     * is 99, so touches with x at or below 960 qualify.
     */
    public final boolean isInsideTouchArea(int x) {
        if (ViewGameplay.getPlayerJA4().playerType == PlayerJA4.PlayerType.AIR) return true;
        Point jsAnimPosition;
        float analogLimit = this.dpadPosition.x;
         jsAnimPosition = new Point(analogLimit - (this.knobRadius / 2.0f) - (deadZone * dpadRadius) - (float) this.labelGap, 0);
        // The line between the halves is designWidth / 2, matching how resetLayout centres the
        // buttons on that value.
        if(jsAnimPosition.x <= GameManager.designWidth/2 && x <= GameManager.designWidth/2)
            return true;
        return jsAnimPosition.x >= GameManager.designWidth/2 && x >= GameManager.designWidth/2;
    }

    /**
     * Runs on every poll. It releases the last zone's actions and then presses the current zone's
     * actions again. Inside the dead square no zone matches and nothing is sent. Horizontal zones
     * also mark the left or right hint as seen.
     */
    public final void updateDirectionInput() {
        if(this.listener == null) return;
        if(isDownZone(directionPoint))
        {
            releaseDirections();
            listener.onActionPressed(AG2Action.DOWN);
        }else if(isUpZone(directionPoint))
        {
            releaseDirections();
            listener.onActionPressed(AG2Action.UP);
        }else if(isRightZone(directionPoint))
        {
            releaseDirections();
            listener.onActionPressed(AG2Action.RIGHT);
            rightHintVisible = true;
        }else if(isLeftZone(directionPoint))
        {
            releaseDirections();
            listener.onActionPressed(AG2Action.LEFT);
            leftHintVisible = true;
        }else if(isUpRightZone(directionPoint))
        {
            releaseDirections();
            listener.onActionPressed(AG2Action.UP);
            listener.onActionPressed(AG2Action.RIGHT);
            rightHintVisible = true;
        }else if(isUpLeftZone(directionPoint))
        {
            releaseDirections();
            listener.onActionPressed(AG2Action.UP);
            listener.onActionPressed(AG2Action.LEFT);
            leftHintVisible = true;
        }else if(isDownRightZone(directionPoint))
        {
            releaseDirections();
            listener.onActionPressed(AG2Action.DOWN);
            listener.onActionPressed(AG2Action.RIGHT);
            rightHintVisible = true;
        }else if(isDownLeftZone(directionPoint))
        {
            releaseDirections();
            listener.onActionPressed(AG2Action.DOWN);
            listener.onActionPressed(AG2Action.LEFT);
            leftHintVisible = true;
        }
    }

    /**
     * Mirrors updateDirectionInput's zone order using lastDirection, so the actions pressed last
     * are the ones released.
     */
    public final void releaseDirections(){
        if(this.listener == null) return;
        if(isDownZone(lastDirection))
        {
            listener.onActionReleased(AG2Action.DOWN);
        }else if(isUpZone(lastDirection))
        {
            listener.onActionReleased(AG2Action.UP);
        }else if(isRightZone(lastDirection))
        {
            listener.onActionReleased(AG2Action.RIGHT);
        }else if(isLeftZone(lastDirection))
        {
            listener.onActionReleased(AG2Action.LEFT);
        }else if(isUpRightZone(lastDirection))
        {
          listener.onActionReleased(AG2Action.UP);
            listener.onActionReleased(AG2Action.RIGHT);
        }else if(isUpLeftZone(lastDirection))
        {
            listener.onActionReleased(AG2Action.UP);
            listener.onActionReleased(AG2Action.LEFT);
        }else if(isDownRightZone(lastDirection))
        {
            listener.onActionReleased(AG2Action.DOWN);
            listener.onActionReleased(AG2Action.RIGHT);
        }else if(isDownLeftZone(lastDirection))
        {
            listener.onActionReleased(AG2Action.DOWN);
            listener.onActionReleased(AG2Action.LEFT);
        }
    }

}
