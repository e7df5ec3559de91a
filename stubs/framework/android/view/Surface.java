/*
 * Stand-in for the tablet framework's android.view.Surface, declaring only the handwriting
 * members NoteView calls. It is seen by the compiler only: at run time under Robolectric the
 * real Surface comes from android-all, which lacks these members.
 */
package android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Surface {

    public native Canvas startHandwritten();

    public native void stopHandwritten(Canvas canvas);

    public native Bitmap getHandwrittenBitmap();

    public native Canvas lockHandwrittenBgCanvas();

    public native void unlockHandwrittenBgCanvas(Canvas canvas);

    public native Canvas getHandwrittenGray8Canvas();

    public native void setWindowFocus(boolean hasFocus);
}
