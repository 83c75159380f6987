/*
 * Holds static lookup tables that translate gamepad buttons for a set of emulated systems. A
 * pressed Android key code is looked up in a per-system map (such as gbaMap) to get that system's
 * key name. That name is then looked up in the matching convert map to get an entry of a KeyMap
 * array. A separate pair of tables ties generic names like KEY_A to their Android key codes and to
 * short display labels. Most tables are filled by static initializers when the class loads, but
 * fcMap, gbcMap and dcMap stay empty until an instance is constructed.
 */
package com.lorrenia.mgps.joystick.map;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 摇杆与按键映射
 */
public class HandShankUtil {
    /**
     * Generic controller button names. They are the keys of both nameToName and map, and
     * isAllowSet and isAllowSetWSC compare their argument against some of them.
     */
    public final static String KEY_SELECT = "KEY_SELECT";

    public final static String KEY_START = "KEY_START";

    public final static String KEY_X = "KEY_X";

    public final static String KEY_Y = "KEY_Y";

    public final static String KEY_A = "KEY_A";

    public final static String KEY_B = "KEY_B";

    public final static String KEY_L1 = "KEY_L1";

    public final static String KEY_L2 = "KEY_L2";

    public final static String KEY_R1 = "KEY_R1";

    public final static String KEY_R2 = "KEY_R2";

    public final static String KEY_BUTTON_THUMBL = "KEY_BUTTON_THUMBL";

    public final static String KEY_BUTTON_THUMBR = "KEY_BUTTON_THUMBR";

    public final static String KEY_DPAD_LEFT = "KEY_DPAD_LEFT";

    public final static String KEY_DPAD_UP = "KEY_DPAD_UP";

    public final static String KEY_DPAD_DOWN = "KEY_DPAD_DOWN";

    public final static String KEY_DPAD_RIGHT = "KEY_DPAD_RIGHT";


    /**
     * FC key names. Each is a value in fcMap and a key in fcConvertMap. Lookups chain by string
     * equality, so a name must be spelled identically in both maps or the second lookup returns
     * null.
     */
    public static final String FC_KEY_SELECT = "FC_KEY_SELECT";
    public static final String FC_KEY_START = "FC_KEY_START";
    public static final String FC_KEY_TURBO_B = "FC_KEY_TURBO_B";
    public static final String FC_KEY_TURBO_A = "FC_KEY_TURBO_A";
    public static final String FC_KEY_B = "FC_KEY_B";
    public static final String FC_KEY_A = "FC_KEY_A";
    public static final String FC_KEY_AB = "FC_KEY_AB";

    /**
     * GBA key names, used as the values of gbaMap and the keys of gbaConvertMap.
     */
    public static final String GBA_KEY_SELECT = "GBA_KEY_SELECT";
    public static final String GBA_KEY_START = "GBA_KEY_START";
    public static final String GBA_KEY_A = "GBA_KEY_A";
    public static final String GBA_KEY_B = "GBA_KEY_B";
    public static final String GBA_KEY_L = "GBA_KEY_L";
    public static final String GBA_KEY_R = "GBA_KEY_R";
    public static final String GBA_KEY_TURBO_A = "GBA_KEY_TURBO_A";
    public static final String GBA_KEY_TURBO_B = "GBA_KEY_TURBO_B";

    /**
     * FBA key names. The combined ones (AB, CD, ABC) have their own entries in fbaConvertMap at
     * indexes 8 to 10.
     */
    public static final String FBA_KEY_SELECT = "FBA_KEY_SELECT";
    public static final String FBA_KEY_START = "FBA_KEY_START";
    public static final String FBA_KEY_A = "FBA_KEY_A";
    public static final String FBA_KEY_B = "FBA_KEY_B";
    public static final String FBA_KEY_C = "FBA_KEY_C";
    public static final String FBA_KEY_D = "FBA_KEY_D";
    public static final String FBA_KEY_E = "FBA_KEY_E";
    public static final String FBA_KEY_F = "FBA_KEY_F";
    public static final String FBA_KEY_AB = "FBA_KEY_AB";
    public static final String FBA_KEY_CD = "FBA_KEY_CD";
    public static final String FBA_KEY_ABC = "FBA_KEY_ABC";

    /**
     * SFC key names, used as the values of sfcMap and the keys of sfcConvertMap.
     */
    public static final String SFC_KEY_SELECT = "SFC_KEY_SELECT";
    public static final String SFC_KEY_START = "SFC_KEY_START";
    public static final String SFC_KEY_A = "SFC_KEY_A";
    public static final String SFC_KEY_B = "SFC_KEY_B";
    public static final String SFC_KEY_X = "SFC_KEY_X";
    public static final String SFC_KEY_Y = "SFC_KEY_Y";
    public static final String SFC_KEY_L = "SFC_KEY_L";
    public static final String SFC_KEY_R = "SFC_KEY_R";

