/*
 * Drives the library end to end in one test: a lambda listener turns each touch into a PenPoint,
 * and the digitizer service is fed a single wavy stroke. The collected points are drawn with an
 * 8-wide Pencil onto a white page, and the region they touched is committed in pen mode. The
 * manager must be connected and the listener registered before the touches, and both are undone at
 * the end. The version, the authorisation, the points, the refresh the service last took and the
 * page as a PNG are then printed or saved for inspection.
 */
package com.torsatec.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

import tablet.ShadowTabletServiceManager;
import tablet.TabletHandwrittenService;

/**
 * The library in use on the tablet stand-in: a stroke from the digitizer is drawn with a pencil
 * and committed to the panel. Run it with
 * mvn -B test -Dtest=PenExample
 * It sits in the library's package because FlushInfo's region is package-private.
 */
@RunWith(RobolectricTestRunner.class)
public class PenExample {

    @Test
    public void drawAStroke() throws Exception {
        LinkedList<PenPoint> points = new LinkedList<>();
        InputListener listener = (action, x, y, pressure, tool) -> {
            points.add(new PenPoint(action, x, y, pressure, tool, false));
            return 0;
        };
        // Touches made before connect never reach the listener, so connect and register come
        // first.
        HandwrittenManager.connect();
        HandwrittenManager.registerInputListener(listener);

        TabletHandwrittenService digitizer = ShadowTabletServiceManager.HANDWRITTEN_SERVICE;
        digitizer.touch(NoteView.ACTION_DOWN, 20, 100, 200, 0);
        // Each MOVE steps 11 pixels right along a sine wave of amplitude 60 with rising pressure:
        // i = 1 gives (31, 114) at 230, and i = 24 gives (284, 84) at 920, all inside the 320 by
        // 200 page.
        for (int i = 1; i <= 24; i++) {
            digitizer.touch(NoteView.ACTION_MOVE, 20 + 11 * i,
                    100 + (int) (60 * Math.sin(i / 4.0)), 200 + 30 * i, 0);
        }
        digitizer.touch(NoteView.ACTION_UP, 300, 100, 0, 0);

        Bitmap page = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Pencil pencil = new Pencil(8);
        FlushInfo info = pencil.draw(new Canvas[] { new Canvas(page) }, points);
        HandwrittenManager.addCommitRegion(info.region, FlushInfo.EINK_PEN_MODE);

        System.out.println("version: " + HandwrittenManager.getVersion());
        System.out.println("authorised: " + HandwrittenManager.isAuthorised());
        StringBuilder got = new StringBuilder();
        for (PenPoint point : points) {
            got.append(" (").append(point.getEventType()).append(' ').append(point.getX())
                    .append(',').append(point.getY()).append(" p").append((int) point.getPressure())
                    .append(')');
        }
        System.out.println(points.size() + " points:" + got);
        // The refresh the service took last, which reflects the commit made above.
        CommitInfo refresh = digitizer.getLastRefresh();
        System.out.println("refresh taken: " + refresh.getRegion().toShortString() + " mode "
                + refresh.getRefreshMode());
        // The path is relative to the working directory, which under Maven holds target.
        File png = new File("target/pen-example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("page: " + png.getAbsolutePath());

        HandwrittenManager.unregisterInputListener(listener);
        HandwrittenManager.disconnect();
    }
}
