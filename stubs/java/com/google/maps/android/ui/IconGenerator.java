// Stand-in for maps-utils' IconGenerator (Play services can't run here): draws a text on a
// coloured box as a Bitmap, for use as a marker icon.
package com.google.maps.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class IconGenerator {
    private static final int[] TEXT_ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

    private final Context context;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public IconGenerator(Context context) {
        this.context = context;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Takes the text size and colour of a TextAppearance style. */
    public void setTextAppearance(int resId) {
        // Only text size and colour are read, while maps-utils applies the whole style to the
        // TextView it draws.
        TypedArray a = context.obtainStyledAttributes(resId, TEXT_ATTRS);
        textPaint.setTextSize(a.getDimension(0, textPaint.getTextSize()));
        textPaint.setColor(a.getColor(1, textPaint.getColor()));
        a.recycle();
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public Bitmap makeIcon(CharSequence text) {
        String s = text.toString();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(textPaint.measureText(s)) + paddingLeft + paddingRight);
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent) + paddingTop + paddingBottom);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole bitmap is filled as a plain box, while maps-utils' IconGenerator draws a
        // speech bubble with a pointer below the text.
        canvas.drawColor(color);
        canvas.drawText(s, paddingLeft, paddingTop - metrics.ascent, textPaint);
        return bitmap;
    }
}
