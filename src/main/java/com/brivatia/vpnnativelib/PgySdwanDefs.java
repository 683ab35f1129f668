/*
 * Holds plain data records and int-coded enums for an SD-WAN client: sub-groups, members, bypass
 * routes, token info, a client session, member traffic counters and groups. Each record class is
 * filled in one call to setValue. That call copies strings and numbers as given and turns int
 * codes into enum constants through the enums' static valueOf(int) lookups. Those lookups scan
 * values() for a matching code and throw IllegalArgumentException when none matches.
 * PgySdwanServiceLevel is the exception: it falls back to its UNKNOWN constant instead. The
 * toString methods print IPv4 fields through SmallEndianIpLongToIpString, which reads the lowest
 * byte of the long as the first octet.
 */
package com.brivatia.vpnnativelib;

public class PgySdwanDefs {
    /**
     * Sub-group record whose parentSubGroupId refers to another sub-group by id. Fields start at 0
     * or "", so toString works before setValue is ever called.
     */
    public static class PgySdwanSubGroup {
        public long subGroupId = 0;             // 子组ID
        public long parentSubGroupId = 0;       // 父级子组ID
        public int sort = 0;                    // 该组的排序
        public String name = "";                // 该组名称

        /**
         * Overwrites all four fields in one call with no checks, so a null name is stored as null
         * and printed as "null".
         */
        public void setValue(long subGroupId, long parentSubGroupId, int sort, String name) {
            this.subGroupId = subGroupId;
            this.parentSubGroupId = parentSubGroupId;
            this.sort = sort;
            this.name = name;
        }

        /**
         * Ids and sort print as plain decimal numbers, not through the IP formatter used by the
         * member and route records.
         */
        public String toString() {
            return "pgy_sdwan_sub_group [sub_group_id=" + subGroupId + ", parent_sub_group_id=" + parentSubGroupId + ", sort=" + sort + ", name=" + name + "]";
        }
    }

    /**
     * Member record whose enum fields default to UNKNOWN constants. PgySdwanPlatform's UNKNOWN has
     * code 0, while the member type, role and tunnel UNKNOWN constants use 0xFFFF. For those three
     * enums a code of 0 therefore means ROUTER, NORMAL or FORWARD, not unknown.
     */
    public static class PgySdwanMember {
        public long id = 0;                     // 终端ID
        public String mac = "";                 // mac地址
        public String name = "";                // 主机名
        public String nick = "";                // 终端昵称
        /**
         * Holds an IPv4 address with the first octet in the lowest byte, as
         * SmallEndianIpLongToIpString decodes it; lanIp and lanMask below use the same layout.
         */
        public long virtualIp = 0;              // 虚拟IP
        public boolean online = false;          // 是否在线
        public PgySdwanDefs.PgySdwanMemberType tp = PgySdwanMemberType.PGY_SDWAN_MEMBER_TYPE_UNKNOWN;          // 终端类型
        public PgySdwanDefs.PgySdwanMemberRole role = PgySdwanMemberRole.PGY_SDWAN_MEMBER_ROLE_UNKNOWN;         // 终端角色
        public PgySdwanDefs.PgySdwanTunnelType tunnelPresets = PgySdwanTunnelType.PGY_SDWAN_TUNNEL_TYPE_UNKNOWN;  // 设备设置
        public PgySdwanDefs.PgySdwanTunnelType tunnelType = PgySdwanTunnelType.PGY_SDWAN_TUNNEL_TYPE_UNKNOWN;     // 终端连接类型
        public PgySdwanPlatform platform = PgySdwanPlatform.PGY_SDWAN_PLATFORM_UNKNOWN;        // 平台
        public long subGroupId = 0;             // 所属应用场景
        public long lanIp = 0;                  // lan_ip
        public long lanMask = 0;                // lan_mask

