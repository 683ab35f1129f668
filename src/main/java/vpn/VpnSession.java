/*
 * Configures and starts the tun2socks engine for one VPN service. The selected apps' ids and names
 * are joined into comma-separated strings and passed to initAgotoz together with the token and
 * fixed endpoints. Only if that succeeds does it install a VpnServiceAdapter, start a local
 * service on a socket file in the app's files directory and register a listener. The listener
 * turns engine events into broadcasts named after the package.
 */
package vpn;

import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.util.ArrayList;

import model.AppInfo;
import tun2socks.AgotozData;
import tun2socks.StatsListener;
import tun2socks.Tun2socks;

@RequiresApi(api = 22)
public final class VpnSession {
    public final VpnService vpnService;
    public final ArrayList<AppInfo> apps;
    public final String apiToken;
    public final String authCodeId;
    /**
     * Guards the stop path so that release, broadcast and stopSelf run once per stop; started
     * resets it.
     */
    public Boolean stopped = Boolean.FALSE;

    public VpnSession(VpnService vpnService, ArrayList<AppInfo> apps, String apiToken, String authCodeId) {
        this.vpnService = vpnService;
        this.apps = apps;
        this.apiToken = apiToken;
        this.authCodeId = authCodeId;
    }

    public final void start() throws Exception {
        AgotozData agotozData = new AgotozData();
        StringBuilder appIdsBuilder = new StringBuilder();
        StringBuilder appNamesBuilder = new StringBuilder();
        // Only the last element gets no trailing comma, so ids 7, 9 and 12 give "7,9,12". An empty
        // list leaves both strings empty.
        for (int i = 0; i < apps.size(); i++) {
            AppInfo app = apps.get(i);
            if (i == apps.size() - 1) {
                appIdsBuilder.append(app.appId);
                appNamesBuilder.append(app.appName);
            } else {
                appIdsBuilder.append(app.appId);
                appIdsBuilder.append(",");
                appNamesBuilder.append(app.appName);
                appNamesBuilder.append(",");
            }
        }
        Log.e("test", "appids:" + appIdsBuilder.toString());
        Log.e("test", "appnames:" + appNamesBuilder.toString());
        agotozData.setAppIds(appIdsBuilder.toString());
        agotozData.setApiToken(apiToken);
        agotozData.setBaseApi("https://api.vpnhost.example" + File.separator);
        agotozData.setRDnsServer("route.vpnhost.example:15353");
        agotozData.setApps(appNamesBuilder.toString());
        agotozData.setAuthCodeId(authCodeId);
        agotozData.setRouteApi("https://route.vpnhost.example/");
        agotozData.setDebug(false);

        String initResult = Tun2socks.initAgotoz(agotozData);
        // An empty result means success; otherwise the first comma field is the code. "3,…" gives
        // 3 and throws, "0,…" passes, and a non-numeric field throws NumberFormatException out of
        // start.
        int errorCode = initResult.isEmpty() ? 0 : Integer.parseInt(initResult.split(",")[0]);
        if (errorCode > 0) {
            throw new Exception();
        }
        // The adapter is built only after init succeeds, so its network callback is registered
        // only for a session that really starts.
        VpnServiceAdapter vpnServiceAdapter = new VpnServiceAdapter(vpnService);
        Tun2socks.setVpnService(vpnServiceAdapter);
        Tun2socks.startLocalService(new File(vpnService.getFilesDir().getAbsolutePath(), "vpnservice.socket").getPath());
        Tun2socks.setStatsListener(new StatsListener() {
            @Override
            public final void started() {
                stopped = Boolean.FALSE;
                vpnService.sendBroadcast(new Intent(vpnService.getPackageName() + ".start_vpn"));
            }

            @Override
            public final void stopped() {
                // The Boolean field is unboxed here, so it must not be null.
                if (!stopped) {
                    // The session ends: its adapter stops following the network for this service.
                    vpnServiceAdapter.releaseNetwork();
                    vpnService.sendBroadcast(new Intent(vpnService.getPackageName() + ".stop_vpn_success"));
                    vpnService.stopSelf();
                    stopped = Boolean.TRUE;
                }
            }


            @Override
            public final void error(String error) {
                vpnService.sendBroadcast(new Intent(vpnService.getPackageName() + ".start_err").putExtra("error", error));
            }
        });
    }
}
