/*
 * Lazily builds one SDWAN client and wraps it behind a single shared instance, handling login by
 * account or token and logout. Listener callbacks from the client are forwarded as text to the
 * process listener and as actions to the login callback. The actions are start VPN, close VPN,
 * refresh routes, disconnect report and login failure. On login it stores the virtual address and
 * prefix length, and it lists every group member's address so the VPN service can route each one
 * as a /32.
 */
package com.example.aweseed_flutter

import android.util.Log
import com.brivatia.vpnnativelib.PgySdwanClient
import com.brivatia.vpnnativelib.PgySdwanClientListener
import com.brivatia.vpnnativelib.PgySdwanDefs
import java.net.InetAddress
import java.net.UnknownHostException

class PgySdwanManager private constructor() {


    private val TAG = "PgySdwanManager"

    private var client: PgySdwanClient? = null

    private var processListener: IPgySdwanProcessListener? = null

    /**
     * Only doLoginByToken assigns this, so an account login keeps whatever callback an earlier
     * token login left, or none.
     */
    private var loginCallback: IPgySdwanLoginCallback? = null

    /**
     * 获取当前虚拟ip
     */
    var virtualIp: String? = null
        /**
         * Stays null until onLogin succeeds; MyVpnService.setFd dereferences it with !!, so the
         * VPN interface must only be built after login.
         */
        private set

    /**
     * 前缀长度
     */
    var prefixLength = 0
        private set

    private fun showMsg(msg: String) {
        Log.e(TAG, "showMsg value = $msg")
        processListener?.let { l -> l.showProcess(msg) }
    }

    fun setProcessListener(processListener: IPgySdwanProcessListener?) {
        this.processListener = processListener
    }

    /**
     * 根据子网掩码计算前缀长度
     *
     * @param subnetMask 子网掩码
     * @return 前缀长度
     */
    fun calculatePrefixLength(subnetMask: String): Int {
        val inetAddress: InetAddress
        try {
            inetAddress = InetAddress.getByName(subnetMask)
        } catch (e: UnknownHostException) {
            throw RuntimeException(e)
        }
        val bytes = inetAddress.address
        var prefixLength = 0
        for (b in bytes) {
            var num = b.toInt() and 0xFF
            while (num != 0) {
                prefixLength += num and 1
                num = num ushr 1
            }
        }
        return prefixLength
    }

    /**
     * 通过帐号登录Sdwan
     */
    fun doLogin(host: String, account: String, pass: String) {
        // Unlike the token path, a missing client is silently ignored here and no failure callback
        // fires.
        val client = getClient()
        if (client != null) {
            client.LoginByAccount(host, account, pass, false)
        }
    }

    /**
     * 设置SDK Licsense
     */
    fun setLicense(appId: String, appKey: String) {
        PgySdwanClient.SetSdkLicense(appId, appKey)
    }

    /**
     * 通过Token登录Sdwan
     */
    fun doLoginByToken(address: String, token: String, loginCallback: IPgySdwanLoginCallback?) {
        this.loginCallback = loginCallback
        val client = getClient()
        if (client == null) {
            this.loginCallback?.loginFailure()
            return
        }
        client.StartWithOrayToken(address, token)
    }

    /**
     * 退出登录
     */
    fun doLogout() {
        val client = getClient()
        if (client != null) {
            client.Logout()
        }
    }

    /**
     * 获取当前运行的client
     */
    fun getClient(): PgySdwanClient? {
        // The client is created once and cached. If construction throws, the error is logged, null
        // is returned and the next call tries again.
        if (null == client) {
            try {
                client = PgySdwanClient("127.0.0.1", 60001, 60002, sdwanListener)
            } catch (e: Throwable) {
                Log.e(TAG, "create PgySdwanClient failed", e)
            }
        }
        return client
    }

    fun getMemberIPs(): MutableList<String> {
        val ips = mutableListOf<String>()
        val currentClient = getClient()
        // Returns an empty list when there is no client or no groups; duplicate addresses across
        // groups are kept.
        if (currentClient != null) {
            val groups = currentClient.GetGroups()
            if (groups != null) {
                for (groupInfo in groups) {
                    val members = currentClient.GetGroupMembers(groupInfo.groupId)
                    if (null != members) {
                        for (member in members) {
                            ips.add(getLocalIp(member.virtualIp))
                        }
                    }
                }
            }
        }
        return ips
    }

    /**
     * Reverses the low four bytes; anything above bit 31 is dropped. For example, 0x0100A8C0
     * becomes 0xC0A80001.
     */
    fun longToBigEndian(value: Long): Long {
        return ((value and 0xFF shl 24)
                or (value shr 8 and 0xFF shl 16)
                or (value shr 16 and 0xFF shl 8)
                or (value shr 24 and 0xFF))
    }

    fun getLocalIp(ipLong: Long): String {
        Log.e(TAG, "ip str long value = $ipLong")
        val ipBigEndian = longToBigEndian(ipLong)
        return (ipBigEndian shr 24 and 0xFF).toInt().toString() + "." +
                (ipBigEndian shr 16 and 0xFF).toInt().toString() + "." +
                (ipBigEndian shr 8 and 0xFF).toInt().toString() + "." +
                (ipBigEndian and 0xFF).toInt().toString();
    }

