/*
 * Builds the integer keys the game uses for animations, effects, sounds and tutorial steps by
 * passing each name to PlatformService.convertStringToInt, with the keys grouped into nested
 * classes per object, character or screen. Alongside them sit a few reassignable tuning and
 * identifier statics, a precomputed diagonal length, an offset table, and predicates that test an
 * entity id against fixed sets; the boss checks reuse those sets. playerConstants adds selectors
 * that pick a water or land key from a flag, or one of two keys from a PlatformService.random
 * draw. Each nested class runs its own initializers on first use, in source order, so
 * PlatformService, and SoundManager for SOUND, must be usable by then.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.PlatformService;

/**
 * Every field and method here is static, and the nested classes act as namespaces. Java
 * initializes each nested class separately on its first use, so reading playerConstants.RUN runs
 * the playerConstants initializers but not those of Constants, and reading Constants.IDLE_ANIM
 * runs none of the nested ones. If convertStringToInt throws inside one of those initializers, the
 * language marks that class as failed, and later uses of it fail too for the rest of the run.
 */
public class Constants {
    /**
     * Set by a method call while Constants initializes, so this is not a compile-time constant. It
     * cannot be a switch case label, and code that branches on it has to compare with == or an
     * if-chain. The same holds for every key below that is built through convertStringToInt or
     * getSoundIdForPath.
     */
    public static final int TEST_ANIM = PlatformService.convertStringToInt("test");
    public static final int TEST2_ANIM = PlatformService.convertStringToInt("test2");
    public static final int TEST3_ANIM = PlatformService.convertStringToInt("test3");
    /**
     * Built from the bare names off and on. No other literal in Constants is exactly off or on;
     * the music, sound, vibration, setting, shop and leaderButton keys in pauseAnimConstants pass
     * longer names that only end that way.
     */
    public static final int OFF_ANIM = PlatformService.convertStringToInt("off");
    public static final int ON_ANIM = PlatformService.convertStringToInt("on");

    /**
     * Four lever keys: one resting name for each side and one transition name for each direction.
     * Only the quoted text decides a key, so when either a field name or a literal changes, the
     * two must be kept matched by hand.
     */
    public static final int LEVER_ON_IDLE_ANIM = PlatformService.convertStringToInt("lever_on_idle");
    public static final int LEVER_OFF_IDLE_ANIM = PlatformService.convertStringToInt("lever_off_idle");
    public static final int LEVER_ON_TO_OFF_ANIM = PlatformService.convertStringToInt("lever_on_to_off");
    public static final int LEVER_OFF_TO_ON_ANIM = PlatformService.convertStringToInt("lever_off_to_on");

    /**
     * Keys are built from the text exactly as written, capitals included, so springNormal and
     * springnormal would be different inputs to convertStringToInt.
     */
    public static final int SPRING_NORMAL_ANIM = PlatformService.convertStringToInt("springNormal");
    public static final int SPRING_ANIM = PlatformService.convertStringToInt("spring");

    /**
     * evilnormal is all lower case while its neighbours use camel case. The literal is passed as
     * it stands, so any change to its case changes the input the key is built from.
     */
    public static final int EVIL_NORMAL_ANIM = PlatformService.convertStringToInt("evilnormal");
    /**
     * The literal reads evilAttck. The field name says attack, but only the quoted text feeds the
     * key.
     */
    public static final int EVIL_ATTACK_ANIM = PlatformService.convertStringToInt("evilAttck");
    /**
     * SCARE_ANIM and SCARE_BLAST_ANIM come from scare and scareBlast. Like every final key here,
     * each is fixed for the rest of the run once Constants has initialized.
     */
    public static final int SCARE_ANIM = PlatformService.convertStringToInt("scare");
    public static final int SCARE_BLAST_ANIM = PlatformService.convertStringToInt("scareBlast");

    /**
     * IN_ANIM and OUT_ANIM come from in and out; no nested class passes either of those names
     * again.
     */
    public static final int IN_ANIM = PlatformService.convertStringToInt("in");
    public static final int OUT_ANIM = PlatformService.convertStringToInt("out");

    /**
     * a and a_landing are passed again by CollapsingPlatform.A and CollapsingPlatform.A_LANDING.
     * Both pairs are built from identical text, so which class a caller reads them from is only a
     * matter of grouping.
     */
    public static final int A_ANIM = PlatformService.convertStringToInt("a");
    public static final int A_LANDING_ANIM = PlatformService.convertStringToInt("a_landing");
    /**
     * land is passed here and again by DirectionCharacter.LAND, EnemyAnimations.LAND,
     * DROP_POD.LAND and PARACHUTE.LAND. These keys share their source text, and the object that
     * plays one gives it its meaning.
     */
    public static final int LAND_ANIM = PlatformService.convertStringToInt("land");

    /**
     * stand is the most repeated name in Constants: PLAYER_BOULDER, EnemyAnimations,
     * playerConstants, ANT_BOSS, NINJA_BOSS, GIANT_ROBO and eleven more groups pass it as well. A
     * key built from it carries no record of which group asked for it.
     */
    public static final int STAND_ANIM = PlatformService.convertStringToInt("stand");
    /**
     * l2R keeps its capital R, and the key is built from that exact text.
     */
    public static final int L2R_ANIM = PlatformService.convertStringToInt("l2R");

    /**
     * Each parachute name is declared just before its plain counterpart: parachute_idle, then
     * idle, then parachute_landing, then landing.
     */
    public static final int PARACHUTE_IDLE_ANIM = PlatformService.convertStringToInt("parachute_idle");
    /**
     * idle is also passed by EXPLOSIVE_OBJECT, BOMB, GUI_PALLETTE_ANIM, SF2.PLAYER_ANIMS,
     * pauseAnimConstants and ELECTRIFIED_JELLY_FISH.
     */
    public static final int IDLE_ANIM = PlatformService.convertStringToInt("idle");
    public static final int PARACHUTE_LANDING_ANIM = PlatformService.convertStringToInt("parachute_landing");
    public static final int LANDING_ANIM = PlatformService.convertStringToInt("landing");

    /**
     * DEFAULT_SIZE and BLOCKED_NODE_WEIGHT are plain mutable statics, not constants. Any code that
     * writes them changes the value for every later reader.
     */
    public static int DEFAULT_SIZE = 96;
    /**
     * The weight PathFindingNode.block adds and unblock takes off; a float of 100.
     */
    public static float BLOCKED_NODE_WEIGHT = 100;

    /* Level Chaining
     * */
    public static String DELETE_OLD_LEVELS_BUFFER = "DELETE_OLD_LEVELS_BUFFER";
    /**
     * Each level-chaining string holds its own field name as text and can be reassigned. A string
     * taken from a literal is interned, so == against another literal with the same text matches.
     * A string with that text built at run time is a different object, so compare with equals.
     */
    public static String CHAINING_LEVELS = "CHAINING_LEVELS";

    /**
     * QUIT_DIALOG_ID is the quit dialog id. DEFAULT_COUNT and DEFAULT_CODE have no meaning given here.
     * Change them only together with the code that reads them.
     */
    public static int QUIT_DIALOG_ID = 2008;
    public static int DEFAULT_COUNT = 4;

    /**
     * 1 << 16 is the int 65536, and it widens to float without loss because it is a power of two.
     * In Q16 a raw value divided by this gives the real value, and a real value times this gives
     * the raw one: raw 98304 / 65536 = 1.5, and 2.5 * 65536 = 163840. The field is not final, so a
     * write changes the scale for every later reader.
     */
    public static float FIXED_POINT_ONE = (1 << 16);//Using Q16 precision

    /**
     * A reassignable String, like the one on the next line. Any code that sets it must run before
     * the code that reads it, because nothing in Constants orders the two.
     */
    public static String PLAY_GAMES_ID_PRIMARY = "PLAY_GAMES_ID_PRIMARY_PLACEHOLDER";
    public static String PLAY_GAMES_ID_SECONDARY = "PLAY_GAMES_ID_SECONDARY_PLACEHOLDER";
    public static int DEFAULT_CODE = 12357;
    /** Request code of the sign-up activity result (GameManager.onActivityResult); 2006 is the shop's. */
    public static final int PLAY_ACTIVITY_SIGN_UP = 2007;

    /**
     * Takes the square root of a fixed double and narrows it to float. The result is about
     * 596.343, the same on every call. The method is public, so callers can recompute the value,
     * but DIAGONAL_LENGTH already holds it.
     */
    public static float computeDiagonal() {
        return (float) Math.sqrt(355625.0);
    }

    /**
     * Initialized in source order, after the fields above it, by a single call to computeDiagonal.
     * Because the value is a method result, this is not a compile-time constant even though it is
     * static final.
     */
    public static final float DIAGONAL_LENGTH = computeDiagonal();

    /**
     * Fifty-nine floats, at indices 0 to 58. Indices 0 to 9 rise by 1, 2, ..., 9 up to 45, and
     * index 10 holds 20. From index 11 (value 4) each step is one smaller than the one before: 23,
     * 22, down to 1, which reaches 280 at index 34 and again at 35. Indices 35 to 58 then repeat
     * indices 34 down to 11, ending at 4. final fixes only the array reference: any code can still
     * write an element, and every reader sees the change.
     */
    public static final float[] JUMP_ARC_OFFSETS = {
            0, 1, 3, 6, 10, 15, 21, 28, 36, 45, 20, 4, 27, 49, 70, 90, 109,
            127, 144, 160, 175, 189, 202, 214, 225, 235, 244, 252, 259, 265, 270, 274, 277, 279, 280, 280, 279, 277,
            274, 270, 265, 259, 252, 244, 235, 225, 214, 202, 189, 175, 160, 144, 127, 109, 90, 70, 49, 27, 4
    };

    // Membership checks for groups of object ids
    public static boolean isIdInRange19To23OrListed(int id) {
        // True for the five ids 19 to 23, through isIdInRange19To23, and for eleven listed ids.
        // Several of these also pass other predicates: 4004 passes isIdIn4001To4004Or7000 and
        // therefore isBoss, 49 passes isIdInRange45To49, 316 passes isIdInRange36To39Or316, and
        // 318 passes isIdInSet53To346. A caller that tests groups in turn therefore gets whichever
        // matching group it tries first.
        return isIdInRange19To23(id) || id == 34 || id == 344 || id == 317 || id == 318 || id == 319 || id == 2001
                || id == 2002 || id == 2003 || id == 4004 || id == 49 || id == 316;
    }

    /**
     * True for exactly five ids, 4001 to 4004 and 7000. For example, 4005 and 6999 both give
     * false. isBoss is this same test.
     */
    public static boolean isIdIn4001To4004Or7000(int id) {
        return id == 7000 || id == 4003 || id == 4004 || id == 4001 || id == 7000 || id == 4002;
    }

    /**
     * Five equality tests, with the same result as id >= 19 && id <= 23: 19 and 23 pass, 18 and 24
     * do not.
     */
    public static boolean isIdInRange19To23(int id) {
        return id == 19 || id == 20 || id == 21 || id == 22 || id == 23;
    }

    /**
     * && binds tighter than ||, so this reads as (36 <= id <= 39) or id == 316. 37 and 316 give
     * true; 40 and 315 give false. 316 is also one of the listed ids in isIdInRange19To23OrListed.
     */
    public static boolean isIdInRange36To39Or316(int id) {
        return id >= 36 && id <= 39 || id == 316;
    }

    /**
     * Inclusive at both ends, so nine ids; isMiniBoss is this same test. 300 and 308 pass, 299 and
     * 309 do not.
     */
    public static boolean isIdInRange300To308(int id) {
        return id >= 300 && id <= 308;
    }

    /**
     * A set of seven ids, not a range: 53, 54, 61, 62, 84, 318 and 346. 55 and 100 give false even
     * though they lie between 53 and 346. 318 is also listed in isIdInRange19To23OrListed.
     */
    public static boolean isIdInSet53To346(int id) {
        return id == 62 || id == 318 || id == 53 || id == 346 || id == 61 || id == 84 || id == 54;
    }

    /**
     * Same result as id >= 45 && id <= 49. 49 is also accepted by isIdInRange19To23OrListed.
     */
    public static boolean isIdInRange45To49(int id) {
        return id == 45 || id == 46 || id == 47 || id == 48 || id == 49;
    }

    /**
     * True for 5001 to 5004 only. isSemiBoss delegates here, so the semi-boss set is exactly this
     * chain.
     */
    public static boolean isIdInRange5001To5004(int id) {
        return id == 5001 || id == 5003 || id == 5002 || id == 5004;
    }

    /**
     * Holds no members, so nothing can be read through it.
     */
    public static class ObjectID {
    }

    /**
     * Built from fly, land and water. land here is the same text as LAND_ANIM, and fly is the same
     * text as AIR_STRIKER.FLY and the FLY fields of several boss and bot groups.
     */
    public static class DirectionCharacter {
        public static final int FLY = PlatformService.convertStringToInt("fly");
        public static final int LAND = PlatformService.convertStringToInt("land");
        public static final int WATER = PlatformService.convertStringToInt("water");
    }

    /**
     * Effect keys. Most names are lowerCamelCase, and the player_ ones join the prefix with an
     * underscore. FEET_DUST and RESPAWN are the only two fields whose name drops the PLAYER_
     * prefix that their text carries.
     */
    public static class VFX {
        public static final int PLAYER_JUMP_OVER = PlatformService.convertStringToInt("player_jumpOver");
        public static final int PLAYER_MELEE = PlatformService.convertStringToInt("player_melee");
        public static final int PLAYER_SLIDE = PlatformService.convertStringToInt("player_slide");
        public static final int PLAYER_SLIDE_WATER = PlatformService.convertStringToInt("player_slideWater");
        public static final int PLAYER_WALL_SLIDE = PlatformService.convertStringToInt("player_wallSlide");
        public static final int PLAYER_JUMP = PlatformService.convertStringToInt("playerJump");
        public static final int PLAYER_WALL_JUMP = PlatformService.convertStringToInt("playerWallJump");
        /**
         * cartLand and cartJump are also passed by playerConstants.CART_LAND and CART_JUMP, and
         * cartWaterLand by playerConstants.CART_WATER_LAND, so these effect keys and those
         * animation keys share their source text. cartWaterJump appears only here.
         */
        public static final int CART_LAND = PlatformService.convertStringToInt("cartLand");
        public static final int CART_JUMP = PlatformService.convertStringToInt("cartJump");
        public static final int CART_WATER_JUMP = PlatformService.convertStringToInt("cartWaterJump");
        public static final int CART_WATER_LAND = PlatformService.convertStringToInt("cartWaterLand");
        /**
         * waterSplash and waterSplashExit differ only by the Exit suffix; playerSurfSplash between
         * them is a separate name.
         */
        public static final int WATER_SPLASH = PlatformService.convertStringToInt("waterSplash");
        public static final int PLAYER_SURF_SPLASH = PlatformService.convertStringToInt("playerSurfSplash");
        public static final int WATER_SPLASH_EXIT = PlatformService.convertStringToInt("waterSplashExit");
        public static final int FEET_DUST = PlatformService.convertStringToInt("player_feetDust");
        public static final int RESPAWN = PlatformService.convertStringToInt("player_respawn");
    }

    /**
     * Built from stand, spin and break. stand recurs in many groups and break in POLICEJEEP.BREAK,
     * so only the object playing one of these keys tells it apart from its namesakes.
     */
    public static class PLAYER_BOULDER {
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int SPIN = PlatformService.convertStringToInt("spin");
        public static final int BREAK = PlatformService.convertStringToInt("break");

    }

    /**
     * cannonArron is passed exactly as written. The idle names vary by control mode and by whether
     * the player is inside: idleAuto, idleManual, idlePlayerInside and idlePlayerInsideManual.
     */
    public static class CANNON {
        public static final int CANNON_ARRON = PlatformService.convertStringToInt("cannonArron");
        public static final int THROW = PlatformService.convertStringToInt("throw");
        /**
         * catch and catch_fast differ only by the _fast suffix, and throw sits just above them.
         */
        public static final int CATCH = PlatformService.convertStringToInt("catch");
        public static final int CATCH_FAST = PlatformService.convertStringToInt("catch_fast");
        public static final int IDLE_AUTO = PlatformService.convertStringToInt("idleAuto");
        public static final int APPEAR = PlatformService.convertStringToInt("appear");
        public static final int IDLE_MANUAL = PlatformService.convertStringToInt("idleManual");
        public static final int IDLE_PLAYER_INSIDE = PlatformService.convertStringToInt("idlePlayerInside");
        public static final int IDLE_PLAYER_INSIDE_MANUAL = PlatformService.convertStringToInt("idlePlayerInsideManual");

    }

    /**
     * CamShakeConstants and the damageConstants class below are empty; the camera-shake keys are
     * in CAM_SHAKE further down.
     */
    public static class CamShakeConstants {
    }

    public static class damageConstants {
    }

    /**
     * Enemy keys. Several weapon_ names mirror plain ones (charge and weapon_charge, getUpBack and
     * weapon_getUpBack, the jump trio and the weapon_jump trio). This class has no selector
     * methods, so code choosing between the armed and unarmed forms has to pick the right field
     * itself.
     */
    public static class EnemyAnimations {
        public static final int ATTACK_MELEE = PlatformService.convertStringToInt("attackMelee");
        public static final int ATTACK_SHOOT = PlatformService.convertStringToInt("attackShoot");
        public static final int WALK = PlatformService.convertStringToInt("walk");
        /**
         * stand, inAir and land repeat names used by playerConstants.STAND, playerConstants.IN_AIR
         * and LAND_ANIM at the top of Constants.
         */
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int IN_AIR = PlatformService.convertStringToInt("inAir");
        public static final int LAND = PlatformService.convertStringToInt("land");
        public static final int HURT_JUMPOVER = PlatformService.convertStringToInt("hurtJumpover");
        /**
         * The knock-back names mix suffix styles exactly as written: _start, _Loop with a capital
         * L, and _end.
         */
        public static final int HURT_KNOCK_BACK_START = PlatformService.convertStringToInt("hurtKnockBack_start");
        public static final int HURT_KNOCK_BACK_LOOP = PlatformService.convertStringToInt("hurtKnockBack_Loop");
        public static final int HURT_KNOCK_BACK_END = PlatformService.convertStringToInt("hurtKnockBack_end");
        public static final int DIE = PlatformService.convertStringToInt("die");
        /**
         * getUp is the same text as playerConstants.GET_UP.
         */
        public static final int GET_UP = PlatformService.convertStringToInt("getUp");
        public static final int GRABBED = PlatformService.convertStringToInt("grabbed");
        public static final int WEAPON_ATTACK = PlatformService.convertStringToInt("weapon_attack");
        public static final int CHARGE = PlatformService.convertStringToInt("charge");
        public static final int WEAPON_CHARGE = PlatformService.convertStringToInt("weapon_charge");
        public static final int GET_UP_BACK = PlatformService.convertStringToInt("getUpBack");
        public static final int WEAPON_GET_UP_BACK = PlatformService.convertStringToInt("weapon_getUpBack");
        public static final int WEAPON_GET_UP_FRONT = PlatformService.convertStringToInt("weapon_getUpFront");
        public static final int WEAPON_GRABBED = PlatformService.convertStringToInt("weapon_grabbed");
        /**
         * The jump names here use underscores (jump_start, jump_inAir, jump_land and the
         * weapon_jump_ forms). The player's WEAPON_JUMP_START and its neighbours pass
         * weaponJump_start and so on instead, so the two sets are built from different text.
         */
        public static final int JUMP_START = PlatformService.convertStringToInt("jump_start");
        public static final int JUMP_IN_AIR = PlatformService.convertStringToInt("jump_inAir");
        public static final int JUMP_LAND = PlatformService.convertStringToInt("jump_land");
        public static final int WEAPON_JUMP_START = PlatformService.convertStringToInt("weapon_jump_start");
        public static final int WEAPON_JUMP_IN_AIR = PlatformService.convertStringToInt("weapon_jump_inAir");
        public static final int WEAPON_JUMP_LAND = PlatformService.convertStringToInt("weapon_jump_land");
        /**
         * weapon_stand1 has a trailing 1, and this group has no weapon_stand without the number.
         */
        public static final int WEAPON_STAND1 = PlatformService.convertStringToInt("weapon_stand1");

        /**
         * Roll start, loop and end. dance on the next lines is the same text as
         * playerConstants.DANCE.
         */
        public static final int ROLL_START = PlatformService.convertStringToInt("rollStart");
        public static final int ROLL_LOOP = PlatformService.convertStringToInt("rollLoop");
        public static final int ROLL_END = PlatformService.convertStringToInt("rollEnd");
        public static final int DANCE = PlatformService.convertStringToInt("dance");

    }

