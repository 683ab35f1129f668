/*
 * Hosts the Flutter screen and bridges package-local broadcasts to two native networking paths: a
 * VPN login and connection through PgySdwanManager and MyVpnService, and game acceleration through
 * AgotozSDK. Requests arrive at vpnReceiver, and results go back out as broadcasts carrying status
 * codes, room id, cpappid and gameid. A VPN connect arms a 10-second timeout in mHandler that only
 * a vpnstatus broadcast cancels. Login success then runs through startVpn and the system VPN
 * consent result to the service start. Starting either path first closes or stops the other;
 * onCreate registers the receiver and onDestroy unregisters it and releases the SDK.
 */
package com.example.aweseed_flutter

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import com.example.model.ValueHolder
import com.example.sdkinterface.AccelerateCallback
import com.example.sdkinterface.PingInfoCallback
import com.example.speed.AgotozSDK
import com.brivatia.vpnnativelib.PgySdwanClient
import io.flutter.embedding.android.FlutterActivity
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.json.JSONObject

class MainActivity : FlutterActivity() {
    internal val TAG = "MainActivity"
    /**
     * Request code for the system VPN consent screen launched by startVpn; onActivityResult
     * matches it to start the service or report 400000.
     */
    private val REQUEST_VPN_CODE = 100
    /**
     * onActivityResult forwards a successful result with this code to agotozSdk and reports
     * failure 400 for any other result code.
     */
    private val REQUEST_ACCELERATE = 1
    /**
     * Milliseconds between arming the connect timeout in coreLogin and mHandler closing the VPN.
     */
    private val OVER_TIME: Long = 10000
    /**
     * Message "what" posted by coreLogin, handled by mHandler and removed when a vpnstatus
     * broadcast arrives.
     */
    private val CONNECT_VPN_TIME_OVER = 101
    private val RECONNECT_VPN = 102

    //连接失败
    private val VPN_CONNECT_FAILURE_FOR_NO_PERMISSION = 400000
    /**
     * vpnStatus codes sent by connectVpnFailure: 400000 when VPN consent is refused, 400001 when
     * the connect timeout fires, 400002 when the login callback reports failure.
     */
    private val VPN_CONNECT_FAILURE_FOR_NO_TIME_OVER = 400001
    private val VPN_CONNECT_FAILURE_FOR_LOGIN_FAILURE = 400002

    //加速结果
    internal val ACCELERATE_RESULT_FAILURE = 400
    private val ACCELERATE_RESULT_STOP = 500

    /**
     * Room id of the latest connect request, set in coreLogin before login begins and copied into
     * the service start intent and every failure broadcast.
     */
    var roomId: String? = ""

    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Set from each type 1 accelerate request before startAccelerateGame runs. Every accelerate
     * result broadcast reads them, so a newer request changes the ids that callbacks of an older
     * one report.
     */
    var currentCpappid: Int = 0;
    var currentGameid: Int = 0;

    /**
     * Created once on the worker thread in startAccelerateGame and reused afterwards through
     * updateToken; stopped when a VPN connect is requested and released in onDestroy.
     */
    var agotozSdk: AgotozSDK? = null;

    private val agotozAvailable by lazy { true }