        /**
         * Plain fields are assigned first, then the five int codes are converted in the order tp,
         * role, tunnelPresets, tunnelType, platform. An unmatched code throws
         * IllegalArgumentException from that valueOf. The fields assigned before it are then
         * already overwritten, and the rest keep their old values.
         */
        public void setValue(long id, String mac, String name, String nick, long virtualIp, boolean online, int tp, int role, int tunnelPresets, int tunnelType, int platform, long subGroupId, long lanIp, long lanMask) {
            this.id = id;
            this.mac = mac;
            this.name = name;
            this.nick = nick;
            this.virtualIp = virtualIp;
            this.online = online;
            // Example: tp 2 gives PGY_SDWAN_MEMBER_TYPE_GATEWAY and 0xFFFF gives UNKNOWN, but 7
            // throws.
            this.tp = PgySdwanMemberType.valueOf(tp);
            this.role = PgySdwanMemberRole.valueOf(role);
            // The int codes widen to long here because PgySdwanTunnelType.valueOf takes a long;
            // both tunnel fields share one code table.
            this.tunnelPresets = PgySdwanTunnelType.valueOf(tunnelPresets);
            this.tunnelType = PgySdwanTunnelType.valueOf(tunnelType);
            this.platform = PgySdwanPlatform.valueOf(platform);
            this.subGroupId = subGroupId;
            this.lanIp = lanIp;
            this.lanMask = lanMask;
        }

        /**
         * Enum fields print by constant name, since these enums keep the default toString; the
         * three address fields print as dotted quads.
         */
        public String toString() {
            return "pgy_sdwan_member [id=" + id + ", mac=" + mac + ", name=" + name + ", nick=" + nick + ", virtual_ip=" + SmallEndianIpLongToIpString(virtualIp) + ", online=" + online +
                    ", tp=" + tp + ", role=" + role + ", tunnel_presets=" + tunnelPresets + ", tunnel_type=" + tunnelType + ", platform=" + platform + ", sub_group_id=" + subGroupId + ", lan_ip=" + SmallEndianIpLongToIpString(lanIp) + ", lan_mask=" + SmallEndianIpLongToIpString(lanMask) + "]";
        }
    }

    public static class PgySdwanBypassRoute {
        public String gatewayMemberName;
        public boolean enabled;
        /**
         * target, netmask and gateway use the lowest-byte-first IPv4 layout; for example a netmask
         * of 0x00FFFFFF prints as 255.255.255.0.
         */
        public long target;
        public long netmask;
        public long gateway;

        /**
         * Stores the name reference and the three addresses exactly as passed, with no validation
         * of mask or gateway values.
         */
        public void setValue(String gatewayMemberName, boolean enabled, long target, long netmask, long gateway) {
            this.gatewayMemberName = gatewayMemberName;
            this.enabled = enabled;
            this.target = target;
            this.netmask = netmask;
            this.gateway = gateway;
        }

        public String toString() {
            return "pgy_sdwan_bypass_route [gateway_member_name=" + gatewayMemberName + ", enabled=" + enabled + ", target=" + SmallEndianIpLongToIpString(target) + ", netmask=" + SmallEndianIpLongToIpString(netmask) + ", gateway=" + SmallEndianIpLongToIpString(gateway) + "]";
        }
    }

    /**
     * Token record; the two time fields are kept and printed as raw numbers, and nothing in this
     * class converts or compares them.
     */
    public static class PgySdwanTokenInfo {
        public String token = "";               // 令牌
        public String refreshToken = "";        // 刷新令牌
        public long createTokenTime = 0;        // 创建令牌时间
        public long refreshTimeoutTime = 0;     // 刷新令牌超时时间

        public void setValue(String token, String refreshToken, long createTokenTime, long refreshTimeoutTime) {
            this.token = token;
            this.refreshToken = refreshToken;
            this.createTokenTime = createTokenTime;
            this.refreshTimeoutTime = refreshTimeoutTime;
        }

        /**
         * Prints both the token and the refresh token in full.
         */
        public String toString() {
            return "pgy_sdwan_token_info [token=" + this.token + ", refresh_token=" + this.refreshToken + ", create_token_time=" + this.createTokenTime + ", refresh_timeout_time=" + this.refreshTimeoutTime + "]";
        }
    }

