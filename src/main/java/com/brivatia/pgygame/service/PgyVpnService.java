/*
 * Runs a room VPN. onStartCommand reads the room info, creates three single-thread executors and
 * starts a RoomConnector with this service as callback. onTunnelReady builds the
 * VpnService.Builder and starts the tun read loop. A member list that arrives while the builder
 * exists and the interface is not yet up adds the routes and establishes the interface. Each
 * outgoing packet read from the tun is matched to a member's host id, rewritten, and given to the
 * dispatch thread, which tries native routing, then native forwarding, then the SSL socket.
 * Incoming data reaches the tun through onBufferReady, and disconnect tears the session down in
 * order.
 */
package com.brivatia.pgygame.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import client.module.common.vpn.NativeVpn;
import app.core.common.listener.NetworkStateListener;
import app.core.common.listener.VpnDisconnectListener;
import client.module.common.listener.VpnEventListener;
import client.module.common.task.TaskRunner;
import client.module.common.room.RoomConnectCallback;
import client.module.common.room.RoomConnector;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.utils.HtmlUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.RxUtils;
import client.module.common.util.ThreadUtils;
import app.client.core.utils.VpnHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.UserRoomInfo;
import com.brivatia.pgygame.bean.VpnMember;
import com.brivatia.pgygame.enums.VpnEnum;
import com.brivatia.pgygame.jni.JniVpnService;
import com.brivatia.pgygame.packet.RequestPacket;
import com.brivatia.pgygame.receiver.PackageReceiver;
import com.brivatia.pgygame.ui.activity.online_room.OnlineRoomActivity;
import com.brivatia.pgygame.ui.fragment.online.OnlineUI;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocket;

import okio.BufferedSink;
import okio.Okio;

public class PgyVpnService extends VpnService implements VpnEventListener, VpnDisconnectListener, RoomConnectCallback {
    public static final String TAG = PgyVpnService.class.getSimpleName();
    /** 172.0.0.0, the virtual segment of room addresses */
    private static final int VIRTUAL_SEGMENT = 0xAC000000;
    /**
     * Both are opened only after establish succeeds. Before that inputChannel is null, which
     * readLoop checks on every pass.
     */
    public FileChannel inputChannel, outputChannel;
    public ParcelFileDescriptor tunFd;
    public String serverHost;
    public String vpnIp;
    public VpnService.Builder vpnBuilder;
    /**
     * Set to true only once, in onMembersReceived after establish succeeds, so later member lists
     * refresh the list but add no routes.
     */
    public boolean established;
    public String localMac;
    /**
     * Volatile because onMembersReceived swaps the list while the read thread iterates it in
     * handlePacket.
     */
    public volatile ArrayList<VpnMember> members;
    /**
     * 0 selects IP mode in handlePacket, where addresses are rewritten. Any other value selects
     * frame rewriting with MAC addresses.
     */
    public int routeMode;
    public static NetworkStateListener statusListener;
    /**
     * Static, so every instance shares it. readLoop exits when it is false, and onStartCommand
     * sets it back to true for a new session.
     */
    public static boolean running = true;
    public RequestPacket requestPacket;
    public SSLSocket sslSocket;
    public BufferedSink sslSink;
    public ExecutorService connectExecutor;
    public ExecutorService readExecutor;
    public ExecutorService dispatchExecutor;
    /**
     * Created fresh in each session and set by disconnect. handlePacket, onPacketReceived and
     * writeToSsl check it so nothing is sent after a stop.
     */
    public AtomicBoolean stopped;
    public UserRoomInfo roomInfo;
    public Disposable connectDisposable;
    /**
     * Carried in the stop broadcast. onErrorCode and a builder failure overwrite it before calling
     * disconnect.
     */
    public int disconnectReason = VpnEnum.VPN_NORMAL_DISCONNECT;
    /**
     * Makes onStartCommand ignore repeated starts during a session. disconnect sets it back so the
     * next start initialises again.
     */
    public boolean firstStart = true;


    /**
     * Static, so the listener outlives a single service instance. Every broadcast goes to it and
     * is skipped while it is null.
     */
    public static void setStatusListener(NetworkStateListener listener) {
        statusListener = listener;
    }

    /**
     * Runs on readExecutor until running is false, reusing one 65536-byte buffer for every read. A
     * read that returns zero or less sleeps briefly before retrying. The running check follows the
     * read, so one more packet can be handled after a stop.
     */
    private void readLoop() {
        ByteBuffer networkBuffer = ByteBuffer.allocate(65536);
        while (true) {
            // Read the outgoing packet from the input stream.
            if (inputChannel != null) {
                networkBuffer.clear();
                int length = readNetwork(networkBuffer);
                if (length > 0) {
                    // Write the outgoing packet to the sslSocket.
                    byte[] packet = EditTextUtils.copyRange(networkBuffer.array(), 0, length);
                    handlePacket(packet);
                } else {
                    ThreadUtils.sleep(1);
                }
            }
            if (!running) {
                return;
            }
        }
    }

