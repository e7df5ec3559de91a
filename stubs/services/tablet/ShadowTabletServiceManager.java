/*
 * Stand-in for the tablet's service registry: a Robolectric shadow of ServiceManager through
 * which the handwriting and verify services are there from the start, as on the tablet. Any
 * other name goes to Robolectric's own ServiceManager shadow.
 */
package tablet;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowTabletServiceManager extends ShadowServiceManager {
    public static final TabletHandwrittenService HANDWRITTEN_SERVICE =
            new TabletHandwrittenService("1.0-stand-in", 1404, 1872);
    public static final TabletVerifyService VERIFY_SERVICE =
            new TabletVerifyService("1.0-verify-stand-in");

    @Implementation
    protected static IBinder getService(String name) {
        switch (name) {
            case "handwrittenservice":
                return HANDWRITTEN_SERVICE;
            case "verifyservice":
                return VERIFY_SERVICE;
            default:
                return ShadowServiceManager.getService(name);
        }
    }
}