    /**
     * PSP key names, used as the values of pspMap and the keys of pspConvertMap.
     */
    public static final String PSP_KEY_SELECT = "PSP_KEY_SELECT";
    public static final String PSP_KEY_START = "PSP_KEY_START";
    public static final String PSP_KEY_X = "PSP_KEY_X";
    public static final String PSP_KEY_Y = "PSP_KEY_Y";
    public static final String PSP_KEY_A = "PSP_KEY_A";
    public static final String PSP_KEY_B = "PSP_KEY_B";
    public static final String PSP_KEY_L = "PSP_KEY_L";
    public static final String PSP_KEY_R = "PSP_KEY_R";

    /**
     * MD key names. C and Z are reached through the shoulder buttons in mdMap.
     */
    public static final String MD_KEY_SELECT = "MD_KEY_SELECT";
    public static final String MD_KEY_START = "MD_KEY_START";
    public static final String MD_KEY_Y = "MD_KEY_Y";
    public static final String MD_KEY_X = "MD_KEY_X";
    public static final String MD_KEY_Z = "MD_KEY_Z";
    public static final String MD_KEY_C = "MD_KEY_C";
    public static final String MD_KEY_B = "MD_KEY_B";
    public static final String MD_KEY_A = "MD_KEY_A";


    /**
     * PS key names, including both shoulder rows (L1/R1 and L2/R2).
     */
    public static final String PS_KEY_SELECT = "PS_KEY_SELECT";
    public static final String PS_KEY_START = "PS_KEY_START";
    public static final String PS_KEY_X = "PS_KEY_X";
    public static final String PS_KEY_A = "PS_KEY_A";
    public static final String PS_KEY_Y = "PS_KEY_Y";
    public static final String PS_KEY_B = "PS_KEY_B";
    public static final String PS_KEY_L2 = "PS_KEY_L2";
    public static final String PS_KEY_R2 = "PS_KEY_R2";

    public static final String PS_KEY_L1 = "PS_KEY_L1";
    public static final String PS_KEY_R1 = "PS_KEY_R1";

    /**
     * WSC key names. Unlike the other systems, this set includes four direction keys.
     */
    public static final String WSC_KEY_SELECT = "WSC_KEY_SELECT";
    public static final String WSC_KEY_START = "WSC_KEY_START";
    public static final String WSC_KEY_A = "WSC_KEY_A";
    public static final String WSC_KEY_B = "WSC_KEY_B";

    public static final String WSC_KEY_L1 = "WSC_KEY_L1";
    public static final String WSC_KEY_R1 = "WSC_KEY_R1";

    public static final String WSC_KEY_L2 = "WSC_KEY_L2";
    public static final String WSC_KEY_R2 = "WSC_KEY_R2";
    public static final String WSC_KEY_LEFT = "WSC_KEY_LEFT";
    public static final String WSC_KEY_UP = "WSC_KEY_UP";
    public static final String WSC_KEY_RIGHT = "WSC_KEY_RIGHT";
    public static final String WSC_KEY_DOWN = "WSC_KEY_DOWN";

    /**
     * GBC key names. They mirror the FC set one for one.
     */
    public static final String GBC_KEY_SELECT = "GBC_KEY_SELECT";
    public static final String GBC_KEY_START = "GBC_KEY_START";
    public static final String GBC_KEY_A = "GBC_KEY_A";
    public static final String GBC_KEY_B = "GBC_KEY_B";
    public static final String GBC_KEY_AB = "GBC_KEY_AB";
    public static final String GBC_KEY_TURBO_B = "GBC_KEY_TURBO_B";
    public static final String GBC_KEY_TURBO_A = "GBC_KEY_TURBO_A";

    /**
     * DC key names. There is no select key in this set.
     */
    public static final String DC_KEY_START = "DC_KEY_START";
    public static final String DC_KEY_A = "DC_KEY_A";
    public static final String DC_KEY_B = "DC_KEY_B";
    public static final String DC_KEY_X = "DC_KEY_X";
    public static final String DC_KEY_Y = "DC_KEY_Y";
    public static final String DC_KEY_R1 = "DC_KEY_R1";
    public static final String DC_KEY_L1 = "DC_KEY_L1";

    /**
     * N64 key names. There is no select key, and there is a combined ABC key.
     */
    public static final String N64_KEY_START = "N64_KEY_START";
    public static final String N64_KEY_A = "N64_KEY_A";
    public static final String N64_KEY_B = "N64_KEY_B";
    public static final String N64_KEY_X = "N64_KEY_X";
    public static final String N64_KEY_Y = "N64_KEY_Y";
    public static final String N64_KEY_L1 = "N64_KEY_L1";
    public static final String N64_KEY_L2 = "N64_KEY_L2";
    public static final String N64_KEY_R1 = "N64_KEY_R1";
    public static final String N64_KEY_R2 = "N64_KEY_R2";
    public static final String N64_KEY_ABC = "N64_KEY_ABC";

    /**
     * 按键的名字(单词名)不同于实际显示的名字。
     * 主要是区分 A B X Y LR L2 R2与实际显示
     */
    public static final Map<String, String> nameToName = new HashMap<String, String>();

