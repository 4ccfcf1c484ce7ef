/*
 * Paints the suggestions side by side and maps a tap back to a word using the same widths.
 * setSuggestions keeps a copy and repaints. onDraw and onTouchEvent both step x by measureText, so
 * the painted spans and the tapped spans agree. A lift inside a span passes that span's index to
 * the service's pickSuggestionManually.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The suggestion bar above the keys: the words in a row, each as wide as its text with the padding
 * that the service gives it. A tap on a word hands its index to the service.
 */
public class CandidateView extends View {
    private SoftKeyboard mService;
    private ArrayList<String> mSuggestions = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBackground;

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text is 18 scaled pixels, so it follows the user's font scale; onMeasure's height is
        // derived from it.
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setService(SoftKeyboard service) {
        mService = service;
    }

    public void setColors(int background, int text) {
        mBackground = background;
        mPaint.setColor(text);
        invalidate();
    }

    public void setSuggestions(ArrayList<String> suggestions, boolean completions, boolean typedWordValid) {
        // A copy is stored so later changes to the caller's list cannot alter what is drawn or
        // hit-tested; null leaves the bar empty.
        mSuggestions = suggestions == null ? new ArrayList<>() : new ArrayList<>(suggestions);
        invalidate();
    }

    public void clear() {
        setSuggestions(null, false, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is two lines of font spacing, e.g. 25 px spacing gives 50 px. resolveSize with 0
        // takes the width only when the parent sets it exactly, and gives 0 otherwise.
        int height = (int) (mPaint.getFontSpacing() * 2);
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackground);
        float x = 0;
        // Ascent is negative, so this centres the glyph box: height 50, ascent -19 and descent 5
        // give y = (50 + 19 - 5) / 2 = 32.
        float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
        for (String word : mSuggestions) {
            canvas.drawText(word, x, y, mPaint);
            // No gap is added between words, so any spacing must be inside the strings themselves.
            x += mPaint.measureText(word);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift picks a word, and only after setService. Every event still returns true,
        // so the lift that follows a down is delivered here.
        if (event.getAction() == MotionEvent.ACTION_UP && mService != null) {
            float right = 0;
            for (int i = 0; i < mSuggestions.size(); i++) {
                right += mPaint.measureText(mSuggestions.get(i));
                // Word i spans from the sum of the earlier widths up to right; a touch past the
                // last word picks nothing.
                if (event.getX() < right) {
                    mService.pickSuggestionManually(i);
                    break;
                }
            }
        }
        return true;
    }
}