    /**
     * Player keys plus selectors. Many names appear twice, under a second field ending _2 that
     * passes the same literal (IN_AIR_2, SLOPE_LAND_2, STAND_MELEE_2 and others). The cart
     * selectors at the end choose between a land key and a water key, and for several of them
     * those two keys are such a pair. SWITCH_ACTIVATION_PUSH and SWITCH_ACTIVATION_PULL are the
     * only fields in this class without final.
     */
    public static class playerConstants {
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int RUN = PlatformService.convertStringToInt("run");
        public static final int RUN_SPRINT = PlatformService.convertStringToInt("runSprint");
        public static final int RUN_SPRINT_PICK_UP = PlatformService.convertStringToInt("runSprintPickUp");
        /**
         * flip is a single name here; HAND_WALK_FLIP, SWIM_FLIP and PICKED_UP_STAND_FLIP are
         * separate names for the other movement states.
         */
        public static final int FLIP = PlatformService.convertStringToInt("flip");
        public static final int RUN_JUMP1 = PlatformService.convertStringToInt("runJump1");
        public static final int IN_AIR = PlatformService.convertStringToInt("inAir");
        public static final int RUN_JUMP2 = PlatformService.convertStringToInt("runJump2");
        public static final int IN_AIR_2 = PlatformService.convertStringToInt("inAir");
        /**
         * cannonShoot1 and cannonShoot2 are distinct names, and getCannonShoot picks one of them
         * per call.
         */
        public static final int CANNON_SHOOT1 = PlatformService.convertStringToInt("cannonShoot1");
        public static final int CANNON_SHOOT2 = PlatformService.convertStringToInt("cannonShoot2");
        /**
         * glideStart and glideIdle are the land forms; getCartGlideStart and getCartGlideIdle
         * return the cart forms declared further down.
         */
        public static final int GLIDE_START = PlatformService.convertStringToInt("glideStart");
        public static final int GLIDE_IDLE = PlatformService.convertStringToInt("glideIdle");
        /**
         * hurtSmall, hurtBig, inAirHurt and hurtWater are four separate names, so a caller has to
         * pick among them for the player's state.
         */
        public static final int HURT_SMALL = PlatformService.convertStringToInt("hurtSmall");
        public static final int HURT_BIG = PlatformService.convertStringToInt("hurtBig");
        public static final int IN_AIR_HURT = PlatformService.convertStringToInt("inAirHurt");
        public static final int HURT_WATER = PlatformService.convertStringToInt("hurtWater");
        /**
         * The grill-walk names: enter, right, up, down, hurt, stand and jump, plus grillRunJump
         * and grillWalkMelee further down. This group has no grillWalkLeft literal, and
         * GRILL_WALK_RIGHT_2 repeats grillWalkRight.
         */
        public static final int GRILL_WALK_ENTER = PlatformService.convertStringToInt("grillWalkEnter");
        public static final int GRILL_WALK_RIGHT = PlatformService.convertStringToInt("grillWalkRight");
        public static final int GRILL_WALK_RIGHT_2 = PlatformService.convertStringToInt("grillWalkRight");
        public static final int GRILL_WALK_UP = PlatformService.convertStringToInt("grillWalkUp");
        public static final int GRILL_WALK_DOWN = PlatformService.convertStringToInt("grillWalkDown");
        public static final int GRILL_WALK_HURT = PlatformService.convertStringToInt("grillWalkHurt");
        public static final int GRILL_WALK_STAND = PlatformService.convertStringToInt("grillWalkStand");
        public static final int GRILL_WALK_JUMP = PlatformService.convertStringToInt("grillWalkJump");
        public static final int GRILL_RUN_JUMP = PlatformService.convertStringToInt("grillRunJump");
        /**
         * wallJump1 and wallJump2 are the pair getWallJump chooses from; wallSlide follows them.
         */
        public static final int WALL_JUMP1 = PlatformService.convertStringToInt("wallJump1");
        public static final int WALL_JUMP2 = PlatformService.convertStringToInt("wallJump2");
        public static final int WALL_SLIDE = PlatformService.convertStringToInt("wallSlide");
        /**
         * slopeSlide and slopeThrow. SLOPE_THROW_2 further down repeats slopeThrow.
         */
        public static final int SLOPE_SLIDE = PlatformService.convertStringToInt("slopeSlide");
        public static final int SLOPE_THROW = PlatformService.convertStringToInt("slopeThrow");
        public static final int ZIP_LINE_ENTER = PlatformService.convertStringToInt("zipLineEnter");
        public static final int ZIP_LINE = PlatformService.convertStringToInt("zipLine");
        /**
         * Hand-walk names: enter, stand, walk, hurt and flip, plus handWalkMelee further down.
         * VINE_START_ANIM passes handWalkStart, which is a different name from handWalkEnter.
         */
        public static final int HAND_WALK_ENTER = PlatformService.convertStringToInt("handWalkEnter");
        public static final int HAND_WALK_STAND = PlatformService.convertStringToInt("handWalkStand");
        public static final int HAND_WALK = PlatformService.convertStringToInt("handWalk");
        public static final int HAND_WALK_HURT = PlatformService.convertStringToInt("handWalkHurt");
        public static final int HAND_WALK_FLIP = PlatformService.convertStringToInt("handWalkFlip");
        /**
         * Swing names: climb, climb down, enter and the swing itself.
         */
        public static final int SWING_CLIMB = PlatformService.convertStringToInt("swingClimb");
        public static final int SWING_CLIMB_DOWN = PlatformService.convertStringToInt("swingClimbDown");
        public static final int SWING_ENTER = PlatformService.convertStringToInt("swingEnter");
        public static final int SWING = PlatformService.convertStringToInt("swing");
        /**
         * landSmall, slopeLand, landBig and landRun. SLOPE_LAND_2 repeats slopeLand.
         */
        public static final int LAND_SMALL = PlatformService.convertStringToInt("landSmall");
        public static final int SLOPE_LAND = PlatformService.convertStringToInt("slopeLand");
        public static final int SLOPE_LAND_2 = PlatformService.convertStringToInt("slopeLand");
        public static final int LAND_BIG = PlatformService.convertStringToInt("landBig");
        public static final int LAND_RUN = PlatformService.convertStringToInt("landRun");
        /**
         * die2 and dieAir. No field in this class passes a plain die; DEATH_HURT_ANIM and
         * DEATH_SLOPE_ANIM further down pass dieHurt and slopeDie.
         */
        public static final int DIE2 = PlatformService.convertStringToInt("die2");
        public static final int DIE_AIR = PlatformService.convertStringToInt("dieAir");
        /**
         * One melee name for each movement state: stand, run, sprint, hand walk, grill walk,
         * slope, swim and in air. All eight have a second field ending _2 with the same text:
         * SWIM_MELEE_2 just below, and the rest from STAND_MELEE_2 on.
         */
        public static final int STAND_MELEE = PlatformService.convertStringToInt("standMelee");
        public static final int RUN_MELEE = PlatformService.convertStringToInt("runMelee");
        public static final int RUN_SPRINT_MELEE = PlatformService.convertStringToInt("runSprintMelee");
        public static final int HAND_WALK_MELEE = PlatformService.convertStringToInt("handWalkMelee");
        public static final int GRILL_WALK_MELEE = PlatformService.convertStringToInt("grillWalkMelee");
        public static final int SLOPE_MELEE = PlatformService.convertStringToInt("slopeMelee");
        public static final int SWIM_MELEE = PlatformService.convertStringToInt("swimMelee");
        public static final int SWIM_MELEE_2 = PlatformService.convertStringToInt("swimMelee");
        public static final int IN_AIR_MELEE = PlatformService.convertStringToInt("inAirMelee");
        /**
         * Second copies of the melee keys, each passing the same text as its twin without the
         * suffix; SLOPE_THROW_2 among them repeats slopeThrow. Whichever copy a caller reads, the
         * key was built from the same text.
         */
        public static final int STAND_MELEE_2 = PlatformService.convertStringToInt("standMelee");
        public static final int RUN_MELEE_2 = PlatformService.convertStringToInt("runMelee");
        public static final int RUN_SPRINT_MELEE_2 = PlatformService.convertStringToInt("runSprintMelee");
        public static final int HAND_WALK_MELEE_2 = PlatformService.convertStringToInt("handWalkMelee");
        public static final int GRILL_WALK_MELEE_2 = PlatformService.convertStringToInt("grillWalkMelee");
        public static final int SLOPE_THROW_2 = PlatformService.convertStringToInt("slopeThrow");
        public static final int SLOPE_MELEE_2 = PlatformService.convertStringToInt("slopeMelee");
        public static final int IN_AIR_MELEE_2 = PlatformService.convertStringToInt("inAirMelee");
        /**
         * Swim names: swim, stand, flip, hurt and a shock hurt. The health-taken, melee and dive
         * forms are declared elsewhere in this class.
         */
        public static final int SWIM = PlatformService.convertStringToInt("swim");
        public static final int SWIM_STAND = PlatformService.convertStringToInt("swimStand");
        public static final int SWIM_FLIP = PlatformService.convertStringToInt("swimFlip");
        public static final int SWIM_HURT = PlatformService.convertStringToInt("swimHurt");
        public static final int SWIM_SHOCK_HURT = PlatformService.convertStringToInt("swimShockHurt");
        /**
         * Cart ride keys on the land side. Several of them have a twin declared further down,
         * either with _2 or with a water name, and the getCart* selectors at the end map a boolean
         * onto each pair.
         */
        public static final int CART_RIDE_IN = PlatformService.convertStringToInt("cartRideIn");
        public static final int CART_RIDE_OUT = PlatformService.convertStringToInt("cartRideOut");
        public static final int CART_RUNNING = PlatformService.convertStringToInt("cartRunning");
        /**
         * cartRunningFast and cartRunningSlow exist only on the land side. In water,
         * getCartRunningFast, getCartRunningSlow and getCartRunning all return CART_RUNNING_2,
         * which is built from plain cartRunning.
         */
        public static final int CART_RUNNING_FAST = PlatformService.convertStringToInt("cartRunningFast");
        public static final int CART_RUNNING_SLOW = PlatformService.convertStringToInt("cartRunningSlow");
        public static final int CART_JUMP = PlatformService.convertStringToInt("cartJump");
        public static final int CART_IN_AIR = PlatformService.convertStringToInt("cartInAir");
        public static final int CART_LAND = PlatformService.convertStringToInt("cartLand");
        public static final int CART_COLLISION_HURT = PlatformService.convertStringToInt("cartCollisionHurt");
        public static final int CART_COLLISION_DIE = PlatformService.convertStringToInt("cartCollisionDie");
        /**
         * cartGlideStart and cartGlideIdle have distinct water names, cartWaterGlideStart and
         * cartWaterGlideIdle, which the glide selectors return when inWater is true.
         */
        public static final int CART_GLIDE_START = PlatformService.convertStringToInt("cartGlideStart");
        public static final int CART_GLIDE_IDLE = PlatformService.convertStringToInt("cartGlideIdle");
        public static final int CART_THROW = PlatformService.convertStringToInt("cartThrow");
        /**
         * cartJumpCannonShoot has no water twin and no selector, so callers read it directly.
         */
        public static final int CART_JUMP_CANNON_SHOOT = PlatformService.convertStringToInt("cartJumpCannonShoot");
        /**
         * The water-side cart set starts here. CART_RUNNING_2, CART_JUMP_2, CART_IN_AIR_2,
         * CART_COLLISION_HURT_2, CART_COLLISION_DIE_2 and CART_THROW_2 pass the same text as their
         * land fields. Only CART_WATER_LAND and the two water glide fields carry different text.
         */
        public static final int CART_RUNNING_2 = PlatformService.convertStringToInt("cartRunning");
        public static final int CART_JUMP_2 = PlatformService.convertStringToInt("cartJump");
        public static final int CART_IN_AIR_2 = PlatformService.convertStringToInt("cartInAir");
        public static final int CART_WATER_LAND = PlatformService.convertStringToInt("cartWaterLand");
        public static final int CART_COLLISION_HURT_2 = PlatformService.convertStringToInt("cartCollisionHurt");
        public static final int CART_COLLISION_DIE_2 = PlatformService.convertStringToInt("cartCollisionDie");
        public static final int CART_WATER_GLIDE_START = PlatformService.convertStringToInt("cartWaterGlideStart");
        public static final int CART_WATER_GLIDE_IDLE = PlatformService.convertStringToInt("cartWaterGlideIdle");
        public static final int CART_THROW_2 = PlatformService.convertStringToInt("cartThrow");
        /**
         * Airborne cart set: ride in and out, running, shooting while running, collision hurt and
         * die, and a health-taken stand. None of these has a selector, so callers read them
         * directly.
         */
        public static final int CART_AIR_RIDE_IN = PlatformService.convertStringToInt("cartAirRideIn");
        public static final int CART_AIR_RIDE_OUT = PlatformService.convertStringToInt("cartAirRideOut");
        public static final int CART_AIR_RUNNING = PlatformService.convertStringToInt("cartAirRunning");
        public static final int CART_AIR_RUNNING_SHOOT = PlatformService.convertStringToInt("cartAirRunningShoot");
        public static final int CART_AIR_COLLISION_HURT = PlatformService.convertStringToInt("cartAirCollisionHurt");
        public static final int CART_AIR_COLLISION_DIE = PlatformService.convertStringToInt("cartAirCollisionDie");
        public static final int CART_AIR_HEALTH_TAKEN_STAND = PlatformService.convertStringToInt("cartAirHealthTakenStand");
        /**
         * Surf keys for three surfaces, with names prefixed surf_ground_, surf_water_ or
         * surf_underwater_. The ground set has an in-air melee and an in-air health-taken name.
         * The water set adds up and down run transitions and three jump names. The underwater set
         * has run up and run down but no in-air melee.
         */
        public static final int SURF_GROUND_RUN = PlatformService.convertStringToInt("surf_ground_run");
        public static final int SURF_GROUND_RUN_ENTER = PlatformService.convertStringToInt("surf_ground_run_enter");
        /**
         * surf_ground_run_enter1 differs from surf_ground_run_enter only by its trailing 1.
         */
        public static final int SURF_GROUND_RUN_ENTER1 = PlatformService.convertStringToInt("surf_ground_run_enter1");
        public static final int SURF_GROUND_IN_AIR = PlatformService.convertStringToInt("surf_ground_inAir");
        public static final int SURF_GROUND_LAND = PlatformService.convertStringToInt("surf_ground_land");
        public static final int SURF_GROUND_HURT = PlatformService.convertStringToInt("surf_ground_hurt");
        public static final int SURF_GROUND_MELEE = PlatformService.convertStringToInt("surf_ground_melee");
        public static final int SURF_GROUND_DIE = PlatformService.convertStringToInt("surf_ground_die");
        public static final int SURF_GROUND_IN_AIR_MELEE = PlatformService.convertStringToInt("surf_ground_inAirMelee");
        public static final int SURF_GROUND_IN_AIR_HEALTH_TAKEN = PlatformService.convertStringToInt("surf_ground_inAir_healthTaken");
        /**
         * surf_water_runUpToDown and surf_water_runDownToUp are transitions between the runUp and
         * runDown names declared a few lines below.
         */
        public static final int SURF_WATER_RUN_UP_TO_DOWN = PlatformService.convertStringToInt("surf_water_runUpToDown");
        public static final int SURF_WATER_RUN_DOWN_TO_UP = PlatformService.convertStringToInt("surf_water_runDownToUp");
        public static final int SURF_WATER_RUN = PlatformService.convertStringToInt("surf_water_run");
        public static final int SURF_WATER_RUN_UP = PlatformService.convertStringToInt("surf_water_runUp");
        public static final int SURF_WATER_RUN_DOWN = PlatformService.convertStringToInt("surf_water_runDown");
        public static final int SURF_WATER_RUN_ENTER = PlatformService.convertStringToInt("surf_water_run_enter");
        public static final int SURF_WATER_JUMP = PlatformService.convertStringToInt("surf_water_jump");
        public static final int SURF_WATER_JUMP1 = PlatformService.convertStringToInt("surf_water_jump1");
        public static final int SURF_WATER_JUMP2 = PlatformService.convertStringToInt("surf_water_jump2");
        public static final int SURF_WATER_IN_AIR = PlatformService.convertStringToInt("surf_water_inAir");
        public static final int SURF_WATER_LAND = PlatformService.convertStringToInt("surf_water_land");
        /**
         * Repeats surf_water_run_enter, which SURF_WATER_RUN_ENTER already passes a few lines up.
         */
        public static final int SURF_WATER_RUN_ENTER_2 = PlatformService.convertStringToInt("surf_water_run_enter");
        public static final int SURF_WATER_HURT = PlatformService.convertStringToInt("surf_water_hurt");
        public static final int SURF_WATER_MELEE = PlatformService.convertStringToInt("surf_water_melee");
        public static final int SURF_WATER_DIE = PlatformService.convertStringToInt("surf_water_die");
        public static final int SURF_WATER_IN_AIR_MELEE = PlatformService.convertStringToInt("surf_water_inAirMelee");
        public static final int SURF_UNDERWATER_RUN = PlatformService.convertStringToInt("surf_underwater_run");
        public static final int SURF_UNDERWATER_RUN_UP = PlatformService.convertStringToInt("surf_underwater_runUp");
        public static final int SURF_UNDERWATER_RUN_DOWN = PlatformService.convertStringToInt("surf_underwater_runDown");
        public static final int SURF_UNDERWATER_RUN_ENTER = PlatformService.convertStringToInt("surf_underwater_run_enter");
        public static final int SURF_UNDERWATER_JUMP = PlatformService.convertStringToInt("surf_underwater_jump");
        public static final int SURF_UNDERWATER_IN_AIR = PlatformService.convertStringToInt("surf_underwater_inAir");
        public static final int SURF_UNDERWATER_LAND = PlatformService.convertStringToInt("surf_underwater_land");
        public static final int SURF_UNDERWATER_HURT = PlatformService.convertStringToInt("surf_underwater_hurt");
        public static final int SURF_UNDERWATER_MELEE = PlatformService.convertStringToInt("surf_underwater_melee");
        public static final int SURF_UNDERWATER_DIE = PlatformService.convertStringToInt("surf_underwater_die");
        /**
         * Health-taken keys for swim, stand, run and in air, two _bonus forms, and one for each
         * surf surface; hud_happy sits among them.
         */
        public static final int SWIM_HEALTH_TAKEN = PlatformService.convertStringToInt("swimHealthTaken");
        public static final int SWIM_STAND_HEALTH_TAKEN = PlatformService.convertStringToInt("swimStandHealthTaken");
        public static final int HEALTH_TAKEN_STAND = PlatformService.convertStringToInt("healthTakenStand");
        public static final int HEALTH_TAKEN_RUN = PlatformService.convertStringToInt("healthTakenRun");
        public static final int IN_AIR_HEALTH_TAKEN = PlatformService.convertStringToInt("inAirHealthTaken");
        public static final int HEALTH_TAKEN_STAND_BONUS = PlatformService.convertStringToInt("healthTakenStand_bonus");
        public static final int SWIM_STAND_HEALTH_TAKEN_BONUS = PlatformService.convertStringToInt("swimStandHealthTaken_bonus");
        public static final int HUD_HAPPY = PlatformService.convertStringToInt("hud_happy");
        public static final int SURF_GROUND_HEALTH_TAKEN_RUN = PlatformService.convertStringToInt("surf_ground_healthTakenRun");
        public static final int SURF_WATER_HEALTH_TAKEN_RUN = PlatformService.convertStringToInt("surf_water_healthTakenRun");
        public static final int SURF_UNDERWATER_HEALTH_TAKEN_RUN = PlatformService.convertStringToInt("surf_underwater_healthTakenRun");
        /**
         * Dive start, loop and end, declared in that order.
         */
        public static final int SWIM_DIVE_START = PlatformService.convertStringToInt("swimDiveStart");
        public static final int SWIM_DIVE_LOOP = PlatformService.convertStringToInt("swimDiveLoop");
        public static final int SWIM_DIVE_END = PlatformService.convertStringToInt("swimDiveEnd");
        /**
         * Keys the jungle states play that have no entry above. Each is built from a name in the
         * same style as its neighbours; a skeleton without that animation simply lacks the key.
         */
        public static final int TURN_BACK = PlatformService.convertStringToInt("turnBack");
        public static final int JUMP_LAUNCH = PlatformService.convertStringToInt("jumpLaunch");
        /**
         * The field name says hard landing, but the text is weaponJump_landBig, with the same
         * prefix as WEAPON_JUMP_START and its neighbours further down. LAND_PUSHED_WEAPON likewise
         * passes weaponJump_landPushed.
         */
        public static final int LAND_HARD_WEAPON = PlatformService.convertStringToInt("weaponJump_landBig");
        public static final int LAND_PUSHED = PlatformService.convertStringToInt("landPushed");
        public static final int LAND_PUSHED_WEAPON = PlatformService.convertStringToInt("weaponJump_landPushed");
        /**
         * slopeRightLand goes with SLOPE_LAND's slopeLand. HURT_SLOPE_RIGHT and
         * HEALTH_TAKEN_SLOPE_RIGHT use the same Right infix.
         */
        public static final int SLOPE_RIGHT_LAND = PlatformService.convertStringToInt("slopeRightLand");
        public static final int HURT_SLOPE = PlatformService.convertStringToInt("slopeHurt");
        public static final int HURT_SLOPE_RIGHT = PlatformService.convertStringToInt("slopeRightHurt");
        public static final int HEALTH_TAKEN_SLOPE = PlatformService.convertStringToInt("slopeHealthTaken");
        public static final int HEALTH_TAKEN_SLOPE_RIGHT = PlatformService.convertStringToInt("slopeRightHealthTaken");
        /**
         * dieHurt and slopeDie; unlike their neighbours, these field names end in _ANIM.
         */
        public static final int DEATH_HURT_ANIM = PlatformService.convertStringToInt("dieHurt");
        public static final int DEATH_SLOPE_ANIM = PlatformService.convertStringToInt("slopeDie");
        public static final int VINE_START_ANIM = PlatformService.convertStringToInt("handWalkStart");
        /**
         * HIT_ANIM passes cannonHit, a name nothing else in Constants passes.
         */
        public static final int HIT_ANIM = PlatformService.convertStringToInt("cannonHit");
        public static final int FLOAT = PlatformService.convertStringToInt("float");
        /**
         * These five fields have lowerCamelCase names where the rest use capitals. The literals
         * pathPause, slopeSlideStart, slopeSlideExit, slopeSlideEnd and pickedUpSlopeSlideEnd are
         * what set the keys.
         */
        public static final int pathPauseAnim = PlatformService.convertStringToInt("pathPause");
        public static final int slideStartAnim = PlatformService.convertStringToInt("slopeSlideStart");
        public static final int slideExitAnim = PlatformService.convertStringToInt("slopeSlideExit");
        public static final int slideEndAnim = PlatformService.convertStringToInt("slopeSlideEnd");
        public static final int carrySlideEndAnim = PlatformService.convertStringToInt("pickedUpSlopeSlideEnd");
        /**
         * Not final, unlike the rest of the group. It starts from switchActivationPush, and an
         * assignment anywhere changes the key that every later reader gets; the same holds for
         * SWITCH_ACTIVATION_PULL on the next line.
         */
        public static int SWITCH_ACTIVATION_PUSH = PlatformService.convertStringToInt("switchActivationPush");
        public static int SWITCH_ACTIVATION_PULL = PlatformService.convertStringToInt("switchActivationPull");
        /**
         * Special attack start, loop and end.
         */
        public static final int SPECIAL_ATTACK1_START = PlatformService.convertStringToInt("specialAttack1Start");
        public static final int SPECIAL_ATTACK1_LOOP = PlatformService.convertStringToInt("specialAttack1Loop");
        public static final int SPECIAL_ATTACK1_END = PlatformService.convertStringToInt("specialAttack1End");
        /**
         * grab, then the two thrown forms grabThrow1 and grabThrow2. GRAB_THROW_FRONT and
         * GRAB_THROW_BACK below are separate names.
         */
        public static final int GRAB = PlatformService.convertStringToInt("grab");
        public static final int GRAB_THROW1 = PlatformService.convertStringToInt("grabThrow1");
        public static final int GRAB_THROW2 = PlatformService.convertStringToInt("grabThrow2");
        /**
         * hurtBack1 and hurtFront1 are each declared twice, as X and X_2, with identical text.
         */
        public static final int HURT_BACK1 = PlatformService.convertStringToInt("hurtBack1");
        public static final int HURT_BACK1_2 = PlatformService.convertStringToInt("hurtBack1");
        public static final int HURT_FRONT1 = PlatformService.convertStringToInt("hurtFront1");
        public static final int HURT_FRONT1_2 = PlatformService.convertStringToInt("hurtFront1");
        /**
         * hurt_fall uses an underscore where the neighbouring hurt names are camel case.
         */
        public static final int HURT_FALL = PlatformService.convertStringToInt("hurt_fall");
        public static final int GRAB_THROW_FRONT = PlatformService.convertStringToInt("grabThrowFront");
        public static final int GRAB_THROW_BACK = PlatformService.convertStringToInt("grabThrowBack");
        /**
         * downKick, downKickKnockBack, upKick and upKick1. The armed forms are in the weapon block
         * further down.
         */
        public static final int DOWN_KICK = PlatformService.convertStringToInt("downKick");
        public static final int DOWN_KICK_KNOCK_BACK = PlatformService.convertStringToInt("downKickKnockBack");
        public static final int UP_KICK = PlatformService.convertStringToInt("upKick");
        public static final int UP_KICK1 = PlatformService.convertStringToInt("upKick1");
        /**
         * Three-phase big hurt: start, in air and land.
         */
        public static final int HURT_BIG_START = PlatformService.convertStringToInt("hurtBigStart");
        public static final int HURT_BIG_IN_AIR = PlatformService.convertStringToInt("hurtBigInAir");
        public static final int HURT_BIG_LAND = PlatformService.convertStringToInt("hurtBigLand");
        /**
         * getUp, the same text as EnemyAnimations.GET_UP.
         */
        public static final int GET_UP = PlatformService.convertStringToInt("getUp");
        /**
         * One shoot name per weapon, for the ground and for the air: heavyGun, machineGun, knife,
         * bazookaGun and gatlingGun, with InAir appended for the airborne five. Choosing a key
         * takes both the weapon and whether the player is airborne.
         */
        public static final int SHOOT_HEAVY_GUN = PlatformService.convertStringToInt("shoot_heavyGun");
        public static final int SHOOT_MACHINE_GUN = PlatformService.convertStringToInt("shoot_machineGun");
        public static final int SHOOT_KNIFE = PlatformService.convertStringToInt("shoot_knife");
        public static final int SHOOT_BAZOOKA_GUN = PlatformService.convertStringToInt("shoot_bazookaGun");
        public static final int SHOOT_GATLING_GUN = PlatformService.convertStringToInt("shoot_gatlingGun");
        public static final int SHOOT_HEAVY_GUN_IN_AIR = PlatformService.convertStringToInt("shoot_heavyGunInAir");
        public static final int SHOOT_MACHINE_GUN_IN_AIR = PlatformService.convertStringToInt("shoot_machineGunInAir");
        public static final int SHOOT_KNIFE_IN_AIR = PlatformService.convertStringToInt("shoot_knifeInAir");
        public static final int SHOOT_BAZOOKA_GUN_IN_AIR = PlatformService.convertStringToInt("shoot_bazookaGunInAir");
        public static final int SHOOT_GATLING_GUN_IN_AIR = PlatformService.convertStringToInt("shoot_gatlingGunInAir");
        /**
         * dance repeats EnemyAnimations.DANCE. danceStart1 is declared twice, as DANCE_START1 and
         * DANCE_START1_2.
         */
        public static final int DANCE = PlatformService.convertStringToInt("dance");
        public static final int DANCE_START1 = PlatformService.convertStringToInt("danceStart1");
        public static final int DANCE_START1_2 = PlatformService.convertStringToInt("danceStart1");
        /**
         * cartAirRunning_dance joins a camel-case cart name and a lower-case suffix with an
         * underscore.
         */
        public static final int CART_AIR_RUNNING_DANCE = PlatformService.convertStringToInt("cartAirRunning_dance");
        /**
         * Armed-movement keys built from weaponPickUp, weaponStand, weaponRun and the weaponJump_
         * family, plus the weapon kicks, death and getting up. They are different text from the
         * weapon_ names in EnemyAnimations.
         */
        public static final int WEAPON_PICK_UP = PlatformService.convertStringToInt("weaponPickUp");
        public static final int WEAPON_STAND = PlatformService.convertStringToInt("weaponStand");
        public static final int WEAPON_RUN = PlatformService.convertStringToInt("weaponRun");
        public static final int WEAPON_JUMP_START = PlatformService.convertStringToInt("weaponJump_start");
        public static final int WEAPON_JUMP_IN_AIR = PlatformService.convertStringToInt("weaponJump_inAir");
        public static final int WEAPON_JUMP_LAND_STAND = PlatformService.convertStringToInt("weaponJump_landStand");
        public static final int WEAPON_JUMP_LAND_RUN = PlatformService.convertStringToInt("weaponJump_landRun");
        public static final int WEAPON_UP_KICK = PlatformService.convertStringToInt("weaponUpKick");
        public static final int WEAPON_DOWN_KICK = PlatformService.convertStringToInt("weaponDownKick");
        public static final int WEAPON_DOWN_KICK_KNOCK_BACK = PlatformService.convertStringToInt("weaponDownKickKnockBack");
        public static final int WEAPON_DIE = PlatformService.convertStringToInt("weaponDie");
        public static final int WEAPON_GET_UP = PlatformService.convertStringToInt("weaponGetUp");
        /**
         * Carry keys: picking up, then stand, run, throw, air and land forms while carrying.
         * PICK_UP_LAND_RUN and PICK_UP_LAND_BIG start with pickUp rather than pickedUp, and
         * PICKED_UP_IN_AIR_2 repeats pickedUpInAir.
         */
        public static final int PICKING_UP = PlatformService.convertStringToInt("pickingUp");
        public static final int PICKED_UP_STAND = PlatformService.convertStringToInt("pickedUpStand");
        public static final int PICKED_UP_RUN = PlatformService.convertStringToInt("pickedUpRun");
        public static final int PICKED_UP_THROW = PlatformService.convertStringToInt("pickedUpThrow");
        public static final int PICKED_UP_IN_AIR_THROW = PlatformService.convertStringToInt("pickedUpInAirThrow");
        public static final int PICKED_UP_IN_AIR_HURT = PlatformService.convertStringToInt("pickedUpInAirHurt");
        public static final int PICKED_UP_IN_AIR = PlatformService.convertStringToInt("pickedUpInAir");
        public static final int PICKED_UP_LAND = PlatformService.convertStringToInt("pickedUpLand");
        public static final int PICK_UP_LAND_RUN = PlatformService.convertStringToInt("pickUpLandRun");
        public static final int PICKED_UP_STAND_FLIP = PlatformService.convertStringToInt("pickedUpStandFlip");
        /**
         * autoPickUp stands apart from pickingUp, so the two pickup starts are separate keys.
         */
        public static final int AUTO_PICK_UP = PlatformService.convertStringToInt("autoPickUp");
        public static final int PICKED_UP_STAND_JUMP = PlatformService.convertStringToInt("pickedUpStandJump");
        public static final int PICKED_UP_RUN_JUMP = PlatformService.convertStringToInt("pickedUpRunJump");
        public static final int PICK_UP_LAND_BIG = PlatformService.convertStringToInt("pickUpLandBig");
        public static final int PICKED_UP_IN_AIR_2 = PlatformService.convertStringToInt("pickedUpInAir");