    /**
     * Client stage codes 0 to 4, pairing a start and an end stage for login and for group;
     * valueOf(int) throws for any other code.
     */
    public enum PgySdwanCliStage {
        PGY_SDWAN_CLI_STAGE_UNKNOWN(0),
        PGY_SDWAN_CLI_STAGE_LOGIN_START(1),
        PGY_SDWAN_CLI_STAGE_LOGIN_END(2),
        PGY_SDWAN_CLI_STAGE_GROUP_START(3),
        PGY_SDWAN_CLI_STAGE_GROUP_END(4);

        private final int value;
        private PgySdwanCliStage(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }
        /**
         * Scans values() in declaration order and returns the first constant whose code matches; a
         * miss throws IllegalArgumentException with the code in its message. The other int lookups
         * in this file follow the same pattern.
         */
        public static PgySdwanCliStage valueOf(int val){
            for (PgySdwanCliStage item : PgySdwanCliStage.values()){
                if (item.value == val) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Unknown enum value: " + val);
        }
    }

    /**
     * Only codes 0 and 1 exist; any other state code makes valueOf throw, which stops
     * PgySdwanCliSession.setValue partway through.
     */
    public enum PgySdwanServiceState {
        PGY_SDWAN_SERVICE_STATE_OK(0),
        PGY_SDWAN_SERVICE_STATE_EXPIRE(1);

        private final int value;
        private PgySdwanServiceState(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }
        /**
         * Prints the numeric code, so a session's toString shows srv_state=1 rather than the
         * constant name.
         */
        @Override
        public String toString() {
            return String.valueOf(value);
        }
        public static PgySdwanServiceState valueOf(int val){
            for (PgySdwanServiceState item : PgySdwanServiceState.values()){
                if (item.value == val) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Unknown enum value: " + val);
        }
    }

    /**
     * The two constants carry the codes 0 and 1 (0b01 is 1).
     */
    public enum PgySdwanServiceLevel {
        PGY_SDWAN_SERVICE_LEVEL_FREE(0),
        PGY_SDWAN_SERVICE_LEVEL_UNKNOWN(0b01);
        private final int value;
        private PgySdwanServiceLevel(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }
        /**
         * Like the service state, prints the number: FREE shows as 0.
         */
        @Override
        public String toString() {
            return String.valueOf(value);
        }
        /**
         * Unlike the other lookups, this one never throws. Code 0 gives FREE, while 1 or any
         * unmatched code, such as 5, gives UNKNOWN. As a result, PgySdwanCliSession.setValue
         * cannot fail on srvLevel.
         */
        public static PgySdwanServiceLevel valueOf(int val){
            for (PgySdwanServiceLevel item : PgySdwanServiceLevel.values()){
                if (item.value == val) {
                    return item;
                }
            }
            return PGY_SDWAN_SERVICE_LEVEL_UNKNOWN;
        }
    }

