/*
 * Stand-in for the tablet's verify service ("verifyservice"). It always refuses: getPhrase never
 * answers the phrase that authorises the library.
 */
package tablet;

import com.torsatec.pen.VerifyServiceStub;

public class TabletVerifyService extends VerifyServiceStub {
    private final String version;

    public TabletVerifyService(String version) {
        this.version = version;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getPhrase(int id) {
        return "Refused";
    }
}
