/*
 * Keeps one lazily created instance that owns a native object: the private constructor creates it,
 * and finalize releases it. Java reaches native code through the native methods. Native code calls
 * back through jniCallbackSendForwardDataCompleted, which hands the data to the listener set most
 * recently. The static block loads the library, so it is present before the constructor's native
 * call.
 */
package com.brivatia.pgygame.jni;

import core.module.common.listener.LocalAddressListener;

public class JniVpnService {

    private final static String TAG = "JniVpnService";
    public native void nativeCreateJNIObj();
    public native void nativeDestoryJNIObj();
    public native int nativeGetSocket();
    public native void nativeSetUserAgent(String userAgent);
    public native void nativeEnableRSA(boolean enable);
    public native void nativeStartP2PServer();
    public native void nativeStopP2PServer();

    public native void nativeSetP2pServerWithP2pAddress(String localIp, String port);

    public native boolean nativeOnForwardMessageWithData(byte[] data, int dataLength);

    public native void nativeNotifyMemberState(int memberId, int enterOrExit);
    public native void nativeSetP2PMemberId(int memId);

    public native boolean nativeSendP2pPackage(long srcHostId, long dstHostId, int msgType, byte[] frame, int len, boolean direct);
    public native boolean nativeSetP2pServerPackage(long dstHostId, byte[] frame, int len);

    private static volatile JniVpnService mInstance = null;

    /**
     * Each setter call replaces this value; while it is null, forwarded-data callbacks are
     * dropped.
     */
    private LocalAddressListener mListener;

    public void setGetLocalAddressListener(LocalAddressListener listener) {
        mListener = listener;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        nativeDestoryJNIObj();
    }

    private JniVpnService(){
        nativeCreateJNIObj();
    }
    private long mJniObject;

    // Callback invoked from native code
    public void jniCallbackSendForwardDataCompleted(byte[] data) {
        if(mListener != null) {
            mListener.onForwardDataSent(data);
        }
    }

    static{
        System.loadLibrary("vpnservice");
    }

    /**
     * The volatile field lets the unlocked first check see a fully built instance. The second
     * check inside the lock stops two threads from each constructing one, which would create two
     * native objects.
     */
    public static JniVpnService getInstance(){
        if (mInstance == null) {
            synchronized (JniVpnService.class) {
                if(mInstance==null){
                    mInstance=new JniVpnService();
                }
            }
        }
        return mInstance;
    }
}
