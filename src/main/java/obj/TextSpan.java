/*
 * A character span that sets text color, background color and size on the paint, each only when
 * its flag is on, and always sets fake bold.
 */
package obj;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class TextSpan extends CharacterStyle {
    private int textColor = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;
    private float textSizeValue = 18.0F;
    private boolean fakeBold = false;
    private boolean colorEnabled = false;
    private boolean backgroundEnabled = false;
    private boolean sizeEnabled = false;

    /**
     * The context argument isn't used.
     */
    public TextSpan(Context context) {
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        if (colorEnabled) {
            tp.setColor(textColor);
        }
        if (backgroundEnabled) {
            tp.bgColor = backgroundColor;
        }
        if (sizeEnabled) {
            tp.setTextSize(textSizeValue);
        }
        // No flag gates this, so its false default clears any fake bold set earlier on the paint.
        tp.setFakeBoldText(fakeBold);
    }
}