    /**
     * Client session record; srvState and srvLevel default to OK and FREE, and virtualIp and
     * virtualMask use the lowest-byte-first IPv4 layout.
     */
    public static class PgySdwanCliSession{
        public long memberId = 0;                      // 设备ID
        public long userId = 0;                        // 用户id
        public String account = "";                    // 账号
        public String uid = "";                        // 会话ID
        public String nick = "";                       // 用户昵称
        public PgySdwanDefs.PgySdwanServiceState srvState = PgySdwanServiceState.PGY_SDWAN_SERVICE_STATE_OK;       // 服务状态
        public PgySdwanDefs.PgySdwanServiceLevel srvLevel = PgySdwanServiceLevel.PGY_SDWAN_SERVICE_LEVEL_FREE;       // 服务级别
        public String expireDate = "";                 // 到期日期
        public boolean enabledGroup = false;           // 是否开启组网
        public long virtualIp = 0;                     // 虚拟ip
        public long virtualMask = 0;                   // 虚拟子网掩码
        public long groupId = 0;                       // 所属组id
        public String groupName = "";                  // 所属组名称
        /**
         * srvState is converted after the five fields before it are assigned. An unmatched state
         * code therefore throws with those fields already replaced, while the srvLevel conversion
         * cannot throw.
         */
        public void setValue(long memberId, long userId, String account, String uid, String nick, int srvState, int srvLevel, String expireDate, boolean enabledGroup, long virtualIp, long virtualMask, long groupId, String groupName) {
            this.memberId = memberId;
            this.userId = userId;
            this.account = account;
            this.uid = uid;
            this.nick = nick;
            this.srvState = PgySdwanServiceState.valueOf(srvState);
            this.srvLevel = PgySdwanServiceLevel.valueOf(srvLevel);
            this.expireDate = expireDate;
            this.enabledGroup = enabledGroup;
            this.virtualIp = virtualIp;
            this.virtualMask = virtualMask;
            this.groupId = groupId;
            this.groupName = groupName;
        }
        /**
         * srvState and srvLevel print as numbers via their toString overrides, and the address
         * fields as dotted quads; for example a virtualIp of 0x0A00000A appears as 10.0.0.10.
         */
        public String toString() {
            return "pgy_sdwan_cli_session [member_id=" + memberId + ", user_id=" + userId + ", account=" + account + ", uid=" + uid + ", nick=" + nick + ", srv_state=" + srvState.toString() + ", srv_level=" + srvLevel.toString() + ", expire_date=" + expireDate + ", enabled_group=" + enabledGroup + ", virtual_ip=" + SmallEndianIpLongToIpString(virtualIp) + ", virtual_mask=" + SmallEndianIpLongToIpString(virtualMask) + ", group_id=" + groupId + ", group_name=" + groupName + "]";
        }
    }

    /**
     * Traffic counters, all 0 by Java default until setValue. Totals and per-report increments sit
     * side by side. The interval byte fields pair with intervalSecond, but nothing here divides
     * one by the other.
     */
    public static class PgySdwanMemberTraffic{
        public long totalRecvBytes;         // 总接收字节数
        public long totalSendBytes;         // 总发送字节数
        public long recvBytes;              // 新增的接收字节数
        public long sendBytes;              // 新增的发送字节数
        public long intervalRecvBytes;      // 平均接收速度
        public long intervalSendBytes;      // 平均发送速度
        public int intervalSecond;          // 平均间隔时间
        /**
         * Copies all seven values unchanged; no check ties recvBytes to the totals or rejects a
         * zero intervalSecond.
         */
        public void setValue(long totalRecvBytes, long totalSendBytes, long recvBytes, long sendBytes, long intervalRecvBytes, long intervalSendBytes, int intervalSecond) {
            this.totalRecvBytes = totalRecvBytes;               // 总接收字节数
            this.totalSendBytes = totalSendBytes;               // 总发送字节数
            this.recvBytes = recvBytes;                         // 新增的接收字节数
            this.sendBytes = sendBytes;                         // 新增的发送字节数
            this.intervalRecvBytes = intervalRecvBytes;         // 平均接收速度
            this.intervalSendBytes = intervalSendBytes;         // 平均发送速度
            this.intervalSecond = intervalSecond;               // 平均间隔时间
        }
        /**
         * Prints every counter as a raw decimal number, with no unit formatting.
         */
        public String toString() {
            return "pgy_sdwan_member_traffic [total_recv_bytes=" + totalRecvBytes + ", total_send_bytes=" + totalSendBytes + ", recv_bytes=" + recvBytes + ", send_bytes=" + sendBytes + ", interval_recv_bytes=" + intervalRecvBytes + ", interval_send_bytes=" + intervalSendBytes + ", interval_second=" + intervalSecond + "]";
        }
    }

    /**
     * Forwarding mode codes 0 to 2. This enum has no valueOf(int), so the only built-in lookup is
     * valueOf(String), which takes a constant name, not a code.
     */
    public enum PgySdwanForwardType {
        PGY_SDWAN_FORWARD_TYPE_AUTO(0),
        PGY_SDWAN_FORWARD_TYPE_UDP(1),
        PGY_SDWAN_FORWARD_TYPE_TCP(2);
        private final int value;
        private PgySdwanForwardType(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }

    }

