/*
 * Stand-in for the tablet framework's android.view.SurfaceHolder, declaring only what NoteView
 * uses, the tablet's getBackgroundSurface() among it. It is seen by the compiler only: at run
 * time under Robolectric the real SurfaceHolder comes from android-all.
 */
package android.view;

public interface SurfaceHolder {

    interface Callback {
        void surfaceCreated(SurfaceHolder holder);

        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void surfaceDestroyed(SurfaceHolder holder);
    }

    void addCallback(Callback callback);

    Surface getSurface();

    Surface getBackgroundSurface();
}