    /**
     * The splash screen is installed only on API 31 and above, and before super.onCreate, as the
     * androidx splashscreen library requires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val splashScreen = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            installSplashScreen()
        } else {
            null
        }
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && splashScreen != null) {
            // 设置启动屏幕退出动画
            splashScreen.setOnExitAnimationListener { splashScreenView ->
                startSplashScreenExit(splashScreenView)
            }
        }

        // Each action the receiver handles must be listed here, or its broadcasts never reach
        // onReceive.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.brivatia.connectvpn")
        intentFilter.addAction("com.brivatia.vpnstatus")
        intentFilter.addAction("com.brivatia.accelerate")
        intentFilter.addAction("com.brivatia.commonfunction.moveToBackground")
        intentFilter.addAction("com.brivatia.setvpnlogfile")
        intentFilter.addAction("com.brivatia.shareFile")
        intentFilter.addAction("$packageName.start_vpn")
        intentFilter.addAction("$packageName.start_err")
        intentFilter.addAction("$packageName.stop_vpn_success")

        // RECEIVER_NOT_EXPORTED keeps the receiver from taking broadcasts sent by other apps, so
        // the request actions can only come from inside this app.
        ContextCompat.registerReceiver(
            this,
            vpnReceiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Runs on the main looper. Returning false lets the Handler go on to its own handleMessage,
     * which does nothing by default.
     */
    private val mHandler = Handler(Looper.getMainLooper()) { message ->
        if (message.what == CONNECT_VPN_TIME_OVER) {
            Log.i(TAG, "connect vpn time out for close vpn")
            // The VPN is closed and the user logged out before the failure is reported, so
            // listeners of 400001 see a torn-down connection.
            closeVpn()
            connectVpnFailure(VPN_CONNECT_FAILURE_FOR_NO_TIME_OVER)
        }
        false
    }