    private val sdwanListener : PgySdwanClientListener = object : PgySdwanClientListener() {

        override fun onLogin(session: PgySdwanDefs.PgySdwanCliSession?) {
            if (null == session) {
                showMsg("onLogin but session null")
                return
            }
            // The mask arrives in the same byte order, so it is turned into dotted form first and
            // then counted by calculatePrefixLength.
            virtualIp = getLocalIp(session.virtualIp)
            prefixLength = calculatePrefixLength(getLocalIp(session.virtualMask))
            showMsg("onLogin and ip is $virtualIp and prefixlength is $prefixLength")
        }

        override fun onLoginError(msg: String?, code: Int, authFailed: Boolean, stage: Int) {
            Log.e(TAG, "onLoginError msg = $msg")
            showMsg("onLoginError")
            loginCallback?.let { l -> l.loginFailure() };
        }

        override fun onLogout(msg: String?) {
            Log.e(TAG, "onLogout msg = " + msg)
            showMsg("onLogout")
        }

        override fun onMemberAdd(member: PgySdwanDefs.PgySdwanMember?) {
            showMsg("onMemberAdd")
            // A new member needs its own /32 route, so the VPN interface is rebuilt.
            loginCallback?.let { l -> l.refreshRoute() };
        }

        override fun onMemberConnectTypeChanged(memberId: Long, connectType: Int, tunnelType: Int) {
            showMsg("onMemberConnectTypeChanged")
        }

        override fun onMemberDel(member: PgySdwanDefs.PgySdwanMember?) {
            showMsg("onMemberDel")
        }

        override fun onMemberModify(member: PgySdwanDefs.PgySdwanMember?, subGroupId: Long, moved: Boolean) {
            showMsg("onMemberModify")
        }

        override fun onMemberUpdate(members: Array<out PgySdwanDefs.PgySdwanMember>?) {
            showMsg("onMemberUpdate")
            // Starting is repeated on each member update; MyVpnService.setFd does nothing while
            // its interface is already running.
            loginCallback?.let { l -> l.startVpnService() };
        }

        override fun onPasswdChanged() {
            showMsg("onPasswdChanged")
        }

        override fun onSubGroupAdd(group: PgySdwanDefs.PgySdwanSubGroup?) {
            showMsg("onSubGroupAdd")
        }

        override fun onSubGroupDel(group: PgySdwanDefs.PgySdwanSubGroup?) {
            showMsg("onSubGroupDel")
        }

        override fun onSubGroupModify(group: PgySdwanDefs.PgySdwanSubGroup?, parentSubGroupId: Long, moved: Boolean) {
            showMsg("onSubGroupModify")
        }

        override fun onSubGroupUpdate(groups: Array<out PgySdwanDefs.PgySdwanSubGroup>?) {
            showMsg("onSubGroupUpdate")
        }

        override fun onUpdateResource(resource: String?) {
            showMsg("onUpdateResource")
        }

        override fun onVncLoad(loaded: Boolean) {
            Log.e(TAG, "onVncLoad result = " + loaded)
            showMsg("onVncLoad")
        }

        override fun onVncLoading() {
            Log.e(TAG, "onVncLoading")
            showMsg("onVncLoading")
        }

        override fun onBypassChanged(routes: Array<out PgySdwanDefs.PgySdwanBypassRoute>?) {
            showMsg("onBypassChanged")
        }

        override fun onError(msg: String?) {
            showMsg("onError")
        }

        override fun onForceRelogin() {
            showMsg("onForceRelogin")
        }

        override fun onGroupDisconnect(
            code: Int,
            arg2: Boolean,
            arg3: Boolean,
            arg4: Int
        ) {
            showMsg("onGroupDisconnect code = $code, b = $arg2, b1 = $arg3, subCode = $arg4")
            // Only the raw code is compared, so 1029 (0x405) takes the report path even though its
            // reason below becomes 5.
            if (code == 0 || code == 1003 || code == 5 || code == 6) {
                loginCallback?.let { l -> l.closeVpnService() };
            } else {
                // 去掉0x400标志位
                val reason = code and 0x400.inv()
                val disconnectResult = "{" +
                        "\"reason\":$reason" +
                        ",\"reconnect\":" + !arg2 +
                        ",\"reconnect_delay\":" + arg4 +
                        "}"
                loginCallback?.let { l -> l.sendVpnDisconnectResult(disconnectResult) };
            }
        }

        override fun onGroupInfoUpdate(groups: Array<out PgySdwanDefs.PgySdwanGroup>?) {
            showMsg("onGroupInfoUpdate")
        }

        override fun onGroupNameChanged(name: String?) {
            showMsg("onGroupNameChanged")
        }

        override fun onGroupSuccess() {
            showMsg("onGroupSuccess")
        }
    }

    interface IPgySdwanProcessListener {
        fun showProcess(value: String)
    }

    /**
     * The token login path sets this callback. Its methods run on whatever thread the client uses
     * for its listener calls.
     */
    interface IPgySdwanLoginCallback {
        fun loginFailure()
        fun startVpnService()
        fun closeVpnService()
        fun sendVpnDisconnectResult(json: String)
        fun refreshRoute()
    }

    companion object {
        /**
         * 获取单例
         */
        val instance: PgySdwanManager by lazy { PgySdwanManager() }

    }


}
