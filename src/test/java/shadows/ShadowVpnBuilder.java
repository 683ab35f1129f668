package shadows;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The device's VPN builder: records the tunnel's addresses and routes, establishes a file as the tun. */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The addresses and routes of the last tunnel established. */
    public static List<String> addresses = new ArrayList<>(), routes = new ArrayList<>();
    /** Set by a test: establish gives null, as on a device without VPN consent. */
    public static boolean refused;
    private final List<String> myAddresses = new ArrayList<>(), myRoutes = new ArrayList<>();
    @RealObject private VpnService.Builder real;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        myAddresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        myRoutes.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (refused) return null;
        addresses = myAddresses;
        routes = myRoutes;
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
