package com.valmera.gold_valley_zavod;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF resource in a loop (the loading spinner of Prog_dialog). Movie needs a
 * software layer. If the resource cannot be decoded, nothing is drawn.
 */
public class PlayGifView extends View {

    private Movie mMovie;
    private long mMovieStart = 0;

    public PlayGifView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public PlayGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setImageResource(int resId) {
        try (InputStream is = getResources().openRawResource(resId)) {
            mMovie = Movie.decodeStream(is);
        } catch (IOException e) {
            // Closing the resource stream failed; the decoded movie is kept.
        }
        mMovieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The GIF's own size is used unless the layout fixes the size.
        if (mMovie != null) {
            setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                    resolveSize(mMovie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie == null) return;

        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        // A GIF without timing information has duration 0 and shows its first frame.
        int relTime = duration > 0 ? (int) ((now - mMovieStart) % duration) : 0;
        mMovie.setTime(relTime);
        mMovie.draw(canvas, 0, 0);
        invalidate();
    }
}