        /**
         * Returns CART_THROW_2 in water and CART_THROW otherwise. Both fields were built from
         * cartThrow, so the two branches fed identical text to convertStringToInt.
         */
        public static int getCartThrow(boolean inWater) {
            return inWater ? CART_THROW_2 : CART_THROW;
        }

        /**
         * Returns CART_COLLISION_DIE_2 when inWater is true and CART_COLLISION_DIE when it is
         * false; both fields come from cartCollisionDie.
         */
        public static int getCartCollisionDie(boolean inWater) {
            return inWater ? CART_COLLISION_DIE_2 : CART_COLLISION_DIE;
        }

        /**
         * In water, returns CART_RUNNING_2, built from plain cartRunning; on land,
         * CART_RUNNING_FAST, built from cartRunningFast. So getCartRunningFast(true) and
         * getCartRunning(true) return the same field.
         */
        public static int getCartRunningFast(boolean inWater) {
            return inWater ? CART_RUNNING_2 : CART_RUNNING_FAST;
        }

        /**
         * One of the selectors whose branches differ in text: true gives CART_WATER_GLIDE_IDLE
         * (cartWaterGlideIdle), and false gives CART_GLIDE_IDLE (cartGlideIdle).
         */
        public static int getCartGlideIdle(boolean inWater) {
            return inWater ? CART_WATER_GLIDE_IDLE : CART_GLIDE_IDLE;
        }

        /**
         * true gives CART_WATER_GLIDE_START, built from cartWaterGlideStart; false gives
         * CART_GLIDE_START, built from cartGlideStart.
         */
        public static int getCartGlideStart(boolean inWater) {
            return inWater ? CART_WATER_GLIDE_START : CART_GLIDE_START;
        }

        /**
         * Returns CART_COLLISION_HURT_2 in water and CART_COLLISION_HURT on land; both fields pass
         * cartCollisionHurt.
         */
        public static int getCartCollisionHurt(boolean inWater) {
            return inWater ? CART_COLLISION_HURT_2 : CART_COLLISION_HURT;
        }

        /**
         * Returns CART_IN_AIR_2 or CART_IN_AIR, both built from cartInAir.
         */
        public static int getCartInAir(boolean inWater) {
            return inWater ? CART_IN_AIR_2 : CART_IN_AIR;
        }

        /**
         * Returns CART_JUMP_2 or CART_JUMP, both built from cartJump.
         */
        public static int getCartJump(boolean inWater) {
            return inWater ? CART_JUMP_2 : CART_JUMP;
        }

        /**
         * Unlike most cart selectors, this one switches text: cartWaterLand in water and cartLand
         * otherwise. VFX.CART_WATER_LAND and VFX.CART_LAND are built from the same two names.
         */
        public static int getCartLand(boolean inWater) {
            return inWater ? CART_WATER_LAND : CART_LAND;
        }

        /**
         * Returns CART_RUNNING_2 in water and CART_RUNNING on land; both fields pass cartRunning.
         */
        public static int getCartRunning(boolean inWater) {
            return inWater ? CART_RUNNING_2 : CART_RUNNING;
        }

        /**
         * In water, returns the same CART_RUNNING_2 as the other two running selectors; on land,
         * CART_RUNNING_SLOW from cartRunningSlow. For example, getCartRunningSlow(false) gives the
         * cartRunningSlow key and getCartRunningSlow(true) the cartRunning key.
         */
        public static int getCartRunningSlow(boolean inWater) {
            return inWater ? CART_RUNNING_2 : CART_RUNNING_SLOW;
        }

        /**
         * Draws from PlatformService.random(0, 2). It returns IN_AIR when the draw is 0
         * and IN_AIR_2 otherwise. Both keys are built from "inAir". Each call makes a new draw, so
         * two calls for the same jump can differ.
         */
        public static int getInAir() {
            if (PlatformService.random(0, 2) == 0) return IN_AIR;
            return IN_AIR_2;
        }

        /**
         * Here the two candidates are distinct names: CANNON_SHOOT1 when PlatformService.random(0,
         * 2) returns 0, and CANNON_SHOOT2 for any other draw. Each call makes a fresh draw, so a
         * caller that needs the same choice twice has to store the result.
         */
        public static int getCannonShoot() {
            if (PlatformService.random(0, 2) == 0) return CANNON_SHOOT1;
            return CANNON_SHOOT2;
        }

        /**
         * Uses the same draw as getCannonShoot: 0 gives WALL_JUMP1 (wallJump1), and anything else
         * gives WALL_JUMP2 (wallJump2). Two calls for one wall jump can return different keys.
         */
        public static int getWallJump() {
            if (PlatformService.random(0, 2) == 0) return WALL_JUMP1;
            return WALL_JUMP2;
        }

    }

    /**
     * ConfigConstants holds no members.
     */
    public static class ConfigConstants {

    }

    /**
     * Bullet and bomb keys. Fruit, coconut, pumpkin and eagleSpiky bombs each have Idle, Loop and
     * Active names. The three FRUIT_BOMB_*_2 fields repeat the fruit names exactly.
     */
    public static class BULLET_ANIM {
        public static final int AXE = PlatformService.convertStringToInt("axe");
        public static final int FRUIT_BOMB_IDLE = PlatformService.convertStringToInt("fruitBombIdle");
        public static final int FRUIT_BOMB_LOOP = PlatformService.convertStringToInt("fruitBombLoop");
        public static final int FRUIT_BOMB_ACTIVE = PlatformService.convertStringToInt("fruitBombActive");
        public static final int COCONUT_BOMB_IDLE = PlatformService.convertStringToInt("coconutBombIdle");
        public static final int COCONUT_BOMB_LOOP = PlatformService.convertStringToInt("coconutBombLoop");
        public static final int COCONUT_BOMB_ACTIVE = PlatformService.convertStringToInt("coconutBombActive");
        public static final int PUMPKIN_BOMB_IDLE = PlatformService.convertStringToInt("pumpkinBombIdle");
        public static final int PUMPKIN_BOMB_LOOP = PlatformService.convertStringToInt("pumpkinBombLoop");
        public static final int PUMPKIN_BOMB_ACTIVE = PlatformService.convertStringToInt("pumpkinBombActive");
        public static final int FRUIT_BOMB_IDLE_2 = PlatformService.convertStringToInt("fruitBombIdle");
        public static final int FRUIT_BOMB_LOOP_2 = PlatformService.convertStringToInt("fruitBombLoop");
        public static final int FRUIT_BOMB_ACTIVE_2 = PlatformService.convertStringToInt("fruitBombActive");
        public static final int EAGLE_SPIKY_BOMB_ACTIVE = PlatformService.convertStringToInt("eagleSpikyBombActive");
        public static final int EAGLE_SPIKY_BOMB_IDLE = PlatformService.convertStringToInt("eagleSpikyBombIdle");
        public static final int EAGLE_SPIKY_BOMB_LOOP = PlatformService.convertStringToInt("eagleSpikyBombLoop");

    }

    /**
     * Keys for projectile kinds. Several literals contain dots, spaces or hyphens, for example
     * airStrike1.1, mother tank_bullet and machineGun-bullet. They are passed unchanged, so each
     * key is built from text that includes those characters.
     */
    public static class BulletState {
        public static final int ENEMY_CHASER = PlatformService.convertStringToInt("enemyChaser");
        /**
         * shoot here is the same text as MACHINE_GUN.SHOOT, MOTHER_TANK.SHOOT,
         * ROBO_WITH_SHIELD.SHOOT, FLYING_BOT_2.SHOOT and ZODIAC_BOSS_GEMINI.SHOOT.
         */
        public static final int SHOOT_ANIM = PlatformService.convertStringToInt("shoot");
        public static final int ENEMY_GRENADE = PlatformService.convertStringToInt("enemyGrenade");
        public static final int ENEMY_BULLET02 = PlatformService.convertStringToInt("enemyBullet02");
        public static final int ENERGY_BALL110 = PlatformService.convertStringToInt("energyBall110");
        public static final int CANNON_BALL = PlatformService.convertStringToInt("cannonBall");
        public static final int HOVER_BOARD = PlatformService.convertStringToInt("hoverBoard");
        /**
         * airStrike1.1 to airStrike1.3 differ only after the dot.
         */
        public static final int AIR_STRIKE1_1 = PlatformService.convertStringToInt("airStrike1.1");
        public static final int AIR_STRIKE1_2 = PlatformService.convertStringToInt("airStrike1.2");
        public static final int AIR_STRIKE1_3 = PlatformService.convertStringToInt("airStrike1.3");
        public static final int PLAYER_BOUNCING_BULLET_IDLE = PlatformService.convertStringToInt("playerBouncingBullet_idle");
        public static final int PLAYER_BOUNCING_BULLET = PlatformService.convertStringToInt("playerBouncingBullet");
        /**
         * The _CR forms sit beside the plain bouncing-bullet names. AIR_STRIKE2_CR has no plain
         * airStrike2 beside it in this group, only airStrike2.3 further down.
         */
        public static final int PLAYER_BOUNCING_BULLET_IDLE_CR = PlatformService.convertStringToInt("playerBouncingBullet_idle_CR");
        public static final int PLAYER_BOUNCING_BULLET_CR = PlatformService.convertStringToInt("playerBouncingBullet_CR");
        public static final int AIR_STRIKE_LAND = PlatformService.convertStringToInt("airStrikeLand");
        public static final int AIR_STRIKE2_CR = PlatformService.convertStringToInt("airStrike2_CR");
        public static final int TARGET_LOCK = PlatformService.convertStringToInt("targetLock");
        /**
         * targetMarker_start and targetMarker_loop join a camel-case stem and a lower-case phase
         * with an underscore; targetLock above is a separate name.
         */
        public static final int TARGET_MARKER_START = PlatformService.convertStringToInt("targetMarker_start");
        public static final int TARGET_MARKER_LOOP = PlatformService.convertStringToInt("targetMarker_loop");
        public static final int WEAK_SPOT = PlatformService.convertStringToInt("weakSpot");
        public static final int WEAK_SPOT_IDLE = PlatformService.convertStringToInt("weakSpotIdle");
        public static final int AIR_STRIKE2_3 = PlatformService.convertStringToInt("airStrike2.3");
        public static final int SCIFI_BULLET6_1 = PlatformService.convertStringToInt("scifiBullet6_1");
        /**
         * enemyBullet02.1 is a separate name from enemyBullet02 a few lines up.
         */
        public static final int ENEMY_BULLET02_1 = PlatformService.convertStringToInt("enemyBullet02.1");