    static {
        // Labels shown to users, for example KEY_BUTTON_THUMBL displays as "THUMBL". All sixteen
        // generic names have an entry, so a lookup by any of them returns non-null.
        nameToName.put(KEY_SELECT, "select");
        nameToName.put(KEY_START, "start");
        nameToName.put(KEY_X, "X");
        nameToName.put(KEY_Y, "Y");
        nameToName.put(KEY_A, "A");
        nameToName.put(KEY_B, "B");
        nameToName.put(KEY_L1, "L1");
        nameToName.put(KEY_L2, "L2");
        nameToName.put(KEY_R1, "R1");
        nameToName.put(KEY_R2, "R2");
        nameToName.put(KEY_BUTTON_THUMBL, "THUMBL");
        nameToName.put(KEY_BUTTON_THUMBR, "THUMBR");
        nameToName.put(KEY_DPAD_LEFT, "LEFT");
        nameToName.put(KEY_DPAD_UP, "UP");
        nameToName.put(KEY_DPAD_DOWN, "DOWN");
        nameToName.put(KEY_DPAD_RIGHT, "RIGHT");
    }


    /**
     * Maps a generic name to its Android key code, for example KEY_L1 gives
     * KeyEvent.KEYCODE_BUTTON_L1. It covers the same sixteen names as nameToName. Passing it to
     * valueGetKey with a key code returns the generic name.
     */
    public static final Map<String, Integer> map = new HashMap<String, Integer>();

