/*
 * Sizes a square drawing surface from the call's stream quality setting, prepares an off-screen
 * ARGB bitmap with its canvas and matrix, and hands frame drawing to a background renderer.
 * surfaceCreated fills in the sizes and the bitmap once the surface exists. The side and tile
 * sizes are public statics, readable without an instance.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peltadex.android.horizoncalllibrary.asynctask.CallTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class CallActivityHdSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    public static float surfaceSidePx = 0;
    public static float tileSidePx = 0;
    static final String TAG = CallActivityHdSurfaceView.class.getName();

    StreamProfile streamProfile;
    Bitmap bitmap;
	Bitmap overlayBitmap;
    Canvas canvas;
    Matrix matrix;
    int bitmapHeight;
    int bitmapWidth;
    boolean drawEnabled = true;
    private Executor executor;

    public CallActivityHdSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Scales by the screen's horizontal physical dpi over the 160 baseline. With an xdpi of 320,
     * 100 dp becomes round(100 * 2.0) = 200 px.
     */
    int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public void disableDrawing()
    {
        drawEnabled = false;
    }

    /**
     * Each call creates a new single-thread executor and runs one HdFrameRenderer on it with this
     * view, the task and the holder.
     */
    public void startDrawing(CallTask callAsyncTask)
    {
        // Gets the view's holder used to manage the surface.
        SurfaceHolder holder = getHolder();
    	// Draw in another async process.
        executor = Executors.newSingleThreadExecutor();
     	executor.execute(new HdFrameRenderer(this, callAsyncTask, holder));
    }

    @Override
    protected void onDraw(Canvas canvas){ }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	streamProfile = CallActivity.qualitySetting;
    	surfaceSidePx = dpToPx(streamProfile.getSide());
    	tileSidePx = dpToPx(streamProfile.getTileSize());

    	// Fixes size for surface view
        getHolder().setFixedSize((int)surfaceSidePx, (int)surfaceSidePx);

        setWillNotDraw(false);
         // we use draw to defined surfaceView size
        Canvas canvas = getHolder().lockCanvas();
        draw(canvas);
        getHolder().unlockCanvasAndPost(canvas);

        // create bitmap definitions
        bitmapWidth = getWidth();
    	bitmapHeight = getHeight();
        
        // The bitmap matches the view's current width and height, not the fixed surface size.
        // Drawing through this.canvas lands in it.
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas();
        this.canvas.setBitmap(bitmap);
        matrix = new Matrix();

    }

	@Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
