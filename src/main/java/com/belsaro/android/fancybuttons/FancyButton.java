package com.belsaro.android.fancybuttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Logger;

/**
 * A flat button made of an optional icon and a text, with rounded corners, an optional border and
 * state colours (pressed, disabled).
 * <p>
 * In layouts it reads these attributes of the app namespace (res-auto) by name: fb_text,
 * fb_textColor, fb_textSize (sp), fb_textAllCaps, fb_textStyle (normal|bold|italic),
 * fb_defaultColor, fb_focusColor, fb_disabledColor, fb_disabledTextColor, fb_borderColor,
 * fb_borderWidth (dp), fb_radius (dp), fb_iconResource, fb_iconColor, fb_iconPosition
 * (left|right|top|bottom), fb_iconPaddingLeft/Right/Top/Bottom (dp); and android:text when
 * fb_text is missing. Values may be literals ("#FF0000", "12dp", "Sign in") or references
 * ("@color/x", "@string/y", "@drawable/z").
 * <p>
 * A button whose layout gives no fb_defaultColor takes the accent colour applied by
 * {@link ColorHelper#applyAccentColor(View, int)}.
 */
public class FancyButton extends LinearLayout {

    public static final String TAG = "FANCY_BUTTON";

    private static final String NS_APP = "http://schemas.android.com/apk/res-auto";
    private static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";

    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;
    public static final int POSITION_TOP = 3;
    public static final int POSITION_BOTTOM = 4;

    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#3F51B5");
    private static final int DEFAULT_DISABLED_COLOR = Color.parseColor("#F6F7F9");
    private static final int DEFAULT_DISABLED_TEXT_COLOR = Color.parseColor("#BEC2C9");

    // Colours
    private int mDefaultBackgroundColor = DEFAULT_BACKGROUND_COLOR;
    /**
     * 0 means no focus colour: no pressed or focused state, and the ripple uses a darker default
     * colour. Fully transparent black cannot be chosen as a focus colour.
     */
    private int mFocusBackgroundColor = 0;
    private int mDisabledBackgroundColor = DEFAULT_DISABLED_COLOR;
    private int mDisabledTextColor = DEFAULT_DISABLED_TEXT_COLOR;
    private int mDefaultTextColor = Color.WHITE;
    /**
     * 0 means the icon is not tinted.
     */
    private int mDefaultIconColor = 0;
    /**
     * These flags record colours chosen in the layout or in code, so applyAccentColor does not
     * override them.
     */
    private boolean mCustomBackgroundColor = false;
    private boolean mCustomTextColor = false;

    // Shape
    private int mBorderColor = Color.TRANSPARENT;
    private int mBorderWidth = 0;
    private int mRadius = 0;

    // Text
    private CharSequence mText = null;
    /**
     * Kept in sp; rebuildChildren passes it to setTextSize in sp.
     */
    private float mTextSizeSp = 15;
    private boolean mTextAllCaps = false;
    private int mTextStyle = Typeface.NORMAL;

    // Icon
    private Drawable mIcon = null;
    private int mIconPosition = POSITION_LEFT;
    private int mIconPaddingLeft;
    private int mIconPaddingRight;
    private int mIconPaddingTop;
    private int mIconPaddingBottom;

    private ImageView mIconView = null;
    private FancyButtonTextView mTextView = null;
    /**
     * Set the first time the text is ellipsized while the icon shows. Afterwards the icon is not
     * hidden again.
     */
    private boolean mIconHiddenForText = false;

    public FancyButton(final Context context) {
        this(context, null);
    }

