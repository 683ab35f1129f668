// Stand-in for the gomobile tun2socks engine's listener interface.
package tun2socks;

public interface StatsListener {
    void started();

    void stopped();

    void error(String error);
}
