/*
 * Base class for SD-WAN client events such as login, logout, group, sub-group and member changes,
 * bypass routes and disconnects. Every method has an empty default body, so a subclass overrides
 * only the events it handles.
 */
package com.brivatia.vpnnativelib;

/**
 * Receives the client's events; PgySdwanClient forwards each native callback to one of these.
 */
public abstract class PgySdwanClientListener {
	public void onSubGroupAdd(PgySdwanDefs.PgySdwanSubGroup group) {}

	public void onSubGroupDel(PgySdwanDefs.PgySdwanSubGroup group) {}

	public void onBypassChanged(PgySdwanDefs.PgySdwanBypassRoute[] routes) {}

	public void onError(String msg) {}

	public void onLogin(PgySdwanDefs.PgySdwanCliSession session) {}

	public void onVncLoading() {}

	public void onGroupInfoUpdate(PgySdwanDefs.PgySdwanGroup[] groups) {}

	public void onForceRelogin() {}

	public void onGroupSuccess() {}

	public void onSubGroupModify(PgySdwanDefs.PgySdwanSubGroup group, long parentSubGroupId, boolean moved) {}

	public void onPasswdChanged() {}

	public void onSubGroupUpdate(PgySdwanDefs.PgySdwanSubGroup[] groups) {}

	public void onLogout(String msg) {}

	public void onMemberAdd(PgySdwanDefs.PgySdwanMember member) {}

	public void onMemberDel(PgySdwanDefs.PgySdwanMember member) {}

	public void onUpdateResource(String resource) {}

	public void onGroupNameChanged(String name) {}

	public void onMemberUpdate(PgySdwanDefs.PgySdwanMember[] members) {}

	public void onVncLoad(boolean loaded) {}

	public void onGroupDisconnect(int code, boolean suddenly, boolean authFailed, int stage) {}

	public void onMemberConnectTypeChanged(long memberId, int connectType, int tunnelType) {}

	/**
	 * Login failures carry the same code, authFailed and stage values as onGroupDisconnect, so
	 * both can share one reporting path.
	 */
	public void onLoginError(String msg, int code, boolean authFailed, int stage) {}

	public void onMemberModify(PgySdwanDefs.PgySdwanMember member, long subGroupId, boolean moved) {}
}