    public FancyButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must come before readAttributes, so fb_iconPaddingRight can override this 10 dp default.
        mIconPaddingRight = dpToPx(10);
        // Attributes are read before initView, because the children and background are built from
        // these fields.
        readAttributes(attrs);
        initView();
    }

    // ---------------------------------------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------------------------------------

    private void readAttributes(final AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // On any failure, fields read so far are kept and the rest stay at their defaults.
        try {
            mText = readText(attrs, NS_APP, "fb_text");
            if (mText == null) {
                mText = readText(attrs, NS_ANDROID, "text");
            }

            Integer c = readColor(attrs, "fb_defaultColor");
            if (c != null) {
                mDefaultBackgroundColor = c;
                mCustomBackgroundColor = true;
            }
            c = readColor(attrs, "fb_focusColor");
            if (c != null) mFocusBackgroundColor = c;
            c = readColor(attrs, "fb_disabledColor");
            if (c != null) mDisabledBackgroundColor = c;
            c = readColor(attrs, "fb_disabledTextColor");
            if (c != null) mDisabledTextColor = c;
            c = readColor(attrs, "fb_textColor");
            if (c != null) {
                mDefaultTextColor = c;
                mCustomTextColor = true;
            }
            c = readColor(attrs, "fb_iconColor");
            if (c != null) mDefaultIconColor = c;
            c = readColor(attrs, "fb_borderColor");
            if (c != null) mBorderColor = c;

            Float f = readDimension(attrs, "fb_textSize", TypedValue.COMPLEX_UNIT_SP);
            // readDimension returns pixels, and dividing by scaledDensity gives sp again: "18sp"
            // at scaledDensity 2 is 36 px, giving 18.
            if (f != null) mTextSizeSp = f / getResources().getDisplayMetrics().scaledDensity;
            f = readDimension(attrs, "fb_borderWidth", TypedValue.COMPLEX_UNIT_DIP);
            if (f != null) mBorderWidth = Math.round(f);
            f = readDimension(attrs, "fb_radius", TypedValue.COMPLEX_UNIT_DIP);
            if (f != null) mRadius = Math.round(f);
            f = readDimension(attrs, "fb_iconPaddingLeft", TypedValue.COMPLEX_UNIT_DIP);
            if (f != null) mIconPaddingLeft = Math.round(f);
            f = readDimension(attrs, "fb_iconPaddingRight", TypedValue.COMPLEX_UNIT_DIP);
            if (f != null) mIconPaddingRight = Math.round(f);
            f = readDimension(attrs, "fb_iconPaddingTop", TypedValue.COMPLEX_UNIT_DIP);
            if (f != null) mIconPaddingTop = Math.round(f);
            f = readDimension(attrs, "fb_iconPaddingBottom", TypedValue.COMPLEX_UNIT_DIP);
            if (f != null) mIconPaddingBottom = Math.round(f);

            mTextAllCaps = attrs.getAttributeBooleanValue(NS_APP, "fb_textAllCaps", false);

            final String style = attrs.getAttributeValue(NS_APP, "fb_textStyle");
            if (style != null) {
                mTextStyle = parseTextStyle(style);
            }

            final String position = attrs.getAttributeValue(NS_APP, "fb_iconPosition");
            if (position != null) {
                mIconPosition = parseIconPosition(position);
            }

            // Only a resource reference works here. A literal value leaves the button without an
            // icon.
            final int iconRes = attrs.getAttributeResourceValue(NS_APP, "fb_iconResource", 0);
            if (iconRes != 0) {
                mIcon = ContextCompat.getDrawable(getContext(), iconRes);
            }
        } catch (Exception e) {
            Logger.e(TAG, e, "readAttributes() failed");
        }
    }

    private CharSequence readText(final AttributeSet attrs, final String ns, final String name) {
        // A resource reference takes precedence over a literal string.
        final int res = attrs.getAttributeResourceValue(ns, name, 0);
        if (res != 0) {
            return getResources().getText(res);
        }
        return attrs.getAttributeValue(ns, name);
    }

    private Integer readColor(final AttributeSet attrs, final String name) {
        final int res = attrs.getAttributeResourceValue(NS_APP, name, 0);
        if (res != 0) {
            return ContextCompat.getColor(getContext(), res);
        }
        final String value = attrs.getAttributeValue(NS_APP, name);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        // The sentinel parseColor returns on failure. A colour that parses to exactly this value
        // is dropped as invalid.
        final int invalid = 0x00123456;
        final int color = ColorHelper.parseColor(value, invalid);
        return color == invalid ? null : color;
    }

    /**
     * @return the dimension in pixels; a bare number is taken in the default unit
     */
    private Float readDimension(final AttributeSet attrs, final String name, final int defaultUnit) {
        final int res = attrs.getAttributeResourceValue(NS_APP, name, 0);
        if (res != 0) {
            return getResources().getDimension(res);
        }
        final String value = attrs.getAttributeValue(NS_APP, name);
        if (value == null) {
            return null;
        }
        // The unit suffix is stripped before parsing: "12dp" at density 2 gives 24 px. An unknown
        // suffix fails the parse, is logged, and gives null.
        String v = value.trim().toLowerCase();
        int unit = defaultUnit;
        if (v.endsWith("dip")) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
            v = v.substring(0, v.length() - 3);
        } else if (v.endsWith("dp")) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
            v = v.substring(0, v.length() - 2);
        } else if (v.endsWith("sp")) {
            unit = TypedValue.COMPLEX_UNIT_SP;
            v = v.substring(0, v.length() - 2);
        } else if (v.endsWith("px")) {
            unit = TypedValue.COMPLEX_UNIT_PX;
            v = v.substring(0, v.length() - 2);
        } else if (v.endsWith("pt")) {
            unit = TypedValue.COMPLEX_UNIT_PT;
            v = v.substring(0, v.length() - 2);
        }
        try {
            // A bare number takes the default unit: "8" for fb_radius means 8 dp.
            return TypedValue.applyDimension(unit, Float.parseFloat(v.trim()), getResources().getDisplayMetrics());
        } catch (NumberFormatException e) {
            Logger.w(TAG, "Invalid dimension {}='{}'", name, value);
            return null;
        }
    }

    private static int parseTextStyle(final String style) {
        int result = Typeface.NORMAL;
        final String s = style.toLowerCase();
        if (s.contains("bold")) result |= Typeface.BOLD;
        if (s.contains("italic")) result |= Typeface.ITALIC;
        // Enum/flag values compiled to numbers
        if (s.matches("\\d+")) result = Integer.parseInt(s);
        return result;
    }

    private static int parseIconPosition(final String position) {
        // The numbers match the POSITION_ constants. Anything unknown means left.
        switch (position.toLowerCase()) {
            case "right":
            case "2":
                return POSITION_RIGHT;
            case "top":
            case "3":
                return POSITION_TOP;
            case "bottom":
            case "4":
                return POSITION_BOTTOM;
            default:
                return POSITION_LEFT;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // View
    // ---------------------------------------------------------------------------------------------

    private void initView() {
        setClickable(true);
        setFocusable(true);
        // The default padding applies only when all four sides are 0. One non-zero side keeps the
        // layout's padding as it is.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0 && getPaddingTop() == 0 && getPaddingBottom() == 0) {
            setPadding(dpToPx(20), dpToPx(10), dpToPx(20), dpToPx(10));
        }
        rebuildChildren();
        setupBackground();
    }

    private void rebuildChildren() {
        // Children of this view are only its own icon and text: anything else added in the layout
        // is kept after them
        if (mIconView != null) removeView(mIconView);
        if (mTextView != null) removeView(mTextView);

        final boolean vertical = (mIconPosition == POSITION_TOP || mIconPosition == POSITION_BOTTOM);
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        setGravity(Gravity.CENTER);

        mTextView = new FancyButtonTextView(getContext());
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp);
        mTextView.setAllCaps(mTextAllCaps);
        mTextView.setTypeface(mTextView.getTypeface(), mTextStyle);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setMaxLines(2);
        // Duplicating the parent state lets the children follow the pressed and enabled states of
        // the button.
        mTextView.setDuplicateParentStateEnabled(true);
        mTextView.setText(mText);
        // Empty text is hidden, so an icon-only button centres the icon.
        mTextView.setVisibility(TextUtils.isEmpty(mText) ? GONE : VISIBLE);
        mTextView.setEllipsesListener(ellipsized -> {
            // When the text does not fit, the icon gives up its room once; a new text shows it
            // again
            if (ellipsized && mIconView != null && mIconView.getVisibility() == VISIBLE && !mIconHiddenForText) {
                mIconHiddenForText = true;
                // Posted, so the visibility changes after the current message rather than inside
                // the listener call.
                post(() -> {
                    if (mIconView != null) mIconView.setVisibility(GONE);
                });
            }
        });

        mIconView = new ImageView(getContext());
        mIconView.setDuplicateParentStateEnabled(true);
        mIconView.setImageDrawable(mIcon);
        mIconView.setPadding(mIconPaddingLeft, mIconPaddingTop, mIconPaddingRight, mIconPaddingBottom);
        mIconView.setVisibility(mIcon == null ? GONE : VISIBLE);

        final LayoutParams wrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wrap.gravity = Gravity.CENTER;
        final LayoutParams wrapText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wrapText.gravity = Gravity.CENTER;

        if (mIconPosition == POSITION_RIGHT || mIconPosition == POSITION_BOTTOM) {
            // Indices 0 and 1 keep the icon and text ahead of any other children.
            addView(mTextView, 0, wrapText);
            addView(mIconView, 1, wrap);
        } else {
            addView(mIconView, 0, wrap);
            addView(mTextView, 1, wrapText);
        }
        applyContentColors();
    }

    private void applyContentColors() {
        final int textColor = isEnabled() ? mDefaultTextColor : mDisabledTextColor;
        if (mTextView != null) {
            mTextView.setTextColor(textColor);
        }
        if (mIconView != null) {
            // A disabled icon is always tinted in the disabled text colour. An enabled icon with
            // no icon colour has its tint cleared.
            final int iconColor = isEnabled() ? mDefaultIconColor : mDisabledTextColor;
            if (iconColor != 0) {
                mIconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            } else {
                mIconView.clearColorFilter();
            }
        }
    }

    private void setupBackground() {
        final GradientDrawable normal = createShape(mDefaultBackgroundColor);
        final GradientDrawable disabled = createShape(mDisabledBackgroundColor);

        final StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first matching entry. Disabled comes first so it wins over
        // pressed or focused; the empty set matches everything and must stay last.
        states.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        if (mFocusBackgroundColor != 0) {
            final GradientDrawable focused = createShape(mFocusBackgroundColor);
            states.addState(new int[]{android.R.attr.state_pressed}, focused);
            states.addState(new int[]{android.R.attr.state_focused}, focused);
        }
        states.addState(new int[]{}, normal);

        // Ripple in the focus colour (or a darker default colour) over the state background
        final int rippleColor = (mFocusBackgroundColor != 0) ? mFocusBackgroundColor
                : ColorHelper.getDarkerColor(mDefaultBackgroundColor, 20);
        // The white mask has the same corners, so the ripple stays inside the rounded shape.
        final GradientDrawable mask = createShape(Color.WHITE);
        super.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), states, mask));
    }

    private GradientDrawable createShape(final int color) {
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // mRadius is in pixels; it was converted from dp on reading.
        shape.setCornerRadius(mRadius);
        shape.setColor(color);
        // A border needs a positive width. A border colour alone draws nothing.
        if (mBorderWidth > 0) {
            shape.setStroke(mBorderWidth, mBorderColor);
        }
        return shape;
    }

    private int dpToPx(final float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Text and icon colours are plain values, not state lists, so they are reapplied here. The
        // background follows through refreshDrawableState.
        applyContentColors();
        refreshDrawableState();
    }

    // ---------------------------------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------------------------------

    @Override
    public void setBackgroundColor(final int color) {
        // The colour becomes the rounded normal background instead of a plain fill, and it counts
        // as a custom colour.
        mDefaultBackgroundColor = color;
        mCustomBackgroundColor = true;
        setupBackground();
    }

    /**
     * @return true when the background colour was chosen in the layout or in code, so the accent
     * colour must not replace it
     */
    public boolean hasCustomBackgroundColor() {
        return mCustomBackgroundColor;
    }

    /**
     * Takes the accent colour as background, a darker shade when pressed, and (unless a text
     * colour was chosen) white or black text, whichever reads better on it. The button still
     * counts as not having its own colour, so a later accent colour replaces this one.
     */
    public void applyAccentColor(final int color) {
        mDefaultBackgroundColor = color;
        // Replaces any fb_focusColor from the layout.
        mFocusBackgroundColor = ColorHelper.getDarkerColor(color, 15);
        // A text colour chosen in the layout or in code is kept.
        if (!mCustomTextColor) {
            mDefaultTextColor = ColorHelper.getContrastColor(color);
        }
        setupBackground();
        applyContentColors();
    }
}
