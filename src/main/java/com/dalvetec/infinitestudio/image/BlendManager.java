/*
 * Translates the integer blend codes below into Android PorterDuff transfer modes and into display
 * labels. It also gives the list of codes to offer, which depends on the SDK level. getBlendModes
 * supplies codes, and getBlendMode and getBlendModeName decode any of them, so both switches must
 * stay in step with the constants.
 */
package com.dalvetec.infinitestudio.image;

import android.graphics.PorterDuff;
import android.os.Build;

public class BlendManager {

    /**
     * Codes run 0–18 and are matched case by case in both switches, and NORMAL has no PorterDuff
     * counterpart.
     */
    public static final int NORMAL=0;
    public static final int CLEAR=1;
    public static final int ADD=2;
    public static final int DARKEN=3;
    public static final int DST=4;
    public static final int DST_ATOP=5;
    public static final int DST_IN=6;
    public static final int DST_OUT=7;
    public static final int DST_OVER=8;
    public static final int LIGHTEN=9;
    public static final int MULTIPLY=10;
    public static final int OVERLAY=11;
    public static final int SCREEN=12;
    public static final int SRC=13;
    public static final int SRC_ATOP=14;
    public static final int SRC_IN=15;
    public static final int SRC_OUT=16;
    public static final int SRC_OVER=17;
    public static final int XOR=18;

    /**
     * Lists the modes offered to the user; OVERLAY, MULTIPLY and ADD are added only on Honeycomb and later.
     */
    public static int[] getBlendModes(){
        int[] blendModes;
        Integer version = Build.VERSION.SDK_INT;
        if(version < Build.VERSION_CODES.HONEYCOMB){
            blendModes = new int[]{NORMAL, DARKEN, LIGHTEN, SCREEN, XOR};
        }else{
            // NORMAL comes first in both lists, so index 0 of the result is NORMAL on every SDK
            // level.
            blendModes = new int[]{NORMAL, DARKEN, LIGHTEN, OVERLAY, SCREEN, XOR, MULTIPLY, ADD};
        }
        return blendModes;
    }

    /**
     * Returns null for NORMAL and for any unknown code, so the result alone cannot tell those
     * apart, and callers must handle a null mode.
     */
    public static android.graphics.PorterDuff.Mode getBlendMode(int blendMode){
        PorterDuff.Mode mode;
        switch (blendMode){
            case NORMAL:
                mode=null;
                break;
            case CLEAR:
                mode=PorterDuff.Mode.CLEAR;
                break;
            case ADD:
                mode=PorterDuff.Mode.ADD;
                break;
            case DARKEN:
                mode=PorterDuff.Mode.DARKEN;
                break;
            case DST:
                mode=PorterDuff.Mode.DST;
                break;
            case DST_ATOP:
                mode=PorterDuff.Mode.DST_ATOP;
                break;
            case DST_IN:
                mode=PorterDuff.Mode.DST_IN;
                break;
            case DST_OUT:
                mode=PorterDuff.Mode.DST_OUT;
                break;
            case DST_OVER:
                mode=PorterDuff.Mode.DST_OVER;
                break;
            case LIGHTEN:
                mode=PorterDuff.Mode.LIGHTEN;
                break;
            case MULTIPLY:
                mode=PorterDuff.Mode.MULTIPLY;
                break;
            case OVERLAY:
                mode=PorterDuff.Mode.OVERLAY;
                break;
            case SCREEN:
                mode=PorterDuff.Mode.SCREEN;
                break;
            case SRC:
                mode=PorterDuff.Mode.SRC;
                break;
            case SRC_ATOP:
                mode=PorterDuff.Mode.SRC_ATOP;
                break;
            case SRC_IN:
                mode=PorterDuff.Mode.SRC_IN;
                break;
            case SRC_OUT:
                mode=PorterDuff.Mode.SRC_OUT;
                break;
            case SRC_OVER:
                mode=PorterDuff.Mode.SRC_OVER;
                break;
            case XOR:
                mode=PorterDuff.Mode.XOR;
                break;
            // Codes outside 0–18 get null, the same result as NORMAL.
            default:
                mode=null;
        }

        return mode;
    }

    /**
     * Each label is the constant name in capitalised form, with underscores kept, as in "Dst_atop"
     * for DST_ATOP.
     */
    public static CharSequence getBlendModeName(int blendMode){
        // This default is returned unchanged for codes with no case, such as -1 or 19.
        String mode="Normal";
        switch (blendMode){
            case NORMAL:
                mode="Normal";
                break;
            case CLEAR:
                mode="Clear";
                break;
            case ADD:
                mode="Add";
                break;
            case DARKEN:
                mode="Darken";
                break;
            case DST:
                mode="Dst";
                break;
            case DST_ATOP:
                mode="Dst_atop";
                break;
            case DST_IN:
                mode="Dst_in";
                break;
            case DST_OUT:
                mode="Dst_out";
                break;
            case DST_OVER:
                mode="Dst_over";
                break;
            case LIGHTEN:
                mode="Lighten";
                break;
            case MULTIPLY:
                mode="Multiply";
                break;
            case OVERLAY:
                mode="Overlay";
                break;
            case SCREEN:
                mode="Screen";
                break;
            case SRC:
                mode="Src";
                break;
            case SRC_ATOP:
                mode="Src_atop";
                break;
            case SRC_IN:
                mode="Src_in";
                break;
            case SRC_OUT:
                mode="Src_out";
                break;
            case SRC_OVER:
                mode="Src_over";
                break;
            case XOR:
                mode="Xor";
                break;
        }

        return mode;
    }
}
