/*
 * Adapts an Android VpnService to the tun2socks VpnService interface by protecting sockets,
 * tracking the underlying network and naming the app that owns a connection. On API 29 and later
 * the constructor registers a network callback, and releaseNetwork must be called to unregister
 * it. getAppName builds local and remote addresses from the tunnel address and the target. It gets
 * the owner uid from ConnectivityManager on API 29 and later, or by scanning the /proc/net tables
 * on older releases, then turns that uid into a package name.
 */
package vpn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tun2socks.VpnService;

@RequiresApi(api = 22)
public final class VpnServiceAdapter implements VpnService {

    public PackageManager packageManager = null;
    public ConnectivityManager connectivityManager = null;
    public android.net.VpnService vpnService = null;
    /**
     * Parses one /proc/net/tcp or udp row. Groups 1 to 4 are the local and remote address and port
     * in hex, group 5 is the state, and group 6 is the uid column, which follows the queue, timer
     * and retransmit fields.
     */
    public final Pattern ipv4Pattern = Pattern.compile("\\s+\\d+:\\s([0-9A-F]{8}):([0-9A-F]{4})\\s([0-9A-F]{8}):([0-9A-F]{4})\\s([0-9A-F]{2})\\s[0-9A-F]{8}:[0-9A-F]{8}\\s[0-9A-F]{2}:[0-9A-F]{8}\\s[0-9A-F]{8}\\s+([0-9A-F]+)", Pattern.CASE_INSENSITIVE | Pattern.UNIX_LINES);
    /**
     * Same row layout as the IPv4 pattern, but with 32-hex-digit IPv6 addresses.
     */
    public final Pattern ipv6Pattern = Pattern.compile("\\s+\\d+:\\s([0-9A-F]{32}):([0-9A-F]{4})\\s([0-9A-F]{32}):([0-9A-F]{4})\\s([0-9A-F]{2})\\s[0-9A-F]{8}:[0-9A-F]{8}\\s[0-9A-F]{2}:[0-9A-F]{8}\\s[0-9A-F]{8}\\s+([0-9A-F]+)", Pattern.CASE_INSENSITIVE | Pattern.UNIX_LINES);
    /**
     * Only networks that have internet access and are not restricted are requested.
     */
    public final NetworkRequest networkRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).build();
    /**
     * Each callback makes the one reported network the VPN's sole underlying network. Passing null
     * lets the system track the default network instead; onLost does this whichever network was
     * lost.
     */
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public final void onAvailable(Network network) {
            super.onAvailable(network);

            if (null == network) {
                vpnService.setUnderlyingNetworks(null);
                return;
            }

            Network[] networks = new Network[1];
            networks[0] = network;
            vpnService.setUnderlyingNetworks(networks);
        }

        @Override
        public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);


            if (null == network) {
                vpnService.setUnderlyingNetworks(null);
                return;
            }

            Network[] networks = new Network[1];
            networks[0] = network;
            vpnService.setUnderlyingNetworks(networks);
        }

        @Override
        public final void onLost(Network network) {
            super.onLost(network);
            vpnService.setUnderlyingNetworks(null);
        }
    };


    /**
     * Both fields must be set before requestNetwork, because it uses connectivityManager and the
     * callbacks use vpnService.
     */
    public VpnServiceAdapter(android.net.VpnService vpnService) {
        this.vpnService = vpnService;
        packageManager = this.vpnService.getPackageManager();
        connectivityManager = (ConnectivityManager) this.vpnService.getSystemService(Context.CONNECTIVITY_SERVICE);
        requestNetwork();

    }


    public final void requestNetwork() {
        // "> P" means API 29 and later. Below that no callback is registered, so releaseNetwork
        // skips the unregister to stay symmetric.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            connectivityManager.requestNetwork(networkRequest, networkCallback);
        }
    }

    public final void releaseNetwork() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }


    @Override
    public final void protect(long l) {
        // The long descriptor from the interface is narrowed to int. Protecting it keeps that
        // socket's traffic out of the tunnel, so it is not routed back into the VPN.
        vpnService.protect((int) l);
    }

    @Override
    public final String getAppName(long protocol, long srcPort, String targetIpStr, long targetPort) {

        int protocol_i = (int) protocol;
        int srcPort_i = (int) srcPort;
        int targetPort_i = (int) targetPort;

        String appName = "unknown";
        int uid = -1;
        InetSocketAddress localIsa = null;
        InetSocketAddress remoteIsa = new InetSocketAddress(targetIpStr, targetPort_i);
        boolean ipV6Network = (-1 != remoteIsa.getAddress().getHostAddress().indexOf(':'));
        // local address of the tunnel interface for the matching IP version
        String originAddress = ipV6Network ? "fd00:1:fd00:1:fd00:1:fd00:1" : "10.1.10.1";
        localIsa = new InetSocketAddress(originAddress, srcPort_i);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uid = connectivityManager.getConnectionOwnerUid(protocol_i, localIsa, remoteIsa);
        } else {
            // before API 29 the owning uid is looked up in the /proc/net tables
            try {
                // For a protocol other than TCP or UDP, procFile stays empty, FileReader throws,
                // the catch below logs it, and uid stays -1.
                String procFile = "";
                boolean is_ipv6 = remoteIsa.getAddress().getHostAddress().contains(":");
                if (!is_ipv6 && protocol_i == OsConstants.IPPROTO_TCP) {
                    procFile = "/proc/net/tcp";
                } else if (is_ipv6 && protocol_i == OsConstants.IPPROTO_TCP) {
                    procFile = "/proc/net/tcp6";
                } else if (!is_ipv6 && protocol_i == OsConstants.IPPROTO_UDP) {
                    procFile = "/proc/net/udp";
                } else if (is_ipv6 && protocol_i == OsConstants.IPPROTO_UDP) {
                    procFile = "/proc/net/udp6";
                }

                Pattern pattern = is_ipv6 ? ipv6Pattern : ipv4Pattern;
                BufferedReader reader = new BufferedReader(new FileReader(procFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        // Only the local port is compared, parsed from hex: group 2 "1F90" gives
                        // 8080, and an unparsable port becomes -1 so the row never matches.
                        String entrySrcPort = matcher.group(2);
                        int entrySrcPort_int;
                        if (!TextUtils.isEmpty(entrySrcPort)) {
                            try {
                                entrySrcPort_int = Integer.parseInt(entrySrcPort, 16);
                            } catch (Exception e) {
                                entrySrcPort_int = -1;
                            }
                        } else {
                            entrySrcPort_int = -1;
                        }
                        if (entrySrcPort_int != localIsa.getPort()) {
                            continue;
                        }
                        String strUid = matcher.group(6);
                        if (!TextUtils.isEmpty(strUid)) {
                            try {
                                // The uid column is decimal, unlike the hex address and port
                                // fields.
                                uid = Integer.parseInt(strUid);
                            } catch (Exception e) {
                                uid = -1;
                            }
                        } else {
                            uid = -1;
                        }
                        // Rows with uid 0 or an unreadable uid are skipped, and the scan continues
                        // to the next row with the same port. The first row with a positive uid
                        // wins.
                        if (uid <= 0) {
                            continue;
                        }
                        break;
                    }

                }
                reader.close();
            } catch (Exception e) {
                Log.e("vpnhost vpn", "ProcFileParser", e);
            }
        }

        if (uid != -1) {
            appName = packageManager.getNameForUid(uid);
            // Both a null result and the literal text "null" count as no name.
            if (null == appName || appName.equals("null")) {
                appName = "unknown";
            }
            if (appName.contains(":")) {
                appName = appName.substring(0, appName.indexOf(":"));
            }
        }
        // Every lookup is logged at error level, including the resolved uid and name.
        Log.e("GoLog", String.format("protocol:%d,srcprot:%d,ipAddr:%s,prot:%d,uid:%d,processName:%s", protocol_i, srcPort_i, targetIpStr, targetPort_i, uid, appName));
        return appName;
    }
}