        public static final int HELICOPTER1_BULLET = PlatformService.convertStringToInt("helicopter1_bullet");
        /**
         * enemyGrenade, enemyGrenade2, enemyGrenade3, enemyGrenade4 and enemyGrenadeHelicopter are
         * five separate grenade names spread over this class.
         */
        public static final int ENEMY_GRENADE4 = PlatformService.convertStringToInt("enemyGrenade4");
        public static final int GIANT_ROBO_FIRE_BALL = PlatformService.convertStringToInt("giantRobo_fireBall");
        public static final int ENEMY_GRENADE2 = PlatformService.convertStringToInt("enemyGrenade2");
        public static final int ENEMY_GRENADE_HELICOPTER = PlatformService.convertStringToInt("enemyGrenadeHelicopter");
        public static final int ENEMY_GRENADE3 = PlatformService.convertStringToInt("enemyGrenade3");
        public static final int SCIFI_BULLET19 = PlatformService.convertStringToInt("scifiBullet19");
        /**
         * Plain rocket names cover rocket2 to rocket8, then rocket10, 12, 14, 15 and 16, plus the
         * suffixed forms rocket_T5, rocket8_bazooka, rocket11_ninja and rocket16_water. There is
         * no plain rocket9, rocket11 or rocket13.
         */
        public static final int ROCKET2 = PlatformService.convertStringToInt("rocket2");
        public static final int WREAK_BALL = PlatformService.convertStringToInt("wreakBall");
        public static final int SPIKY_BALL = PlatformService.convertStringToInt("spikyBall");
        public static final int PLAYER_MG_DRONE = PlatformService.convertStringToInt("playerMgDrone");
        /**
         * scifiBullet10.1 uses a dot where the neighbouring scifiBullet names use an underscore,
         * and scifiBullet19 and scifiBullet21 have no suffix at all.
         */
        public static final int SCIFI_BULLET9_1 = PlatformService.convertStringToInt("scifiBullet9_1");
        public static final int SCIFI_BULLET9_2 = PlatformService.convertStringToInt("scifiBullet9_2");
        public static final int SCIFI_BULLET10_1 = PlatformService.convertStringToInt("scifiBullet10.1");
        public static final int SCIFI_BULLET11_1 = PlatformService.convertStringToInt("scifiBullet11_1");

        public static final int ROCKET3 = PlatformService.convertStringToInt("rocket3");
        public static final int ROCKET_T5 = PlatformService.convertStringToInt("rocket_T5");
        public static final int ROCKET4 = PlatformService.convertStringToInt("rocket4");
        public static final int ROCKET5 = PlatformService.convertStringToInt("rocket5");
        public static final int ROCKET6 = PlatformService.convertStringToInt("rocket6");
        public static final int ROCKET7 = PlatformService.convertStringToInt("rocket7");
        public static final int ROCKET8 = PlatformService.convertStringToInt("rocket8");

        public static final int ROCKET10 = PlatformService.convertStringToInt("rocket10");
        public static final int ROCKET12 = PlatformService.convertStringToInt("rocket12");
        public static final int ROCKET15 = PlatformService.convertStringToInt("rocket15");
        public static final int ROCKET16 = PlatformService.convertStringToInt("rocket16");
        /**
         * CE_comodo is passed with its capitals and underscore.
         */
        public static final int CE_COMODO = PlatformService.convertStringToInt("CE_comodo");
        public static final int HUMAN_TURRET_BULLET = PlatformService.convertStringToInt("humanTurret_bullet");
        public static final int SUBMARINE1_BULLET = PlatformService.convertStringToInt("submarine1_bullet");
        public static final int SUBMARINE2_BULLET = PlatformService.convertStringToInt("submarine2_bullet");

        public static final int SCIFI_BULLET21 = PlatformService.convertStringToInt("scifiBullet21");
        public static final int PLAYER_MACHINE_GUN11 = PlatformService.convertStringToInt("playerMachineGun11");
        /**
         * mother tank_bullet contains a space, and it is passed with the space.
         */
        public static final int MOTHER_TANK_BULLET = PlatformService.convertStringToInt("mother tank_bullet");
        public static final int ROCKET14 = PlatformService.convertStringToInt("rocket14");
        public static final int ROCKET11_NINJA = PlatformService.convertStringToInt("rocket11_ninja");
        public static final int SMALL_GUY_ENEMY_BULLET5 = PlatformService.convertStringToInt("smallGuy_enemyBullet5");
        /**
         * The energyBall names in this class are numbered 110, 116, 117 and 118.
         */
        public static final int ENERGY_BALL116 = PlatformService.convertStringToInt("energyBall116");
        public static final int ENERGY_BALL118 = PlatformService.convertStringToInt("energyBall118");
        public static final int ENERGY_BALL117 = PlatformService.convertStringToInt("energyBall117");
        /**
         * spaceGrabberBullet_drop and spaceGrabberBullet differ only by the _drop suffix.
         */
        public static final int SPACE_GRABBER_BULLET_DROP = PlatformService.convertStringToInt("spaceGrabberBullet_drop");
        public static final int SPACE_GRABBER_BULLET = PlatformService.convertStringToInt("spaceGrabberBullet");
        public static final int SHIP_BOSS_BULLET = PlatformService.convertStringToInt("shipBoss_bullet");
        public static final int ROCKET8_BAZOOKA = PlatformService.convertStringToInt("rocket8_bazooka");
        /**
         * machineGun-bullet contains a hyphen. The playerMachineGun names are plain, 3, 11
         * (declared above) and _impact3.
         */
        public static final int MACHINE_GUN_BULLET = PlatformService.convertStringToInt("machineGun-bullet");
        public static final int PLAYER_MACHINE_GUN = PlatformService.convertStringToInt("playerMachineGun");
        public static final int PLAYER_MACHINE_GUN3 = PlatformService.convertStringToInt("playerMachineGun3");
        public static final int DRONE_MACHINE_GUN = PlatformService.convertStringToInt("droneMachineGun");
        public static final int PLAYER_MACHINE_GUN_IMPACT3 = PlatformService.convertStringToInt("playerMachineGun_impact3");
        public static final int PLAYER_HAMMER_GUN_BULLET = PlatformService.convertStringToInt("playerHammerGunBullet");
        public static final int ROCKET16_WATER = PlatformService.convertStringToInt("rocket16_water");
        /**
         * wave_small, wave_medium and wave_big. HUD_WAVE_COUNT._WAVE_SMALL passes _wave_small with
         * a leading underscore, which is different text.
         */
        public static final int WAVE_SMALL = PlatformService.convertStringToInt("wave_small");
        public static final int WAVE_MEDIUM = PlatformService.convertStringToInt("wave_medium");
        public static final int WAVE_BIG = PlatformService.convertStringToInt("wave_big");

    }

    /**
     * Bullet holds no members.
     */
    public static class Bullet {
    }

    /**
     * Gun and its four nested classes, Type, Name, Capacity and ID, hold no members.
     */
    public static class Gun {
        public static class Type {

        }

        public static class Name {

        }

        public static class Capacity {

        }

        public static class ID {

        }
    }

    /** Bullet spawners are entity id 353. */
    public static boolean isSpawnerId(int id) {
        // 353 is in none of the id sets above, so a spawner id gives false for every group
        // predicate and for all three boss checks.
        return id == 353;
    }

    /** Power-ups (PowerUps, PowerUpBeatEmUp) are entity id 112. */
    public static boolean isPowerUpId(int id) {
        // 112 lies in no id group and no boss check.
        return id == 112;
    }

    /** Hazards: explosive mines (377) and explosive objects (421). */
    public static boolean isHazardId(int id) {
        // Two ids, tested by equality. Neither 377 nor 421 falls in any group predicate, so no id
        // is both a hazard and a boss here.
        return id == 377 || id == 421;
    }

    // The boss checks reuse the id groups above; which group is which rank is a guess.
    public static boolean isBoss(int id) {
        // Delegates to isIdIn4001To4004Or7000. 4004 is also in isIdInRange19To23OrListed, so one
        // id can give true both here and there.
        return isIdIn4001To4004Or7000(id);
    }

    public static boolean isSemiBoss(int id) {
        // Same as isIdInRange5001To5004: true for 5001 to 5004.
        return isIdInRange5001To5004(id);
    }

    public static boolean isMiniBoss(int id) {
        // Same as isIdInRange300To308: true for 300 to 308 inclusive. The three rank checks use
        // disjoint sets (boss 4001 to 4004 and 7000, semi-boss 5001 to 5004, mini-boss 300 to
        // 308), so no id passes more than one of them.
        return isIdInRange300To308(id);
    }

    /** Cannons are entity id 503. */
    public static boolean isCannonId(int id) {
        // 503 falls in no group predicate above.
        return id == 503;
    }

    /**
     * Tutorial keys. start, loop and end are generic names; loop and end are passed nowhere else,
     * but start is also passed by WALL_MACHINE_BOSS.START.
     */
    public static class TUTORIAL {

        public static final int START = PlatformService.convertStringToInt("start");
        public static final int LOOP = PlatformService.convertStringToInt("loop");
        public static final int END = PlatformService.convertStringToInt("end");
        /**
         * airStrike here is different text from the airStrike1.1 and airStrike2_CR names in
         * BulletState.
         */
        public static final int AIR_STRIKE = PlatformService.convertStringToInt("airStrike");
        public static final int CUSTOM_CONTROL = PlatformService.convertStringToInt("customControl");
        /**
         * gun_switching uses an underscore where its neighbours are camel case.
         */
        public static final int GUN_SWITCHING = PlatformService.convertStringToInt("gun_switching");
        public static final int JUMP_TO_LOWER_PLATFORM = PlatformService.convertStringToInt("jumpToLowerPlatform");
        public static final int SWITCH_ACTIVATION = PlatformService.convertStringToInt("switchActivation");
        public static final int TANK_ENTRY = PlatformService.convertStringToInt("tankEntry");
        public static final int TANK_EXIT = PlatformService.convertStringToInt("tankExit");
        public static final int EXPLOSIVE = PlatformService.convertStringToInt("explosive");
        public static final int DRONE = PlatformService.convertStringToInt("drone");
    }

    /**
     * idle, blast and afterDie. idle is shared with BOMB.IDLE and the other idle keys.
     */
    public static class EXPLOSIVE_OBJECT {
        public static final int IDLE = PlatformService.convertStringToInt("idle");
        public static final int BLAST = PlatformService.convertStringToInt("blast");
        public static final int AFTER_DIE = PlatformService.convertStringToInt("afterDie");
    }

    /**
     * A single key built from fly. AIR_STRIKER.FLY, DirectionCharacter.FLY and the FLY fields of
     * the boss and bot groups are all built from the same text.
     */
    public static class AIR_STRIKER {
        public static final int FLY = PlatformService.convertStringToInt("fly");
    }

    /**
     * small, big and bigLeft; there is no smallLeft.
     */
    public static class SHOW_HP_BAR {
        public static final int SMALL = PlatformService.convertStringToInt("small");
        public static final int BIG = PlatformService.convertStringToInt("big");
        public static final int BIG_LEFT = PlatformService.convertStringToInt("bigLeft");
    }

    /**
     * Bomb keys: blink and blink_loop, destroyed (shared with many destroyed keys), idle and
     * bombDefused.
     */
    public static class BOMB {
        public static final int BLINK = PlatformService.convertStringToInt("blink");
        public static final int BLINK_LOOP = PlatformService.convertStringToInt("blink_loop");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int IDLE = PlatformService.convertStringToInt("idle");
        public static final int BOMB_DEFUSED = PlatformService.convertStringToInt("bombDefused");
    }

    /**
     * SNIPER_MARKER, SlowMotion and ParticleEffect hold no members.
     */
    public static class SNIPER_MARKER {
    }

    public static class SlowMotion {

    }

    public static class ParticleEffect {
    }


    /**
     * Analytics holds only PARAMETER.
     */
    public static class Analytics {
        public static class PARAMETER {
            /**
             * Its value is the text current_boss, but its declared type is Object, so a caller
             * that needs String methods must cast it; final keeps the reference fixed.
             */
            public static final Object CURRENT_BOSS = "current_boss";

        }

    }


    /**
     * Four keys for each platform variant a, b, c, d and f: the plain name, _break, _landing and
     * _respawn. There is no e variant. A and A_LANDING repeat A_ANIM and A_LANDING_ANIM at the top
     * of Constants.
     */
    public static class CollapsingPlatform {
        public static final int A_BREAK = PlatformService.convertStringToInt("a_break");
        public static final int A = PlatformService.convertStringToInt("a");
        public static final int A_LANDING = PlatformService.convertStringToInt("a_landing");
        public static final int A_RESPAWN = PlatformService.convertStringToInt("a_respawn");
        public static final int B_BREAK = PlatformService.convertStringToInt("b_break");
        public static final int B = PlatformService.convertStringToInt("b");
        public static final int B_LANDING = PlatformService.convertStringToInt("b_landing");
        public static final int B_RESPAWN = PlatformService.convertStringToInt("b_respawn");
        public static final int C_BREAK = PlatformService.convertStringToInt("c_break");
        public static final int C = PlatformService.convertStringToInt("c");
        public static final int C_LANDING = PlatformService.convertStringToInt("c_landing");
        public static final int C_RESPAWN = PlatformService.convertStringToInt("c_respawn");
        public static final int D_BREAK = PlatformService.convertStringToInt("d_break");
        public static final int D = PlatformService.convertStringToInt("d");
        public static final int D_LANDING = PlatformService.convertStringToInt("d_landing");
        public static final int D_RESPAWN = PlatformService.convertStringToInt("d_respawn");
        public static final int F_BREAK = PlatformService.convertStringToInt("f_break");
        public static final int F = PlatformService.convertStringToInt("f");
        public static final int F_LANDING = PlatformService.convertStringToInt("f_landing");
        public static final int F_RESPAWN = PlatformService.convertStringToInt("f_respawn");
    }


    /**
     * Input holds no members.
     */
    public static class Input {
    }

    /**
     * Declared without static, unlike most nested classes, so creating an instance of this or of
     * ButtonTypes, GUIEvents, GUIScreenID, REMOTE_KEYS or ACHIEVEMENTS_ID needs an enclosing
     * Constants instance. All six are empty.
     */
    public class GADGET_IDS {
    }

    public class ButtonTypes {
    }

    public class GUIEvents {
    }

    public class GUIScreenID {
    }

    public class REMOTE_KEYS {
    }

    /**
     * PlayerStorageKeys and GUI_VIEW_INITIAL_SETTINGS hold no members.
     */
    public static class PlayerStorageKeys {
    }

    public class ACHIEVEMENTS_ID {

    }

    public static class GUI_VIEW_INITIAL_SETTINGS {
    }

    /**
     * None of these four fields is final, so any code can reassign ENTRY, CLICKED, IDLE or EXIT
     * for every later reader. Their starting text is entry, clicked, idle and exit.
     */
    public static class GUI_PALLETTE_ANIM {
        public static int ENTRY = PlatformService.convertStringToInt("entry");
        public static int CLICKED = PlatformService.convertStringToInt("clicked");
        public static int IDLE = PlatformService.convertStringToInt("idle");
        public static int EXIT = PlatformService.convertStringToInt("exit");
    }

    /**
     * SF2 holds only PLAYER_ANIMS.
     */
    public static class SF2 {

        /**
         * Eight keys: entry, exit, left, right, idle, tutorial, die and respawn. entry and exit
         * are shared with GUI_PALLETTE_ANIM and pauseAnimConstants.
         */
        public static class PLAYER_ANIMS {
            public static final int ENTRY = PlatformService.convertStringToInt("entry");
            public static final int EXIT = PlatformService.convertStringToInt("exit");
            public static final int LEFT = PlatformService.convertStringToInt("left");
            public static final int RIGHT = PlatformService.convertStringToInt("right");
            public static final int IDLE = PlatformService.convertStringToInt("idle");
            public static final int TUTORIAL = PlatformService.convertStringToInt("tutorial");
            public static final int DIE = PlatformService.convertStringToInt("die");
            public static final int RESPAWN = PlatformService.convertStringToInt("respawn");
        }
    }

    /**
     * Three drones, each with a fly name and a shoot name; the healer drone has a second shoot
     * name. DESTROYED, DESTROYED_2 and DESTROYED_3 all pass destroyed, one after each drone's
     * block.
     */
    public static class PlayerDrone {
        public static final int MACHINE_GUN_DRONE_FLY = PlatformService.convertStringToInt("machineGunDroneFly");
        public static final int MACHINE_GUN_DRONE_SHOOT = PlatformService.convertStringToInt("machineGunDroneShoot");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int HEAVY_DRONE_FLY = PlatformService.convertStringToInt("heavyDroneFly");
        public static final int HEAVY_DRONE_SHOOT = PlatformService.convertStringToInt("heavyDroneShoot");
        public static final int DESTROYED_2 = PlatformService.convertStringToInt("destroyed");
        public static final int HEALER_DRONE_FLY = PlatformService.convertStringToInt("healerDroneFly");
        public static final int HEALER_DRONE_SHOOT = PlatformService.convertStringToInt("healerDroneShoot");
        public static final int HEALER_DRONE_SHOOT_2 = PlatformService.convertStringToInt("healerDroneShoot2");
        public static final int DESTROYED_3 = PlatformService.convertStringToInt("destroyed");
    }

    /**
     * Holds one key, heavyGunStand, kept apart from playerConstants.
     */
    public static class Player {
        public static final int HEAVY_GUN_STAND = PlatformService.convertStringToInt("heavyGunStand");
    }

    /**
     * disapear is passed exactly as written; land is shared with LAND_ANIM and the other land
     * keys.
     */
    public static class DROP_POD {
        public static final int DISAPEAR = PlatformService.convertStringToInt("disapear");
        public static final int LAND = PlatformService.convertStringToInt("land");
    }

