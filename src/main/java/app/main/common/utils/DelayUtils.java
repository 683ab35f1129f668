/*
 * Measures network delay as the time to open a TCP connection and maps a delay to a color
 * resource.
 */
package app.main.common.utils;

import com.brivatia.pgygame.R;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络延迟：测量与按延迟取颜色
 */
public final class DelayUtils {

    private DelayUtils() {
    }

    /** 100 ms 内绿色，300 ms 内黄色，更高红色（颜色资源 ID） */
    public static int getDelayColor(int ms) {
        // 99 ms gives green, 100 to 299 ms give yellow, and 300 ms or more give red.
        return ms < 100 ? R.color.green : ms < 300 ? R.color.text_color_FFD : R.color.red;
    }

    /**
     * 与 host 建立 TCP 连接所用的毫秒数（阻塞，勿在主线程调用）
     *
     * @param server "host[:port]"，无端口时用 80
     */
    public static long measure(String server) throws Exception {
        // Splits at the last colon: "host:8080" gives port 8080, while plain "host" gets port 80.
        int colon = server.lastIndexOf(':');
        String host = colon < 0 ? server : server.substring(0, colon);
        int port = colon < 0 ? 80 : Integer.parseInt(server.substring(colon + 1));
        // Timing starts before InetSocketAddress resolves the name, so lookup time is included in
        // the result.
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            // Gives up after 2000 ms by throwing, so a failed or timed-out connection produces no
            // value.
            socket.connect(new InetSocketAddress(host, port), 2000);
        }
        // Converts nanoseconds to whole milliseconds, truncating any remainder.
        return (System.nanoTime() - start) / 1000000;
    }
}
