package com.belsaro.android.materialdialogs.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * One row of a {@link MaterialSimpleListAdapter}: an optional icon on a coloured circle, a text,
 * and an id the selection callback can switch on.
 */
public class MaterialSimpleListItem {

    /**
     * The item reads its values from its builder, so changing that builder after build() also
     * changes the item.
     */
    private final Builder builder;

    private MaterialSimpleListItem(final Builder builder) {
        this.builder = builder;
    }

    public Drawable getIcon() {
        return builder.icon;
    }

    public CharSequence getContent() {
        return builder.content;
    }

    /**
     * @return colour of the circle behind the icon (0: none)
     */
    @ColorInt
    public int getBackgroundColor() {
        return builder.backgroundColor;
    }

    public long getId() {
        return builder.id;
    }

    @Override
    public String toString() {
        return getContent() != null ? getContent().toString() : "(no content)";
    }

    public static class Builder {

        private final Context context;
        protected Drawable icon;
        protected CharSequence content;
        protected int backgroundColor;
        /**
         * Stays 0 unless id() is called.
         */
        protected long id;

        public Builder(final Context context) {
            this.context = context;
            // Default circle colour: every item with an icon gets a circle unless
            // backgroundColor(0) is passed.
            backgroundColor = Color.parseColor("#BCBCBC");
        }

        public Builder icon(final Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder icon(@DrawableRes final int iconRes) {
            // Resource id 0 clears the icon instead of looking up a drawable.
            return icon(iconRes == 0 ? null : ContextCompat.getDrawable(context, iconRes));
        }

        public Builder content(final CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(@StringRes final int contentRes) {
            // getText keeps any styling of the string resource.
            return content(context.getText(contentRes));
        }

        public Builder backgroundColor(@ColorInt final int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder id(final long id) {
            this.id = id;
            return this;
        }

        public MaterialSimpleListItem build() {
            return new MaterialSimpleListItem(this);
        }
    }
}