    /**
     * Member role codes; 0xFFFF (65535) marks UNKNOWN and is the default in PgySdwanMember, so
     * valueOf accepts only 0, 1 and 65535.
     */
    public enum PgySdwanMemberRole {
        PGY_SDWAN_MEMBER_ROLE_NORMAL(0),
        PGY_SDWAN_MEMBER_ROLE_CS(1),
        PGY_SDWAN_MEMBER_ROLE_UNKNOWN(0xFFFF);
        private final int value;
        private PgySdwanMemberRole(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }
        public static PgySdwanMemberRole valueOf(int val){
            for (PgySdwanMemberRole item : PgySdwanMemberRole.values()){
                if (item.value == val) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Unknown enum value: " + val);
        }
    }

    /**
     * Encryption codes 0 to 3; valueOf throws for anything else.
     */
    public enum PgySdwanTunnelEncryption {
        PGY_SDWAN_TUNNEL_ENCRYPTION_NONE(0),        // 无加密
        PGY_SDWAN_TUNNEL_ENCRYPTION_TLS(1),         // TLS加密
        PGY_SDWAN_TUNNEL_ENCRYPTION_AES(2),         // AES加密
        PGY_SDWAN_TUNNEL_ENCRYPTION_CHACHA20(3);   // chacha20加密
        private final int value;
        private PgySdwanTunnelEncryption(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }

        public static PgySdwanTunnelEncryption valueOf(int val){
            for (PgySdwanTunnelEncryption item : PgySdwanTunnelEncryption.values()){
                if (item.value == val) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Unknown enum value: " + val);
        }
    }

    /**
     * Tunnel codes 0 to 6 plus 0xFFFF for UNKNOWN, shared by the member's preset and its current
     * tunnel type.
     */
    public enum PgySdwanTunnelType {
        PGY_SDWAN_TUNNEL_TYPE_FORWARD(0),               // 仅服务器中转
        PGY_SDWAN_TUNNEL_TYPE_P2P_UDP(1),               // 仅UDP点对点
        PGY_SDWAN_TUNNEL_TYPE_P2P_TCP(2),               // 仅TCP点对点
        PGY_SDWAN_TUNNEL_TYPE_P2P_STAR(3),              // 优先仅UDP点对点, 不成功则再TCP点对点
        PGY_SDWAN_TUNNEL_TYPE_FORWARD_UDP(4),           // 优先UDP服务器中转, 不成功则再UDP点对点
        PGY_SDWAN_TUNNEL_TYPE_FORWARD_TCP(5),           // 优先TCP服务器中转, 不成功则再TCP点对点
        PGY_SDWAN_TUNNEL_TYPE_FORWARD_STAR(6),          // 优先UDP服务器中转, 不成功则再TCP服务器中转
        PGY_SDWAN_TUNNEL_TYPE_UNKNOWN(0xFFFF);
        private final int value;
        private PgySdwanTunnelType(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }

        /**
         * Takes a long, so int or long codes both fit; the int field widens for the comparison, so
         * a long such as 0x1_0000_FFFF does not match UNKNOWN and throws.
         */
        public static PgySdwanTunnelType valueOf(long val){
            for (PgySdwanTunnelType item : PgySdwanTunnelType.values()){
                if (item.value == val) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Unknown enum value: " + val);
        }
    }

    /**
     * Member type codes 0 to 2 and 0xFFFF; valueOf throws for any other code, which stops
     * PgySdwanMember.setValue.
     */
    public enum PgySdwanMemberType {
        PGY_SDWAN_MEMBER_TYPE_ROUTER(0),        // 路由器
        PGY_SDWAN_MEMBER_TYPE_CLIENT(1),        // 普通终端
        PGY_SDWAN_MEMBER_TYPE_GATEWAY(2),       // 旁路网关设备
        PGY_SDWAN_MEMBER_TYPE_UNKNOWN(0xFFFF);
        private final int value;
        private PgySdwanMemberType(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }
        public static PgySdwanMemberType valueOf(int val){
            for (PgySdwanMemberType item : PgySdwanMemberType.values()){
                if (item.value == val) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Unknown enum value: " + val);
        }
    }