    static {
        map.put(KEY_SELECT, KeyEvent.KEYCODE_BUTTON_SELECT);
        map.put(KEY_START, KeyEvent.KEYCODE_BUTTON_START);
        map.put(KEY_X, KeyEvent.KEYCODE_BUTTON_X);
        map.put(KEY_Y, KeyEvent.KEYCODE_BUTTON_Y);
        map.put(KEY_A, KeyEvent.KEYCODE_BUTTON_A);
        map.put(KEY_B, KeyEvent.KEYCODE_BUTTON_B);
        map.put(KEY_L1, KeyEvent.KEYCODE_BUTTON_L1);
        map.put(KEY_L2, KeyEvent.KEYCODE_BUTTON_L2);
        map.put(KEY_R1, KeyEvent.KEYCODE_BUTTON_R1);
        map.put(KEY_R2, KeyEvent.KEYCODE_BUTTON_R2);
        map.put(KEY_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
        map.put(KEY_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        map.put(KEY_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        map.put(KEY_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);

        map.put(KEY_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_THUMBL);
        map.put(KEY_BUTTON_THUMBR, KeyEvent.KEYCODE_BUTTON_THUMBR);
    }

    /**
     * fc
     */


    public static final Map<Integer, String> fcMap = new HashMap<Integer, String>();
    /**
     * fcMap turns an Android key code into an FC key name, and fcConvertMap turns that name into
     * the string at the matching slot of KeyMap.fcKeysKey. fcMap is filled only by the
     * constructor, so a lookup before any HandShankUtil is created returns null.
     */
    public static final Map<String, String> fcConvertMap = new HashMap<String, String>();

    static {
        // Slots 0 to 6 follow the order of the FC constants, so KeyMap.fcKeysKey needs at least
        // seven entries. A shorter array throws during class initialization, which surfaces as
        // ExceptionInInitializerError on first use of this class.
        fcConvertMap.put(FC_KEY_SELECT, KeyMap.fcKeysKey[0]);
        fcConvertMap.put(FC_KEY_START, KeyMap.fcKeysKey[1]);
        fcConvertMap.put(FC_KEY_TURBO_B, KeyMap.fcKeysKey[2]);
        fcConvertMap.put(FC_KEY_TURBO_A, KeyMap.fcKeysKey[3]);
        fcConvertMap.put(FC_KEY_B, KeyMap.fcKeysKey[4]);
        fcConvertMap.put(FC_KEY_A, KeyMap.fcKeysKey[5]);
        fcConvertMap.put(FC_KEY_AB, KeyMap.fcKeysKey[6]);
    }

    /**
     * gba
     */

    public static final Map<Integer, String> gbaMap = new HashMap<Integer, String>();
    /**
     * GBA pair. Both maps are filled when the class loads.
     */
    public static final Map<String, String> gbaConvertMap = new HashMap<String, String>();

    static {
        // These indexes do not follow declaration order: turbo A reads slot 2, B slot 3, turbo B
        // slot 4, A slot 5, R slot 6 and L slot 7. KeyMap.gbaKeysKey therefore needs eight entries
        // in that layout.
        gbaConvertMap.put(GBA_KEY_SELECT, KeyMap.gbaKeysKey[0]);
        gbaConvertMap.put(GBA_KEY_START, KeyMap.gbaKeysKey[1]);
        gbaConvertMap.put(GBA_KEY_A, KeyMap.gbaKeysKey[5]);
        gbaConvertMap.put(GBA_KEY_B, KeyMap.gbaKeysKey[3]);
        gbaConvertMap.put(GBA_KEY_L, KeyMap.gbaKeysKey[7]);
        gbaConvertMap.put(GBA_KEY_R, KeyMap.gbaKeysKey[6]);
        gbaConvertMap.put(GBA_KEY_TURBO_A, KeyMap.gbaKeysKey[2]);
        gbaConvertMap.put(GBA_KEY_TURBO_B, KeyMap.gbaKeysKey[4]);

        // Pad buttons are not matched by letter: X gives GBA_KEY_B, while B and Y give the turbo
        // keys. Traced example: KEYCODE_BUTTON_X -> GBA_KEY_B -> KeyMap.gbaKeysKey[3].
        gbaMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, GBA_KEY_SELECT);
        gbaMap.put(KeyEvent.KEYCODE_BUTTON_START, GBA_KEY_START);
        gbaMap.put(KeyEvent.KEYCODE_BUTTON_R1, GBA_KEY_R);
        gbaMap.put(KeyEvent.KEYCODE_BUTTON_A, GBA_KEY_A);
        gbaMap.put(KeyEvent.KEYCODE_BUTTON_X, GBA_KEY_B);
        gbaMap.put(KeyEvent.KEYCODE_BUTTON_L1, GBA_KEY_L);
        gbaMap.put(KeyEvent.KEYCODE_BUTTON_B, GBA_KEY_TURBO_A);
        gbaMap.put(KeyEvent.KEYCODE_BUTTON_Y, GBA_KEY_TURBO_B);
    }

    /**
     * FBA
     */
    public static final Map<Integer, String> fbaMap = new HashMap<Integer, String>();
    /**
     * FBA pair. Both maps are filled when the class loads.
     */
    public static final Map<String, String> fbaConvertMap = new HashMap<String, String>();

    static {
        // Slots 0 to 10 are used in declaration order, so KeyMap.fbaKeysKey needs eleven entries.
        fbaConvertMap.put(FBA_KEY_SELECT, KeyMap.fbaKeysKey[0]);
        fbaConvertMap.put(FBA_KEY_START, KeyMap.fbaKeysKey[1]);
        fbaConvertMap.put(FBA_KEY_A, KeyMap.fbaKeysKey[2]);
        fbaConvertMap.put(FBA_KEY_B, KeyMap.fbaKeysKey[3]);
        fbaConvertMap.put(FBA_KEY_C, KeyMap.fbaKeysKey[4]);
        fbaConvertMap.put(FBA_KEY_D, KeyMap.fbaKeysKey[5]);
        fbaConvertMap.put(FBA_KEY_E, KeyMap.fbaKeysKey[6]);
        fbaConvertMap.put(FBA_KEY_F, KeyMap.fbaKeysKey[7]);
        fbaConvertMap.put(FBA_KEY_AB, KeyMap.fbaKeysKey[8]);
        fbaConvertMap.put(FBA_KEY_CD, KeyMap.fbaKeysKey[9]);
        fbaConvertMap.put(FBA_KEY_ABC, KeyMap.fbaKeysKey[10]);

        // There are eleven Android codes, one per FBA key, so every FBA name is reachable. The
        // face buttons are crossed (A gives FBA_KEY_B, X gives FBA_KEY_A), and R1, R2 and the
        // right thumb give the combined keys. Example: KEYCODE_BUTTON_R2 -> FBA_KEY_CD ->
        // KeyMap.fbaKeysKey[9].
        fbaMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, FBA_KEY_SELECT);
        fbaMap.put(KeyEvent.KEYCODE_BUTTON_START, FBA_KEY_START);
        fbaMap.put(KeyEvent.KEYCODE_BUTTON_A, FBA_KEY_B);
        fbaMap.put(KeyEvent.KEYCODE_BUTTON_B, FBA_KEY_D);
        fbaMap.put(KeyEvent.KEYCODE_BUTTON_X, FBA_KEY_A);
        fbaMap.put(KeyEvent.KEYCODE_BUTTON_Y, FBA_KEY_C);
        fbaMap.put(KeyEvent.KEYCODE_BUTTON_R1, FBA_KEY_AB);
        fbaMap.put(KeyEvent.KEYCODE_BUTTON_L1, FBA_KEY_E);
        fbaMap.put(KeyEvent.KEYCODE_BUTTON_R2, FBA_KEY_CD);
        fbaMap.put(KeyEvent.KEYCODE_BUTTON_L2, FBA_KEY_F);
        fbaMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, FBA_KEY_ABC);
    }


    /**
     * SFC
     */
    public static final Map<Integer, String> sfcMap = new HashMap<Integer, String>();
    /**
     * SFC pair, filled at class load. The convert map reads slots in the order select, start, X,
     * A, Y, B, L, R.
     */
    public static final Map<String, String> sfcConvertMap = new HashMap<String, String>();

