// Stand-in for the letter-tile library imported as textdrawable: TextDrawable, a Drawable that
// draws its text centred in white on a filled shape of its colour (a circle from buildRound),
// and the Builder that makes it.
package textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private final String text;
    private final boolean round;
    private final int cornerRadius;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color, boolean round, int cornerRadius) {
        this.text = text;
        this.round = round;
        this.cornerRadius = cornerRadius;
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        RectF area = new RectF(b);
        if (round) {
            canvas.drawOval(area, shapePaint);
        } else {
            canvas.drawRoundRect(area, cornerRadius, cornerRadius, shapePaint);
        }
        textPaint.setTextSize(Math.min(b.width(), b.height()) / 2f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = b.exactCenterY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, b.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int cornerRadius;

        Builder() {}

        /** Sets the corner radius (px) used for rectangular tiles. */
        public Builder roundRect(int radius) {
            this.cornerRadius = radius;
            return this;
        }

        /** A circle of {@code color} with {@code text} on it. */
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color, true, cornerRadius);
        }
    }
}
