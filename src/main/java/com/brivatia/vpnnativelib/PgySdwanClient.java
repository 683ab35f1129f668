/*
 * Wraps a native client behind an int handle and routes native events to a PgySdwanClientListener.
 * The static methods forward straight to the library-wide statics of PgySdwanClientNative. Each
 * constructor asks the native side for a handle and passes this object along, so native code can
 * call back into callFromCppSingleParam and the on* methods. Every instance method then passes
 * mHandle_ as its first argument, and Destroy hands that handle to DestroyPgySdwanClient.
 */
package com.brivatia.vpnnativelib;

public class PgySdwanClient {
	/**
	 * One native binding object per client. Its methods are instance natives, so an object is
	 * needed even though the client state lives behind mHandle_.
	 */
	private PgySdwanClientNative mNative_;
	private PgySdwanClientListener mClientListener_;
	/**
	 * Holds the handle returned by whichever Create call the constructor used; it stays 0 until
	 * then.
	 */
	private int mHandle_ = 0;

	/*
	 * Common static methods
	 */
	public static void SetSdkLicense(String appKey, String license) {
		PgySdwanClientNative.SetSdkLicense(appKey, license);
	}

	public static boolean SetupDnsCached(String cache, int max_size, int expire_minute) {
		return PgySdwanClientNative.SetupDnsCached(cache, max_size, expire_minute);
	}

	public static void SetupLog(String logDir, String logPrefix, long logSize, int rollingType, int logLevel) {
		PgySdwanClientNative.SetupLog(logDir, logPrefix, logSize, rollingType, logLevel);

	}

	public static void InitHttpCall() {
		PgySdwanClientNative.InitHttpCall();
	}

	public static void UninitHttpCall() {
		PgySdwanClientNative.UninitHttpCall();
	}

	public static String GetGitCommit() {
		return PgySdwanClientNative.GetGitCommit();
	}

	public static String GetVersion() {
		return PgySdwanClientNative.GetVersion();
	}

	/**
	 * Builds the handle through CreateRpcPgySdwanClientHandle with an address, port and mode; the
	 * other constructor uses CreatePgySdwanClientHandle.
	 */
	public PgySdwanClient(String address, int port, int mode, PgySdwanClientListener listener) {
		mClientListener_ = listener;
		mNative_ = new PgySdwanClientNative();
		// mClientListener_ is assigned before this call, so a callback the native side makes
		// during creation already finds the listener.
		mHandle_ = mNative_.CreateRpcPgySdwanClientHandle(address, port, mode, this);
	}

	public PgySdwanClient(PgySdwanClientListener listener) {
		mClientListener_ = listener;
		mNative_ = new PgySdwanClientNative();
		mHandle_ = mNative_.CreatePgySdwanClientHandle(this);
	}

	public void Destroy() {
		mNative_.DestroyPgySdwanClient(mHandle_);
	}

	public boolean IsValid() {
		return mNative_.IsValid(mHandle_);
	}

	public void SetDeviceCode(String device_code) {
		mNative_.SetDeviceCode(mHandle_, device_code);
	}

	public void UseExternalTuntapFd(int tuntap_fd) {
		mNative_.UseExternalTuntapFd(mHandle_, tuntap_fd);
	}

	/**
	 * The fourth argument is named enable_hub here but is_grey in the native declaration; it is
	 * passed by position.
	 */
	public void LoginByAccount(String account, String passwd, String group_password, boolean enable_hub) {
		mNative_.LoginByAccount(mHandle_, account, passwd, group_password, enable_hub);
	}

	public void LoginByToken(String token, PgySdwanDefs.PgySdwanTokenInfo token_info, PgySdwanDefs.PgySdwanTokenInfo bind_token_info,
	        boolean is_grey, boolean uhc, boolean pgcg) {
		mNative_.LoginByToken(mHandle_, token, token_info, bind_token_info, is_grey, uhc, pgcg);
	}

