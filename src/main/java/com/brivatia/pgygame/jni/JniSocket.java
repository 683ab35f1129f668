/*
 * Lazily creates one shared object for starting and stopping native work on a tunnel file
 * descriptor; the static block loads the native library when the class initializes, before any
 * native method can run.
 */
package com.brivatia.pgygame.jni;

public class JniSocket {

    private static volatile JniSocket jniSocketInstance = null;
    public native void nativeStart(int tunFd);
    public native void nativeStop();
    private JniSocket(){
    }
    public static JniSocket getJniSocketInstance(){
        if (jniSocketInstance==null){
            synchronized (JniSocket.class){
                if (jniSocketInstance==null){
                    jniSocketInstance=new JniSocket();
                }
            }
        }

        return jniSocketInstance;
    }

    static{
        System.loadLibrary("vpnservice");
    }

}