    /**
     * Pause and settings screen keys. On/off pairs cover music, sound, vibration, setting, shop
     * and the leader button, and each pair is two separate names ending _on and _off. COUNTDOWN_2
     * repeats countdown.
     */
    public static class pauseAnimConstants {
        public static final int CONTROL_IN = PlatformService.convertStringToInt("control_in");
        public static final int CONTROL_OUT = PlatformService.convertStringToInt("control_out");
        /**
         * controlIdle is camel case where its neighbours join control and the rest with an
         * underscore.
         */
        public static final int CONTROL_IDLE = PlatformService.convertStringToInt("controlIdle");
        public static final int CONTROL_PAUSE_IN = PlatformService.convertStringToInt("control_pause_in");
        public static final int CONTROL_PAUSE_OUT = PlatformService.convertStringToInt("control_pause_out");
        public static final int CONTROLBUTTON1_PRESS = PlatformService.convertStringToInt("controlbutton1Press");
        public static final int CONTROLBUTTON2_PRESS = PlatformService.convertStringToInt("controlbutton2Press");
        public static final int CONTROL_CHANGE_POSITION_PRESS = PlatformService.convertStringToInt("control_changePositionPress");
        public static final int LEADER_BUTTON_IDLE = PlatformService.convertStringToInt("leaderButtonIdle");
        /**
         * leaderButtonIdle_achivement_press is passed exactly as written.
         */
        public static final int LEADER_BUTTON_IDLE_ACHIVEMENT_PRESS = PlatformService.convertStringToInt("leaderButtonIdle_achivement_press");
        public static final int LEADER_BUTTON_IDLE_LEADER_BOARD_PRESS = PlatformService.convertStringToInt("leaderButtonIdle_leaderBoard_press");
        public static final int LEADER_BUTTON_OFF = PlatformService.convertStringToInt("leaderButton_off");
        public static final int LEADER_BUTTON_ON = PlatformService.convertStringToInt("leaderButton_on");
        public static final int ENTRY = PlatformService.convertStringToInt("entry");
        public static final int EXIT = PlatformService.convertStringToInt("exit");
        public static final int IDLE = PlatformService.convertStringToInt("idle");
        /**
         * resumeClick is also passed by gameOverAnimation.RESUME_CLICK, and entry, exit and idle
         * just above are shared with the GUI_PALLETTE_ANIM fields.
         */
        public static final int RESUME_CLICK = PlatformService.convertStringToInt("resumeClick");
        public static final int COUNTDOWN = PlatformService.convertStringToInt("countdown");
        public static final int RESTART_CLICK = PlatformService.convertStringToInt("restartClick");
        public static final int HOME_CLICK = PlatformService.convertStringToInt("homeClick");
        public static final int COUNTDOWN_2 = PlatformService.convertStringToInt("countdown");
        public static final int SETTING_IDLE_CONTROLS_PRESS = PlatformService.convertStringToInt("settingIdle_controls_press");
        public static final int SETTING_IDLE_FACEBOOK_PRESS = PlatformService.convertStringToInt("settingIdle_facebook_press");
        public static final int SETTING_IDLE_FEEDBACK_PRESS = PlatformService.convertStringToInt("settingIdle_feedback_press");
        public static final int MUSIC_OFF = PlatformService.convertStringToInt("music_off");
        public static final int MUSIC_ON = PlatformService.convertStringToInt("music_on");
        public static final int SOUND_OFF = PlatformService.convertStringToInt("sound_off");
        public static final int SOUND_ON = PlatformService.convertStringToInt("sound_on");
        public static final int VIBRATION_OFF = PlatformService.convertStringToInt("vibration_off");
        public static final int VIBRATION_ON = PlatformService.convertStringToInt("vibration_on");
        public static final int SETTING_OFF = PlatformService.convertStringToInt("setting_off");
        public static final int SETTING_ON = PlatformService.convertStringToInt("setting_on");
        public static final int SETTING_IDLE = PlatformService.convertStringToInt("settingIdle");
        public static final int SHOP_IDLE_BULLET_PRESS = PlatformService.convertStringToInt("shopIdle_bullet_press");
        public static final int SHOP_IDLE_LIVE_PRESS = PlatformService.convertStringToInt("shopIdle_live_press");
        public static final int SHOP_ON = PlatformService.convertStringToInt("shop_on");
        public static final int SHOP_IDLE = PlatformService.convertStringToInt("shopIdle");
        public static final int SHOP_OFF = PlatformService.convertStringToInt("shop_off");


    }

    /**
     * Game-over keys: level select click, failed idle, background and resume click.
     */
    public static class gameOverAnimation {
        public static final int LEVEL_SELECT_CLICK = PlatformService.convertStringToInt("levelSelectClick");
        public static final int LEVEL_FAILED_IDLE = PlatformService.convertStringToInt("levelFailedIdle");
        public static final int BG = PlatformService.convertStringToInt("bg");
        public static final int RESUME_CLICK = PlatformService.convertStringToInt("resumeClick");
    }

    /**
     * ShopEvents and ExternalEvents hold no members.
     */
    public static class ShopEvents {
    }

    public static class ExternalEvents {
    }

    /**
     * Five smashers, each with a _land and a _stand name: scifiCrusher, crusher, hammer1, hammer2
     * and scifiSpike.
     */
    public static class SMASHER {
        public static final int SCIFI_CRUSHER_LAND = PlatformService.convertStringToInt("scifiCrusher_land");
        public static final int SCIFI_CRUSHER_STAND = PlatformService.convertStringToInt("scifiCrusher_stand");
        public static final int CRUSHER_LAND = PlatformService.convertStringToInt("crusher_land");
        public static final int CRUSHER_STAND = PlatformService.convertStringToInt("crusher_stand");
        public static final int HAMMER1_LAND = PlatformService.convertStringToInt("hammer1_land");
        public static final int HAMMER1_STAND = PlatformService.convertStringToInt("hammer1_stand");
        public static final int HAMMER2_LAND = PlatformService.convertStringToInt("hammer2_land");
        public static final int HAMMER2_STAND = PlatformService.convertStringToInt("hammer2_stand");
        public static final int SCIFI_SPIKE_LAND = PlatformService.convertStringToInt("scifiSpike_land");
        public static final int SCIFI_SPIKE_STAND = PlatformService.convertStringToInt("scifiSpike_stand");
    }

    /**
     * Ant boss keys. The bomb, jump and land names have forward and backward forms, the shoot
     * names are numbered 1 to 3, and the standUp family covers land, run, fast run, shoot, walk
     * and walk-shoot.
     */
    public static class ANT_BOSS {
        public static final int BOMB_ATTACK1 = PlatformService.convertStringToInt("bombAttack1");
        public static final int BOMB_ATTACK2_LOOP = PlatformService.convertStringToInt("bombAttack2Loop");
        public static final int DIE = PlatformService.convertStringToInt("die");
        public static final int JUMP_BACKWARD = PlatformService.convertStringToInt("jumpBackward");
        public static final int JUMP_BACKWARD_IN_AIR = PlatformService.convertStringToInt("jumpBackwardInAir");
        public static final int JUMP_FORWARD = PlatformService.convertStringToInt("jumpForward");
        public static final int LAND_BACKWARD = PlatformService.convertStringToInt("landBackward");
        public static final int LAND_FORWARD = PlatformService.convertStringToInt("landForward");
        public static final int SHOOT_1 = PlatformService.convertStringToInt("shoot_1");
        public static final int SHOOT_2 = PlatformService.convertStringToInt("shoot_2");
        public static final int SHOOT_3 = PlatformService.convertStringToInt("shoot_3");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int STAND_UP = PlatformService.convertStringToInt("standUp");
        public static final int STAND_UP_LAND = PlatformService.convertStringToInt("standUpLand");
        public static final int STAND_UP_RUN = PlatformService.convertStringToInt("standUpRun");
        public static final int STAND_UP_RUN_FAST = PlatformService.convertStringToInt("standUpRun_fast");
        public static final int STAND_UP_SHOOT = PlatformService.convertStringToInt("standUpShoot");
        public static final int STAND_UP_WALK = PlatformService.convertStringToInt("standUpWalk");
        public static final int STAND_UP_WALK_SHOOT = PlatformService.convertStringToInt("standUpWalkShoot");
        public static final int WALK_BACKWARD = PlatformService.convertStringToInt("walkBackward");
        public static final int WALK_FORWARD = PlatformService.convertStringToInt("walkForward");

    }

    /**
     * bothSpikes, leftSpike and rightSpike sit beside fly and destroyed.
     */
    public static class AERIAL_AI {
        public static final int BOTH_SPIKES = PlatformService.convertStringToInt("bothSpikes");
        public static final int FLY = PlatformService.convertStringToInt("fly");
        public static final int LEFT_SPIKE = PlatformService.convertStringToInt("leftSpike");
        public static final int RIGHT_SPIKE = PlatformService.convertStringToInt("rightSpike");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
    }

    /**
     * Wall machine boss. The names come in families: plain ones (destroyed, doorClosed, doorOpen,
     * stand, stand2, start), ones that start with _gun_ or _spwaner_, and weakspot_ ones. Leading
     * underscores and spellings are passed as they stand.
     */
    public static class WALL_MACHINE_BOSS {
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int DOOR_CLOSED = PlatformService.convertStringToInt("doorClosed");
        public static final int DOOR_OPEN = PlatformService.convertStringToInt("doorOpen");
        /**
         * door_____reff contains five underscores, and it is passed that way.
         */
        public static final int DOOR_____REFF = PlatformService.convertStringToInt("door_____reff");
        public static final int LEFT_TO_RIGHT = PlatformService.convertStringToInt("leftToRight");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int STAND2 = PlatformService.convertStringToInt("stand2");
        public static final int _GUN_DESTROYED = PlatformService.convertStringToInt("_gun_destroyed");
        public static final int _GUN_DOOR_CLOSED = PlatformService.convertStringToInt("_gun_doorClosed");
        public static final int _GUN_DOOR_OPEN = PlatformService.convertStringToInt("_gun_doorOpen");
        public static final int _GUN_SHOOT = PlatformService.convertStringToInt("_gun_shoot");
        public static final int _GUN_STAND = PlatformService.convertStringToInt("_gun_stand");
        public static final int _START = PlatformService.convertStringToInt("_start");
        public static final int _SPWANER_DESTROYED = PlatformService.convertStringToInt("_spwaner_destroyed");
        public static final int _SPWANER_DOOR_CLOSED = PlatformService.convertStringToInt("_spwaner_doorClosed");
        public static final int _SPWANER_DOOR_OPEN = PlatformService.convertStringToInt("_spwaner_doorOpen");
        public static final int _SPWANER_SHOOT = PlatformService.convertStringToInt("_spwaner_shoot");
        public static final int _SPWANER_STAND = PlatformService.convertStringToInt("_spwaner_stand");
        public static final int WEAKSPOT_DESTROYED = PlatformService.convertStringToInt("weakspot_destroyed");
        public static final int WEAKSPOT_DOOR_CLOSED = PlatformService.convertStringToInt("weakspot_doorClosed");
        public static final int WEAKSPOT_DOOR_OPEN = PlatformService.convertStringToInt("weakspot_doorOpen");
        public static final int WEAKSPOT_IDLE = PlatformService.convertStringToInt("weakspot_idle");
        public static final int START = PlatformService.convertStringToInt("start");

    }

    /**
     * Gemini keys: fly, shoot, shoot1, formEnter and destroyed. Unlike the other zodiac groups
     * below, it has no formExit.
     */
    public static class ZODIAC_BOSS_GEMINI {
        public static final int FLY = PlatformService.convertStringToInt("fly");
        public static final int SHOOT = PlatformService.convertStringToInt("shoot");
        public static final int SHOOT1 = PlatformService.convertStringToInt("shoot1");
        public static final int FORM_ENTER = PlatformService.convertStringToInt("formEnter");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");

    }

    /**
     * Sagittarius has three shot kinds (1_arrow, 5_arrow and multi_arrow), each with three
     * numbered names. A field name starts with an underscore where its text starts with a digit,
     * because a Java identifier cannot begin with one.
     */
    public static class ZODIAC_BOSS_SAGITTARIUS {
        public static final int FLY = PlatformService.convertStringToInt("fly");
        public static final int _1_ARROW_SHOOT_1 = PlatformService.convertStringToInt("1_arrow_shoot_1");
        public static final int _1_ARROW_SHOOT_2 = PlatformService.convertStringToInt("1_arrow_shoot_2");
        public static final int _1_ARROW_SHOOT_3 = PlatformService.convertStringToInt("1_arrow_shoot_3");
        public static final int _5_ARROW_SHOOT_1 = PlatformService.convertStringToInt("5_arrow_shoot_1");
        public static final int _5_ARROW_SHOOT_2 = PlatformService.convertStringToInt("5_arrow_shoot_2");
        public static final int _5_ARROW_SHOOT_3 = PlatformService.convertStringToInt("5_arrow_shoot_3");
        public static final int MULTI_ARROW_SHOOT_1 = PlatformService.convertStringToInt("multi_arrow_shoot_1");
        public static final int MULTI_ARROW_SHOOT_2 = PlatformService.convertStringToInt("multi_arrow_shoot_2");
        public static final int MULTI_ARROW_SHOOT_3 = PlatformService.convertStringToInt("multi_arrow_shoot_3");
        public static final int FORM_ENTER = PlatformService.convertStringToInt("formEnter");
        public static final int FORM_EXIT = PlatformService.convertStringToInt("formExit");

    }

    /**
     * Scorpio keys. The defence names form on, steady and off, plus a formation attack while
     * defending.
     */
    public static class ZODIAC_BOSS_SCORPIO {
        public static final int FLY = PlatformService.convertStringToInt("fly");
        public static final int FORMATION_ATTACK = PlatformService.convertStringToInt("formationAttack");
        public static final int LASER_ATTACK = PlatformService.convertStringToInt("laserAttack");
        public static final int DEFENCE_ON = PlatformService.convertStringToInt("defenceOn");
        public static final int DEFENCE = PlatformService.convertStringToInt("defence");
        public static final int DEFENCE_OFF = PlatformService.convertStringToInt("defenceOff");
        public static final int DEFENCE_FORMATION_ATTACK = PlatformService.convertStringToInt("defence_formationAttack");
        public static final int FORM_ENTER = PlatformService.convertStringToInt("formEnter");
        public static final int FORM_EXIT = PlatformService.convertStringToInt("formExit");

    }

    /**
     * Aries keys: three numbered fly shots and a ram attack in three parts (anticipation, attack
     * and end), declared out of that order.
     */
    public static class ZODIAC_BOSS_ARIES {
        public static final int FLY = PlatformService.convertStringToInt("fly");
        public static final int FLY_SHOOT_1 = PlatformService.convertStringToInt("flyShoot_1");
        public static final int FLY_SHOOT_2 = PlatformService.convertStringToInt("flyShoot_2");
        public static final int FLY_SHOOT_3 = PlatformService.convertStringToInt("flyShoot_3");
        public static final int RAM_ATTACK = PlatformService.convertStringToInt("ramAttack");
        public static final int RAM_ATTACK_END = PlatformService.convertStringToInt("ramAttackEnd");
        public static final int RAM_ATTACK_ANTICIPATION = PlatformService.convertStringToInt("ramAttackAnticipation");
        public static final int FORM_ENTER = PlatformService.convertStringToInt("formEnter");
        public static final int FORM_EXIT = PlatformService.convertStringToInt("formExit");
    }

    /**
     * Komodo boss keys, in three modes marked by prefix: vehicalMode_, dinoMode_ and
     * helicopterMode_. vehicalMode_DinoMode and dinoMode_helicopterMode are the only names that
     * join two modes. Spellings are passed as written.
     */
    public static class KOMODO_BOSS {
        public static final int VEHICAL_MODE_RUN = PlatformService.convertStringToInt("vehicalMode_run");
        public static final int VEHICAL_MODE_AIR_ATTACK_OUT = PlatformService.convertStringToInt("vehicalMode_airAttack_out");
        public static final int VEHICAL_MODE_AIR_ATTACK_SHOOT = PlatformService.convertStringToInt("vehicalMode_airAttack_shoot");
        public static final int VEHICAL_MODE_AIR_ATTACK_IN = PlatformService.convertStringToInt("vehicalMode_airAttack_in");
        public static final int VEHICAL_MODE_AIR_ATTACK_DESTROYED = PlatformService.convertStringToInt("vehicalMode_airAttack_destroyed");
        public static final int VEHICAL_MODE_MISSILE_ATTACK_OUT = PlatformService.convertStringToInt("vehicalMode_missileAttack_out");
        public static final int VEHICAL_MODE_MISSILE_ATTACK_IDLE = PlatformService.convertStringToInt("vehicalMode_missileAttack_idle");
        public static final int VEHICAL_MODE_MISSILE_ATTACK_SHOOT = PlatformService.convertStringToInt("vehicalMode_missileAttack_shoot");
        public static final int VEHICAL_MODE_MISSILE_ATTACK_IN = PlatformService.convertStringToInt("vehicalMode_missileAttack_in");
        public static final int VEHICAL_MODE_MISSILE_ATTACK_DESTROYED = PlatformService.convertStringToInt("vehicalMode_missileAttack_destroyed");
        public static final int VEHICAL_MODE_BACK_BODY_DESTROYED = PlatformService.convertStringToInt("vehicalMode_backBody_destroyed");
        public static final int VEHICAL_MODE_DINO_MODE = PlatformService.convertStringToInt("vehicalMode_DinoMode");
        public static final int DINO_MODE_RUN = PlatformService.convertStringToInt("dinoMode_run");
        public static final int DINO_MODE_RUN_BOUNCING_BALL_1 = PlatformService.convertStringToInt("dinoMode_run_bouncingBall_1");
        public static final int DINO_MODE_RUN_BOUNCING_BALL_2 = PlatformService.convertStringToInt("dinoMode_run_bouncingBall_2");
        public static final int DINO_MODE_RUN_BOUNCING_BALL_3 = PlatformService.convertStringToInt("dinoMode_run_bouncingBall_3");
        public static final int DINO_MODE_RUN_G_SPIRAL_ATTACK_2 = PlatformService.convertStringToInt("dinoMode_run_g_spiralAttack_2");
        public static final int DINO_MODE_RUN_GRENADE_SHOOT_1 = PlatformService.convertStringToInt("dinoMode_run_grenadeShoot_1");
        public static final int DINO_MODE_RUN_GRENADE_SHOOT_2 = PlatformService.convertStringToInt("dinoMode_run_grenadeShoot_2");
        public static final int DINO_MODE_RUN_GRENADE_SHOOT_3 = PlatformService.convertStringToInt("dinoMode_run_grenadeShoot_3");
        public static final int DINO_MODE_HELICOPTER_MODE = PlatformService.convertStringToInt("dinoMode_helicopterMode");
        public static final int HELICOPTER_MODE_FLY = PlatformService.convertStringToInt("helicopterMode_fly");
        public static final int HELICOPTER_MODE_SMALL_GUN_OUT = PlatformService.convertStringToInt("helicopterMode_smallGun_out");
        public static final int HELICOPTER_MODE_SMALL_GUN_SHOOT = PlatformService.convertStringToInt("helicopterMode_smallGun_shoot");
        public static final int HELICOPTER_MODE_SMALL_GUN_IN = PlatformService.convertStringToInt("helicopterMode_smallGun_in");
        public static final int HELICOPTER_MODE_GUN_OUT = PlatformService.convertStringToInt("helicopterMode_gun_out");
        public static final int HELICOPTER_MODE_GUN_SHOOT = PlatformService.convertStringToInt("helicopterMode_gun_shoot");
        public static final int HELICOPTER_MODE_GUN_IN = PlatformService.convertStringToInt("helicopterMode_gun_in");
        public static final int HELICOPTER_MODE_LASER_OUT = PlatformService.convertStringToInt("helicopterMode_laser_out");
        public static final int HELICOPTER_MODE_LASER_SHOOT = PlatformService.convertStringToInt("helicopterMode_laser_shoot");
        public static final int HELICOPTER_MODE_LASER_IDLE = PlatformService.convertStringToInt("helicopterMode_laser_idle");
        public static final int HELICOPTER_MODE_LASER_IN = PlatformService.convertStringToInt("helicopterMode_laser_in");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
    }

    /**
     * Generic zodiac keys fly, formEnter and formExit. The zodiac groups above pass the same text
     * for their own FLY and FORM_ENTER, and all of them except Gemini do so for FORM_EXIT.
     */
    public static class ZODIAC_BOSS {
        public static final int FLY = PlatformService.convertStringToInt("fly");
        public static final int FORM_ENTER = PlatformService.convertStringToInt("formEnter");
        public static final int FORM_EXIT = PlatformService.convertStringToInt("formExit");
    }

