package model;

/**
 * An app whose traffic the accelerator carries.
 */
public final class AppInfo {
    public String appId;
    public String appName;

    public AppInfo(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }
}