    /**
     * Group type codes skip 2: MESH is 0, CS is 1 and MULTI is 3, so a code of 2 makes valueOf
     * throw.
     */
    public enum PgySdwanGroupType {
        PGY_SDWAN_GROUP_TYPE_MESH(0),
        PGY_SDWAN_GROUP_TYPE_CS(1),
        PGY_SDWAN_GROUP_TYPE_MULTI(3);
        private final int value;
        private PgySdwanGroupType(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }
        public static PgySdwanGroupType valueOf(int val){
            for (PgySdwanGroupType item : PgySdwanGroupType.values()){
                if (item.value == val) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Unknown enum value: " + val);
        }
    }

    /**
     * Group record; tp and name stay null until setValue, so toString before then prints
     * "tp=null".
     */
    public static class PgySdwanGroup {
        public PgySdwanGroupType tp;
        public long groupId;
        public long userId;
        public String name;
        public boolean supportBroadcast;
        public boolean supportMulticast;

        /**
         * tp is converted first, so an unmatched type code throws before any other field is
         * changed.
         */
        public void setValue(int tp, long groupId, long userId, String name, boolean supportBroadcast, boolean supportMulticast) {
            this.tp = PgySdwanGroupType.valueOf(tp);
            this.groupId = groupId;
            this.userId = userId;
            this.name = name;
            this.supportBroadcast = supportBroadcast;
            this.supportMulticast = supportMulticast;
        }
        public String toString() {
            return "pgy_sdwan_group [tp=" + tp + ", group_id=" + groupId + ", user_id=" + userId + ", name=" + name + ", support_broadcast=" + supportBroadcast + ", support_multicast=" + supportMulticast + "]";
        }
    }

    /**
     * Return codes: 0 is OK, 1 is failure, negatives are RPC and parameter errors, and -1000000 is
     * UNKNOWN. Declaration order differs from code order, so ordinal() does not match getValue();
     * use getValue() when passing codes on.
     */
    public enum PgySdwanCliRetType {
        PGY_SDWAN_CLI_RET_TYPE_RPC_ERROR(-1),
        PGY_SDWAN_CLI_RET_TYPE_PARAM_ERROR(-2),

        PGY_SDWAN_CLI_RET_TYPE_UNKNOWN(-1000000),
        PGY_SDWAN_CLI_RET_TYPE_OK(0),
        PGY_SDWAN_CLI_RET_TYPE_FAILURE(1);

        private final int value;
        private PgySdwanCliRetType(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }
        /**
         * Any code outside -1000000, -2, -1, 0 and 1 throws rather than mapping to UNKNOWN.
         */
        public static PgySdwanCliRetType valueOf(int val){
            for (PgySdwanCliRetType item : PgySdwanCliRetType.values()){
                if (item.value == val) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Unknown enum value: " + val);
        }
    }

    /**
     * Platform codes 0 to 5; here UNKNOWN is 0 and is PgySdwanMember's default, and any code above
     * 5 makes valueOf throw.
     */
    public enum PgySdwanPlatform {
        PGY_SDWAN_PLATFORM_UNKNOWN(0),
        PGY_SDWAN_PLATFORM_WINDOWS(1),
        PGY_SDWAN_PLATFORM_LINUX(2),
        PGY_SDWAN_PLATFORM_ANDROID(3),
        PGY_SDWAN_PLATFORM_IOS(4),
        PGY_SDWAN_PLATFORM_MAC(5);

        private final int value;

        private PgySdwanPlatform(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }

        public static PgySdwanPlatform valueOf(int val){
            for (PgySdwanPlatform item : PgySdwanPlatform.values()){
                if (item.value == val) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Unknown enum value: " + val);
        }
    }

    public static String SmallEndianIpLongToIpString(long ip) {
        return String.format("%d.%d.%d.%d",
                (int) (ip & 0xFF),
                (int) ((ip >> 8) & 0xFF),
                (int) ((ip >> 16) & 0xFF),
                (int) ((ip >> 24) & 0xFF));
    }

}
