/*
 * Maps the login role to one of two visual themes and returns that theme's colors, drawables,
 * photo-picker theme and text color state lists. Every lookup recomputes the theme type from
 * StatusBarTool.isLoginByTeacher, so a teacher login yields blue resources and any other login
 * state yields green, and nothing is cached between calls. The ColorStateList builders pair the
 * theme's top-bar color with one fixed grey text color.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.BlueTheme;
import com.dy.photopicker.util.theme.GreenTheme;
import com.dy.sdk.R;

public class ThemeUtil {

    /**
     * Theme codes returned by getThemeType, which produces only these two values.
     */
    public static final int TYPE_GREEN = 1;
    public static final int TYPE_BLUE = 2;

    /**
     * isTeach and isStudent are exact complements of the same teacher-login check, so exactly one
     * of them is true for a given context.
     */
    public static boolean isTeach(Context context) {
        return StatusBarTool.isLoginByTeacher(context);
    }

    public static boolean isStudent(Context context) {
        return !StatusBarTool.isLoginByTeacher(context);
    }

    public static boolean isGreenTheme(Context context) {
        return getThemeType(context) == TYPE_GREEN;
    }

    public static boolean isBlueTheme(Context context) {
        return getThemeType(context) == TYPE_BLUE;
    }

    public static int getGreenThemeColor(Context context) {
        return context.getResources().getColor(R.color.color_green_topBar);
    }

    public static int getBlueThemeColor(Context context) {
        return context.getResources().getColor(R.color.color_blue_topBar);
    }

    /**
     * Teacher login maps to blue and anything else to green; every theme lookup in this class goes
     * through here.
     */
    public static int getThemeType(Context context) {
        return StatusBarTool.isLoginByTeacher(context) ? TYPE_BLUE : TYPE_GREEN;
    }

    /**
     * Resolves the top-bar color for the current theme; the default branch falls back to the same
     * green as the green case.
     */
    public static int getThemeColor(Context context) {
        int color;
        switch (getThemeType(context)) {
            case TYPE_GREEN:
                color = context.getResources().getColor(R.color.color_green_topBar);
                break;
            case TYPE_BLUE:
                color = context.getResources().getColor(R.color.color_blue_topBar);
                break;
            default:
                color = context.getResources().getColor(R.color.color_green_topBar);
                break;
        }
        return color;
    }

    /**
     * Same selection as getThemeColor, but for the pressed-state color resources.
     */
    public static int getThemePressColor(Context context) {
        int color;
        switch (getThemeType(context)) {
            case TYPE_GREEN:
                color = context.getResources().getColor(R.color.color_green_press);
                break;
            case TYPE_BLUE:
                color = context.getResources().getColor(R.color.color_blue_press);
                break;
            default:
                color = context.getResources().getColor(R.color.color_green_press);
                break;
        }
        return color;
    }

    public static BaseTheme getPhotoPickerTheme(Context context) {
        // Only a blue result differs: a green result and any other value both give a GreenTheme. A
        // new theme object is built on every call.
        return getThemeType(context) == TYPE_BLUE ? new BlueTheme() : (getThemeType(context) == TYPE_GREEN ? new GreenTheme() : new GreenTheme());
    }

    /**
     * Solid selector background for buttons, chosen by theme; the stroke variant below follows the
     * same pattern.
     */
    public static Drawable getButtonSolidSelectDrawable(Context context) {
        Drawable drawable;
        switch (getThemeType(context)) {
            case TYPE_GREEN:
                drawable = context.getResources().getDrawable(R.drawable.select_button_green);
                break;
            case TYPE_BLUE:
                drawable = context.getResources().getDrawable(R.drawable.select_button_blue);
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.select_button_green);
                break;
        }
        return drawable;
    }

    public static Drawable getButtonStrokeSelectDrawable(Context context) {
        Drawable drawable;
        switch (getThemeType(context)) {
            case TYPE_GREEN:
                drawable = context.getResources().getDrawable(R.drawable.selector_btn_green_stroke);
                break;
            case TYPE_BLUE:
                drawable = context.getResources().getDrawable(R.drawable.selector_btn_blue_stroke);
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.selector_btn_green_stroke);
                break;
        }
        return drawable;
    }

    /**
     * A ColorStateList uses the first state set that matches, so a checked view gets the theme
     * color and an unchecked view the grey text color.
     */
    public static ColorStateList getCheckTextStateSelectDrawable(Context context) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked}, // unchecked
        };
        int[] colors = new int[]{
                getThemeTextColor(context),
                getThemePressTextColor(context)
        };
        return new ColorStateList(states, colors);
    }

    /**
     * A pressed view gets the theme color and a view that is not pressed gets grey.
     */
    public static ColorStateList getPressedTextStateSelectDrawable(Context context) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{-android.R.attr.state_pressed}, // not pressed
        };
        int[] colors = new int[]{
                getThemeTextColor(context),
                getThemePressTextColor(context)
        };
        return new ColorStateList(states, colors);
    }

    /**
     * The colors array is in the same order as the other builders, but the states are swapped, so
     * a view that is not pressed shows the theme color and a pressed view shows grey.
     */
    public static ColorStateList getPressedTextStateSelectReverseDrawable(Context context) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_pressed}, // not pressed
                new int[]{android.R.attr.state_pressed}, // pressed
        };
        int[] colors = new int[]{
                getThemeTextColor(context),
                getThemePressTextColor(context)
        };
        return new ColorStateList(states, colors);
    }


    /**
     * Text color is the top-bar theme color itself.
     */
    public static int getThemeTextColor(Context context) {
        return getThemeColor(context);
    }


    /**
     * Fixed grey that does not depend on the theme; it is the counterpart color in every state
     * list above.
     */
    public static int getThemePressTextColor(Context context) {
        return context.getResources().getColor(R.color.color_font_black_grey);
    }
}
