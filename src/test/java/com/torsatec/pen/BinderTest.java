/*
 * Checks that all three proxies carry every call through real parcels into a stub's onTransact and
 * return the same results as calling the service directly. RecordingService is handed to its proxy
 * as the binder itself, so each call is marshalled and unmarshalled in process, and the service
 * logs each call with its arguments. Results are built from the running call count, so a single
 * assertion on each value proves both that the call arrived and in what order.
 */
package com.torsatec.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tablet.ShadowTabletServiceManager;

/**
 * Each proxy call goes through a Parcel and the stub's onTransact, as between two processes.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderTest {

    /** Records each call with its arguments. */
    static class RecordingService extends HandwrittenServiceStub {
        final List<String> calls = new ArrayList<>();
        IClient client;

        /**
         * Returns the number of calls so far, this one included, and the getters add that number
         * to their results.
         */
        private int record(Object... call) {
            calls.add(Arrays.toString(call));
            return calls.size();
        }

        @Override
        public void registerClient(IClient client) {
            this.client = client;
            record("register");
        }

        @Override
        public void unregisterClient(IClient client) {
            // Records whether the arriving client carries the same binder as the registered one,
            // so the test sees that identity survives two parcel trips.
            record("unregister", client.asBinder() == this.client.asBinder());
        }

        @Override
        public String getVersion() {
            return "v" + record("getVersion");
        }

        @Override
        public FileDescriptor getBufferDescriptor(int width, int height, int format) {
            record("getBufferDescriptor", width, height, format);
            return FileDescriptor.err;
        }

        @Override
        public void flush() {
            record("flush");
        }

        @Override
        public void setLayoutRect(int left, int top, int right, int bottom) {
            record("setLayoutRect", left, top, right, bottom);
        }

        @Override
        public void updateRegion(int x, int y, int w, int h, int mode) {
            record("updateRegion", x, y, w, h, mode);
        }

        @Override
        public int getBufferWidth() {
            return 100 + record("getBufferWidth");
        }

        @Override
        public int getBufferHeight() {
            return 200 + record("getBufferHeight");
        }

        @Override
        public int invalidate() {
            return 300 + record("invalidate");
        }

        @Override
        public void setInputEnabled(boolean enabled) {
            record("setInputEnabled", enabled);
        }
    }

    @Test
    public void handwrittenServiceProxyCarriesEveryCall() throws Exception {
        RecordingService stub = new RecordingService();
        // The stub is the IBinder, so proxy calls reach its onTransact without a second process.
        IHandwrittenService proxy = new HandwrittenServiceProxy(stub);
        InputClient client = new InputClient();

        proxy.registerClient(client);
        proxy.unregisterClient(client);
        assertEquals("v3", proxy.getVersion());
        assertTrue(proxy.getBufferDescriptor(7, 8, 9).valid());
        proxy.flush();
        proxy.setLayoutRect(1, 2, 3, 4);
        proxy.updateRegion(5, 6, 7, 8, 1029);
        // getBufferWidth is the eighth recorded call, giving 100 + 8 = 108; getBufferHeight and
        // invalidate are the ninth and tenth calls, giving 209 and 310.
        assertEquals(108, proxy.getBufferWidth());
        assertEquals(209, proxy.getBufferHeight());
        assertEquals(310, proxy.invalidate());
        proxy.setInputEnabled(false);
        proxy.setInputEnabled(true);

        // Also shows that each argument arrives in order and that the boolean survives as both
        // false and true.
        assertEquals(Arrays.asList("[register]", "[unregister, true]", "[getVersion]",
                "[getBufferDescriptor, 7, 8, 9]", "[flush]", "[setLayoutRect, 1, 2, 3, 4]",
                "[updateRegion, 5, 6, 7, 8, 1029]", "[getBufferWidth]", "[getBufferHeight]",
                "[invalidate]", "[setInputEnabled, false]", "[setInputEnabled, true]"), stub.calls);
        assertEquals(client.asBinder(), stub.client.asBinder());
    }

    @Test
    public void clientProxyCarriesTouchesAndCommitInfo() throws Exception {
        HandwrittenManagerTest.RecordingListener listener = new HandwrittenManagerTest.RecordingListener();
        // The touch goes through the proxy into the InputClient and on to the listener
        // HandwrittenManager holds, so that listener is registered first.
        IClient proxy = new ClientProxy(new InputClient());
        HandwrittenManager.registerInputListener(listener);
        try {
            assertEquals(0, proxy.onInputTouch(2, 30, 40, 512, 0));
            assertEquals(Arrays.asList(Arrays.asList(2, 30, 40, 512, 0)), listener.touches);
        } finally {
            // The listener is unregistered even on failure, because the manager's listener is
            // shared by every test.
            HandwrittenManager.unregisterInputListener(listener);
        }

        // Not connected, so the commit stays pending until the proxy takes it.
        HandwrittenManager.addCommitRegion(new Rect(3, 4, 50, 60), FlushInfo.EINK_RUBBER_MODE);
        CommitInfo info = proxy.takeCommitInfo();
        assertEquals(new Rect(3, 4, 50, 60), info.getRegion());
        assertEquals(FlushInfo.EINK_RUBBER_MODE, info.getRefreshMode());
        // A second take finds nothing left, so each commit is handed out once.
        assertTrue(proxy.takeCommitInfo().getRegion().isEmpty());
    }

    @Test
    public void verifyServiceProxyCarriesBothCalls() throws Exception {
        VerifyService service = ShadowTabletServiceManager.VERIFY_SERVICE;
        VerifyService proxy = new VerifyServiceProxy(ShadowTabletServiceManager.VERIFY_SERVICE);
        assertEquals(service.getVersion(), proxy.getVersion());
        // Phrase 1 from this service is not the text Authorised, and the proxy must return the
        // same phrase as the direct call.
        assertFalse("Authorised".equals(proxy.getPhrase(1)));
        assertEquals(service.getPhrase(1), proxy.getPhrase(1));
    }
}