	public void Relogin(boolean bind_only, boolean level_nat_once) {
		mNative_.Relogin(mHandle_, bind_only, level_nat_once);
	}

	public void Logout() {
		mNative_.Logout(mHandle_);
	}

	public String GetStatus() {
		return mNative_.GetStatus(mHandle_);
	}

	public String GetDebugDumpString() {
		return mNative_.GetDebugDumpString(mHandle_);
	}

	public PgySdwanDefs.PgySdwanBypassRoute[] GetBypassRoutes() {
		return mNative_.GetBypassRoutes(mHandle_);
	}

	public PgySdwanDefs.PgySdwanCliSession GetSession() {
		return mNative_.GetSession(mHandle_);
	}

	public PgySdwanDefs.PgySdwanCliStage GetStage() {
		return mNative_.GetStage(mHandle_);
	}

	public PgySdwanDefs.PgySdwanGroup[] GetGroups() {
		return mNative_.GetGroups(mHandle_);
	}

	public PgySdwanDefs.PgySdwanSubGroup[] GetSubGroups(long group_id) {
		return mNative_.GetSubGroups(mHandle_, group_id);
	}

	public PgySdwanDefs.PgySdwanMember[] GetGroupMembers(long group_id) {
		return mNative_.GetGroupMembers(mHandle_, group_id);
	}

	public PgySdwanDefs.PgySdwanMemberTraffic GetTraffics(long group_id, long member_id) {
		return mNative_.GetTraffics(mHandle_, group_id, member_id);
	}

	public void SetAutoReconnect(boolean enable) {
		mNative_.SetAutoReconnect(mHandle_, enable);
	}

	public void SetBroadcastSupport(boolean enable) {
		mNative_.SetBroadcastSupport(mHandle_, enable);
	}

	public void StartWithOrayToken(String oray_token, String device_code) {
		mNative_.StartWithOrayToken(mHandle_, oray_token, device_code);
	}

	public void SetCustomAllApiAddress(String address) {
		mNative_.SetCustomAllApiAddress(mHandle_, address);
	}

	/*
	 * callbacks
	 */

	/* Single-parameter callback dispatched from native code by event name */
	public void callFromCppSingleParam(String call_type, Object obj) {
		// obj is cast to the type each event expects, so a mismatched payload throws
		// ClassCastException; events without a payload, such as onVncLoading, ignore obj.
		switch (call_type) {
			case "onSubGroupAdd":
				mClientListener_.onSubGroupAdd((PgySdwanDefs.PgySdwanSubGroup) obj);
				return;
			case "onSubGroupDel":
				mClientListener_.onSubGroupDel((PgySdwanDefs.PgySdwanSubGroup) obj);
				return;
			case "onBypassChanged":
				mClientListener_.onBypassChanged((PgySdwanDefs.PgySdwanBypassRoute[]) obj);
				return;
			case "onError":
				mClientListener_.onError((String) obj);
				return;
			case "onLogin":
				mClientListener_.onLogin((PgySdwanDefs.PgySdwanCliSession) obj);
				return;
			case "onVncLoading":
				mClientListener_.onVncLoading();
				return;
			case "onGroupInfoUpdate":
				mClientListener_.onGroupInfoUpdate((PgySdwanDefs.PgySdwanGroup[]) obj);
				return;
			case "onForceRelogin":
				mClientListener_.onForceRelogin();
				return;
			case "onGroupSuccess":
				mClientListener_.onGroupSuccess();
				return;
			case "onSubGroupModify":
				// Example: {subGroup, Long 7, Boolean true} calls onSubGroupModify(subGroup, 7,
				// true). The Long and Boolean are unboxed, so a null element throws
				// NullPointerException.
				Object[] args = (Object[]) obj; // sub group, parent sub group id, moved
				mClientListener_.onSubGroupModify((PgySdwanDefs.PgySdwanSubGroup) args[0], (Long) args[1], (Boolean) args[2]);
				return;
			case "onPasswdChanged":
				mClientListener_.onPasswdChanged();
				return;
			case "onSubGroupUpdate":
				mClientListener_.onSubGroupUpdate((PgySdwanDefs.PgySdwanSubGroup[]) obj);
				return;
			case "onLogout":
				mClientListener_.onLogout((String) obj);
				return;
			case "onMemberAdd":
				mClientListener_.onMemberAdd((PgySdwanDefs.PgySdwanMember) obj);
				return;
			case "onMemberDel":
				mClientListener_.onMemberDel((PgySdwanDefs.PgySdwanMember) obj);
				return;
			case "onUpdateResource":
				mClientListener_.onUpdateResource((String) obj);
				return;
			case "onGroupNameChanged":
				mClientListener_.onGroupNameChanged((String) obj);
				return;
			case "onMemberUpdate":
				mClientListener_.onMemberUpdate((PgySdwanDefs.PgySdwanMember[]) obj);
				return;
			case "onVncLoad":
				mClientListener_.onVncLoad((Boolean) obj);
				return;
			default:
				// Unknown names are printed to standard output and otherwise ignored, so a new
				// native event needs a matching case here.
				System.out.println("unknown+++++++++++++cb callFromCpp! call_type: " + call_type + " obj: " + obj);
				return;
		}
	}