    /**
     * FileChannel.read returns -1 at end of stream. Any exception is logged and reported as 0, so
     * readLoop treats it like an empty read.
     */
    public final int readNetwork(ByteBuffer networkBuffer) {
        try {
            return inputChannel.read(networkBuffer);
        } catch (Exception e) {
            LogUtils.error(TAG, "[PgyVpnService] readNetwork : " + e.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * Reads the source and destination IPv4 addresses at offsets 12 and 16 of the IP header.
     * Broadcasts go straight to sendFrame. Any other packet is matched to a member to find the
     * destination device id, rewritten according to routeMode, and dispatched only when that id
     * parses to a host id above zero.
     */
    public final void handlePacket(byte[] packet) {
        boolean isMemberFound = false;

        /*
         * ip 主要由12-20字节决定，其中12-16是源ip，16-20是目标ip
         */
        int srcIp = EditTextUtils.readIntAt(packet, 12);
        int destIp = EditTextUtils.readIntAt(packet, 16);
        String destPhyIp = EditTextUtils.intToIpString(destIp);

        //相同子网广播包
        if (!TextUtils.isEmpty(destPhyIp) && destPhyIp.endsWith(".255")) {
            LogUtils.info(TAG, "handlePacket: recv BoardCast data " + GradeUtils.toHex(packet));
            byte[] srcMac = EditTextUtils.macToBytes(localMac);
            byte[] dstMac = EditTextUtils.macToBytes("FF-FF-FF-FF-FF-FF");
            // The local MAC must parse to at least six bytes, or the broadcast is dropped.
            if (srcMac == null || srcMac.length < 6 || dstMac == null || dstMac.length <= 0) {
                return;
            }
            int offset = EditTextUtils.bytesToInt(srcMac);
            byte[] etherData = EditTextUtils.rewriteFrame(packet, offset, dstMac);
            // 停止服务后，停止发送
            if (stopped.get()) {
                return;
            }
            LogUtils.debug("sendEtherFrame>>>> BoardCast "+GradeUtils.toHex(etherData));
            sendFrame(etherData);
            return;
        }

        // strip the 172.0.0.0 virtual segment prefix
        if (srcIp > VIRTUAL_SEGMENT) {
            srcIp = srcIp - VIRTUAL_SEGMENT;
        }
        String destDeviceId = "";
        if (members != null) {
            // A member whose range covers the destination wins and ends the search; its own
            // address minus the segment becomes the destination. An exact address match only
            // records the id and keeps looking, so a later member can replace it.
            for (VpnMember member : members) {
                if (member.inRange(destIp)) {
                    destDeviceId = member.getId();
                    destIp = member.getIntIP() - VIRTUAL_SEGMENT;
                    isMemberFound = true;
                    break;
                }
                if (member.getIntIP() == destIp) {
                    destDeviceId = member.getId();
                }
            }
        }


        // With no range match, the segment prefix is stripped from the destination the same way as
        // from the source.
        if (!isMemberFound && destIp > VIRTUAL_SEGMENT) {
            destIp = destIp - VIRTUAL_SEGMENT;
        }

        byte[] packetData = null;
        // In IP mode the stripped addresses are written into the packet. In frame mode the
        // destination member's MAC is needed. If either MAC fails the checks, packetData stays
        // null and dispatchAsync drops it.
        if (routeMode == 0) {
            /*
             * ip模式下，标记源ip和目标ip的首字节，然后发送出去
             */
            packetData = EditTextUtils.replaceAddresses(packet, srcIp, destIp);
        } else {
            /*
             * 虚拟网卡转发
             */
            byte[] dstMacBytes = null;
            if (members != null) {
                for (VpnMember member : members) {
                    // Compares with destPhyIp, the address text taken before destIp was changed.
                    // The search does not stop, so the last matching member's MAC is used.
                    if (member.getIp().equals(destPhyIp)) {
                        dstMacBytes = EditTextUtils.macToBytes(member.getMacAddr());
                    }
                }
            }

            byte[] srcMac = EditTextUtils.macToBytes(localMac);
            if (srcMac != null && srcMac.length >= 6 && dstMacBytes != null && dstMacBytes.length > 0) {
                int offset = EditTextUtils.bytesToInt(srcMac);
                packetData = EditTextUtils.rewriteFrame(packet, offset, dstMacBytes);
            }
        }
        // The device id is empty when no member matched. Nothing is dispatched unless the parsed
        // host id is above zero.
        int dstHostID = HtmlUtils.parseHostId(destDeviceId);
        // 停止服务后，停止发送
        if (stopped.get()) {
            return;
        }
        if (dstHostID > 0) {
            dispatchAsync(packetData, dstHostID);
        }
    }

    /**
     * Null data, left by a failed MAC lookup, is dropped here. The dispatch executor has a single
     * thread, so frames leave in the order handlePacket produced them.
     */
    public final void dispatchAsync(final byte[] packetData, int dstHostID) {
        if (packetData == null) {
            return;
        }
        dispatchExecutor.submit(() -> dispatchFrame(packetData, dstHostID));
    }

    /**
     * Tries three routes in turn and stops at the first that reports success.
     */
    private void dispatchFrame(byte[] packetData, int dstHostID) {
        if (tryHandleLocally(packetData, dstHostID)) {
            return;
        }

        if (NativeVpn.forwardFrame(dstHostID, packetData, packetData.length)) {
            return;
        }

        sendFrame(packetData);
    }

    public final boolean tryHandleLocally(byte[] frame, int dstHostID) {
        // roomInfo must be non-null; onStartCommand sets it before starting the connector. This
        // room's own host id is passed alongside the destination's.
        return NativeVpn.routeFrame(dstHostID, HtmlUtils.parseHostId(roomInfo.getHostid()), RoomConnector.MSG_DATA, frame, frame.length, false);
    }

    /**
     * The sink and request packet are created lazily and reused, so clearData must run before each
     * frame. The read and dispatch threads both send, so one frame is built and written at a time.
     */
    public final synchronized void sendFrame(byte[] packetData) {
        try {
            // The frame is dropped without error while the service is stopping or the socket is
            // absent or unconnected.
            if (!running || sslSocket == null || !sslSocket.isConnected()) {
                return;
            }
            if (sslSink == null) {
                sslSink = Okio.buffer(Okio.sink(sslSocket));
            }
            if (requestPacket == null) {
                requestPacket = new RequestPacket();
            }
            requestPacket.clearData();
            requestPacket.setHeadData(packetData, RoomConnector.MSG_DATA);
            // The sink writes the bytes wrapped by requestPacket, not the raw frame.
            packetData = requestPacket.getPacketData();
            sslSink.write(packetData);
            sslSink.flush();
        } catch (IOException e) {
            LogUtils.error(TAG + ">>> sendFrameWithForward : " + e.getLocalizedMessage());
            if (running) {
                disconnect();
            }
        }
    }

    /**
     * Fed by onBufferReady. A null channel, before establish, skips the write. Write errors are
     * only logged.
     */
    public final void writeNetwork(ByteBuffer networkBuffer) {
        try {
            if (outputChannel != null) {
                outputChannel.write(networkBuffer);
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "[PgyVpnService] writeNetwork : " + e.getLocalizedMessage());
        }
    }

    @Override
    public void setSslSocket(final SSLSocket sslSocket) {
        this.sslSocket = sslSocket;
    }

    /**
     * Parses the JSON into VpnMember objects, converts them and broadcasts the list. Only while
     * the interface is down and vpnBuilder exists does it also add routes and call establish. If
     * the builder does not exist yet, it returns early and a later list tries again.
     */
    @Override
    public void onMembersReceived(String jsonString) {
        // The first list is kept as parsed. A later list replaces it once converted, so the read
        // thread keeps iterating the list it started with.
        if (this.members == null) {
            Type type = new TypeToken<ArrayList<VpnMember>>() {
            }.getType();
            this.members = new Gson().fromJson(jsonString, type);
        } else {
            Type type = new TypeToken<ArrayList<VpnMember>>() {
            }.getType();
            ArrayList<VpnMember> data = new Gson().fromJson(jsonString, type);
            for (VpnMember member : data) {
                member.convert();
            }
            this.members = data;
        }
        // For the first list, this is where its members are converted.
        for (VpnMember member : members) {
            member.convert();
        }

        Intent broadcast = new Intent();
        broadcast.setAction("broadcast_vpnservice_ongetmembers");
        broadcast.putParcelableArrayListExtra("intent_vpnservice_members", members);
        if (statusListener != null)
            statusListener.onBroadcast(broadcast);

        if (!established) {
            if (vpnBuilder == null) {
                return;
            }
            if (members != null) {
                for (VpnMember member : members) {
                    if (!TextUtils.isEmpty(member.getIp())) {
                        // Each member's own address gets a single-host route with prefix 32.
                        vpnBuilder.addRoute(member.getIp(), 32);
                    }
                    if (!TextUtils.isEmpty(member.getLanIP())) {
                        String address = EditTextUtils.networkAddress(member.getLanIP(), member.getLanMask());
                        int prefix = EditTextUtils.prefixFromMask(member.getIntLanMask());
                        // A prefix of 0 becomes 24, so a LAN route is never a zero-length route
                        // covering every address.
                        if (prefix == 0) {
                            prefix = 24;
                        }
                        if (!TextUtils.isEmpty(address)) {
                            vpnBuilder.addRoute(address, prefix);
                        }
                    }
                }
            }
            // Create a new interface using the builder and save the parameters.
            tunFd = vpnBuilder.establish();
            if (tunFd == null) {
                LogUtils.error(TAG + ">>> Unable to establish file descriptor for VPN connection");
                if (statusListener != null)
                    statusListener.onBroadcast(new Intent("broadcast_vpnservice_vpn_connect_falie"));
                return;
            }
            // Both channels share one descriptor. Reads yield outgoing packets for readLoop, and
            // writes deliver incoming ones.
            inputChannel = new FileInputStream(tunFd.getFileDescriptor()).getChannel();
            outputChannel = new FileOutputStream(tunFd.getFileDescriptor()).getChannel();
            NativeVpn.attachFd(tunFd.getFd());
            // Always yields true, because this block runs only while established is false.
            established = !established;
            if (statusListener != null)
                statusListener.onBroadcast(new Intent("broadcast_vpnservice_onconnect"));
        }
    }

    @Override
    public void onErrorCode(int errorCode) {
        // The error code becomes the reason reported in the stop broadcast.
        disconnectReason = errorCode;
        if (running) {
            disconnect();
        }
    }

    @Override
    public void setRouteMode(int routeMode) {
        this.routeMode = routeMode;
    }

    @Override
    public void onPacketReceived(final byte[] packetData) {
        if (stopped.get()) {
            return;
        }
        writeToSsl(packetData);
    }

    /**
     * Synchronized on the service, like sendFrame, so raw writes and wrapped frames never
     * interleave on the sink. Nothing is written until sendFrame has created the sink. Write
     * errors are only logged and do not disconnect.
     */
    public synchronized void writeToSsl(final byte[] packetData) {
        if (sslSink == null || packetData == null || stopped.get()) {
            return;
        }
        try {
            sslSink.write(packetData);
            sslSink.flush();
        } catch (IOException e) {
            LogUtils.error(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onBufferReady(final ByteBuffer buffer) {
        writeNetwork(buffer);
    }

    @Override
    public void onTunnelReady() {
        setupVpnBuilder();
    }

    @Override
    public void onStopRequested() {
        if (running) {
            disconnect();
        }
    }

    @Override
    public void onNetworkEvent(int netType, int event) {
        TaskRunner.getInstance().post(() -> NativeVpn.notifyNetworkEvent(netType, event));
    }

    /**
     * Stops the session first, then tells the listener about the logout.
     */
    @Override
    public void onLogout() {
        onStopRequested();
        if (statusListener != null) {
            statusListener.onBroadcast(new Intent("broadcast_vpnservice_been_logout"));
        }
    }

    /**
     * Sets MTU 1300 and vpnIp with prefix 8. The later setSession call, with serverHost, replaces
     * the app-name session. Any failure records a connect failure and disconnects before the
     * workers start.
     */
    public final void setupVpnBuilder() {
        try {
            vpnBuilder = new VpnService.Builder();
            Intent configIntent = new Intent(this, OnlineRoomActivity.class);
            PendingIntent configPendingIntent = PendingIntent.getActivity(this, 1, configIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            vpnBuilder.setMtu(1300)
                    .addAddress(vpnIp, 8)
                    .setSession(getResources().getString(R.string.app_name))
                    .setConfigureIntent(configPendingIntent)
                    .setSession(serverHost);
        } catch (Exception e) {
            LogUtils.error("[PgyVpnService] builder vpn exception: " + e.getLocalizedMessage());
            disconnectReason = VpnEnum.VPN_CONNECT_FAIL;
            if (running) {
                disconnect();
            }
            return;
        }
        // The native setup and listener registration are posted to TaskRunner; startWorkers
        // follows without waiting for them.
        TaskRunner.getInstance().post(this::registerLocalAddressListener);
        startWorkers();
    }

    private void registerLocalAddressListener() {
        NativeVpn.initNative();
        JniVpnService.getInstance().setGetLocalAddressListener(this);
    }

    /**
     * protect keeps the SSL socket's traffic out of this VPN. A posted task then does the same for
     * the native socket, and readLoop starts on its executor.
     */
    public final void startWorkers() {
        protect(sslSocket);
        TaskRunner.getInstance().post(new ProtectSocketTask());
        readExecutor.submit(this::readLoop);
    }

    /**
     * Order matters here. stopped halts sending, running ends readLoop, and firstStart lets the
     * next start re-initialise. Executors stop before the channels and fd are closed in
     * closeConnection.
     */
    public final void disconnect() {
        LogUtils.info(TAG, "PgyVpnService disConnect !");
        stopped.set(true);
        running = false;
        firstStart = true;
        GradeUtils.shutdownExecutors(connectExecutor, readExecutor, dispatchExecutor);
        Intent broadcast = new Intent();
        broadcast.setAction("broadcast_vpnservice_onstop");
        broadcast.putExtra("disconnect", disconnectReason);
        if (statusListener != null)
            statusListener.onBroadcast(broadcast);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            VpnHelper.stopForegroundCompat(this);
        }
        // Closing runs through RxUtils.applySchedulers, and the service stops only after
        // closeConnection emits. The disposable is kept so onDestroy can dispose it.
        connectDisposable = Observable.create(
                (ObservableOnSubscribe<String>)
                        emitter -> closeConnection(emitter)).compose(RxUtils.applySchedulers()).
                subscribe(response -> onDisconnected(response),
                        throwable -> LogUtils.error(TAG + ">>>disConnect :" + throwable.getMessage()));
    }

    /**
     * Releases native state before closing the sink, socket, channels and descriptor, then emits
     * the tag so onDisconnected runs.
     */
    private void closeConnection(ObservableEmitter<String> emitter) throws Exception {
        NativeVpn.releaseNative();
        GradeUtils.closeAll(sslSink, sslSocket, inputChannel, outputChannel, tunFd);
        emitter.onNext(TAG);
    }

    private void onDisconnected(String response) throws Exception {
        LogUtils.info(TAG, "mvpnconnectstatuslistener = " + statusListener);
        if (statusListener != null) {
            statusListener.onVpnStopped();
        }
        stopSelf();
    }

    /**
     * Disposes any pending close, then onStopRequested disconnects only if running is still true,
     * so a service already stopped is not stopped twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxUtils.dispose(connectDisposable);
        onStopRequested();
    }

    /**
     * Initialises only on the first start, or the first after a disconnect; later starts fall
     * through. Missing room info stops the service. New executors and a new stopped flag are
     * created each session because disconnect shuts the old executors down.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (firstStart && intent != null) {
            roomInfo = intent.getParcelableExtra("INTENT_VISTORINFO");
            if (roomInfo != null) {
                connectExecutor = Executors.newSingleThreadExecutor();
                readExecutor = Executors.newSingleThreadExecutor();
                dispatchExecutor = Executors.newSingleThreadExecutor();
                stopped = new AtomicBoolean(false);
                firstStart = false;
                running = true;
                OnlineUI.setVpnDisconnectListener(this);
                new RoomConnector(this).connect(roomInfo, this);
                String server = roomInfo.getServer();
                if (!TextUtils.isEmpty(server)) {
                    // Keeps the part before the first colon: "host:443" gives "host", and a value
                    // with no colon is used whole.
                    this.serverHost = server.split(":")[0];
                }
                this.vpnIp = roomInfo.getIp();
                this.localMac = roomInfo.getMac();
                createForegroundNotification();
            } else {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * On API 26 and later, creates the channel and enters the foreground with notification id 1.
     * On older versions no notification is posted here.
     */
    public final void createForegroundNotification() {
        Notification notification;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_one_id", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            //小红点颜色
            channel.setLightColor(Color.RED);
            //是否显示角标
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(getApplicationContext());
            builder.setContentIntent(PendingIntent.getBroadcast(this, 1, new Intent(this, PackageReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setChannelId("channel_one_id")
                    .setSmallIcon(R.drawable.icon_normal_push)
                    .setContentTitle(getString(R.string.app_name))
                    //设置创建时间
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
            startForeground(1, notification);
        }
    }

    /**
     * Polls NativeVpn every 50 ms until it reports a socket fd above zero, then protects that fd
     * so the native connection bypasses the VPN.
     */
    public class ProtectSocketTask implements Runnable {

        @Override
        public void run() {
            while (true) {
                int socketFd = NativeVpn.getSocketFd();
                if (socketFd > 0) {
                    protect(socketFd);
                    break;
                }
                ThreadUtils.sleep(50);
            }
        }
    }
}
