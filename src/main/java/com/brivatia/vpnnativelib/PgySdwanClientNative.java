/*
 * Declares the JNI entry points of the "pgysdwanclient" native library, which PgySdwanClient
 * wraps. The static methods act library-wide. The instance methods take, as their first argument,
 * the int handle returned by a Create method, and the Create methods also receive the
 * PgySdwanClient to call back into.
 */
package com.brivatia.vpnnativelib;

public class PgySdwanClientNative
{
	static {
		// Runs once, when the class is first initialized. It loads libpgysdwanclient.so and throws
		// UnsatisfiedLinkError if the library is missing, so the first call that touches this
		// class fails at that point.
		System.loadLibrary("pgysdwanclient");
	}

	public static native String GetGitCommit();

	public static native String GetVersion();

	public static native void InitHttpCall();

	/**
	 * The wrapper passes its logSize as the long, and its rollingType and logLevel by position
	 * into log_type and log_number.
	 */
	public static native void SetupLog(String log_dir, String log_prefix, long log_size, int log_type, int log_number);

	public static native void SetSdkLicense(String app_key, String license);

	public static native boolean SetupDnsCached(String cache, int max_size, int expire_minute);

	public static native void UninitHttpCall();

	/**
	 * Each Create returns the int handle that every later instance call expects; the callback
	 * object is the PgySdwanClient that owns that handle.
	 */
	public native int CreateRpcPgySdwanClientHandle(String address, int port, int mode, PgySdwanClient javaCallback);

	public native int CreateRpcPgySdwanClientHandleEx(PgySdwanClient javaCallback);

	public native int CreatePgySdwanClientHandle(PgySdwanClient javaCallback);

	public native void DestroyPgySdwanClient(int handle);

	public native boolean IsValid(int handle);

	public native void SetDeviceCode(int handle, String device_code);

	public native void UseExternalTuntapFd(int handle, int tuntap_fd);

	public native void LoginByAccount(int handle, String account, String passwd, String group_password, boolean is_grey);

	public native void LoginByToken(int handle, String token, PgySdwanDefs.PgySdwanTokenInfo token_info, PgySdwanDefs.PgySdwanTokenInfo bind_token_info, boolean is_grey, boolean uhc, boolean pgcg);

	public native void Relogin(int handle, boolean bind_only, boolean level_nat_once);

	public native void Logout(int handle);

	public native String GetStatus(int handle);

	public native String GetDebugDumpString(int handle);

	public native PgySdwanDefs.PgySdwanBypassRoute[] GetBypassRoutes(int handle);

	public native PgySdwanDefs.PgySdwanCliSession GetSession(int handle);

	public native PgySdwanDefs.PgySdwanCliStage GetStage(int handle);

	public native PgySdwanDefs.PgySdwanGroup[] GetGroups(int handle);

	public native PgySdwanDefs.PgySdwanSubGroup[] GetSubGroups(int handle, long group_id);

	public native PgySdwanDefs.PgySdwanMember[] GetGroupMembers(int handle, long group_id);

	public native PgySdwanDefs.PgySdwanMemberTraffic GetTraffics(int handle, long group_id, long member_id);

	public native void SetAutoReconnect(int handle, boolean enable);

	public native void SetBroadcastSupport(int handle, boolean enable);

	public native void StartWithOrayToken(int handle, String oray_token, String device_code);

	public native void SetCustomAllApiAddress(int handle, String address);

}