    static {
        sfcConvertMap.put(SFC_KEY_SELECT, KeyMap.sfcKeysKey[0]);
        sfcConvertMap.put(SFC_KEY_START, KeyMap.sfcKeysKey[1]);
        sfcConvertMap.put(SFC_KEY_X, KeyMap.sfcKeysKey[2]);
        sfcConvertMap.put(SFC_KEY_A, KeyMap.sfcKeysKey[3]);
        sfcConvertMap.put(SFC_KEY_Y, KeyMap.sfcKeysKey[4]);
        sfcConvertMap.put(SFC_KEY_B, KeyMap.sfcKeysKey[5]);
        sfcConvertMap.put(SFC_KEY_L, KeyMap.sfcKeysKey[6]);
        sfcConvertMap.put(SFC_KEY_R, KeyMap.sfcKeysKey[7]);

        // Each face button maps to the SFC key with the same letter, and R1/L1 map to R/L.
        // Example: KEYCODE_BUTTON_Y -> SFC_KEY_Y -> KeyMap.sfcKeysKey[4].
        sfcMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, SFC_KEY_SELECT);
        sfcMap.put(KeyEvent.KEYCODE_BUTTON_START, SFC_KEY_START);
        sfcMap.put(KeyEvent.KEYCODE_BUTTON_A, SFC_KEY_A);
        sfcMap.put(KeyEvent.KEYCODE_BUTTON_B, SFC_KEY_B);
        sfcMap.put(KeyEvent.KEYCODE_BUTTON_X, SFC_KEY_X);
        sfcMap.put(KeyEvent.KEYCODE_BUTTON_Y, SFC_KEY_Y);
        sfcMap.put(KeyEvent.KEYCODE_BUTTON_R1, SFC_KEY_R);
        sfcMap.put(KeyEvent.KEYCODE_BUTTON_L1, SFC_KEY_L);
    }

    /**
     * PSP
     */
    public static final Map<Integer, String> pspMap = new HashMap<Integer, String>();
    /**
     * PSP pair, filled at class load. It uses the same slot order as SFC: select, start, X, A, Y,
     * B, L, R.
     */
    public static final Map<String, String> pspConvertMap = new HashMap<String, String>();

    static {
        pspConvertMap.put(PSP_KEY_SELECT, KeyMap.pspKeysKey[0]);
        pspConvertMap.put(PSP_KEY_START, KeyMap.pspKeysKey[1]);
        pspConvertMap.put(PSP_KEY_X, KeyMap.pspKeysKey[2]);
        pspConvertMap.put(PSP_KEY_A, KeyMap.pspKeysKey[3]);
        pspConvertMap.put(PSP_KEY_Y, KeyMap.pspKeysKey[4]);
        pspConvertMap.put(PSP_KEY_B, KeyMap.pspKeysKey[5]);
        pspConvertMap.put(PSP_KEY_L, KeyMap.pspKeysKey[6]);
        pspConvertMap.put(PSP_KEY_R, KeyMap.pspKeysKey[7]);

        // Face buttons keep their letters and L1/R1 give L/R. Codes not listed here, such as the
        // D-pad, return null from pspMap.
        pspMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, PSP_KEY_SELECT);
        pspMap.put(KeyEvent.KEYCODE_BUTTON_START, PSP_KEY_START);
        pspMap.put(KeyEvent.KEYCODE_BUTTON_X, PSP_KEY_X);
        pspMap.put(KeyEvent.KEYCODE_BUTTON_A, PSP_KEY_A);
        pspMap.put(KeyEvent.KEYCODE_BUTTON_Y, PSP_KEY_Y);
        pspMap.put(KeyEvent.KEYCODE_BUTTON_B, PSP_KEY_B);
        pspMap.put(KeyEvent.KEYCODE_BUTTON_L1, PSP_KEY_L);
        pspMap.put(KeyEvent.KEYCODE_BUTTON_R1, PSP_KEY_R);
    }

    /**
     * MD
     */
    public static final Map<Integer, String> mdMap = new HashMap<Integer, String>();
    /**
     * MD pair, filled at class load. The slots are select 0, start 1, X 2, B 3, Y 4, A 5, C 6, Z
     * 7, which differs from the order of the puts.
     */
    public static final Map<String, String> mdConvertMap = new HashMap<String, String>();

    static {
        mdConvertMap.put(MD_KEY_SELECT, KeyMap.mdKeysKey[0]);
        mdConvertMap.put(MD_KEY_START, KeyMap.mdKeysKey[1]);
        mdConvertMap.put(MD_KEY_Y, KeyMap.mdKeysKey[4]);
        mdConvertMap.put(MD_KEY_B, KeyMap.mdKeysKey[3]);
        mdConvertMap.put(MD_KEY_X, KeyMap.mdKeysKey[2]);
        mdConvertMap.put(MD_KEY_A, KeyMap.mdKeysKey[5]);
        mdConvertMap.put(MD_KEY_C, KeyMap.mdKeysKey[6]);
        mdConvertMap.put(MD_KEY_Z, KeyMap.mdKeysKey[7]);

        // A, B, X and Y keep their letters, R1 gives C and L1 gives Z. L2, R2 and the thumb
        // buttons have no entry and return null. Example: KEYCODE_BUTTON_L1 -> MD_KEY_Z ->
        // KeyMap.mdKeysKey[7].
        mdMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, MD_KEY_SELECT);
        mdMap.put(KeyEvent.KEYCODE_BUTTON_START, MD_KEY_START);
        mdMap.put(KeyEvent.KEYCODE_BUTTON_X, MD_KEY_X);
        mdMap.put(KeyEvent.KEYCODE_BUTTON_B, MD_KEY_B);
        mdMap.put(KeyEvent.KEYCODE_BUTTON_Y, MD_KEY_Y);
        mdMap.put(KeyEvent.KEYCODE_BUTTON_A, MD_KEY_A);
        mdMap.put(KeyEvent.KEYCODE_BUTTON_R1, MD_KEY_C);
        mdMap.put(KeyEvent.KEYCODE_BUTTON_L1, MD_KEY_Z);
    }

    /**
     * PS
     */
    public static final Map<Integer, String> psMap = new HashMap<Integer, String>();
    /**
     * PS pair, filled at class load. It has ten slots, with L1 at 6, R1 at 7, L2 at 8 and R2 at 9.
     */
    public static final Map<String, String> psConvertMap = new HashMap<String, String>();

    static {
        psConvertMap.put(PS_KEY_SELECT, KeyMap.psKeysKey[0]);
        psConvertMap.put(PS_KEY_START, KeyMap.psKeysKey[1]);
        psConvertMap.put(PS_KEY_X, KeyMap.psKeysKey[2]);
        psConvertMap.put(PS_KEY_A, KeyMap.psKeysKey[3]);
        psConvertMap.put(PS_KEY_Y, KeyMap.psKeysKey[4]);
        psConvertMap.put(PS_KEY_B, KeyMap.psKeysKey[5]);
        psConvertMap.put(PS_KEY_L1, KeyMap.psKeysKey[6]);
        psConvertMap.put(PS_KEY_R1, KeyMap.psKeysKey[7]);
        psConvertMap.put(PS_KEY_L2, KeyMap.psKeysKey[8]);
        psConvertMap.put(PS_KEY_R2, KeyMap.psKeysKey[9]);

        // Every PS key has one Android code with the matching letter or shoulder. Example:
        // KEYCODE_BUTTON_L2 -> PS_KEY_L2 -> KeyMap.psKeysKey[8].
        psMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, PS_KEY_SELECT);
        psMap.put(KeyEvent.KEYCODE_BUTTON_START, PS_KEY_START);
        psMap.put(KeyEvent.KEYCODE_BUTTON_X, PS_KEY_X);
        psMap.put(KeyEvent.KEYCODE_BUTTON_B, PS_KEY_B);
        psMap.put(KeyEvent.KEYCODE_BUTTON_Y, PS_KEY_Y);
        psMap.put(KeyEvent.KEYCODE_BUTTON_A, PS_KEY_A);

        psMap.put(KeyEvent.KEYCODE_BUTTON_R1, PS_KEY_R1);
        psMap.put(KeyEvent.KEYCODE_BUTTON_L1, PS_KEY_L1);

        psMap.put(KeyEvent.KEYCODE_BUTTON_R2, PS_KEY_R2);
        psMap.put(KeyEvent.KEYCODE_BUTTON_L2, PS_KEY_L2);
    }


    /**
     * WSC pair, filled at class load. It is the only system whose maps include D-pad codes, giving
     * twelve entries in each.
     */
    public static final Map<Integer, String> wscMap = new HashMap<Integer, String>();
    public static final Map<String, String> wscConvertMap = new HashMap<String, String>();

    static {
        wscConvertMap.put(WSC_KEY_SELECT, KeyMap.wscKeysKey[0]);
        wscConvertMap.put(WSC_KEY_START, KeyMap.wscKeysKey[1]);
        wscConvertMap.put(WSC_KEY_A, KeyMap.wscKeysKey[2]);
        wscConvertMap.put(WSC_KEY_B, KeyMap.wscKeysKey[3]);
        wscConvertMap.put(WSC_KEY_L1, KeyMap.wscKeysKey[4]);
        wscConvertMap.put(WSC_KEY_R1, KeyMap.wscKeysKey[5]);
        wscConvertMap.put(WSC_KEY_L2, KeyMap.wscKeysKey[6]);
        wscConvertMap.put(WSC_KEY_R2, KeyMap.wscKeysKey[7]);
        wscConvertMap.put(WSC_KEY_LEFT, KeyMap.wscKeysKey[8]);
        wscConvertMap.put(WSC_KEY_UP, KeyMap.wscKeysKey[9]);
        wscConvertMap.put(WSC_KEY_RIGHT, KeyMap.wscKeysKey[10]);
        wscConvertMap.put(WSC_KEY_DOWN, KeyMap.wscKeysKey[11]);

        wscMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, WSC_KEY_SELECT);
        wscMap.put(KeyEvent.KEYCODE_BUTTON_START, WSC_KEY_START);
        wscMap.put(KeyEvent.KEYCODE_BUTTON_A, WSC_KEY_A);
        wscMap.put(KeyEvent.KEYCODE_BUTTON_B, WSC_KEY_B);
        wscMap.put(KeyEvent.KEYCODE_BUTTON_L1, WSC_KEY_L1);
        wscMap.put(KeyEvent.KEYCODE_BUTTON_R1, WSC_KEY_R1);

        wscMap.put(KeyEvent.KEYCODE_BUTTON_L2, WSC_KEY_L2);
        wscMap.put(KeyEvent.KEYCODE_BUTTON_R2, WSC_KEY_R2);

        // D-pad codes map to their own WSC keys at slots 8 to 11 of KeyMap.wscKeysKey. Example:
        // KEYCODE_DPAD_RIGHT -> WSC_KEY_RIGHT -> slot 10.
        wscMap.put(KeyEvent.KEYCODE_DPAD_LEFT, WSC_KEY_LEFT);
        wscMap.put(KeyEvent.KEYCODE_DPAD_UP, WSC_KEY_UP);
        wscMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, WSC_KEY_RIGHT);
        wscMap.put(KeyEvent.KEYCODE_DPAD_DOWN, WSC_KEY_DOWN);
    }

    // gbcMap is filled in the constructor
    public static final Map<Integer, String> gbcMap = new HashMap<Integer, String>();
    public static final Map<String, String> gbcConvertMap = new HashMap<String, String>();

    static {
        // The convert map is filled at class load with the same slot order as FC (select, start,
        // turbo B, turbo A, B, A, AB), so KeyMap.gbcKeysKey needs seven entries.
        gbcConvertMap.put(GBC_KEY_SELECT, KeyMap.gbcKeysKey[0]);
        gbcConvertMap.put(GBC_KEY_START, KeyMap.gbcKeysKey[1]);
        gbcConvertMap.put(GBC_KEY_TURBO_B, KeyMap.gbcKeysKey[2]);
        gbcConvertMap.put(GBC_KEY_TURBO_A, KeyMap.gbcKeysKey[3]);
        gbcConvertMap.put(GBC_KEY_B, KeyMap.gbcKeysKey[4]);
        gbcConvertMap.put(GBC_KEY_A, KeyMap.gbcKeysKey[5]);
        gbcConvertMap.put(GBC_KEY_AB, KeyMap.gbcKeysKey[6]);
    }

    // dcMap is filled in the constructor
    public static final Map<Integer, String> dcMap = new HashMap<Integer, String>();
    public static final Map<String, String> dcConvertMap = new HashMap<String, String>();

    static {
        // The slots are start 0, A 1, B 2, X 3, Y 4, L1 5, R1 6, so KeyMap.dcKeysKey needs seven
        // entries.
        dcConvertMap.put(DC_KEY_START, KeyMap.dcKeysKey[0]);
        dcConvertMap.put(DC_KEY_A, KeyMap.dcKeysKey[1]);
        dcConvertMap.put(DC_KEY_B, KeyMap.dcKeysKey[2]);
        dcConvertMap.put(DC_KEY_X, KeyMap.dcKeysKey[3]);
        dcConvertMap.put(DC_KEY_Y, KeyMap.dcKeysKey[4]);
        dcConvertMap.put(DC_KEY_L1, KeyMap.dcKeysKey[5]);
        dcConvertMap.put(DC_KEY_R1, KeyMap.dcKeysKey[6]);
    }

    /**
     * N64 pair, filled at class load. The slots run start, A, B, X, Y, L1, R1, L2, R2, ABC from 0
     * to 9.
     */
    public static final Map<Integer, String> n64Map = new HashMap<Integer, String>();
    public static final Map<String, String> n64ConvertMap = new HashMap<String, String>();

    static {
        n64ConvertMap.put(N64_KEY_START, KeyMap.n64KeysKey[0]);
        n64ConvertMap.put(N64_KEY_A, KeyMap.n64KeysKey[1]);
        n64ConvertMap.put(N64_KEY_B, KeyMap.n64KeysKey[2]);
        n64ConvertMap.put(N64_KEY_X, KeyMap.n64KeysKey[3]);
        n64ConvertMap.put(N64_KEY_Y, KeyMap.n64KeysKey[4]);
        n64ConvertMap.put(N64_KEY_L1, KeyMap.n64KeysKey[5]);
        n64ConvertMap.put(N64_KEY_R1, KeyMap.n64KeysKey[6]);
        n64ConvertMap.put(N64_KEY_L2, KeyMap.n64KeysKey[7]);
        n64ConvertMap.put(N64_KEY_R2, KeyMap.n64KeysKey[8]);
        n64ConvertMap.put(N64_KEY_ABC, KeyMap.n64KeysKey[9]);

        // There is no select entry, and pressing the left thumb gives N64_KEY_ABC. Example:
        // KEYCODE_BUTTON_THUMBL -> N64_KEY_ABC -> KeyMap.n64KeysKey[9].
        n64Map.put(KeyEvent.KEYCODE_BUTTON_START, N64_KEY_START);
        n64Map.put(KeyEvent.KEYCODE_BUTTON_X, N64_KEY_X);
        n64Map.put(KeyEvent.KEYCODE_BUTTON_B, N64_KEY_B);
        n64Map.put(KeyEvent.KEYCODE_BUTTON_Y, N64_KEY_Y);
        n64Map.put(KeyEvent.KEYCODE_BUTTON_A, N64_KEY_A);
        n64Map.put(KeyEvent.KEYCODE_BUTTON_R1, N64_KEY_R1);
        n64Map.put(KeyEvent.KEYCODE_BUTTON_L1, N64_KEY_L1);
        n64Map.put(KeyEvent.KEYCODE_BUTTON_R2, N64_KEY_R2);
        n64Map.put(KeyEvent.KEYCODE_BUTTON_L2, N64_KEY_L2);
        n64Map.put(KeyEvent.KEYCODE_BUTTON_THUMBL, N64_KEY_ABC);
    }


    /**
     * Fills the shared static fcMap, gbcMap and dcMap, not instance state, so one construction
     * anywhere makes those maps usable for every caller. Constructing again puts the same pairs,
     * which leaves the maps unchanged.
     */
    public HandShankUtil() {
        fcMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, FC_KEY_SELECT);
        fcMap.put(KeyEvent.KEYCODE_BUTTON_START, FC_KEY_START);

        fcMap.put(KeyEvent.KEYCODE_BUTTON_A, FC_KEY_A);
        fcMap.put(KeyEvent.KEYCODE_BUTTON_B, FC_KEY_B);

        // X and Y give turbo A and turbo B, and L1 gives the combined AB key. Example:
        // KEYCODE_BUTTON_Y -> FC_KEY_TURBO_B -> KeyMap.fcKeysKey[2].
        fcMap.put(KeyEvent.KEYCODE_BUTTON_X, FC_KEY_TURBO_A);
        fcMap.put(KeyEvent.KEYCODE_BUTTON_Y, FC_KEY_TURBO_B);
        fcMap.put(KeyEvent.KEYCODE_BUTTON_L1, FC_KEY_AB);


        // Same layout as FC, key for key, ending in KeyMap.gbcKeysKey instead.
        gbcMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, GBC_KEY_SELECT);
        gbcMap.put(KeyEvent.KEYCODE_BUTTON_START, GBC_KEY_START);
        gbcMap.put(KeyEvent.KEYCODE_BUTTON_A, GBC_KEY_A);
        gbcMap.put(KeyEvent.KEYCODE_BUTTON_B, GBC_KEY_B);
        gbcMap.put(KeyEvent.KEYCODE_BUTTON_X, GBC_KEY_TURBO_A);
        gbcMap.put(KeyEvent.KEYCODE_BUTTON_Y, GBC_KEY_TURBO_B);
        gbcMap.put(KeyEvent.KEYCODE_BUTTON_L1, GBC_KEY_AB);

        // DC has no select key, so KEYCODE_BUTTON_SELECT finds nothing in dcMap.
        dcMap.put(KeyEvent.KEYCODE_BUTTON_START, DC_KEY_START);
        dcMap.put(KeyEvent.KEYCODE_BUTTON_A, DC_KEY_A);
        dcMap.put(KeyEvent.KEYCODE_BUTTON_B, DC_KEY_B);
        dcMap.put(KeyEvent.KEYCODE_BUTTON_X, DC_KEY_X);
        dcMap.put(KeyEvent.KEYCODE_BUTTON_Y, DC_KEY_Y);
        dcMap.put(KeyEvent.KEYCODE_BUTTON_R1, DC_KEY_R1);
        dcMap.put(KeyEvent.KEYCODE_BUTTON_L1, DC_KEY_L1);


    }

    /**
     * Tells whether a generic key name may be assigned. It returns false for the four D-pad names
     * and KEY_BUTTON_THUMBL, and true for any other string, including names absent from map.
     * keyCode must be non-null, since equals is called on it.
     */
    public static boolean isAllowSet(String keyCode) {

        return !(keyCode.equals(KEY_DPAD_LEFT) || keyCode.equals(KEY_DPAD_RIGHT) || keyCode.equals(KEY_DPAD_UP) || keyCode.equals(KEY_DPAD_DOWN) || keyCode.equals(KEY_BUTTON_THUMBL));
    }

    /**
     * Rejects only KEY_BUTTON_THUMBL, so D-pad names pass here. wscMap is the one table with D-pad
     * entries. keyCode must be non-null.
     */
    public static boolean isAllowSetWSC(String keyCode) {

        return !(keyCode.equals(KEY_BUTTON_THUMBL));
    }

    // 通过值反向来得到键
    public static Object valueGetKey(Map map,
                                     Object value) {
        // Reverse lookup by a linear scan over all entries, returning the first key whose value
        // equals value, or null if none does. The order follows the map's iteration order, so if
        // two keys shared a value, which one is returned would not be fixed. Example:
        // valueGetKey(gbaMap, GBA_KEY_B) returns the Integer KEYCODE_BUTTON_X.
        Object object = null;
        Set set = map.entrySet();// 通过entrySet()方法把map集合中的多个Entry对象取出来，存储到一个Set集合中。
        Iterator iterator = set.iterator();// 通过iterator()取得操作集合中元素的对象。即迭代器
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // equals is called on the stored value, so reaching an entry whose value is null
            // throws NullPointerException. A null value argument matches nothing and yields null.
            // Integer and String compare by content, so a boxed key code finds its entry.
            if (entry.getValue().equals(value)) {
                object = entry.getKey();
                // Stops at the first match. Without the break, a later entry with an equal value
                // would replace the result.
                break;
            }
        }
        return object;
    }
}
