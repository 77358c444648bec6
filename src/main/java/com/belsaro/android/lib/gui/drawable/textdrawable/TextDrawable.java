package com.belsaro.android.lib.gui.drawable.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Locale;

/**
 * Drawable showing a text (letters or an icon-font glyph) centred in a filled shape: rectangle,
 * rounded rectangle or circle, with an optional border. Built fluently:
 * <pre>
 * TextDrawable.builder().beginConfig().useFont(font).width(48).height(48).fontSize(40)
 *         .withBorder(0).textColor(Color.WHITE).endConfig().buildRect("A", Color.BLUE);
 * </pre>
 * Sizes are in pixels; a width/height of -1 (default) follows the bounds given to the drawable and
 * a font size of -1 takes half of the shape's smaller side.
 */
public class TextDrawable extends ShapeDrawable {

    private static final String TAG = "GLIB_TEXT_DRAWABLE";

    /**
     * Each RGB channel of the border is scaled to 90% of the fill, alpha unchanged; e.g. 200
     * becomes 180.
     */
    private static final float SHADE_FACTOR = 0.9f;

    private final Paint textPaint;
    private final Paint borderPaint;
    private final String text;
    private final int color;
    private final RectShape shape;
    private final int height;
    private final int width;
    private final int fontSize;
    private final float radius;
    private final int borderThickness;

    private TextDrawable(final Builder builder) {
        // The shape is the one set by the builder's last rect, round or roundRect call.
        super(builder.shape);

        shape = builder.shape;
        height = builder.height;
        width = builder.width;
        radius = builder.radius;

        // Uppercasing uses the default locale, so the result can differ by locale (e.g. Turkish
        // dotted I); a null text stays null.
        text = builder.toUpperCase && builder.text != null ? builder.text.toUpperCase(Locale.getDefault()) : builder.text;
        color = builder.color;
        fontSize = builder.fontSize;

        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.isBold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.font);
        // Centre alignment makes drawText's x the middle of the text, which draw() sets to w / 2.
        textPaint.setTextAlign(Paint.Align.CENTER);

        borderThickness = builder.borderThickness;
        borderPaint = new Paint();
        borderPaint.setColor(getDarkerShade(color));
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on its path, which is why drawBorder insets by half the thickness.
        borderPaint.setStrokeWidth(borderThickness);
        borderPaint.setAntiAlias(true);

