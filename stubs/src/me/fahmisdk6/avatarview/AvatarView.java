// Stand-in for the AvatarView library (no registry serves it): a round letter avatar that shows
// the first letter of the bound name; the app shows it when an artist's picture fails to load.
package me.fahmisdk6.avatarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AvatarView extends View {

    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String letter = "";

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the name's first letter; the picture address is not loaded. */
    public void bind(String name, String pictureUrl) {
        letter = name == null || name.trim().isEmpty() ? "" : name.trim().substring(0, 1).toUpperCase();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circle);
        text.setTextSize(r);
        canvas.drawText(letter, getWidth() / 2f, getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
