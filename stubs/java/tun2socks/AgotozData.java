// Stand-in for the gomobile tun2socks engine's session data.
package tun2socks;

public final class AgotozData {
    private String appIds, apiToken, baseApi, rDnsServer, apps, authCodeId, routeApi;
    private boolean debug;

    public void setAppIds(String v) { appIds = v; }
    public void setApiToken(String v) { apiToken = v; }
    public void setBaseApi(String v) { baseApi = v; }
    public void setRDnsServer(String v) { rDnsServer = v; }
    public void setApps(String v) { apps = v; }
    public void setAuthCodeId(String v) { authCodeId = v; }
    public void setRouteApi(String v) { routeApi = v; }
    public void setDebug(boolean v) { debug = v; }

    public String getApiToken() { return apiToken; }
    public String getBaseApi() { return baseApi; }
    public String getRouteApi() { return routeApi; }
}
