/*
 * Tests HandwrittenManager's static methods against the handwriting service that
 * ShadowTabletServiceManager exposes; that service can also inject touches and report what it
 * received. The cases cover finding the services, authorisation, connect and disconnect gating
 * touches, the single-listener rule, forwarding of layout, buffer size and input enabling, and how
 * commit regions merge until the service takes them. The manager's state is static and shared, so
 * leaveAsFound resets the connection, the listener and the input flag after each test.
 */
package com.torsatec.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tablet.ShadowTabletServiceManager;
import tablet.TabletHandwrittenService;

@RunWith(RobolectricTestRunner.class)
public class HandwrittenManagerTest {
    /**
     * This is the same instance the manager talks to, so a touch sent here reaches the manager's
     * callback while connected.
     */
    private final TabletHandwrittenService service = ShadowTabletServiceManager.HANDWRITTEN_SERVICE;

    /** Records the five values of each touch it is given. */
    static class RecordingListener implements InputListener {
        final List<List<Integer>> touches = new ArrayList<>();

        @Override
        public int onInputTouch(int a, int b, int c, int d, int e) {
            touches.add(Arrays.asList(a, b, c, d, e));
            return 0;
        }
    }

    @After
    public void leaveAsFound() {
        HandwrittenManager.disconnect();
        HandwrittenManager.inputListener = null;
        // Input is re-enabled so that a test which disabled it cannot silence the next one.
        HandwrittenManager.setInputEnabled(true);
    }

    @Test
    public void findsTheServicesAndReportsTheVerifyServiceVersion() throws Exception {
        // Read without connect, so the buffer width is available before any callback is
        // registered.
        assertEquals(1404, HandwrittenManager.getBufferWidth());
        // The verify service answers, so its version replaces the handwriting service's.
        assertEquals(ShadowTabletServiceManager.VERIFY_SERVICE.getVersion(),
                HandwrittenManager.getVersion());
    }

    @Test
    public void isNotAuthorisedBehindTheRefusingVerifyService() {
        assertFalse(HandwrittenManager.isAuthorised());
    }

    @Test
    public void connectAndDisconnectRegisterTheCallback() throws Exception {
        RecordingListener listener = new RecordingListener();
        HandwrittenManager.registerInputListener(listener);
        service.touch(1, 1, 1, 1, 0);
        HandwrittenManager.connect();
        service.touch(1, 2, 2, 2, 0);
        HandwrittenManager.disconnect();
        service.touch(1, 3, 3, 3, 0);
        // Only the touch made between connect and disconnect is recorded.
        assertEquals(Arrays.asList(Arrays.asList(1, 2, 2, 2, 0)), listener.touches);
    }

    @Test
    public void inputReachesTheOneRegisteredListener() throws Exception {
        RecordingListener first = new RecordingListener();
        RecordingListener second = new RecordingListener();
        HandwrittenManager.connect();
        HandwrittenManager.registerInputListener(first);
        // This registration is ignored while first is held: the manager keeps one listener, and
        // unregistering second below leaves first in place.
        HandwrittenManager.registerInputListener(second);
        service.touch(2, 10, 20, 300, 2);
        HandwrittenManager.unregisterInputListener(second);
        service.touch(3, 11, 21, 0, 2);
        HandwrittenManager.unregisterInputListener(first);
        service.touch(1, 12, 22, 5, 0);

        assertEquals(Arrays.asList(Arrays.asList(2, 10, 20, 300, 2), Arrays.asList(3, 11, 21, 0, 2)),
                first.touches);
        assertEquals(0, second.touches.size());
    }

    @Test
    public void layoutBufferSizeAndInputEnabledReachTheService() throws Exception {
        RecordingListener listener = new RecordingListener();
        HandwrittenManager.connect();
        HandwrittenManager.registerInputListener(listener);
        HandwrittenManager.setLayoutRect(new Rect(10, 20, 300, 400));
        // A touch made while input is off is dropped, not delivered later when input comes back.
        HandwrittenManager.setInputEnabled(false);
        service.touch(1, 50, 60, 100, 0);
        HandwrittenManager.setInputEnabled(true);
        service.touch(2, 51, 61, 100, 0);

        assertEquals(new Rect(10, 20, 300, 400), service.getLayoutRect());
        // This value also comes from the service, as the width did in the first test.
        assertEquals(1872, HandwrittenManager.getBufferHeight());
        assertEquals(Arrays.asList(Arrays.asList(2, 51, 61, 100, 0)), listener.touches);
    }

    @Test
    public void commitRegionsGatherUntilTheServiceTakesThemOnce() throws Exception {
        // Not connected: the first region asks for an invalidate that nobody answers.
        HandwrittenManager.addCommitRegion(new Rect(0, 0, 10, 10), FlushInfo.EINK_PEN_MODE);
        HandwrittenManager.addCommitRegion(new Rect(20, 20, 30, 30), FlushInfo.EINK_RUBBER_MODE);
        HandwrittenManager.connect();
        // The refresh the service held before the third region, compared by identity below.
        CommitInfo before = service.getLastRefresh();
        // A region added to a pending commit asks for no invalidate of its own.
        HandwrittenManager.addCommitRegion(new Rect(5, 40, 6, 50), FlushInfo.EINK_FAST_MODE);
        assertSame(before, service.getLastRefresh());

        service.invalidate();
        // The pending commit is the union of all three regions: left 0 and top 0, right 30 from
        // the second rect, and bottom 50 from the third. It takes the refresh mode of the last
        // region added.
        assertEquals(new Rect(0, 0, 30, 50), service.getLastRefresh().getRegion());
        assertEquals(FlushInfo.EINK_FAST_MODE, service.getLastRefresh().getRefreshMode());

        // Nothing is left pending: the next region is the first again and is taken alone.
        HandwrittenManager.addCommitRegion(new Rect(1, 2, 3, 4), FlushInfo.EINK_PEN_MODE);
        // While connected the region is taken at once, so getLastRefresh already shows it alone.
        assertEquals(new Rect(1, 2, 3, 4), service.getLastRefresh().getRegion());

        // The manager's own takeCommitInfo also hands a pending commit out once.
        HandwrittenManager.disconnect();
        HandwrittenManager.addCommitRegion(new Rect(7, 8, 9, 10), FlushInfo.EINK_RUBBER_MODE);
        assertEquals(new Rect(7, 8, 9, 10), HandwrittenManager.takeCommitInfo().getRegion());
        // The second take finds an empty region, because the first take emptied the pending
        // commit.
        assertTrue(HandwrittenManager.takeCommitInfo().getRegion().isEmpty());
    }
}