	/* Group changes */
	public void onGroupInfoUpdate(PgySdwanDefs.PgySdwanGroup[] groups) {
		// These direct callbacks take typed arguments and forward them unchanged, with no casting.
		// onGroupInfoUpdate, onSubGroupUpdate, onSubGroupAdd, onSubGroupDel, onSubGroupModify,
		// onBypassChanged and onMemberUpdate can reach the listener either this way or through
		// callFromCppSingleParam.
		mClientListener_.onGroupInfoUpdate(groups);
	}

	public void onGroupDisconnect(int group_id, boolean suddenly, boolean auth_failed, int enter_stage) {
		// group_id arrives here as an int, while the group ids passed to the other methods are
		// long.
		mClientListener_.onGroupDisconnect(group_id, suddenly, auth_failed, enter_stage);
	}

	public void onSubGroupUpdate(PgySdwanDefs.PgySdwanSubGroup[] sub_groups) {
		mClientListener_.onSubGroupUpdate(sub_groups);
	}

	public void onSubGroupAdd(PgySdwanDefs.PgySdwanSubGroup sub_group) {
		mClientListener_.onSubGroupAdd(sub_group);
	}

	public void onSubGroupDel(PgySdwanDefs.PgySdwanSubGroup sub_group) {
		mClientListener_.onSubGroupDel(sub_group);
	}

	public void onSubGroupModify(PgySdwanDefs.PgySdwanSubGroup sub_group, long group_id, boolean is_second_group) {
		mClientListener_.onSubGroupModify(sub_group, group_id, is_second_group);
	}

	public void onMemberConnectTypeChanged(long sub_group_id, int value, int is_forward) {
		mClientListener_.onMemberConnectTypeChanged(sub_group_id, value, is_forward);
	}

	public void onBypassChanged(PgySdwanDefs.PgySdwanBypassRoute[] prefixes) {
		mClientListener_.onBypassChanged(prefixes);
	}

	public void onLoginError(String content, int need_relogin, boolean force, int error_code) {
		// Carries four values, and the single-parameter dispatch has no case for this event;
		// need_relogin is an int rather than a boolean.
		mClientListener_.onLoginError(content, need_relogin, force, error_code);
	}

	/* Member changes */
	public void onMemberUpdate(PgySdwanDefs.PgySdwanMember[] members) {
		mClientListener_.onMemberUpdate(members);
	}

	public void onMemberModify(PgySdwanDefs.PgySdwanMember member, long groupId, boolean is_second_group) {
		// Same shape as onSubGroupModify: the entity, a long group id and a boolean flag.
		mClientListener_.onMemberModify(member, groupId, is_second_group);
	}

}
