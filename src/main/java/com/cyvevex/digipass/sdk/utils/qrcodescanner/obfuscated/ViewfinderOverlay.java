package com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

/**
 * This is the overlay applied to the camera preview.
 * It fills the view with the background color and clears a centered square viewfinder.
 */
public class ViewfinderOverlay extends View {

    private int viewWidth, viewHeight;
    private ShapeDrawable backgroundShape, clearShape = new ShapeDrawable(new RectShape());

    public ViewfinderOverlay(Context context, int backgroundColor) {
        super(context);
        //Initialize object
        clearShape.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        clearShape.getPaint().setStrokeWidth(8);
        clearShape.getPaint().setAntiAlias(true);
        // CLEAR erases whatever lies under the shape, so it punches a transparent square through
        // the background to show the preview.
        clearShape.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        backgroundShape = new ShapeDrawable(new RectShape());
        backgroundShape.getPaint().setColor(backgroundColor);

        //Set filterTouchesWhenObscured = true to make sure the scanner can't be used over an overlay.
        setFilterTouchesWhenObscured(true);
    }


    @Override
    public void onDraw(Canvas canvas) {
        //Calculate the rect for the Viewfinder transparent rect and draw it's frame.

        viewWidth = ((View) getParent()).getWidth();
        viewHeight = ((View) getParent()).getHeight();
        int longSide = Math.max(viewWidth, viewHeight);
        int shortSide = Math.min(viewWidth, viewHeight);
        // Side is half the long side, capped just below the short side. Example: 1080x1920 gives
        // 960, while 400x1000 gives (800 - 2) / 2 = 399.
        int squareDimension = (longSide / 2 > shortSide ? shortSide * 2 - 2 : longSide) / 2;
        int leftBound = (viewWidth - squareDimension) / 2, topBound = (viewHeight - squareDimension) / 2;
        clearShape.setBounds(leftBound, topBound, leftBound + squareDimension, squareDimension + topBound);
        backgroundShape.setBounds(0, 0, viewWidth, viewHeight);

        // The background must be drawn first; the clear square then removes part of it. Swapping
        // the order would leave the whole view covered.
        backgroundShape.draw(canvas);
        clearShape.draw(canvas);
    }

}