    private val vpnReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            intent?.run {
                val action = action
                Log.i(TAG, "MainActivity receiver action is $action")
                when (action) {
                    "com.brivatia.accelerate" -> {
                        // accelerateType 1 starts acceleration and 2 stops it; any other value,
                        // including a missing extra that reads as 0, is ignored.
                        val type = getIntExtra("accelerateType", 0)
                        if (type == 1) {
                            Log.i(TAG, "begin accelerate for close vpn")
                            // The VPN is shut first so the accelerator and the VPN are never
                            // started together from this path.
                            closeVpn()
                            val token = getStringExtra("token")
                            val cpappid = getIntExtra("cpappid", 0)
                            val gameid = getIntExtra("gameid", 0)
                            Log.i(TAG, "MainActivity accelerate token is ***")
                            Log.i(TAG, "MainActivity accelerate cpappid is $cpappid")
                            Log.i(TAG, "MainActivity accelerate gameid is $gameid")

                            // Stored before the SDK starts so every callback of this run reports
                            // these ids.
                            currentCpappid = cpappid
                            currentGameid = gameid
                            startAccelerateGame(token!!)
                        } else if (type == 2) {
                            agotozSdk?.stop()
                            // Stop is reported right away with 500, without waiting for the SDK's
                            // stopSuccess callback.
                            startAccelerateGameFailure("accelerateType is 2", ACCELERATE_RESULT_STOP)
                        }
                    }
                    "com.brivatia.connectvpn" -> {
                        // connectvpn 1 logs in and connects, 2 closes the VPN, and other values do
                        // nothing.
                        val needConnect = getIntExtra("connectvpn", 0)
                        if (needConnect == 1) {
                            // Any running acceleration is stopped before the VPN login begins.
                            agotozSdk?.stop()
                            val accountName = getStringExtra("accountName")
                            val token = getStringExtra("token")
                            val roomId = getStringExtra("roomid")
                            val serverAddress = getStringExtra("serverAddress")
                            coreLogin(accountName, token, roomId, serverAddress)
                        } else if (needConnect == 2) {
                            Log.i(TAG, "vpn receiver needconnect 2 close vpn")
                            closeVpn()
                        }
                    }
                    "com.brivatia.vpnstatus" -> {
                        // connectVpnFailure sends this same action to this package, so a consent
                        // refusal or login failure also arrives here and cancels the pending
                        // timeout, just as a status from the VPN side does.
                        mHandler.removeMessages(CONNECT_VPN_TIME_OVER)
                    }
                    "com.brivatia.setvpnlogfile" -> {
                        Log.i(TAG, "MainActivity setvpnlogfile")
                        val fileName = getStringExtra("fileName")
                        val filePath = getStringExtra("filePath")
                        val mask = getIntExtra("mask", 0)
                        val maxSize = getIntExtra("max_size", 0)
                        // The file name, path and max_size extras are passed straight through to
                        // the native client's log setup.
                        PgySdwanClient.SetupLog(
                            fileName,
                            filePath,
                            4294967287L,
                            maxSize,
                            100
                        )
                    }
                    "com.brivatia.shareFile" -> {
                        Log.i(TAG, "MainActivity shareFile")
                        val filePath = getStringExtra("filePath")
                        val title = getStringExtra("title")
                        // Both extras are required; the chooser uses the title as its heading and
                        // as EXTRA_TITLE.
                        doShareFile(filePath!!, title!!)
                    }
                    "com.brivatia.commonfunction.moveToBackground" -> {
                        Log.i(TAG, "MainActivity moveToBackground")
                        // With false, moveTaskToBack moves the task only when this activity is the
                        // task's root and does nothing otherwise.
                        moveTaskToBack(false)
                    }
                }
            }
        }
    }

    /**
     * Reports a failed VPN connect as a vpnstatus broadcast limited to this package, carrying the
     * code and the current roomId.
     */
    private fun connectVpnFailure(vpnStatus: Int) {
        val intent = Intent("com.brivatia.vpnstatus")
        intent.putExtra("vpnStatus", vpnStatus)
        intent.putExtra("roomId", roomId)
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    /**
     * Shares a file through a content URI instead of a file path. FileProvider throws
     * IllegalArgumentException if the "<package>.fileprovider" authority is not declared or does
     * not cover the file's directory.
     */
    private fun doShareFile(filePath: String, title: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "application/octet-stream"
        val file = File(filePath)
        val uri = FileProvider.getUriForFile(
            this@MainActivity,
            "$packageName.fileprovider",
            file
        )
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.putExtra(Intent.EXTRA_TITLE, title)
        startActivity(Intent.createChooser(intent, title))
    }

    /**
     * Sends the accelerate result broadcast with the stored ids and the given code; errorContent
     * is only logged, never broadcast.
     */
    internal fun startAccelerateGameFailure(errorContent: String?, result: Int) {
        Log.i(
            TAG,
            "MainActivity accelerate error cpappid is $currentCpappid and error content is $errorContent"
        )
        val intent = Intent("com.brivatia.accelerate.result")
        intent.putExtra("cpappid", currentCpappid)
        intent.putExtra("gameid", currentGameid)
        intent.putExtra("result", result)
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    /**
     * Fades the splash view's alpha from 1 to 0 over one second, easing in and ending at full
     * speed.
     */
    private fun startSplashScreenExit(splashScreenView: SplashScreenViewProvider) {
        // 使用属性动画淡出启动屏幕
        val slideUp = ObjectAnimator.ofFloat(
            splashScreenView.view,
            View.ALPHA,
            1f,
            0f // 从完全不透明到透明
        )

        // 设置动画时长和插值器
        slideUp.duration = 1000L // 1秒动画
        slideUp.interpolator = FastOutLinearInInterpolator()

        // 动画结束后移除启动屏幕（非常重要！）
        slideUp.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                // 必须调用 remove()，否则启动屏幕会一直显示
                splashScreenView.remove()
            }
        })

        // 启动动画
        slideUp.start()
    }

    /**
     * Starts MyVpnService with the room id stored by coreLogin; reached only after VPN consent is
     * granted or already held.
     */
    private fun startVpnService() {
        val intent = Intent(this, MyVpnService::class.java)
        intent.putExtra("roomId", roomId)
        startService(intent)
    }

    /**
     * Both VPN consent and accelerator permission results arrive here; startVpn also calls this
     * directly when consent already exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VPN_CODE) {
            if (resultCode == RESULT_OK) {
                startVpnService()
            } else {
                connectVpnFailure(VPN_CONNECT_FAILURE_FOR_NO_PERMISSION)
            }
        }else if(requestCode == REQUEST_ACCELERATE) {
            if(resultCode == RESULT_OK) {
                agotozSdk?.handleActivityResult(requestCode, resultCode, data)
            } else {
                startAccelerateGameFailure("no permission", ACCELERATE_RESULT_FAILURE)
            }
        }
    }

    /**
     * Broadcasts a close request whose JSON reason disables reconnect, then logs out of the SDWAN
     * session, so a later connect needs a new coreLogin.
     */
    fun closeVpn() {
        val intent = Intent("com.brivatia.closevpn")
        intent.setPackage(packageName)
        Log.i(TAG, "MainActivity closeVpn")
        intent.putExtra(
            "reason",
            "{\"reason\":0,\"reconnect\":false,\"reconnect_delay\":0}"
        )
        sendBroadcast(intent)
        // 退出登录
        PgySdwanManager.instance.doLogout()
    }

    /**
     * Arms the timeout, stores the room id, takes access_token out of the JSON token string and
     * logs in. Success starts the VPN through startVpn; failure, disconnect and close events are
     * turned into broadcasts. optString returns an empty string when access_token is absent.
     */
    fun coreLogin(accountName: String?, token: String?, roomId: String?, serverAddress: String?) {
        Log.i(
            TAG,
            "MainActivity coreLogin accountName is $accountName, token is ***, roomid is $roomId, serverAddress is $serverAddress"
        )
        // The timeout is armed before login starts. If no "com.brivatia.vpnstatus" broadcast arrives
        // within OVER_TIME (10000 ms), mHandler closes the VPN and reports 400001.
        mHandler.sendEmptyMessageDelayed(CONNECT_VPN_TIME_OVER, OVER_TIME)
        this@MainActivity.roomId = roomId
        val tokenObj = JSONObject(token)
        val accessToken = tokenObj.optString("access_token")
        PgySdwanManager.instance.doLoginByToken(
            "pgy-game-api.brivatia.com",
            accessToken,
            object : PgySdwanManager.IPgySdwanLoginCallback {
                override fun startVpnService() {
                    // Login success leads to startVpn, which asks for VPN consent if needed before
                    // the service starts.
                    startVpn()
                }
                override fun loginFailure() {
                    Log.e(TAG, "vpn login failure")
                    connectVpnFailure(VPN_CONNECT_FAILURE_FOR_LOGIN_FAILURE)
                }

                override fun sendVpnDisconnectResult(reason: String) {
                    sendVpnDisconnectResult2H5(reason)
                }

                override fun closeVpnService() {
                    Log.i(TAG, "vpn service close for close vpn")
                    closeVpn()
                }

                override fun refreshRoute() {
                    // Asks receivers inside this package to refresh the VPN route; the intent
                    // carries no extras.
                    sendBroadcast(Intent("REFRESH_VPN_ROUTE_ACTION").setPackage(packageName))
                }

            })
    }

    /**
     * Sends the same close action as closeVpn but with the reason string from the login callback
     * unchanged, and without logging out.
     */
    fun sendVpnDisconnectResult2H5(reason: String) {
        val intent = Intent("com.brivatia.closevpn")
        intent.setPackage(packageName)
        Log.i(TAG, "MainActivity closeVpn")
        intent.putExtra("reason", reason)
        sendBroadcast(intent)
    }

    /**
     * VpnService.prepare returns null when consent is already held; then onActivityResult is
     * called with RESULT_OK so both cases share the same start path.
     */
    fun startVpn() {
        val intent : Intent? = VpnService.prepare(this)
        if (intent != null) {
            startActivityForResult(intent, REQUEST_VPN_CODE)
        } else {
            onActivityResult(REQUEST_VPN_CODE, RESULT_OK, null)
        }
    }

    fun startAccelerateGame(token: String) {
        Log.i(TAG, "MainActivity startAccelerateGame token is ***, cpappid is $currentCpappid, gameid is $currentGameid")
        if (!agotozAvailable) {
            startAccelerateGameFailure("agotoz sdk unavailable", ACCELERATE_RESULT_FAILURE)
            return
        }
        // SDK setup and connect() run off the main thread, one request at a time, so two quick
        // requests do not each create an SDK. An exception is reported as failure 400.
        Thread { synchronized(this@MainActivity) {
            try {
                // The SDK and its callbacks are set up only on the first request; each later
                // request refreshes the token on the same instance.
                if(agotozSdk == null ) {
                    agotozSdk = AgotozSDK(
                        this@MainActivity,
                        token,
                        "加速游戏"
                    )
                    agotozSdk!!.start(object:AccelerateCallback {
                        override fun error(error: String?) {
                            startAccelerateGameFailure(error, ACCELERATE_RESULT_FAILURE)
                        }

                        override fun startSuccess() {
                            Log.i(TAG, "MainActivity accelerate success cpappid is $currentCpappid, gameid is $currentGameid")
                            val intent = Intent("com.brivatia.accelerate.result")
                            intent.putExtra("cpappid", currentCpappid)
                            intent.putExtra("gameid", currentGameid)
                            // 200 marks a successful start and 300 below a successful stop, next
                            // to the 400 and 500 codes declared above.
                            intent.putExtra("result", 200)
                            intent.setPackage(packageName)
                            sendBroadcast(intent)
                        }

                        override fun stopSuccess() {
                            Log.i(TAG, "MainActivity accelerate stop success cpappid is $currentCpappid, gameid is $currentGameid")
                            val intent = Intent("com.brivatia.accelerate.result")
                            intent.putExtra("cpappid", currentCpappid)
                            intent.putExtra("gameid", currentGameid)
                            intent.putExtra("result", 300)
                            intent.setPackage(packageName)
                            sendBroadcast(intent)
                        }
                    }, object: PingInfoCallback {
                        // Ping reports from the SDK are received but not forwarded.
                        override fun pingInfo(pingInfoHashMap: HashMap<String?, ValueHolder?>?) {
                        }
                    })
                } else {
                    agotozSdk?.updateToken(token)
                }
                // connect runs on every request, for a newly built SDK and for an existing one.
                agotozSdk!!.connect()
            } catch (error:Exception) {
                Log.i(TAG, "MainActivity startAccelerateGame error is $error")
                startAccelerateGameFailure(error.toString(), ACCELERATE_RESULT_FAILURE)
            }
        } }.start()
    }

    /**
     * Cancels the coroutine scope, releases the SDK if one was created, and unregisters the
     * receiver registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "MainActivity onDestroy")
        
        // 清理协程作用域，防止内存泄漏
        coroutineScope.cancel()
        
        agotozSdk?.release()
        unregisterReceiver(vpnReceiver)
    }
    
    /**
     * 处理已存在的 Activity 收到的新 Intent，并记录 Activity 状态
     */
    override fun onNewIntent(intent: Intent) {
        // setIntent makes getIntent return this newest intent; the rest only logs whether the
        // activity is still usable.
        super.onNewIntent(intent)
        Log.i(TAG, "MainActivity onNewIntent")
        // 设置新的Intent，确保Activity能够正确处理
        setIntent(intent)
        // 检查Activity是否处于finishing或destroyed状态
        if (isFinishing || isDestroyed) {
            Log.w(TAG, "onNewIntent: Activity is finishing or destroyed")
            return
        }
        Log.d(TAG, "onNewIntent: Activity is still valid")
    }
    
    /**
     * 回到前台时检查 Activity 状态并记录日志
     */
    override fun onResume() {
        // Only logs whether the resumed activity is finishing or destroyed; it starts or restores
        // nothing.
        super.onResume()
        Log.i(TAG, "MainActivity onResume")
        
        // 检查Activity是否处于有效状态
        try {
            if (!isFinishing && !isDestroyed) {
                Log.d(TAG, "onResume: Activity is valid and resumed")
            } else {
                Log.w(TAG, "onResume: Activity is finishing or destroyed")
            }
        } catch (e: Exception) {
            Log.e(TAG, "onResume: Error checking Activity state: ${e.message}")
        }
    }
}
