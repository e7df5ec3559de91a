/*
 * Stand-in for the tablet framework's android.view.HandwrittenView, the SurfaceView that
 * NoteView extends. Not part of the library's jar; only what NoteView calls is here.
 */
package android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

public class HandwrittenView extends SurfaceView {

    public HandwrittenView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * This view's rectangle on the screen: left, top, right, bottom.
     */
    public Rect getLayoutRect() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + getWidth(),
                location[1] + getHeight());
    }
}