        getPaint().setColor(color);
    }

    /**
     * @return a new builder for one drawable
     */
    public static IShapeBuilder builder() {
        return new Builder();
    }

    /**
     * @return the text drawn
     */
    public String getText() {
        return text;
    }

    /**
     * @return the fill colour of the shape
     */
    public int getColor() {
        return color;
    }

    private int getDarkerShade(final int color) {
        // The int cast truncates: a channel of 255 gives 229.5, stored as 229.
        return Color.argb(Color.alpha(color),
                (int) (SHADE_FACTOR * Color.red(color)),
                (int) (SHADE_FACTOR * Color.green(color)),
                (int) (SHADE_FACTOR * Color.blue(color)));
    }

    @Override
    public void draw(final Canvas canvas) {
        // The fill is drawn first, then the border, then the text, so the text is never covered.
        super.draw(canvas);
        final Rect r = getBounds();

        if (borderThickness > 0) {
            drawBorder(canvas);
        }

        // Saved so restoreToCount undoes the translation below and the canvas is returned as
        // received.
        final int count = canvas.save();
        canvas.translate(r.left, r.top);

        // Negative width or height follows the bounds; an explicit size centres the text in a box
        // of that size anchored at the bounds' top-left corner, even if the bounds are larger.
        final int w = this.width < 0 ? r.width() : this.width;
        final int h = this.height < 0 ? r.height() : this.height;
        // The default size is half the smaller side: a 48x40 box gives 20 px.
        final int size = this.fontSize < 0 ? (Math.min(w, h) / 2) : this.fontSize;
        textPaint.setTextSize(size);
        // ascent is negative and descent positive, so subtracting their mean lowers the baseline;
        // e.g. ascent -30 and descent 8 give h/2 + 11.
        if (text != null && !text.isEmpty()) {
            // Baseline so that the glyphs are centred vertically
            canvas.drawText(text, w / 2f, h / 2f - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        }

        canvas.restoreToCount(count);
    }

    private void drawBorder(final Canvas canvas) {
        final RectF rect = new RectF(getBounds());
        // The inset keeps the stroke inside the bounds; e.g. a thickness of 4 insets 2 px on each
        // side.
        rect.inset(borderThickness / 2f, borderThickness / 2f);

        // The shape's class chooses the outline; anything that is neither oval nor rounded gets a
        // plain rectangle.
        if (shape instanceof OvalShape) {
            canvas.drawOval(rect, borderPaint);
        } else if (shape instanceof RoundRectShape) {
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        } else {
            canvas.drawRect(rect, borderPaint);
        }
    }

    @Override
    public void setAlpha(final int alpha) {
        // The text paint's alpha is set here because super only applies it to the shape's fill
        // paint.
        textPaint.setAlpha(alpha);
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        textPaint.setColorFilter(cf);
        super.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because alpha and the oval or rounded corners can leave pixels
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 when no width was set, which reports no intrinsic size, so the given bounds decide.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    // ---------------------------------------------------------------------------------------------
    // Builder
    // ---------------------------------------------------------------------------------------------

    /**
     * Text and drawing settings, closed by {@link #endConfig()}.
     */
    public interface IConfigBuilder {
        IConfigBuilder width(int width);

        IConfigBuilder height(int height);

        IConfigBuilder textColor(int color);

        IConfigBuilder withBorder(int thickness);

        IConfigBuilder useFont(Typeface font);

        IConfigBuilder fontSize(int size);

        IConfigBuilder bold();

        IConfigBuilder toUpperCase();

        IShapeBuilder endConfig();
    }

    /**
     * Builds the drawable with the shape chosen before.
     */
    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    /**
     * Chooses the shape and builds the drawable.
     */
    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        IBuilder rect();

        IBuilder round();

        IBuilder roundRect(int radius);

        TextDrawable buildRect(String text, int color);

        TextDrawable buildRoundRect(String text, int color, int radius);

        TextDrawable buildRound(String text, int color);
    }

    private static class Builder implements IConfigBuilder, IShapeBuilder, IBuilder {

        /**
         * These are the defaults for unset options; settings and shape carry over if the same
         * builder builds again.
         */
        private String text = "";
        private int color = Color.GRAY;
        private int borderThickness = 0;
        private int width = -1;
        private int height = -1;
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private RectShape shape = new RectShape();
        private int textColor = Color.WHITE;
        private int fontSize = -1;
        private boolean isBold = false;
        private boolean toUpperCase = false;
        private float radius = 0;

        @Override
        public IConfigBuilder width(final int width) {
            this.width = width;
            return this;
        }

        @Override
        public IConfigBuilder height(final int height) {
            this.height = height;
            return this;
        }

        @Override
        public IConfigBuilder textColor(final int color) {
            this.textColor = color;
            return this;
        }

        @Override
        public IConfigBuilder withBorder(final int thickness) {
            // A negative thickness is clamped to 0, which turns the border off.
            this.borderThickness = Math.max(0, thickness);
            return this;
        }

        @Override
        public IConfigBuilder useFont(final Typeface font) {
            this.font = font;
            return this;
        }

        @Override
        public IConfigBuilder fontSize(final int size) {
            this.fontSize = size;
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            this.isBold = true;
            return this;
        }

        @Override
        public IConfigBuilder toUpperCase() {
            this.toUpperCase = true;
            return this;
        }

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public IBuilder rect() {
            this.shape = new RectShape();
            return this;
        }

        @Override
        public IBuilder round() {
            this.shape = new OvalShape();
            return this;
        }

        @Override
        public IBuilder roundRect(final int radius) {
            this.radius = radius;
            // The eight values are an x and a y radius for each of the four corners.
            final float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
            // Null inset and inner radii give a solid rounded rectangle.
            this.shape = new RoundRectShape(radii, null, null);
            return this;
        }

        @Override
        public TextDrawable buildRect(final String text, final int color) {
            rect();
            return build(text, color);
        }

        @Override
        public TextDrawable buildRoundRect(final String text, final int color, final int radius) {
            roundRect(radius);
            return build(text, color);
        }

        @Override
        public TextDrawable buildRound(final String text, final int color) {
            round();
            return build(text, color);
        }

        @Override
        public TextDrawable build(final String text, final int color) {
            this.color = color;
            // The text may be null; draw then skips the text and draws only the shape.
            this.text = text;
            return new TextDrawable(this);
        }
    }
}
