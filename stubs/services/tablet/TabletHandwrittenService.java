/*
 * Stand-in for the tablet's handwriting service ("handwrittenservice"), which owns the panel and
 * its digitizer. Every call reaches it through the library's own HandwrittenServiceStub.
 */
package tablet;

import android.graphics.Rect;
import android.os.IBinder;
import android.os.RemoteException;

import com.torsatec.pen.CommitInfo;
import com.torsatec.pen.HandwrittenServiceStub;
import com.torsatec.pen.IClient;

import java.io.FileDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

public class TabletHandwrittenService extends HandwrittenServiceStub {
    private final String version;
    private final int panelWidth, panelHeight;
    private final Map<IBinder, IClient> clients = new LinkedHashMap<>();
    private final Rect layoutRect = new Rect();
    private boolean inputEnabled = true;
    private CommitInfo lastRefresh;

    public TabletHandwrittenService(String version, int panelWidth, int panelHeight) {
        this.version = version;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
    }

    /**
     * The digitizer: one pen event to each registered client, unless input is disabled.
     */
    public void touch(int action, int x, int y, int pressure, int tool) throws RemoteException {
        if (!inputEnabled) {
            return;
        }
        for (IClient client : clients.values()) {
            client.onInputTouch(action, x, y, pressure, tool);
        }
    }

    public Rect getLayoutRect() {
        return new Rect(layoutRect);
    }

    /**
     * The region and mode that the panel's last refresh took from a client.
     */
    public CommitInfo getLastRefresh() {
        return lastRefresh;
    }

    @Override
    public void registerClient(IClient client) {
        clients.put(client.asBinder(), client);
    }

    @Override
    public void unregisterClient(IClient client) {
        clients.remove(client.asBinder());
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public FileDescriptor getBufferDescriptor(int width, int height, int format) {
        return null;
    }

    @Override
    public void flush() {
    }

    @Override
    public void setLayoutRect(int left, int top, int right, int bottom) {
        layoutRect.set(left, top, right, bottom);
    }

    @Override
    public void updateRegion(int x, int y, int w, int h, int mode) {
    }

    @Override
    public int getBufferWidth() {
        return panelWidth;
    }

    @Override
    public int getBufferHeight() {
        return panelHeight;
    }

    @Override
    public int invalidate() throws RemoteException {
        for (IClient client : clients.values()) {
            lastRefresh = client.takeCommitInfo();
        }
        return 0;
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }
}
