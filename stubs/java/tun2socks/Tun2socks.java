// Stand-in for the gomobile tun2socks engine (not available here): it checks the session data,
// keeps the engine state and reports start and stop to the stats listener; it moves no packets.
package tun2socks;

public final class Tun2socks {
    private static VpnService vpnService;
    private static StatsListener statsListener;
    private static String socketPath;

    private Tun2socks() {}

    /** "" when the data is usable, else "<code>,<message>" as the engine reports errors. */
    public static synchronized String initAgotoz(AgotozData data) {
        if (data.getApiToken() == null || data.getApiToken().isEmpty()) return "1,missing api token";
        if (data.getBaseApi() == null || data.getRouteApi() == null) return "2,missing api address";
        return "";
    }

    public static synchronized void setVpnService(VpnService service) {
        vpnService = service;
    }

    public static synchronized void startLocalService(String path) {
        socketPath = path;
    }

    /** The engine reports "started" once a listener is set on a running local service. */
    public static synchronized void setStatsListener(StatsListener listener) {
        statsListener = listener;
        if (socketPath != null && vpnService != null) listener.started();
    }

    public static synchronized void stopLocalService() {
        boolean running = socketPath != null;
        socketPath = null;
        vpnService = null;
        if (running && statsListener != null) statsListener.stopped();
    }
}
