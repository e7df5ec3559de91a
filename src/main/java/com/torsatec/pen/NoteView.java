/*
 * View that connects the stylus input service to a set of layered bitmaps. Surface callbacks drive
 * its lifecycle: surfaceCreated sets up the handwritten, gray8, background and blend canvases,
 * starts the input thread and connects to HandwrittenManager; surfaceChanged works out the
 * rotation and maps the layout rectangle into the panel frame; surfaceDestroyed undoes all of it.
 * onInputTouch filters raw events by focus, touch state and tool, converts them to view-local
 * PenPoints and queues them under the queue lock with a notify. onDraw renders a batch with the
 * current pen, and inValidateNoteView turns the resulting FlushInfo into a blend and a commit,
 * collecting pen dirty areas that are committed when the pen leaves hover range.
 */
package com.torsatec.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Trace;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HandwrittenView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 * 对手写层的进一步封装
 */
public class NoteView extends HandwrittenView implements
        SurfaceHolder.Callback, InputListener {

    private static final String TAG = "NoteView";
    /**
     * Set by the first down and cleared only on focus loss; until a down arrives every event is
     * dropped.
     */
    private boolean touchActive;

    private final Context mContext;

    /** 铅笔模式 */
    public static final int DRAW_PEN_MODE = 1;
    /** 橡皮擦模式 */
    public static final int DRAW_RUBBER_MODE = 1 << 1;
    /** 悬停 */
    public static final int ACTION_NEAR = 0;
    /** 按下 */
    public static final int ACTION_DOWN = 1;
    /** 移动 */
    public static final int ACTION_MOVE = 2;
    /** 抬起 */
    public static final int ACTION_UP = 3;
    /** 离开悬停范围 */
    public static final int ACTION_LEAVE = 4;

    /** 屏幕方向（显示旋转加上 ro.sf.rotation） */
    private int rotation;
    /**
     * screenWidth and screenHeight are in the unrotated panel frame; canvasWidth and canvasHeight
     * are the view size, swapped for 90 and 270.
     */
    private int screenWidth, screenHeight, canvasWidth, canvasHeight;
    private Painter renderer;
    private int mWidth, mHeight;

    // Background surface
    private Surface backgroundSurface;

    /**
     * Guards setup and teardown so repeated surface callbacks do not start or release anything
     * twice; volatile because it may be read from other threads.
     */
    volatile boolean handwrittenStarted;

    // Handwritten surface
    private Surface surface;

    // Canvas for CPU rendering
    private Canvas mCanvas, backgroundCanvas, blendCanvas, gray8Canvas;

    private Bitmap handwrittenBitmap, backgroundBitmap, blendBitmap;

    /**
     * onInputTouch adds to it only while holding its monitor and notifies waiters after each add.
     */
    LinkedList<PenPoint> pointQueue;
    private Thread inputThread;

    // Layout rectangle of this View on screen
    private Rect drawRect;

    private BasePen pen;

    private BasePen defaultPen;

    private Bitmap foreground;

    private Bitmap background;

    /**
     * Filled in setupCanvases with the handwritten canvas at index 0 and the gray8 canvas at index
     * 1; drawDefaultBackground also paints into it.
     */
    Canvas[] canvases;

    // Accumulated dirty region of pen strokes
    private Rect dirtyRegion;

    // Reflush dirty region when the pen leaves the hover range
    private boolean reflushDirtyEnabled;

    private WindowManager windowManager;

    private boolean mHasWindowFocus;

    /**
     * These two flags arbitrate between tool 2 and the other tools so that only one of them is
     * queued at a time.
     */
    private boolean penTouching, rubberActive;

    public NoteView(Context context) {
        this(context, null);
    }

    public NoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NoteView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // Skips all setup inside layout editors, leaving the fields null.
        if (isInEditMode())
            return;

        initView(context);
    }

    private void initView(Context context) {
        Log.v(TAG, "NoteView init");
        inputThread = null;
        touchActive = false;
        handwrittenStarted = false;
        reflushDirtyEnabled = false;
        mHasWindowFocus = false;
        penTouching = rubberActive = false;

        drawRect = new Rect();
        dirtyRegion = new Rect();
        pointQueue = new LinkedList<PenPoint>();
        canvases = new Canvas[2];

        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        renderer = new Painter();
        defaultPen = new SimplePen();
        pen = defaultPen;

        getHolder().addCallback(this);
    }

    /**
     * Combines the display rotation with the ro.sf.rotation offset; e.g. display rotation 1 and an
     * offset of 270 give (90 + 270) % 360 = 0. The property must parse as an integer, since a null
     * or non-numeric value makes parseInt throw.
     */
    private void updateScreenMetrics() {
        rotation = (90 * windowManager.getDefaultDisplay().getRotation() + Integer
                .parseInt(getSystemProperty("ro.sf.rotation"))) % 360;

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // Real metrics are in the current orientation, so for 90 and 270 they are swapped in place
        // without a temporary: 1920x1080 gives w 3000, then h 1920, then w 1080.
        if (rotation == 90 || rotation == 270) {
            screenWidth += screenHeight;
            screenHeight = screenWidth - screenHeight;
            screenWidth -= screenHeight;
        }

        Log.d(TAG, " screen:(" + screenWidth + "," + screenHeight
                + "),rotation: " + rotation);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG, "surfaceCreated,mHandwrittenStarted=" + handwrittenStarted);
        // onCreate runs on every surface creation, even when setup below is skipped.
        onCreate();

        // Runs setup once per session; surfaceDestroyed clears the flag again.
        if (!handwrittenStarted) {
            surface = holder.getSurface();
            backgroundSurface = holder.getBackgroundSurface();
            // Zeroed so the first surfaceChanged takes the plain path instead of the restart path.
            mWidth = 0;
            mHeight = 0;
            setupCanvases();
            startInputThread();
            String version = HandwrittenManager.getVersion();
            Log.d(TAG, "Handwritten sevice version: " + version);
            HandwrittenManager.connect();
            HandwrittenManager.registerInputListener(this);
            onCreated();
            // Set last, after onCreated, so the hook runs before the session counts as started.
            handwrittenStarted = true;
        }
    }

    public void onCreate() {

    }

    public void onCreated() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Turns false on a restart, so the redraw below does not also commit the whole view.
        boolean needRefresh = true;
        Log.v(TAG, "surfaceChanged  width:" + width + " height:" + height
                + " format:" + format + "location:" + getLayoutRect());
        // A size change on an already sized surface rebuilds everything: disconnect, release and
        // recreate the canvases, then reconnect.
        if (mWidth > 0 && mWidth > 0 && (mWidth != width || mHeight != height)) {
            Log.w(TAG, "restart handwritten");
            HandwrittenManager.disconnect();
            releaseCanvases();

            setupCanvases();
            HandwrittenManager.connect();
            needRefresh = false;
        }
        updateScreenMetrics();
        mWidth = width;
        mHeight = height;
        // Canvas dimensions follow the panel frame, so they are the view size swapped when rotated
        // by 90 or 270.
        if (rotation == 90 || rotation == 270) {
            canvasWidth = mHeight;
            canvasHeight = mWidth;
        } else {
            canvasWidth = mWidth;
            canvasHeight = mHeight;
        }
        // The layout rect is in display coordinates; the service gets it mapped into the panel
        // frame, and later input is tested against this mapped rect.
        drawRect = adjustRectForRotation(getLayoutRect());
        HandwrittenManager.setLayoutRect(drawRect);

        // Redraws background and foreground and recomposites the layers.
        refreshCanvases(true, needRefresh);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed,mHandwrittenStarted="
                + handwrittenStarted);
        // Tears down only for the surface that setup used, and only while a session is running.
        if (surface == holder.getSurface() && handwrittenStarted) {
            onDestroy();
            HandwrittenManager.unregisterInputListener(this);
            HandwrittenManager.disconnect();
            stopInputThread();
            releaseCanvases();

            surface = null;
            // An empty drawRect makes refreshCanvases skip its work until the next surfaceChanged
            // sets it again.
            drawRect.setEmpty();
            onDestroyed();
            handwrittenStarted = false;
        }
    }

    public void onDestroy() {

    }

    public void onDestroyed() {

    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Kept for onInputTouch, which drops input without focus, and for setupCanvases, which
        // passes it to the surface.
        this.mHasWindowFocus = hasWindowFocus;
        Log.d(TAG, "HandwrittenView.onWindowFocusChanged: " + hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.d(TAG, "visibility=" + visibility);
    }

    private void setupCanvases() {
        // Does nothing until surfaceCreated has stored a surface.
        if (surface != null) {
            mCanvas = surface.startHandwritten();
            renderer.fillBackground(mCanvas, Color.WHITE);

            handwrittenBitmap = surface.getHandwrittenBitmap();

            backgroundCanvas = backgroundSurface.lockHandwrittenBgCanvas();
            renderer.fillBackground(backgroundCanvas, Color.WHITE);
            backgroundBitmap = backgroundSurface.getHandwrittenBitmap();
            gray8Canvas = surface.getHandwrittenGray8Canvas();

            canvases[0] = mCanvas;
            canvases[1] = gray8Canvas;

            // Sized like the handwritten bitmap so the layers composite pixel for pixel.
            blendBitmap = Bitmap.createBitmap(handwrittenBitmap.getWidth(),
                    handwrittenBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            blendCanvas = new Canvas(blendBitmap);
            surface.setWindowFocus(mHasWindowFocus);
        }
    }

    private void releaseCanvases() {
        if (surface != null) {
            handwrittenBitmap.recycle();
            backgroundBitmap.recycle();
            blendBitmap.recycle();
            backgroundSurface.unlockHandwrittenBgCanvas(backgroundCanvas);
            surface.stopHandwritten(mCanvas);
            System.gc();
            System.runFinalization();
        }
    }

    /**
     * Repaints the default background on all layers and commits the whole view, using mode 1028
     * when needDFR is set and the fast mode otherwise.
     */
    public final void clear(boolean needDFR) {
        drawDefaultBackground(canvases, backgroundCanvas, canvasWidth,
                canvasHeight, background);
        int mode = needDFR ? 1028
                : FlushInfo.EINK_FAST_MODE;
        HandwrittenManager.addCommitRegion(drawRect, mode);
    }

    public final void setForeground(Bitmap bitmap) {
        setForeground(bitmap, true);
    }

    public final void setForeground(Bitmap bitmap, boolean needFullRefresh) {
        // Compared by reference: passing the same bitmap again does nothing, even if its pixels
        // were edited in between.
        if (this.foreground != bitmap) {
            this.foreground = bitmap;
            refreshCanvases(true, needFullRefresh);
        }
    }

    public final void setBackground(Bitmap bitmap) {
        // Same reference check; a new background leaves the foreground layer untouched.
        if (this.background != bitmap) {
            this.background = bitmap;
            refreshCanvases(false, true);
        }
    }

    /**
     * drawFG clears and redraws the foreground layer; needRefresh decides whether the whole view
     * is committed afterwards.
     */
    private void refreshCanvases(boolean drawFG, boolean needRefresh) {
        // Skip when the view do not layout
        if (!drawRect.isEmpty()) {
            // Draw background
            Log.d(TAG, "drawBackground mForeground:" + foreground);
            onDrawBackground(backgroundCanvas, canvasWidth, canvasHeight,
                    background);

            if (drawFG) {
                renderer.fillBackground(mCanvas, Color.TRANSPARENT);
                if (foreground != null) {
                    renderer.drawScaledBitmap(mCanvas, canvasWidth,
                            canvasHeight, foreground, false);
                }
            }

            // Recomposites the whole view from the background and handwritten layers after they
            // change.
            renderer.compositeLayers(gray8Canvas, blendCanvas, blendBitmap,
                    backgroundBitmap, handwrittenBitmap);

            if (needRefresh) {
                HandwrittenManager.addCommitRegion(drawRect, FlushInfo.EINK_FAST_MODE);
            }
        }
    }

    /**
     * Overridable hook; the default renders the batch with the current pen and returns its
     * FlushInfo.
     */
    public FlushInfo onDraw(Canvas[] canvases, LinkedList<PenPoint> points) {

        return renderer.drawWithPen(canvases, points, pen);
    }

    public void onDrawBackground(Canvas canvas, int width, int height,
            Bitmap bgbitmap) {
        Log.d(TAG, "onDrawBackground bgbitmap:" + bgbitmap);

        // Without a bitmap it falls back to drawDefaultBackground, using the view's canvas array,
        // canvas size and background field rather than the width and height arguments.
        if (bgbitmap == null) {
            drawDefaultBackground(canvases, canvas, canvasWidth, canvasHeight,
                    background);
        } else {
            renderer.drawScaledBitmap(canvas, width, height, bgbitmap, true);
        }
    }

    public final void drawDefaultBackground(Canvas[] canvases, Canvas canvas,
            int width, int height, Bitmap bg) {
        renderer.drawLayers(canvases, canvas, width, height, bg);
    }

    /**
     * Reads a system property through reflection; on any failure it prints the stack trace and
     * returns null.
     */
    private String getSystemProperty(String key) {
        String value = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            // The method is static, so the receiver argument is ignored.
            value = (String) get.invoke(c, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Maps a rect from current display coordinates into the unrotated panel frame using the
     * swapped screen size. Example: rotation 90, panel width 1080 and rect (100,200,500,600) give
     * left 1080 - 600 = 480, top 100, right 1080 - 200 = 880 and bottom 500.
     */
    private Rect adjustRectForRotation(Rect drawRect) {
        int adjusted_left = 0;
        int adjusted_right = 0;
        int adjusted_top = 0;
        int adjusted_bottom = 0;
        switch (rotation) {
        case 0:
            adjusted_left = drawRect.left;
            adjusted_right = drawRect.right;
            adjusted_top = drawRect.top;
            adjusted_bottom = drawRect.bottom;
            break;
        case 90:
            adjusted_left = screenWidth - drawRect.bottom;
            adjusted_right = screenWidth - drawRect.top;
            adjusted_top = drawRect.left;
            adjusted_bottom = drawRect.right;
            break;
        case 180:
            adjusted_left = screenWidth - drawRect.right;
            adjusted_right = screenWidth - drawRect.left;
            adjusted_top = screenHeight - drawRect.bottom;
            adjusted_bottom = screenHeight - drawRect.top;
            break;
        case 270:
            adjusted_left = drawRect.top;
            adjusted_right = drawRect.bottom;
            adjusted_top = screenHeight - drawRect.right;
            adjusted_bottom = screenHeight - drawRect.left;
            break;
        default:
            // An unknown rotation yields an empty rect at the origin, so the view then counts as
            // not laid out.
            Log.e(TAG, "Wrong rotation: " + rotation);
        }

        return new Rect(adjusted_left, adjusted_top, adjusted_right,
                adjusted_bottom);
    }

    /**
     * Filters raw events and queues the survivors as PenPoints; every path returns 0.
     */
    @Override
    public int onInputTouch(int type, int x, int y, int pressure,
            int tool) {

        // Losing focus also ends the current touch, so drawing resumes only after a new down.
        if (!mHasWindowFocus) {
            touchActive = false;
            return 0;
        }
        if (!touchActive) {
            if (type == ACTION_DOWN) {
                touchActive = true;
            } else {
                return 0;
            }
        }
        if (type == ACTION_NEAR) {
            return 0;
        }
        // Leaving hover with the pen commits the area gathered since the last leave, offset back
        // to screen coordinates, and then empties it.
        if (type == ACTION_LEAVE && pen.getType() == BasePen.TYPE_PEN) {
            if (!dirtyRegion.isEmpty() && reflushDirtyEnabled) {
                HandwrittenManager.addCommitRegion(offsetToView(dirtyRegion),
                        FlushInfo.EINK_FAST_MODE);
                dirtyRegion.setEmpty();
            }
            return 0;
        }

        // On a down, tool 2 takes over only while the pen is not touching; any other tool takes
        // over and cancels tool 2.
        if (type == ACTION_DOWN) {
            if (tool == 2 && penTouching != true) {
                rubberActive = true;
            } else {
                penTouching = true;
                rubberActive = false;
            }
        }
        // Tool 2 events are dropped unless tool 2 holds the touch and the pen is not down.
        if (tool == 2) {
            if (rubberActive == false || penTouching == true) {
                return 0;
            }
        }
        // An up releases only the flag of the tool that sent it.
        if (type == ACTION_UP) {
            if (tool == 2) {
                rubberActive = false;
            } else {
                penTouching = false;
            }
        }

        Trace.traceBegin(Trace.TRACE_TAG_INPUT, "onInputTouch");
        // Rect.contains already excludes right and bottom.
        boolean outside = !drawRect.contains(x, y);
        // createPenPoint subtracts the drawRect origin, so queued points are view-local even
        // though the outside test above uses screen coordinates.
        PenPoint point = createPenPoint(type, x, y, pressure, tool, outside);
        synchronized (pointQueue) {

            pointQueue.add(point);
            Trace.traceCounter(Trace.TRACE_TAG_INPUT, "point count",
                    pointQueue.size());
            // Wakes one thread waiting on the queue.
            pointQueue.notify();
        }
        Trace.traceEnd(Trace.TRACE_TAG_INPUT);

        return 0;
    }

    private PenPoint createPenPoint(int type, int x, int y, int pressure,
            int tool, boolean outside) {
        x -= drawRect.left;
        y -= drawRect.top;

        return new PenPoint(type, x, y, pressure, tool, outside);
    }

    /**
     * Offsets the given rect in place and returns that same object, so the caller's rect is no
     * longer view-local afterwards.
     */
    private Rect offsetToView(Rect rect) {
        rect.offset(drawRect.left, drawRect.top);
        return rect;
    }

    /**
     * stopInputThread drops a stopped thread, so each session builds a new DrawThread; calling
     * start twice on the same thread would throw.
     */
    private void startInputThread() {
        if (null == inputThread) {
            inputThread = new DrawThread(this);
        }
        inputThread.start();
    }

    private void stopInputThread() {
        if (null != inputThread && inputThread.isAlive()) {
            inputThread.interrupt();
            inputThread = null;
        }
    }

    public Bitmap getHandwrittenBitmap() {
        return handwrittenBitmap;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    /**
     * Recomposites before returning so the result matches the current layers.
     */
    public Bitmap getBlendBitmap() {
        renderer.compositeLayers(gray8Canvas, blendCanvas, blendBitmap,
                backgroundBitmap, handwrittenBitmap);
        return blendBitmap;
    }

    /**
     * 设置钢笔离开悬停范围时是否刷新累积的脏区
     * 
     * @param enable
     */
    public void setReflushDirtyEnable(boolean enable) {
        reflushDirtyEnabled = enable;
    }

    /**
     * 设置接收手写输入的使能
     * 
     * @param enable
     */
    public void setInputEnabled(boolean enable) {
        HandwrittenManager.setInputEnabled(enable);
    }

    /**
     * 设置当前笔类型，为 null 时使用默认笔
     * 
     * @param newPen
     */
    public void setPen(BasePen newPen) {
        if (null != newPen) {
            pen = newPen;
        } else {
            pen = defaultPen;
        }
    }

    /**
     * 获取当前笔类型
     * 
     * @return
     */
    public BasePen getPen() {
        return pen;
    }

    /**
     * 重绘NoteView
     * 
     * @param flushInfo
     *            包含脏区、合成与全刷标志、屏刷模式等信息。
     */
    public void inValidateNoteView(FlushInfo flushInfo) {
        // This is the FlushInfo's own rect; it is clamped here and later offset in place.
        Rect dirty = flushInfo.region;
        boolean fullBlend = flushInfo.fullBlend;
        boolean fullRefresh = flushInfo.fullRefresh;
        int mode;
        // A mode left at 0, or any unlisted value, is replaced by the pen's default: rubber pens
        // get the rubber mode and all others the pen mode.
        if (flushInfo.isValidRefreshMode()) {
            mode = flushInfo.refreshMode;
        } else {
            switch (pen.getType()) {
            case BasePen.TYPE_PEN:
                mode = FlushInfo.EINK_PEN_MODE;
                break;
            case BasePen.TYPE_RUBBER:
                mode = FlushInfo.EINK_RUBBER_MODE;
                break;
            default:
                mode = FlushInfo.EINK_PEN_MODE;
            }
        }
        // blend
        Trace.traceBegin(Trace.TRACE_TAG_GRAPHICS, "onBlend");
        if (null != dirty) {
            // Clamps to the view's local bounds; e.g. (-3,5,1090,40) in a 1080-wide view becomes
            // (0,5,1080,40).
            int left = dirty.left < 0 ? 0 : dirty.left;
            int top = dirty.top < 0 ? 0 : dirty.top;
            int right = dirty.right > drawRect.width() ? drawRect.width()
                    : dirty.right;
            int bottom = dirty.bottom > drawRect.height() ? drawRect.height()
                    : dirty.bottom;

            dirty.set(left, top, right, bottom);
            // Only rubber strokes recomposite the dirty area here; pen strokes are recomposited
            // only when fullBlend is set.
            if (pen.getType() == BasePen.TYPE_RUBBER) {
                renderer.compositeLayersInRect(gray8Canvas, blendCanvas,
                        blendBitmap, backgroundBitmap, handwrittenBitmap, dirty);
            }
        }
        if (fullBlend) {
            renderer.compositeLayers(gray8Canvas, blendCanvas, blendBitmap,
                    backgroundBitmap, handwrittenBitmap);
        }
        Trace.traceEnd(Trace.TRACE_TAG_GRAPHICS);

        // update
        Trace.traceBegin(Trace.TRACE_TAG_GRAPHICS, "inValidate");
        // A full refresh commits the whole view and skips the dirty-region accumulation.
        if (fullRefresh) {
            HandwrittenManager.addCommitRegion(drawRect, mode);
        } else if (dirty != null && !dirty.isEmpty()) {
            // Only pen strokes feed the hover-leave reflush, and the union must run before
            // offsetToView, because that call moves dirty in place.
            if (pen.getType() == BasePen.TYPE_PEN) {
                dirtyRegion.union(dirty);
            }
            HandwrittenManager.addCommitRegion(offsetToView(dirty), mode);
        }
        Trace.traceEnd(Trace.TRACE_TAG_GRAPHICS);
    }
}
