/*
 * Vertical letter index: the view's height is split into equal cells, one per string, and the
 * touch's Y position picks the cell. While the finger is down, each newly entered cell is sent to
 * the listener and shown in the optional hint TextView. Lifting or cancelling clears the choice,
 * hides the hint and redraws.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Letter index beside a contact list: touching or sliding over a letter reports it and shows it
 * in the hint text view until the finger is lifted.
 */
public class CSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private List<String> indexChar = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted letter, or -1 when none; reset by setIndexChar and when the touch
     * ends.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CSideBar(Context context) {
        this(context, null);
    }

    public CSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The letters to show, top to bottom.
     */
    public void setIndexChar(List<String> indexChar) {
        // The list is kept as given, not copied, and must not be null, since onDraw and
        // onTouchEvent read its size.
        this.indexChar = indexChar;
        choose = -1;
        invalidate();
    }

    /**
     * The view that shows the touched letter while the finger is down.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = indexChar.size();
        if (size == 0) {
            return;
        }
        // Example: height 260 with 26 letters gives cell 10, so letter 3 is centred at y 35.
        // Subtracting half of ascent plus descent lowers the baseline so the glyph sits in the
        // middle of its cell.
        float cell = (float) getHeight() / size;
        for (int i = 0; i < size; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
            canvas.drawText(indexChar.get(i), getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = indexChar.size();
        // Returning false here leaves the gesture to other views.
        if (size == 0 || getHeight() == 0) {
            return false;
        }
        // Example: y 125, height 260 and 26 letters give 12.5, cut to 12. The int cast rounds
        // toward zero, so a touch just above the top still maps to 0, while points further out
        // fall outside 0..size-1 and are ignored below.
        int index = (int) (event.getY() / getHeight() * size);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 lets the next touch report even the letter that was last chosen.
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                break;
            default:
                // Each letter is reported once while the finger stays on it.
                if (index != choose && index >= 0 && index < size) {
                    choose = index;
                    String letter = indexChar.get(index);
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letter);
                    }
                    if (textView != null) {
                        textView.setText(letter);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }
}
