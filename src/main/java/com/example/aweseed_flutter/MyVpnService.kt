package com.example.aweseed_flutter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import androidx.core.content.ContextCompat
import java.io.IOException

/**
 * Builds the tun interface and hands its descriptor to the SDWAN client; the close and refresh
 * broadcasts stop it or rebuild it.
 */
class MyVpnService : VpnService() {

    var isRunning = false

    private var mParcelFileDescriptor: ParcelFileDescriptor? = null

    private val TAG = "TestVpnService"

    val CLOSE_VPN_ACTION = "com.brivatia.closevpn"

    val REFRESH_VPN_ROUTE_ACTION = "REFRESH_VPN_ROUTE_ACTION"

    var roomId: String? = ""

    // 广播接收器，用来关闭VPN服务或刷新VPN路由
    private val receiver = object : BroadcastReceiver() {
        @Throws(IOException::class)
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            // 关闭VPN，清理关闭之前通过UseExternalTuntapFd传递的fd，
            if (action == CLOSE_VPN_ACTION) {
                // The client is given -1 first so it stops using the descriptor before that
                // descriptor is closed below.
                PgySdwanManager.instance.getClient()?.UseExternalTuntapFd(-1)
                // 通过ParcelFileDescriptor.close关闭传递进来的mParcelFileDescriptor
                mParcelFileDescriptor?.close()
                // 停止VPN Service
                stopSelf()
            } else if (action == REFRESH_VPN_ROUTE_ACTION) {
                refreshVpnRoute()
            }
        }
    }


    fun addRoute(builder: Builder) {
        PgySdwanManager.instance.getMemberIPs().forEach {
            builder.addRoute(it, 32)
        }
    }


    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter()
        filter.addAction(CLOSE_VPN_ACTION)
        filter.addAction(REFRESH_VPN_ROUTE_ACTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, this receiver only gets broadcasts sent by this app.
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            // Below it, a signature permission of this app keeps other apps out the same way.
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        unregisterReceiver(receiver)
        // A revoke or stop without the close broadcast ends here too: the client lets go of the
        // descriptor before it is closed.
        PgySdwanManager.instance.getClient()?.UseExternalTuntapFd(-1)
        mParcelFileDescriptor?.close()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Replaced on every start command; null when the intent or its extra is missing.
        roomId = intent?.getStringExtra("roomId")
        setFd()
        return super.onStartCommand(intent, flags, startId)
    }

    @Throws(IOException::class)
    fun refreshVpnRoute() {
        // Closing the old descriptor, once the client has let go of it, and clearing isRunning lets
        // setFd build a new interface with the current member routes.
        PgySdwanManager.instance.getClient()?.UseExternalTuntapFd(-1)
        mParcelFileDescriptor?.close()
        isRunning = false
        setFd()
    }

    fun setFd() {
        // The guard keeps repeated start commands from building a second interface. It needs
        // onLogin to have set virtualIp first, or the !! below throws.
        if (!isRunning) {
            // 配置VPN网络服务，配置VPN的IP和路由信息
            val builder = Builder()
            builder.setMtu(1300)
                // 配置VPN的IP
                .addAddress(PgySdwanManager.instance.virtualIp!!, PgySdwanManager.instance.prefixLength)
                // 配置VPN路由信息
                .addRoute(PgySdwanManager.instance.virtualIp!!, 32)
                .addRoute("2001:4860:4860::8888", 128)
                .setSession("vpnmanager")

            // One /32 route per member, so only traffic to member addresses enters the tunnel.
            addRoute(builder)

            // establish returns null when VPN permission has not been granted; then nothing is
            // marked running or reported, so the connect timeout reports the failure and a later
            // start builds the interface again.
            mParcelFileDescriptor = builder.establish() ?: return
            // 把通过VPNService构建的fd传递给SDWAN
            mParcelFileDescriptor?.fd?.let { fd ->
                PgySdwanManager.instance.getClient()?.UseExternalTuntapFd(fd)
            }

            isRunning = true
            val intent = Intent("com.brivatia.vpnstatus")
            intent.putExtra("vpnStatus", 200)
            intent.putExtra("roomId", roomId)
            // Limits the status broadcast to this app.
            intent.setPackage(this.packageName)
            this.sendBroadcast(intent)
        }
    }

}
