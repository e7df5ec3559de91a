/*
 * Tests four parts of the note view: how onInputTouch filters touches into pointQueue by focus,
 * touch state, tool and pen; how DrawThread batches queued points and stops on interrupt; how
 * Painter shows the background where a rubber erased ink; and how drawLayers lays out a fresh
 * page. RecordingNoteView captures each FlushInfo the draw loop hands to inValidateNoteView, so
 * the test thread can wait for a batch with a timeout instead of sleeping.
 */
package com.torsatec.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NoteViewTest {
    private static final int NEAR = NoteView.ACTION_NEAR, DOWN = NoteView.ACTION_DOWN,
            MOVE = NoteView.ACTION_MOVE, UP = NoteView.ACTION_UP, LEAVE = NoteView.ACTION_LEAVE;

    /** Keeps each FlushInfo the draw loop hands on. */
    static class RecordingNoteView extends NoteView {
        /**
         * A blocking queue, because the draw thread adds to it while the test thread polls.
         */
        final LinkedBlockingQueue<FlushInfo> flushed = new LinkedBlockingQueue<>();

        RecordingNoteView() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void inValidateNoteView(FlushInfo flushInfo) {
            flushed.add(flushInfo);
        }
    }

    private static List<String> queued(NoteView view) {
        List<String> events = new ArrayList<>();
        for (PenPoint point : view.pointQueue) {
            events.add(point.getEventType() + "/" + point.getToolType());
        }
        return events;
    }

    @Test
    public void onInputTouchQueuesOnlyWhatTheActivePenDraws() {
        NoteView view = new NoteView(RuntimeEnvironment.getApplication());
        view.onInputTouch(DOWN, 10, 10, 100, 0);
        view.onWindowFocusChanged(true);
        // Without focus the DOWN at x = 10 was dropped, and this MOVE is dropped as well.
        view.onInputTouch(MOVE, 11, 10, 100, 0);
        view.onInputTouch(DOWN, 12, 10, 100, 0);
        view.onInputTouch(NEAR, 13, 10, 0, 0);
        view.onInputTouch(MOVE, 14, 10, 100, 2);
        view.onInputTouch(UP, 15, 10, 0, 0);
        view.onInputTouch(LEAVE, 16, 10, 0, 0);
        view.onInputTouch(DOWN, 17, 10, 100, 2);
        view.setPen(new Rubber());
        view.onInputTouch(LEAVE, 19, 10, 0, 2);
        // Losing focus ends the touch: nothing is queued until a new DOWN.
        view.onWindowFocusChanged(false);
        view.onInputTouch(DOWN, 20, 10, 100, 0);
        view.onWindowFocusChanged(true);
        view.onInputTouch(MOVE, 21, 10, 100, 0);

        // Kept are the DOWN at 12, the tool 0 UP at 15, the tool 2 DOWN at 17 and the tool 2 LEAVE
        // taken while the rubber is the pen. Dropped are the NEAR, the tool 2 MOVE during the tool
        // 0 touch and the tool 0 LEAVE.
        assertEquals(Arrays.asList(DOWN + "/0", UP + "/0", DOWN + "/2", LEAVE + "/2"), queued(view));
        assertEquals(12, view.pointQueue.getFirst().getX());
    }

    @Test
    public void drawThreadDrawsEachBatchUntilInterrupted() throws Exception {
        RecordingNoteView view = new RecordingNoteView();
        Bitmap ink = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        ink.eraseColor(Color.BLACK);
        // The handwriting layer is black, so whatever the rubber erases reads as transparent.
        view.canvases[0] = new Canvas(ink);
        view.canvases[1] = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.setPen(new Rubber());
        DrawThread thread = new DrawThread(view);
        thread.start();

        // A LEAVE queued while the rubber is the pen is left out of the batch.
        queue(view, PenTest.stroke(0, DOWN, 10, 50, MOVE, 90, 50, UP, 90, 50, LEAVE, 90, 50));
        // Waits at most ten seconds, so a stalled draw loop gives null and fails the test instead
        // of hanging it.
        FlushInfo first = view.flushed.poll(10, TimeUnit.SECONDS);
        queue(view, PenTest.stroke(0, DOWN, 50, 10, UP, 50, 30));
        FlushInfo second = view.flushed.poll(10, TimeUnit.SECONDS);
        // The interrupt ends run whether the loop is waiting or between batches.
        thread.interrupt();
        thread.join(10000);

        assertEquals(new Rect(0, 40, 100, 60), first.region);
        assertNotNull(second);
        // (30, 50) lies on the first stroke and (50, 20) on the second, so both batches were
        // drawn.
        assertEquals(Color.TRANSPARENT, ink.getPixel(30, 50));
        assertEquals(Color.TRANSPARENT, ink.getPixel(50, 20));
        assertFalse(thread.isAlive());
        assertNull(view.flushed.poll());
    }

    private static void queue(NoteView view, List<PenPoint> points) {
        synchronized (view.pointQueue) {
            view.pointQueue.addAll(points);
            // Holding the lock while calling notify wakes DrawThread from its wait on the same
            // monitor; notify outside the lock would throw IllegalMonitorStateException.
            view.pointQueue.notify();
        }
    }

    @Test
    public void painterShowsTheBackgroundWhereARubberClearedInk() {
        Painter painter = new Painter();
        Bitmap background = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.LTGRAY);
        Bitmap handwriting = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap blend = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap gray8 = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas[] layers = { new Canvas(handwriting), new Canvas(gray8) };
        // A 20-wide stroke along y = 50 from x = 10 to 90 on the handwriting layer.
        new SimplePen(20).draw(layers, PenTest.stroke(0, DOWN, 10, 50, UP, 90, 50));
        painter.compositeLayers(layers[1], new Canvas(blend), blend, background, handwriting);
        // Ink covers the stroke; at y = 10 the transparent handwriting lets the light gray
        // background through.
        assertEquals(Color.BLACK, gray8.getPixel(50, 50));
        assertEquals(Color.LTGRAY, gray8.getPixel(50, 10));

        FlushInfo erased = new Rubber().draw(layers, PenTest.stroke(0, DOWN, 40, 50, UP, 60, 50));
        painter.compositeLayersInRect(layers[1], new Canvas(blend), blend, background, handwriting,
                erased.region);
        // Only the area inside erased.region is recomposited: the erased middle shows the
        // background again, while ink at x = 20, outside the rubber's stroke, stays black.
        assertEquals(Color.LTGRAY, gray8.getPixel(50, 50));
        assertEquals(Color.BLACK, gray8.getPixel(20, 50));
    }

    @Test
    public void drawLayersLaysAPageWithTheBackground() {
        // Scaled to 100 by 100, each bg pixel covers a 50 by 50 quarter. Point (10, 10) takes the
        // red top-left pixel, and point (90, 90) takes the transparent one, so the white fill
        // beneath shows there.
        Bitmap bg = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.RED);
        bg.setPixel(1, 1, Color.TRANSPARENT);
        Bitmap handwriting = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        handwriting.eraseColor(Color.BLACK);
        Bitmap gray8 = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap background = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        new Painter().drawLayers(new Canvas[] { new Canvas(handwriting), new Canvas(gray8) },
                new Canvas(background), 100, 100, bg);

        assertEquals(Color.TRANSPARENT, handwriting.getPixel(50, 50));
        for (Bitmap page : new Bitmap[] { background, gray8 }) {
            assertEquals(Color.RED, page.getPixel(10, 10));
            assertEquals(Color.WHITE, page.getPixel(90, 90));
        }
    }
}
