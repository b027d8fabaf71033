/*
 * A View that decodes an animated GIF from a raw resource or a content Uri into a Movie and draws
 * it on a loop. Each draw picks the frame from the time elapsed since the first draw, scales it to
 * fill the width or the height while centring it on the other axis, and invalidates so the next
 * frame follows.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class GifView extends View {

    // Flags
    private boolean fillWidth;
    private boolean fillHeight;

    // Animation start time
    private long startTime;

    private Movie movie;
    private InputStream inputStream;

    private Context context;

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Only the attribute at index 1 is checked; when it is "background", its value with the
        // leading "@" removed is parsed as the resource id to load.
        if (attrs.getAttributeName(1).equals("background")) {
            this.setGifImageResource(Integer.parseInt(attrs.getAttributeValue(1).substring(1)));

        }
    }

    private void loadMovie() {

        setFocusable(true);

        // Decoding reads from inputStream, so it must be set just before this call; requestLayout
        // lets the size be measured again.
        movie = Movie.decodeStream(inputStream);
        requestLayout();
    }

    public GifView(Context context) {
        super(context);
        this.context = context;
    }

    public int getGifHeight() {
        if (movie != null)
            return movie.height();
        return -1;
    }

    public int getGifWidth() {
        if (movie != null)
            return movie.width();
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float scale = 1f;
        int translateX = 0;
        int translateY = 0;
        long now = SystemClock.uptimeMillis();
        // The animation clock starts at the first draw.
        if (startTime == 0) {
            startTime = now;
        }
        if (movie != null) {
            int duration = movie.duration();
            // A zero duration would make the modulo below divide by zero, so 1000 ms is used
            // instead and the first frame is shown.
            if (duration == 0) {
                duration = 1000;
            }
            // The elapsed time wraps around the duration, so the animation loops.
            int relTime = (int) ((now - startTime) % duration);
            movie.setTime(relTime);
            // With neither flag set, the movie is drawn unscaled at the origin.
            if (fillWidth) {
                scale = ((float) this.getWidth()) / (float) movie.width();
                // A zero-width movie would make the scale infinite, so 1 is used instead.
                if (scale == Float.POSITIVE_INFINITY || scale == Float.NEGATIVE_INFINITY) {
                    scale = 1;
                }

                translateX = 0;

                float scaledHeight = getGifHeight() * scale;

                // Rounded centring offset in view pixels; it is then divided by scale because
                // canvas.scale also scales the draw coordinates. Example: a 400×300 view and a
                // 200×100 movie give scale 2 and scaledHeight 200, so the offset is (int)(150.5 −
                // 100.5) = 50 and then (int)(25 + 0.5) = 25.
                translateY = (int) (getHeight() / 2.0f + 0.5f - (scaledHeight / 2.0f + 0.5f));

                translateY = (int) ((translateY) / scale + 0.5f);

            } else if (fillHeight) {

                scale = ((float) this.getHeight()) / (float) movie.height();

                if (scale == Float.POSITIVE_INFINITY || scale == Float.NEGATIVE_INFINITY) {
                    scale = 1;
                }

                float scaledWidth = getGifWidth() * scale;

                translateX = (int) (getWidth() / 2.0f + 0.5f - (scaledWidth / 2.0f + 0.5f));

                translateX = (int) ((translateX) / scale + 0.5f);

                translateY = 0;

            }

            // Scaling the canvas here also scales the translate offsets passed to draw.
            canvas.scale(scale, scale);

            movie.draw(canvas, translateX, translateY);

            // Schedules the next redraw right away, which is what keeps the animation running.
            invalidate();
        }
    }

    /**
     * The two fill modes exclude each other: setting one flag clears the other.
     */
    public void setFillHeight(boolean fillHeight) {
        this.fillHeight = fillHeight;
        this.fillWidth = !this.fillHeight;
    }

    public void setFillWidth(boolean fillWidth) {
        this.fillWidth = fillWidth;
        this.fillHeight = !this.fillWidth;
    }

    public void setGifImageResource(int id) {
        // Ids of 0 or less are ignored and leave the current movie in place.
        if (id > 0) {
            this.inputStream = context.getResources().openRawResource(id);

            this.loadMovie();
        }
    }

    public void setGifImageUri(Uri imageUri) {
        try {
            this.inputStream = context.getContentResolver().openInputStream(imageUri);

            this.loadMovie();
        } catch (FileNotFoundException e) {
            Log.e("GifImageView", "File not found");
        }
    }
}