    /**
     * Giant robo keys. HP_REGENERATION_PART3 passes hpRegenerationPart3, while the other three
     * regeneration fields pass names starting hpRegeration, so the keys are built from those two
     * spellings as written.
     */
    public static class GIANT_ROBO {
        public static final int ANTICIPATED_ATTACK1 = PlatformService.convertStringToInt("anticipatedAttack1");
        public static final int ANTICIPATED_ATTACK2 = PlatformService.convertStringToInt("anticipatedAttack2");
        public static final int ANTICIPATED_ATTACK3 = PlatformService.convertStringToInt("anticipatedAttack3");
        public static final int CHASER_ATTACK1 = PlatformService.convertStringToInt("chaserAttack1");
        public static final int CHASER_ATTACK2 = PlatformService.convertStringToInt("chaserAttack2");
        public static final int CHASER_ATTACK2_1 = PlatformService.convertStringToInt("chaserAttack2_1");
        public static final int CHASER_ATTACK3 = PlatformService.convertStringToInt("chaserAttack3");
        public static final int DIE = PlatformService.convertStringToInt("die");
        public static final int HP_REGENERATION_PART3 = PlatformService.convertStringToInt("hpRegenerationPart3");
        public static final int HP_REGERATION_INTERRUPTED = PlatformService.convertStringToInt("hpRegerationInterrupted");
        public static final int HP_REGERATION_PART1 = PlatformService.convertStringToInt("hpRegerationPart1");
        public static final int HP_REGERATION_PART2_LOOP = PlatformService.convertStringToInt("hpRegerationPart2Loop");
        /**
         * The marked-missile names go Part1, Part3, Part2 and Part2StandLoop in declaration order;
         * the smasher-hand names likewise put Part3 before Part2Loop.
         */
        public static final int MARKED_MISSILE_ATTACK_PART1 = PlatformService.convertStringToInt("markedMissileAttackPart1");
        public static final int MARKED_MISSILE_ATTACK_PART3 = PlatformService.convertStringToInt("markedMissileAttackPart3");
        public static final int MARKED_MISSILE_ATTACK_PART2 = PlatformService.convertStringToInt("markedMissileAttackPart2");
        public static final int MARKED_MISSILE_ATTACK_PART2_STAND_LOOP = PlatformService.convertStringToInt("markedMissileAttackPart2StandLoop");
        public static final int SMASHER_HAND_PART1 = PlatformService.convertStringToInt("smasherHandPart1");
        public static final int SMASHER_HAND_PART3 = PlatformService.convertStringToInt("smasherHandPart3");
        public static final int SMASHER_HAND_PART2_LOOP = PlatformService.convertStringToInt("smasherHandPart2Loop");
        public static final int SMASHER_INTERRUPTED = PlatformService.convertStringToInt("smasherInterrupted");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int TAKING_STANCE = PlatformService.convertStringToInt("takingStance");
        public static final int WALK = PlatformService.convertStringToInt("walk");
        public static final int WALK_SHOOT1 = PlatformService.convertStringToInt("walkShoot1");
        public static final int WALK_STAND = PlatformService.convertStringToInt("walkStand");
        public static final int WALK_HURT = PlatformService.convertStringToInt("walkHurt");
        public static final int WALK_GRENADE_HURT = PlatformService.convertStringToInt("walkGrenadeHurt");

    }

    /**
     * Wall crawler keys in left, right and both forms. The stund_ names carry a side and a number
     * from 1 to 3, and the walk_ names cover moving to and from the both form.
     */
    public static class WALL_CRAWLER {
        public static final int BOTH_SHOOT_PLASMA_1 = PlatformService.convertStringToInt("both_shoot_Plasma_1");
        public static final int BOTH_SHOOT_PLASMA_2 = PlatformService.convertStringToInt("both_shoot_Plasma_2");
        public static final int BOTH_SHOOT_PLASMA_3 = PlatformService.convertStringToInt("both_shoot_Plasma_3");
        public static final int STAND_LEFT = PlatformService.convertStringToInt("stand_Left");
        public static final int STAND_RIGHT = PlatformService.convertStringToInt("stand_Right");
        public static final int STAND_BOTH = PlatformService.convertStringToInt("stand_Both");
        public static final int STUND_LEFT_1 = PlatformService.convertStringToInt("stund_Left_1");
        public static final int STUND_LEFT_2 = PlatformService.convertStringToInt("stund_Left_2");
        public static final int STUND_LEFT_3 = PlatformService.convertStringToInt("stund_Left_3");
        public static final int STUND_RIGHT_1 = PlatformService.convertStringToInt("stund_Right_1");
        public static final int STUND_RIGHT_2 = PlatformService.convertStringToInt("stund_Right_2");
        public static final int STUND_RIGHT_3 = PlatformService.convertStringToInt("stund_Right_3");
        public static final int STUND_BOTH_1 = PlatformService.convertStringToInt("stund_Both_1");
        public static final int STUND_BOTH_2 = PlatformService.convertStringToInt("stund_Both_2");
        public static final int STUND_BOTH_3 = PlatformService.convertStringToInt("stund_Both_3");
        public static final int WALK_BOTH_LEFT = PlatformService.convertStringToInt("walk_Both_Left");
        public static final int WALK_BOTH_RIGHT = PlatformService.convertStringToInt("walk_Both_Right");
        public static final int WALK_LEFT_BOTH = PlatformService.convertStringToInt("walk_Left_Both");
        public static final int WALK_RIGHT_BOTH = PlatformService.convertStringToInt("walk_Right_Both");
        public static final int WALK_LEFT = PlatformService.convertStringToInt("walk_Left");
        public static final int WALK_RIGHT = PlatformService.convertStringToInt("walk_Right");

        public static final int DESTROY = PlatformService.convertStringToInt("destroy");

    }

    /**
     * CRAWLER has both destroyed and distroyed, as separate literals in DESTROYED and DISTROYED.
     * Its fly names are fly, fly2 and fly3.
     */
    public static class CRAWLER {
        public static final int WALK = PlatformService.convertStringToInt("walk");
        public static final int FIRE_BALL_SHOOT_1 = PlatformService.convertStringToInt("fireBallShoot1");
        public static final int FIRE_BALL_SHOOT_2 = PlatformService.convertStringToInt("fireBallShoot2");
        public static final int FIRE_BALL_SHOOT_3 = PlatformService.convertStringToInt("fireBallShoot3");
        /**
         * multipleStrightShoot and spwanerShoot are passed as spelled, each numbered 1 to 3 like
         * fireBallShoot.
         */
        public static final int MULTIPLE_STRIGHT_SHOOT_1 = PlatformService.convertStringToInt("multipleStrightShoot1");
        public static final int MULTIPLE_STRIGHT_SHOOT_2 = PlatformService.convertStringToInt("multipleStrightShoot2");
        public static final int MULTIPLE_STRIGHT_SHOOT_3 = PlatformService.convertStringToInt("multipleStrightShoot3");
        public static final int SPWANER_SHOOT_1 = PlatformService.convertStringToInt("spwanerShoot1");
        public static final int SPWANER_SHOOT_2 = PlatformService.convertStringToInt("spwanerShoot2");
        public static final int SPWANER_SHOOT_3 = PlatformService.convertStringToInt("spwanerShoot3");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int WALK_TO_STAND = PlatformService.convertStringToInt("walkToStand");
        public static final int FLY = PlatformService.convertStringToInt("fly");
        public static final int FLY2 = PlatformService.convertStringToInt("fly2");
        public static final int FLY3 = PlatformService.convertStringToInt("fly3");
        public static final int DISTROYED = PlatformService.convertStringToInt("distroyed");

    }

    /**
     * The names start with an underscore and sometimes a digit: _2stand, _1roll, _2open and
     * _destroyed.
     */
    public static class DANCING_BOT {
        public static final int _2STAND = PlatformService.convertStringToInt("_2stand");
        public static final int _1ROLL = PlatformService.convertStringToInt("_1roll");
        public static final int _2OPEN = PlatformService.convertStringToInt("_2open");
        public static final int _DESTROYED = PlatformService.convertStringToInt("_destroyed");
    }

    /**
     * Mother tank keys: shoot, spawner, stand, walking forward and backward, and destroyed.
     */
    public static class MOTHER_TANK {
        public static final int SHOOT = PlatformService.convertStringToInt("shoot");
        public static final int SPAWNER = PlatformService.convertStringToInt("spawner");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int WALK_BACKWARD = PlatformService.convertStringToInt("walkBackward");
        public static final int WALK_FORWARD = PlatformService.convertStringToInt("walkForward");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
    }

    /**
     * Three rarities, each with an idle, an about-to-open and an open name. The common rarity is
     * Com in two names and Common in openCommon, and openlegendary is lower case after open.
     */
    public static class LOOT_CRATE {
        public static final int ABOUT_TO_OPEN_COM = PlatformService.convertStringToInt("aboutToOpenCom");
        public static final int ABOUT_TO_OPEN_LEGENDARY = PlatformService.convertStringToInt("aboutToOpenLegendary");
        public static final int ABOUT_TO_OPEN_RARE = PlatformService.convertStringToInt("aboutToOpenRare");
        public static final int IDLE_COM = PlatformService.convertStringToInt("idleCom");
        public static final int IDLE_LEGENDARY = PlatformService.convertStringToInt("idleLegendary");
        public static final int IDLE_RARE = PlatformService.convertStringToInt("idleRare");
        public static final int OPEN_COMMON = PlatformService.convertStringToInt("openCommon");
        public static final int OPENLEGENDARY = PlatformService.convertStringToInt("openlegendary");
        public static final int OPEN_RARE = PlatformService.convertStringToInt("openRare");
    }

    /**
     * Two loot card keys: idle and click.
     */
    public static class LOOT_CARD {
        public static final int LOOT_CARD_IDLE = PlatformService.convertStringToInt("lootCardIdle");
        public static final int LOOT_CARD_CLICK = PlatformService.convertStringToInt("lootCardClick");
    }

    /**
     * Ninja boss animation keys. The dash and jump attacks are split into parts; jumpAttackPart1.1
     * contains a dot and is passed with it.
     */
    public static class NINJA_BOSS {
        public static final int COMING_BACK = PlatformService.convertStringToInt("comingBack");
        public static final int TELEPORT = PlatformService.convertStringToInt("teleport");
        public static final int DASH_ATTACK_START = PlatformService.convertStringToInt("dashAttackStart");
        public static final int DASH_ATTACK_END = PlatformService.convertStringToInt("dashAttackEnd");
        public static final int DASH_STAND = PlatformService.convertStringToInt("dashStand");
        public static final int DASH_STUNNED = PlatformService.convertStringToInt("dashStunned");
        public static final int STUNNED_LOOP = PlatformService.convertStringToInt("stunnedLoop");
        public static final int STUNNED_STAND = PlatformService.convertStringToInt("stunnedStand");
        public static final int JUMP_ATTACK_PART1 = PlatformService.convertStringToInt("jumpAttackPart1");
        public static final int JUMP_ATTACK_PART1_1 = PlatformService.convertStringToInt("jumpAttackPart1.1");
        public static final int JUMP_ATTACK_PART2 = PlatformService.convertStringToInt("jumpAttackPart2");
        public static final int JUMP_ATTACK_PART3 = PlatformService.convertStringToInt("jumpAttackPart3");
        public static final int JUMP_ATTACK_STAND = PlatformService.convertStringToInt("jumpAttackStand");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int WALK = PlatformService.convertStringToInt("walk");
        public static final int SHOOT_START = PlatformService.convertStringToInt("shootStart");
        /**
         * shootstand is lower case after shoot, unlike shootStart, shootLoop and shootEnd.
         */
        public static final int SHOOTSTAND = PlatformService.convertStringToInt("shootstand");
        public static final int SHOOT_LOOP = PlatformService.convertStringToInt("shootLoop");
        public static final int SHOOT_END = PlatformService.convertStringToInt("shootEnd");
        public static final int DIE = PlatformService.convertStringToInt("die");
        /**
         * These four are reassignable Strings, not keys: they hold dashAttack, chaserAttack,
         * shootAattack and jumpAttack as text. Compare them with equals, since == on strings tests
         * identity.
         */
        public static String DASH_ATTACK = "dashAttack";
        public static String CHASER_ATTACK = "chaserAttack";
        public static String SHOOT_AATTACK = "shootAattack";
        public static String JUMP_ATTACK = "jumpAttack";

    }

    /**
     * Three forms, big, med and small. BigFormJump, BigFormLand, BigFormMove and MedFormMove start
     * with a capital while the other form names do not. The small form has no punch, and the
     * transitions cover only taking the big and med forms.
     */
    public static class JUM_SEMI_BOSS {
        public static final int BIG_FORM_JUMP = PlatformService.convertStringToInt("BigFormJump");
        public static final int BIG_FORM_LAND = PlatformService.convertStringToInt("BigFormLand");
        public static final int BIG_FORM_MOVE = PlatformService.convertStringToInt("BigFormMove");
        public static final int MED_FORM_MOVE = PlatformService.convertStringToInt("MedFormMove");
        public static final int BIG_FORM_PUNCH = PlatformService.convertStringToInt("bigFormPunch");
        public static final int BIG_FORM_STAND = PlatformService.convertStringToInt("bigFormStand");
        public static final int MED_FORM_JUMP = PlatformService.convertStringToInt("medFormJump");
        public static final int MED_FORM_LAND = PlatformService.convertStringToInt("medFormLand");
        public static final int MED_FORM_PUNCH = PlatformService.convertStringToInt("medFormPunch");
        public static final int MED_FORM_STAND = PlatformService.convertStringToInt("medFormStand");
        public static final int SMALL_FORM_JUMP = PlatformService.convertStringToInt("smallFormJump");
        public static final int SMALL_FORM_LAND = PlatformService.convertStringToInt("smallFormLand");
        public static final int SMALL_FORM_MOVE = PlatformService.convertStringToInt("smallFormMove");
        public static final int SMALL_FORM_STAND = PlatformService.convertStringToInt("smallFormStand");
        public static final int TAKING_BIG_FORM = PlatformService.convertStringToInt("takingBigForm");
        public static final int TAKING_MED_FORM = PlatformService.convertStringToInt("takingMedForm");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
    }

    /**
     * Bug semi-boss keys: four attacks (gunChase, mouthRolling, randomShoot and roof), each in
     * Part1 to Part3, plus stand, walk, destroyed and destroyed1.
     */
    public static class BUG_SEMI_BOSS {
        public static final int GUN_CHASE_PART1 = PlatformService.convertStringToInt("gunChasePart1");
        public static final int GUN_CHASE_PART2 = PlatformService.convertStringToInt("gunChasePart2");
        public static final int GUN_CHASE_PART3 = PlatformService.convertStringToInt("gunChasePart3");
        public static final int MOUTH_ROLLING_PART1 = PlatformService.convertStringToInt("mouthRollingPart1");
        public static final int MOUTH_ROLLING_PART2 = PlatformService.convertStringToInt("mouthRollingPart2");
        public static final int MOUTH_ROLLING_PART3 = PlatformService.convertStringToInt("mouthRollingPart3");
        public static final int RANDOM_SHOOT_PART1 = PlatformService.convertStringToInt("randomShootPart1");
        public static final int RANDOM_SHOOT_PART2 = PlatformService.convertStringToInt("randomShootPart2");
        public static final int RANDOM_SHOOT_PART3 = PlatformService.convertStringToInt("randomShootPart3");
        public static final int ROOF_PART1 = PlatformService.convertStringToInt("roofPart1");
        public static final int ROOF_PART2 = PlatformService.convertStringToInt("roofPart2");
        public static final int ROOF_PART3 = PlatformService.convertStringToInt("roofPart3");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int WALK = PlatformService.convertStringToInt("walk");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int DESTROYED1 = PlatformService.convertStringToInt("destroyed1");
        /**
         * Reassignable Strings holding roofAttack, ramdomAttack, chaserAattack and spiderAttack as
         * written. They are text, not keys, so compare them with equals.
         */
        public static String ROOF_ATTACK = "roofAttack";
        public static String RAMDOM_ATTACK = "ramdomAttack";
        public static String CHASER_AATTACK = "chaserAattack";
        public static String SPIDER_ATTACK = "spiderAttack";
    }

    /**
     * slave, master_anticipation and master.
     */
    public static class LASER {
        public static final int SLAVE = PlatformService.convertStringToInt("slave");
        public static final int MASTER_ANTICIPATION = PlatformService.convertStringToInt("master_anticipation");
        public static final int MASTER = PlatformService.convertStringToInt("master");
    }

    /**
     * smasherAttact_anticipation is passed as written; fly, flip and destroyed complete the group.
     */
    public static class PLANE_SMASHER {
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int FLY = PlatformService.convertStringToInt("fly");
        public static final int SMASHER_ATTACT_ANTICIPATION = PlatformService.convertStringToInt("smasherAttact_anticipation");
        public static final int FLIP = PlatformService.convertStringToInt("flip");
    }

    /**
     * _idle, with a leading underscore, and destroyed.
     */
    public static class PLANE_BOMB_THROWER {
        public static final int _IDLE = PlatformService.convertStringToInt("_idle");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
    }

    /**
     * walkForward is the same text as ANT_BOSS.WALK_FORWARD and MOTHER_TANK.WALK_FORWARD.
     */
    public static class ARMY_TRUCK {
        public static final int WALK_FORWARD = PlatformService.convertStringToInt("walkForward");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int STAND = PlatformService.convertStringToInt("stand");
    }

    /**
     * Police jeep keys: the generic break, run, destroyed and stand, plus three numbered pairs
     * (1goingBack/2comingFront, 1backCrash/2frontCrash and 1backLoop/2frontLoop). The fields start
     * with an underscore because their text starts with a digit.
     */
    public static class POLICEJEEP {
        public static final int BREAK = PlatformService.convertStringToInt("break");
        public static final int RUN = PlatformService.convertStringToInt("run");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int _1GOING_BACK = PlatformService.convertStringToInt("1goingBack");
        public static final int _2COMING_FRONT = PlatformService.convertStringToInt("2comingFront");
        public static final int _1BACK_CRASH = PlatformService.convertStringToInt("1backCrash");
        public static final int _2FRONT_CRASH = PlatformService.convertStringToInt("2frontCrash");
        public static final int _1BACK_LOOP = PlatformService.convertStringToInt("1backLoop");
        public static final int _2FRONT_LOOP = PlatformService.convertStringToInt("2frontLoop");
    }

    /**
     * All five names start with an underscore: _break, _run, _fly, _destroyed and _stand.
     */
    public static class TRUCK {
        public static final int _BREAK = PlatformService.convertStringToInt("_break");
        public static final int _RUN = PlatformService.convertStringToInt("_run");
        public static final int _FLY = PlatformService.convertStringToInt("_fly");
        public static final int _DESTROYED = PlatformService.convertStringToInt("_destroyed");
        public static final int _STAND = PlatformService.convertStringToInt("_stand");
    }

    /**
     * Helicopter keys: a _hawk family covering flight, destruction, flip, shooting and the
     * player-ride transitions; a _hunter pair; and _hurt.
     */
    public static class HELICOPTER {
        public static final int _HAWK = PlatformService.convertStringToInt("_hawk");
        public static final int _HAWK_DESTROYED = PlatformService.convertStringToInt("_hawkDestroyed");
        public static final int _HAWK_FLIP = PlatformService.convertStringToInt("_hawkFlip");
        public static final int _HAWK_STAND_TO_PLAYER_RIDE_ENEMY = PlatformService.convertStringToInt("_hawkStandToPlayerRide_enemy");
        public static final int _HAWK_PLAYER_RIDE = PlatformService.convertStringToInt("_hawkPlayerRide");
        public static final int _HAWK_PLAYER_RIDE_TO_STAND = PlatformService.convertStringToInt("_hawkPlayerRideToStand");
        public static final int _HAWK_STAND_TO_PLAYER_RIDE = PlatformService.convertStringToInt("_hawkStandToPlayerRide");
        public static final int _HAWK_SHOOT = PlatformService.convertStringToInt("_hawkShoot");
        public static final int _HUNTER = PlatformService.convertStringToInt("_hunter");
        public static final int _HUNTERDESTROYED = PlatformService.convertStringToInt("_hunterdestroyed");
        public static final int _HURT = PlatformService.convertStringToInt("_hurt");
    }

    /**
     * shoot and stand, both shared with several other groups.
     */
    public static class MACHINE_GUN {
        public static final int SHOOT = PlatformService.convertStringToInt("shoot");
        public static final int STAND = PlatformService.convertStringToInt("stand");
    }

    /**
     * Fat guy keys: deaths by cause, heavy and multi weapon sets with three numbered shots each,
     * and brutal deaths. die_noraml is passed as written, while BIG_GUY.DIE_NORMAL passes
     * die_normal, so the two fields come from different text. HURT_TEMP, HURT_TEMP_2 and
     * HURT_TEMP_3 all pass hurt_temp.
     */
    public static class FAT_GUY {
        public static final int DIE_JET = PlatformService.convertStringToInt("die_jet");
        public static final int DIE_NORAML = PlatformService.convertStringToInt("die_noraml");
        public static final int DIE_SHOCK = PlatformService.convertStringToInt("die_shock");
        public static final int DIE_SHOCK1 = PlatformService.convertStringToInt("die_shock1");
        public static final int DIE_SHOCK2 = PlatformService.convertStringToInt("die_shock2");
        public static final int DIE_PARACHUTE_SHOCK = PlatformService.convertStringToInt("die_parachute_shock");
        public static final int DIE_JET_SHOCK = PlatformService.convertStringToInt("die_jet_shock");
        public static final int DIE_FIRE = PlatformService.convertStringToInt("die_fire");
        public static final int DIE_FIRE2 = PlatformService.convertStringToInt("die_fire2");
        public static final int DIE_FIRE_RUN = PlatformService.convertStringToInt("die_fireRun");
        public static final int DIE_AWAY = PlatformService.convertStringToInt("die_away");
        public static final int DIE_SLOW = PlatformService.convertStringToInt("die_slow");
        public static final int HURT_TEMP = PlatformService.convertStringToInt("hurt_temp");
        public static final int HURT_TEMP_2 = PlatformService.convertStringToInt("hurt_temp");
        public static final int HURT_TEMP_3 = PlatformService.convertStringToInt("hurt_temp");
        public static final int WALK_HEAVY = PlatformService.convertStringToInt("walk_heavy");
        public static final int STAND_HEAVY = PlatformService.convertStringToInt("stand_heavy");
        public static final int SHOOT_HEAVY_1 = PlatformService.convertStringToInt("shoot_heavy_1");
        public static final int SHOOT_HEAVY_2 = PlatformService.convertStringToInt("shoot_heavy_2");
        public static final int SHOOT_HEAVY_3 = PlatformService.convertStringToInt("shoot_heavy_3");
        public static final int WALK_MULTI = PlatformService.convertStringToInt("walk_multi");
        public static final int STAND_MULTI = PlatformService.convertStringToInt("stand_multi");
        public static final int SHOOT_MULTI_1 = PlatformService.convertStringToInt("shoot_multi_1");
        public static final int SHOOT_MULTI_2 = PlatformService.convertStringToInt("shoot_multi_2");
        public static final int SHOOT_MULTI_3 = PlatformService.convertStringToInt("shoot_multi_3");
        public static final int DIE_BRUTAL = PlatformService.convertStringToInt("die_brutal");
        public static final int DIE_BRUTAL2 = PlatformService.convertStringToInt("die_brutal2");
        public static final int DIE_BRUTAL3 = PlatformService.convertStringToInt("die_brutal3");
    }

