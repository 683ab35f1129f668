// Stand-in for the gomobile tun2socks engine's platform interface.
package tun2socks;

public interface VpnService {
    void protect(long fd);

    String getAppName(long protocol, long srcPort, String targetIp, long targetPort);
}