    /**
     * Two sensor bombs, sb and sb2, each with idle and angry names; destroyed is shared.
     */
    public static class SENSOR_BOMB {
        public static final int SB_IDLE = PlatformService.convertStringToInt("sb_idle");
        public static final int SB_ANGRY = PlatformService.convertStringToInt("sb_angry");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int SB2_IDLE = PlatformService.convertStringToInt("sb2_idle");
        public static final int SB2_ANGRY = PlatformService.convertStringToInt("sb2_angry");
    }

    /**
     * Two water mines, A and B, each with fly, fly2 and Blast names. Both the letter prefix and
     * the B of Blast are capitals in the text.
     */
    public static class WATER_MINE {
        public static final int A_FLY = PlatformService.convertStringToInt("A_fly");
        public static final int A_FLY2 = PlatformService.convertStringToInt("A_fly2");
        public static final int A_BLAST = PlatformService.convertStringToInt("A_Blast");
        public static final int B_FLY = PlatformService.convertStringToInt("B_fly");
        public static final int B_FLY2 = PlatformService.convertStringToInt("B_fly2");
        public static final int B_BLAST = PlatformService.convertStringToInt("B_Blast");
    }

    /**
     * The big jelly fish names carry a 1_ prefix (1_idle, 1_destroyed, 1_spwan).
     * ELECTRIFIED_JELLY_FISH below passes the same names without it.
     */
    public static class ELECTRIFIED_JELLY_FISH_BIG {
        public static final int _1_IDLE = PlatformService.convertStringToInt("1_idle");
        public static final int _1_DESTROYED = PlatformService.convertStringToInt("1_destroyed");
        public static final int _1_SPWAN = PlatformService.convertStringToInt("1_spwan");
    }

    public static class ELECTRIFIED_JELLY_FISH {
        public static final int IDLE = PlatformService.convertStringToInt("idle");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int SPWAN = PlatformService.convertStringToInt("spwan");
    }

    /**
     * POWER_UPS holds no members.
     */
    public static class POWER_UPS {
    }

    /**
     * Seven names that start with an underscore (_bazooka, _heavy, _multi, _gun, _gunShield,
     * _knifeShield and _knife), then a jump trio and a roll-jump trio. JUMP_LOOP_2 repeats
     * jumpLoop.
     */
    public static class HUMAN_JUMP {
        public static final int _BAZOOKA = PlatformService.convertStringToInt("_bazooka");
        public static final int _HEAVY = PlatformService.convertStringToInt("_heavy");
        public static final int _MULTI = PlatformService.convertStringToInt("_multi");
        public static final int _GUN = PlatformService.convertStringToInt("_gun");
        public static final int _GUN_SHIELD = PlatformService.convertStringToInt("_gunShield");
        public static final int _KNIFE_SHIELD = PlatformService.convertStringToInt("_knifeShield");
        public static final int _KNIFE = PlatformService.convertStringToInt("_knife");
        public static final int JUMP_START = PlatformService.convertStringToInt("jumpStart");
        public static final int JUMP_LOOP = PlatformService.convertStringToInt("jumpLoop");
        public static final int JUMP_END = PlatformService.convertStringToInt("jumpEnd");
        public static final int ROLL_JUMP_START = PlatformService.convertStringToInt("rollJumpStart");
        public static final int ROLL_JUMP_LOOP = PlatformService.convertStringToInt("rollJumpLoop");
        public static final int ROLL_JUMP_END = PlatformService.convertStringToInt("rollJumpEnd");
        public static final int JUMP_LOOP_2 = PlatformService.convertStringToInt("jumpLoop");
    }

    /**
     * Parachute enemy keys: numbered shots for bazooka, heavy, multi and gun; one holding name per
     * weapon; a grenade throw; the bomb man's fly and plant names; and deaths.
     */
    public static class HUMAN_ON_PARACHUTE {
        public static final int PARACHUTE_SHOOT_BAZOOKA_1 = PlatformService.convertStringToInt("parachute_shoot_bazooka_1");
        public static final int PARACHUTE_SHOOT_BAZOOKA_2 = PlatformService.convertStringToInt("parachute_shoot_bazooka_2");
        public static final int PARACHUTE_SHOOT_BAZOOKA_3 = PlatformService.convertStringToInt("parachute_shoot_bazooka_3");
        public static final int PARACHUTE_SHOOT_HEAVY_1 = PlatformService.convertStringToInt("parachute_shoot_heavy_1");
        public static final int PARACHUTE_SHOOT_HEAVY_2 = PlatformService.convertStringToInt("parachute_shoot_heavy_2");
        public static final int PARACHUTE_SHOOT_HEAVY_3 = PlatformService.convertStringToInt("parachute_shoot_heavy_3");
        public static final int DIE_PARACHUTE_BRUTAL = PlatformService.convertStringToInt("die_parachute_brutal");
        public static final int PARACHUTE_SHOOT_MULTI_1 = PlatformService.convertStringToInt("parachute_shoot_multi_1");
        public static final int PARACHUTE_SHOOT_MULTI_2 = PlatformService.convertStringToInt("parachute_shoot_multi_2");
        public static final int PARACHUTE_SHOOT_MULTI_3 = PlatformService.convertStringToInt("parachute_shoot_multi_3");
        public static final int PARACHUTE_SHOOT_GUN_1 = PlatformService.convertStringToInt("parachute_shoot_gun_1");
        public static final int PARACHUTE_SHOOT_GUN_2 = PlatformService.convertStringToInt("parachute_shoot_gun_2");
        public static final int PARACHUTE_SHOOT_GUN_3 = PlatformService.convertStringToInt("parachute_shoot_gun_3");
        public static final int PARACHUTE_GRENADE_THROW = PlatformService.convertStringToInt("parachute_grenadeThrow");
        public static final int PARACHUTE_BAZOOKA = PlatformService.convertStringToInt("parachute_bazooka");
        public static final int PARACHUTE_HEAVY = PlatformService.convertStringToInt("parachute_heavy");
        public static final int PARACHUTE_KNIFE = PlatformService.convertStringToInt("parachute_knife");
        public static final int PARACHUTE_MULTI = PlatformService.convertStringToInt("parachute_multi");
        public static final int PARACHUTE_GUN = PlatformService.convertStringToInt("parachute_gun");
        public static final int PARACHUTE_GRENADE = PlatformService.convertStringToInt("parachute_grenade");
        public static final int PARACHUTE_BOMB_MAN_FLY = PlatformService.convertStringToInt("parachute_bombMan_fly");
        public static final int PARACHUTE_BOMB_MAN_PLANTING = PlatformService.convertStringToInt("parachute_bombMan_planting");
        public static final int PARACHUTE_BOMB_MAN_PLANT_START = PlatformService.convertStringToInt("parachute_bombMan_plantStart");
        /**
         * die_parachute_shock and die_jet are also passed by FAT_GUY, BIG_GUY and SMALL_GUY.
         */
        public static final int DIE_PARACHUTE_SHOCK = PlatformService.convertStringToInt("die_parachute_shock");
        public static final int DIE_JET = PlatformService.convertStringToInt("die_jet");
        public static final int DIE_JET_SHOCK_LAND = PlatformService.convertStringToInt("die_jet_shock_land");
        public static final int DIE_JET_LAND = PlatformService.convertStringToInt("die_jet_land");
        public static final int DIE_JET_FIRE = PlatformService.convertStringToInt("die_jet_fire");
    }

    /**
     * Manual starts with a capital and auto does not; each key is built from its name as written.
     */
    public static class PARACHUTE {
        public static final int MANUAL = PlatformService.convertStringToInt("Manual");
        public static final int AUTO = PlatformService.convertStringToInt("auto");
        public static final int FLY = PlatformService.convertStringToInt("fly");
        /** Animations of the parachute skeleton: falling (looped), then landing or leaving. */
        public static final int FALLING = PlatformService.convertStringToInt("falling");
        public static final int LAND = PlatformService.convertStringToInt("land");
        public static final int EXIT = PlatformService.convertStringToInt("exit");
    }

    /**
     * Mother bot keys. Most names start with an underscore, but brake and brake2 do not.
     */
    public static class MOTHER_BOT {
        public static final int _SHOOT = PlatformService.convertStringToInt("_shoot");
        public static final int _DESTROYED = PlatformService.convertStringToInt("_destroyed");
        public static final int _STAND = PlatformService.convertStringToInt("_stand");
        public static final int _WALK = PlatformService.convertStringToInt("_walk");
        public static final int _HURT = PlatformService.convertStringToInt("_hurt");
        public static final int _PLAYER_RIDE = PlatformService.convertStringToInt("_playerRide");
        public static final int _STAND_TO_PLAYER_RIDE_ENEMY = PlatformService.convertStringToInt("_standToPlayerRide_enemy");
        public static final int _PLAYER_RIDE_TO_STAND = PlatformService.convertStringToInt("_playerRideToStand");
        public static final int _STAND_TO_PLAYER_RIDE = PlatformService.convertStringToInt("_standToPlayerRide");
        public static final int _WALK_BACKWARD = PlatformService.convertStringToInt("_walkBackward");
        public static final int _FLIP = PlatformService.convertStringToInt("_flip");
        public static final int BRAKE = PlatformService.convertStringToInt("brake");
        public static final int BRAKE2 = PlatformService.convertStringToInt("brake2");
    }

    /**
     * Robot with shield keys: defenceOn, defenceIdle and defenceOff, and the handStromp forms for
     * standing and walking.
     */
    public static class ROBO_WITH_SHIELD {
        public static final int DEFENCE_IDLE = PlatformService.convertStringToInt("defenceIdle");
        public static final int DEFENCE_OFF = PlatformService.convertStringToInt("defenceOff");
        public static final int DEFENCE_ON = PlatformService.convertStringToInt("defenceOn");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int SHOOT = PlatformService.convertStringToInt("shoot");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int STAND_HAND_STROMP = PlatformService.convertStringToInt("stand_handStromp");
        public static final int HAND_STROMP = PlatformService.convertStringToInt("handStromp");
        public static final int WALK = PlatformService.convertStringToInt("walk");
        public static final int WALK_HAND_STROMP = PlatformService.convertStringToInt("walk_handStromp");
    }

    /**
     * Two bug bots. bot_1 has only walk; bot_2 has a single jump name plus a jump trio; destroyed
     * is shared.
     */
    public static class SMALL_BUG_BOT {
        public static final int BOT_1_WALK = PlatformService.convertStringToInt("bot_1_walk");
        public static final int BOT_2_JUMP = PlatformService.convertStringToInt("bot_2_jump");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int BOT_2_JUMP_START = PlatformService.convertStringToInt("bot_2_jump_start");
        public static final int BOT_2_JUMP_LOOP = PlatformService.convertStringToInt("bot_2_jump_loop");
        public static final int BOT_2_JUMP_END = PlatformService.convertStringToInt("bot_2_jump_end");
    }

    /**
     * SUBMARINE_3 and SUBMARINE_2 pass identical lists of nine names, so their fields are built
     * from the same text pairwise. SUBMARINE_1 has four of them: _idle, _shoot, _destroyed and
     * _flip.
     */
    public static class SUBMARINE_3 {
        public static final int _IDLE = PlatformService.convertStringToInt("_idle");
        public static final int _SHOOT = PlatformService.convertStringToInt("_shoot");
        public static final int _DESTROYED = PlatformService.convertStringToInt("_destroyed");
        public static final int _STAND_TO_PLAYER_RIDE_ENEMY = PlatformService.convertStringToInt("_standToPlayerRide_enemy");
        public static final int _PLAYER_RIDE = PlatformService.convertStringToInt("_playerRide");
        public static final int _HURT = PlatformService.convertStringToInt("_hurt");
        public static final int _PLAYER_RIDE_TO_STAND = PlatformService.convertStringToInt("_playerRideToStand");
        public static final int _STAND_TO_PLAYER_RIDE = PlatformService.convertStringToInt("_standToPlayerRide");
        public static final int _FLIP = PlatformService.convertStringToInt("_flip");
    }

    public static class SUBMARINE_2 {
        public static final int _IDLE = PlatformService.convertStringToInt("_idle");
        public static final int _SHOOT = PlatformService.convertStringToInt("_shoot");
        public static final int _DESTROYED = PlatformService.convertStringToInt("_destroyed");
        public static final int _STAND_TO_PLAYER_RIDE_ENEMY = PlatformService.convertStringToInt("_standToPlayerRide_enemy");
        public static final int _PLAYER_RIDE = PlatformService.convertStringToInt("_playerRide");
        public static final int _HURT = PlatformService.convertStringToInt("_hurt");
        public static final int _PLAYER_RIDE_TO_STAND = PlatformService.convertStringToInt("_playerRideToStand");
        public static final int _STAND_TO_PLAYER_RIDE = PlatformService.convertStringToInt("_standToPlayerRide");
        public static final int _FLIP = PlatformService.convertStringToInt("_flip");
    }

    public static class SUBMARINE_1 {
        public static final int _IDLE = PlatformService.convertStringToInt("_idle");
        public static final int _SHOOT = PlatformService.convertStringToInt("_shoot");
        public static final int _DESTROYED = PlatformService.convertStringToInt("_destroyed");
        public static final int _FLIP = PlatformService.convertStringToInt("_flip");
    }

    /**
     * fly, spwan and destroyed; spwan is also passed by ELECTRIFIED_JELLY_FISH.SPWAN.
     */
    public static class SEMI_BOSS_MOTHER_SPAWNER {
        public static final int FLY = PlatformService.convertStringToInt("fly");
        public static final int SPWAN = PlatformService.convertStringToInt("spwan");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
    }

    /**
     * fly, shoot and destroyed. FLYING_BOT below uses b1_-prefixed names instead.
     */
    public static class FLYING_BOT_2 {
        public static final int FLY = PlatformService.convertStringToInt("fly");
        public static final int SHOOT = PlatformService.convertStringToInt("shoot");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
    }

    public static class FLYING_BOT {
        public static final int B1_FLY_IDLE = PlatformService.convertStringToInt("b1_flyIdle");
        public static final int B1_SHOOT = PlatformService.convertStringToInt("b1_shoot");
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
    }

    /**
     * Wall turret keys in two families: one with leading underscores (_stand, _multiShoot,
     * _destroyed) and a plain one (stand, bigShoot, destroyed).
     */
    public static class WALL_TURRET {
        public static final int _STAND = PlatformService.convertStringToInt("_stand");
        public static final int _MULTI_SHOOT = PlatformService.convertStringToInt("_multiShoot");
        public static final int _DESTROYED = PlatformService.convertStringToInt("_destroyed");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int BIG_SHOOT = PlatformService.convertStringToInt("bigShoot");
        public static final int DESTROYED_2 = PlatformService.convertStringToInt("destroyed");
    }

    /**
     * bike and bikeDestroyed.
     */
    public static class HUMAN_BIKE {
        public static final int BIKE = PlatformService.convertStringToInt("bike");
        public static final int BIKE_DESTROYED = PlatformService.convertStringToInt("bikeDestroyed");
    }

    /**
     * Human turret keys: cannon and gun sets, each with idle, shoot, shoot out and shoot in. The
     * cannon deaths are passed as connonDie and connonDieBrutal, and the gun death as gunDie; only
     * the cannon side has a brutal death name.
     */
    public static class HUMAN_TURRET {
        public static final int CANNON_IDLE = PlatformService.convertStringToInt("cannonIdle");
        public static final int CANNON_SHOOT = PlatformService.convertStringToInt("cannonShoot");
        public static final int CANNON_SHOOT_OUT = PlatformService.convertStringToInt("cannonShootOut");
        public static final int CANNON_SHOOT_IN = PlatformService.convertStringToInt("cannonShootIn");
        public static final int CONNON_DIE = PlatformService.convertStringToInt("connonDie");
        public static final int GUN_IDLE = PlatformService.convertStringToInt("gunIdle");
        public static final int GUN_SHOOT = PlatformService.convertStringToInt("gunShoot");
        public static final int GUN_SHOOT_OUT = PlatformService.convertStringToInt("gunShootOut");
        public static final int GUN_SHOOT_IN = PlatformService.convertStringToInt("gunShootIn");
        public static final int CONNON_DIE_BRUTAL = PlatformService.convertStringToInt("connonDieBrutal");
        public static final int GUN_DIE = PlatformService.convertStringToInt("gunDie");
    }

    /**
     * Swimming enemy keys: a moving and an idle name per weapon, three numbered idle shots for
     * gun, heavy, multi and bazooka, one knife shot, grenade names, and two deaths.
     */
    public static class HUMAN_SWIMING {
        public static final int SWIM_GUN = PlatformService.convertStringToInt("swim_gun");
        public static final int SWIM_HEAVY = PlatformService.convertStringToInt("swim_heavy");
        public static final int SWIM_KNIFE = PlatformService.convertStringToInt("swim_knife");
        public static final int SWIM_MULTI = PlatformService.convertStringToInt("swim_multi");
        public static final int SWIM_BAZOOKA = PlatformService.convertStringToInt("swim_bazooka");
        public static final int SWIM_GRENADE = PlatformService.convertStringToInt("swim_grenade");
        public static final int SWIM_IDLE_HEAVY = PlatformService.convertStringToInt("swim_idle_heavy");
        public static final int SWIM_IDLE_GUN = PlatformService.convertStringToInt("swim_idle_gun");
        public static final int SWIM_IDLE_KNIFE = PlatformService.convertStringToInt("swim_idle_knife");
        public static final int SWIM_IDLE_MULTI = PlatformService.convertStringToInt("swim_idle_multi");
        public static final int SWIM_IDLE_BAZOOKA = PlatformService.convertStringToInt("swim_idle_bazooka");
        /**
         * SWIM_GRENADE_2 repeats swim_grenade, and SWIM_GRENADE_THROW, _2 and _3 all pass
         * swim_grenadeThrow.
         */
        public static final int SWIM_GRENADE_2 = PlatformService.convertStringToInt("swim_grenade");
        public static final int SWIM_IDLE_SHOOT_GUN_1 = PlatformService.convertStringToInt("swim_idle_shoot_gun_1");
        public static final int SWIM_IDLE_SHOOT_GUN_2 = PlatformService.convertStringToInt("swim_idle_shoot_gun_2");
        public static final int SWIM_IDLE_SHOOT_GUN_3 = PlatformService.convertStringToInt("swim_idle_shoot_gun_3");
        public static final int SWIM_IDLE_SHOOT_HEAVY_1 = PlatformService.convertStringToInt("swim_idle_shoot_heavy_1");
        public static final int SWIM_IDLE_SHOOT_HEAVY_2 = PlatformService.convertStringToInt("swim_idle_shoot_heavy_2");
        public static final int SWIM_IDLE_SHOOT_HEAVY_3 = PlatformService.convertStringToInt("swim_idle_shoot_heavy_3");
        public static final int SWIM_IDLE_SHOOT_MULTI_1 = PlatformService.convertStringToInt("swim_idle_shoot_multi_1");
        public static final int SWIM_IDLE_SHOOT_MULTI_2 = PlatformService.convertStringToInt("swim_idle_shoot_multi_2");
        public static final int SWIM_IDLE_SHOOT_MULTI_3 = PlatformService.convertStringToInt("swim_idle_shoot_multi_3");
        public static final int SWIM_IDLE_SHOOT_BAZOOKA_1 = PlatformService.convertStringToInt("swim_idle_shoot_bazooka_1");
        public static final int SWIM_IDLE_SHOOT_BAZOOKA_2 = PlatformService.convertStringToInt("swim_idle_shoot_bazooka_2");
        public static final int SWIM_IDLE_SHOOT_BAZOOKA_3 = PlatformService.convertStringToInt("swim_idle_shoot_bazooka_3");
        public static final int SWIM_GRENADE_THROW = PlatformService.convertStringToInt("swim_grenadeThrow");
        public static final int SWIM_GRENADE_THROW_2 = PlatformService.convertStringToInt("swim_grenadeThrow");
        public static final int SWIM_GRENADE_THROW_3 = PlatformService.convertStringToInt("swim_grenadeThrow");
        public static final int SWIM_IDLE_SHOOT_KNIFE = PlatformService.convertStringToInt("swim_idle_shoot_knife");
        public static final int DIE_SWIM = PlatformService.convertStringToInt("die_swim");
        public static final int BRUTAL_DIE = PlatformService.convertStringToInt("brutal_die");
    }

    /**
     * Big guy keys: the same death causes as FAT_GUY, spelled die_normal here, plus heavy, bazooka
     * and multi weapon sets. HURT2_2 repeats hurt2.
     */
    public static class BIG_GUY {
        public static final int DIE_JET = PlatformService.convertStringToInt("die_jet");
        public static final int DIE_NORMAL = PlatformService.convertStringToInt("die_normal");
        public static final int DIE_BRUTAL = PlatformService.convertStringToInt("die_brutal");
        public static final int DIE_BRUTAL2 = PlatformService.convertStringToInt("die_brutal2");
        public static final int DIE_BRUTAL3 = PlatformService.convertStringToInt("die_brutal3");
        public static final int DIE_SHOCK = PlatformService.convertStringToInt("die_shock");
        public static final int DIE_SHOCK1 = PlatformService.convertStringToInt("die_shock1");
        public static final int DIE_SHOCK2 = PlatformService.convertStringToInt("die_shock2");
        public static final int DIE_PARACHUTE_SHOCK = PlatformService.convertStringToInt("die_parachute_shock");
        public static final int DIE_JET_SHOCK = PlatformService.convertStringToInt("die_jet_shock");
        public static final int DIE_FIRE_RUN = PlatformService.convertStringToInt("die_fireRun");
        public static final int DIE_FIRE = PlatformService.convertStringToInt("die_fire");
        public static final int DIE_FIRE2 = PlatformService.convertStringToInt("die_fire2");
        public static final int DIE_AWAY = PlatformService.convertStringToInt("die_away");
        public static final int DIE_SLOW = PlatformService.convertStringToInt("die_slow");
        public static final int HURT = PlatformService.convertStringToInt("hurt");
        public static final int HURT2 = PlatformService.convertStringToInt("hurt2");
        public static final int HURT2_2 = PlatformService.convertStringToInt("hurt2");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int WALK_HEAVY = PlatformService.convertStringToInt("walk_heavy");
        public static final int STAND_HEAVY = PlatformService.convertStringToInt("stand_heavy");
        public static final int SHOOT_HEAVY_1 = PlatformService.convertStringToInt("shoot_heavy_1");
        public static final int SHOOT_HEAVY_2 = PlatformService.convertStringToInt("shoot_heavy_2");
        public static final int SHOOT_HEAVY_3 = PlatformService.convertStringToInt("shoot_heavy_3");
        public static final int WALK_BAZOOKA = PlatformService.convertStringToInt("walk_bazooka");
        public static final int STAND_BAZOOKA = PlatformService.convertStringToInt("stand_bazooka");
        public static final int SHOOT_BAZOOKA_1 = PlatformService.convertStringToInt("shoot_bazooka_1");
        public static final int SHOOT_BAZOOKA_2 = PlatformService.convertStringToInt("shoot_bazooka_2");
        public static final int SHOOT_BAZOOKA_3 = PlatformService.convertStringToInt("shoot_bazooka_3");
        public static final int WALK_MULTI = PlatformService.convertStringToInt("walk_multi");
        public static final int STAND_MULTI = PlatformService.convertStringToInt("stand_multi");
        public static final int SHOOT_MULTI_1 = PlatformService.convertStringToInt("shoot_multi_1");
        public static final int SHOOT_MULTI_2 = PlatformService.convertStringToInt("shoot_multi_2");
        public static final int SHOOT_MULTI_3 = PlatformService.convertStringToInt("shoot_multi_3");
    }

    /**
     * Five tank variants, marked by the T1 to T5 prefixes. T1, T3 and T4 have run back, hurt and
     * four player-ride names. T2 has only run forward, stand, shoot and flip. T5 has a machine-gun
     * start, loop and stop, plus chaser and air-target shots.
     */
    public static class SMALL_TANK {
        public static final int T1_RUN_FORWARD = PlatformService.convertStringToInt("T1_runForward");
        public static final int T1_RUN_BACKWARD = PlatformService.convertStringToInt("T1_runBackward");
        public static final int T1_STAND = PlatformService.convertStringToInt("T1_stand");
        public static final int T1_SHOOT = PlatformService.convertStringToInt("T1_shoot");
        public static final int T1_HURT = PlatformService.convertStringToInt("T1_hurt");
        public static final int T1_STAND_TO_PLAYER_RIDE_ENEMY = PlatformService.convertStringToInt("T1_standToPlayerRide_enemy");
        public static final int T1_PLAYER_RIDE = PlatformService.convertStringToInt("T1_playerRide");
        public static final int T1_PLAYER_RIDE_TO_STAND = PlatformService.convertStringToInt("T1_playerRideToStand");
        public static final int T1_STAND_TO_PLAYER_RIDE = PlatformService.convertStringToInt("T1_standToPlayerRide");
        public static final int T1_FLIP = PlatformService.convertStringToInt("T1_flip");
        public static final int T2_RUN_FORWARD = PlatformService.convertStringToInt("T2_runForward");
        public static final int T2_STAND = PlatformService.convertStringToInt("T2_stand");
        public static final int T2_SHOOT = PlatformService.convertStringToInt("T2_shoot");
        public static final int T2_FLIP = PlatformService.convertStringToInt("T2_flip");
        public static final int T3_RUN_FORWARD = PlatformService.convertStringToInt("T3_runForward");
        public static final int T3_RUN_BACKWARD = PlatformService.convertStringToInt("T3_runBackward");
        public static final int T3_STAND = PlatformService.convertStringToInt("T3_stand");
        public static final int T3_SHOOT = PlatformService.convertStringToInt("T3_shoot");
        public static final int T3_HURT = PlatformService.convertStringToInt("T3_hurt");
        public static final int T3_PLAYER_RIDE = PlatformService.convertStringToInt("T3_playerRide");
        public static final int T3_STAND_TO_PLAYER_RIDE_ENEMY = PlatformService.convertStringToInt("T3_standToPlayerRide_enemy");
        public static final int T3_PLAYER_RIDE_TO_STAND = PlatformService.convertStringToInt("T3_playerRideToStand");
        public static final int T3_STAND_TO_PLAYER_RIDE = PlatformService.convertStringToInt("T3_standToPlayerRide");
        public static final int T3_FLIP = PlatformService.convertStringToInt("T3_flip");
        public static final int T4_RUN_FORWARD = PlatformService.convertStringToInt("T4_runForward");
        public static final int T4_RUN_BACKWARD = PlatformService.convertStringToInt("T4_runBackward");
        public static final int T4_STAND = PlatformService.convertStringToInt("T4_stand");
        public static final int T4_HURT = PlatformService.convertStringToInt("T4_hurt");
        public static final int T4_SHOOT = PlatformService.convertStringToInt("T4_shoot");
        public static final int T4_PLAYER_RIDE = PlatformService.convertStringToInt("T4_playerRide");
        public static final int T4_STAND_TO_PLAYER_RIDE_ENEMY = PlatformService.convertStringToInt("T4_standToPlayerRide_enemy");
        public static final int T4_PLAYER_RIDE_TO_STAND = PlatformService.convertStringToInt("T4_playerRideToStand");
        public static final int T4_STAND_TO_PLAYER_RIDE = PlatformService.convertStringToInt("T4_standToPlayerRide");
        public static final int T4_FLIP = PlatformService.convertStringToInt("T4_flip");
        public static final int T5_RUN_FORWARD = PlatformService.convertStringToInt("T5_runForward");
        public static final int T5_STAND = PlatformService.convertStringToInt("T5_stand");
        public static final int T5_SHOOT_MACHINE_GUN_START = PlatformService.convertStringToInt("T5_shoot_machineGun_start");
        public static final int T5_SHOOT_MACHINE_GUN = PlatformService.convertStringToInt("T5_shoot_machineGun");
        public static final int T5_SHOOT_MACHINE_GUN_STOP = PlatformService.convertStringToInt("T5_shoot_machineGun_stop");
        public static final int T5_SHOOT_CHASER = PlatformService.convertStringToInt("T5_shoot_chaser");
        public static final int T5_FLIP = PlatformService.convertStringToInt("T5_flip");
        /**
         * DESTROYED is the only field here without a T prefix; its text is plain destroyed.
         */
        public static final int DESTROYED = PlatformService.convertStringToInt("destroyed");
        public static final int T5_SHOOT_AIR_TARGET = PlatformService.convertStringToInt("T5_shoot_airTarget");
    }

    /**
     * Six camera-shake strengths, each a separate name; nothing here orders them by strength.
     */
    public static class CAM_SHAKE {
        public static final int CAM_SHAKE_SMALL = PlatformService.convertStringToInt("camShakeSmall");
        public static final int CAM_SHAKE_PLAYER_HURT = PlatformService.convertStringToInt("camShakePlayerHurt");
        public static final int CAM_SHAKE_TINY = PlatformService.convertStringToInt("camShakeTiny");
        public static final int CAM_SHAKE_VERY_TINY = PlatformService.convertStringToInt("camShakeVeryTiny");
        public static final int CAM_SHAKE_VERY_VERY_TINY = PlatformService.convertStringToInt("camShakeVeryVeryTiny");
        public static final int CAM_SHAKE_MEDIUM = PlatformService.convertStringToInt("camShakeMedium");
    }

    /**
     * Small guy keys. DIE, DIE_2 and DIE_3 all pass die. die_fire_run here is different text from
     * die_fireRun in FAT_GUY and BIG_GUY.
     */
    public static class SMALL_GUY {
        public static final int DIE = PlatformService.convertStringToInt("die");
        public static final int DIE_JET = PlatformService.convertStringToInt("die_jet");
        public static final int DIE_2 = PlatformService.convertStringToInt("die");
        public static final int DIE_SHOCK = PlatformService.convertStringToInt("die_shock");
        public static final int DIE_SHOCK1 = PlatformService.convertStringToInt("die_shock1");
        public static final int DIE_SHOCK2 = PlatformService.convertStringToInt("die_shock2");
        public static final int DIE_PARACHUTE_SHOCK = PlatformService.convertStringToInt("die_parachute_shock");
        public static final int DIE_JET_SHOCK = PlatformService.convertStringToInt("die_jet_shock");
        public static final int DIE_FIRE = PlatformService.convertStringToInt("die_fire");
        public static final int DIE_FIRE2 = PlatformService.convertStringToInt("die_fire2");
        public static final int DIE_FIRE_RUN = PlatformService.convertStringToInt("die_fire_run");
        public static final int DIE_3 = PlatformService.convertStringToInt("die");
        public static final int HURT = PlatformService.convertStringToInt("hurt");
        public static final int HURT2 = PlatformService.convertStringToInt("hurt2");
        public static final int HURT3 = PlatformService.convertStringToInt("hurt3");
        public static final int WALK = PlatformService.convertStringToInt("walk");
        public static final int GRENADE_THROW = PlatformService.convertStringToInt("grenadeThrow");
        public static final int STAND = PlatformService.convertStringToInt("stand");
        public static final int STAND_KNIFE = PlatformService.convertStringToInt("stand_knife");
        public static final int STAND_SIT_SHOOT = PlatformService.convertStringToInt("stand_sit_shoot");
        public static final int WALK_SHIELD_GUN = PlatformService.convertStringToInt("walk_shield_gun");
        public static final int STAND_SHIELD_GUN = PlatformService.convertStringToInt("stand_shield_Gun");
        public static final int HURT_SHIELD = PlatformService.convertStringToInt("hurt_shield");
        /**
         * stand_shield_bullet touch contains a space and is passed with it. stand_shield_kinfe and
         * shoot_shield_Knife are also passed as written.
         */
        public static final int STAND_SHIELD_BULLET_TOUCH = PlatformService.convertStringToInt("stand_shield_bullet touch");
        public static final int SHOOT_SHIELD_GUN_1 = PlatformService.convertStringToInt("shoot_shield_gun_1");
        public static final int SHOOT_SHIELD_GUN_2 = PlatformService.convertStringToInt("shoot_shield_gun_2");
        public static final int SHOOT_SHIELD_GUN_3 = PlatformService.convertStringToInt("shoot_shield_gun_3");
        public static final int SHOOT_GUN_1 = PlatformService.convertStringToInt("shoot_gun_1");
        public static final int SHOOT_GUN_2 = PlatformService.convertStringToInt("shoot_gun_2");
        public static final int SHOOT_GUN_3 = PlatformService.convertStringToInt("shoot_gun_3");
        public static final int STAND_GUN = PlatformService.convertStringToInt("stand_gun");
        public static final int WALK_GUN = PlatformService.convertStringToInt("walk_gun");
        public static final int WALK_KNIFE = PlatformService.convertStringToInt("walk_Knife");
        public static final int SHOOT_KNIFE = PlatformService.convertStringToInt("shoot_knife");
        public static final int WALK_HEAVY = PlatformService.convertStringToInt("walk_heavy");
        public static final int STAND_HEAVY = PlatformService.convertStringToInt("stand_heavy");
        public static final int SHOOT_HEAVY_1 = PlatformService.convertStringToInt("shoot_heavy_1");
        public static final int SHOOT_HEAVY_2 = PlatformService.convertStringToInt("shoot_heavy_2");
        public static final int SHOOT_HEAVY_3 = PlatformService.convertStringToInt("shoot_heavy_3");
        public static final int WALK_SHIELD_KNIFE = PlatformService.convertStringToInt("walk_shield_knife");
        public static final int STAND_SHIELD_KINFE = PlatformService.convertStringToInt("stand_shield_kinfe");
        public static final int SHOOT_SHIELD_KNIFE = PlatformService.convertStringToInt("shoot_shield_Knife");
        public static final int SHOOT_MULTI_1 = PlatformService.convertStringToInt("shoot_multi_1");
        public static final int SHOOT_MULTI_2 = PlatformService.convertStringToInt("shoot_multi_2");
        public static final int SHOOT_MULTI_3 = PlatformService.convertStringToInt("shoot_multi_3");
        public static final int DIE_BRUTAL = PlatformService.convertStringToInt("die_brutal");
        public static final int DIE_BRUTAL2 = PlatformService.convertStringToInt("die_brutal2");
        public static final int DIE_BRUTAL3 = PlatformService.convertStringToInt("die_brutal3");
    }

    /**
     * player and smallGuy.
     */
    public static class WATCH {
        public static final int PLAYER = PlatformService.convertStringToInt("player");
        public static final int SMALL_GUY = PlatformService.convertStringToInt("smallGuy");
    }

    /**
     * The HUD wave names all start with an underscore, and the three wave complete names contain a
     * space. Each of the four base names, _wave_small, _next_wave, _wave complete and _wave, has
     * _in and _out forms.
     */
    public static class HUD_WAVE_COUNT {
        public static final int _WAVE_SMALL = PlatformService.convertStringToInt("_wave_small");
        public static final int _WAVE_IN_SMALL = PlatformService.convertStringToInt("_wave_in_small");
        public static final int _WAVE_OUT_SMALL = PlatformService.convertStringToInt("_wave_out_small");
        public static final int _NEXT_WAVE = PlatformService.convertStringToInt("_next_wave");
        public static final int _NEXT_WAVE_IN = PlatformService.convertStringToInt("_next_wave_in");
        public static final int _NEXT_WAVE_OUT = PlatformService.convertStringToInt("_next_wave_out");
        public static final int _WAVE_COMPLETE = PlatformService.convertStringToInt("_wave complete");
        public static final int _WAVE_COMPLETE_IN = PlatformService.convertStringToInt("_wave complete_in");
        public static final int _WAVE_COMPLETE_OUT = PlatformService.convertStringToInt("_wave complete_out");
        public static final int _WAVE = PlatformService.convertStringToInt("_wave");
        public static final int _WAVE_IN = PlatformService.convertStringToInt("_wave_in");
        public static final int _WAVE_OUT = PlatformService.convertStringToInt("_wave_out");
    }

    /**
     * run1, run and die; run is also passed by playerConstants.RUN and POLICEJEEP.RUN.
     */
    public static class RUNNING_BOMB {
        public static final int RUN1 = PlatformService.convertStringToInt("run1");
        public static final int RUN = PlatformService.convertStringToInt("run");
        public static final int DIE = PlatformService.convertStringToInt("die");
    }

    /**
     * PLAYER_CONFIG holds no members.
     */
    public static class PLAYER_CONFIG {
    }

    /**
     * Sound ids come from two sources. The appreciation, startup and boulderImpact ids come from
     * convertStringToInt on a path without an extension; the last three come from
     * SoundManager.getSoundIdForPath on a path ending in .ogg. Reading any member, lastSound
     * included, initializes the whole class and so runs the getSoundIdForPath calls, so
     * SoundManager must be ready by then.
     */
    public static class SOUND {
        public static final int AWESOME = PlatformService.convertStringToInt("audio/gui/appreciation/awesome");
        public static final int STARTUP = PlatformService.convertStringToInt("audio/gui/startup");
        public static final int BOULDER_IMPACT = PlatformService.convertStringToInt("audio/surrounding/boulderImpact");
        /**
         * The one reassignable field here. Until something assigns it, it holds Java's default int
         * value, and every reader of SOUND sees the same variable.
         */
        public static int lastSound;

        public static final int EPIC = PlatformService.convertStringToInt("audio/gui/appreciation/epic");
        public static final int FLAWLESS = PlatformService.convertStringToInt("audio/gui/appreciation/flawless");
        public static final int PERFECT = PlatformService.convertStringToInt("audio/gui/appreciation/perfect");
        public static final int INCREDIBLE = PlatformService.convertStringToInt("audio/gui/appreciation/incredible");
        public static final int WELLDONE = PlatformService.convertStringToInt("audio/gui/appreciation/welldone");

        /**
         * BOULDER and STONE_IMPACT come from getSoundIdForPath, while BOULDER_IMPACT above comes
         * from convertStringToInt. When comparing one SOUND field with another id, keep in mind
         * which call produced each.
         */
        public static final int BOULDER = SoundManager.getSoundIdForPath("audio/surrounding/boulder.ogg");
        public static final int STONE_IMPACT = SoundManager.getSoundIdForPath("audio/surrounding/stoneImpact.ogg");
        public static final int RHYTHM = SoundManager.getSoundIdForPath("audio/Rhythm.ogg");
    }

    /**
     * Eleven platform kinds, declared in the same order that getAll lists them.
     */
    public enum PlatformType {
        PLATFORM_CANDY, PLATFORM_EGG, PLATFORM_FOREST, PLATFORM_PIRATE, PLATFORM_ISLAND, PLATFORM_RAFT, PLATFORM_WITCH, PLATFORM_DEAD, PLATFORM_SPEECH, PLATFORM_WILDWEST,
        PLATFORM_MUSHROOM;

        /**
         * Builds a new array on every call, so a caller can reorder or overwrite it without
         * affecting anyone else. It holds the same eleven constants in the same order as values().
         * A constant added to the enum but not to this list would appear in values() only.
         */
        public static PlatformType[] getAll() {
            return new PlatformType[]{
                    PLATFORM_CANDY, PLATFORM_EGG, PLATFORM_FOREST, PLATFORM_PIRATE, PLATFORM_ISLAND, PLATFORM_RAFT, PLATFORM_WITCH, PLATFORM_DEAD, PLATFORM_SPEECH,
                    PLATFORM_WILDWEST,
                    PLATFORM_MUSHROOM
            };
        }

        /**
         * Enum constructors are implicitly private. This one stores nothing, so each constant
         * carries only its name and ordinal: PLATFORM_CANDY has ordinal 0 and PLATFORM_MUSHROOM
         * has 10.
         */
        PlatformType() {
        }

    }

}
