// Stand-in for the API server's game rooms and game acceleration: the rooms of each game (list with
// filters, keyword and pages; create with a size and a join rule; join with the rule's answer;
// random match), my rooms (pin, leave, dissolve), members (kick, remark), rename, room heads, the
// notice, and the acceleration right with its records. Rooms and members live in memory; the room
// VPN route (VpnRoutes) takes a member's place in the room from here for its virtual IP, and a member
// who leaves, is kicked or whose room is dissolved is removed from the room server too. Tests add
// acceleration records (addRecords) and take the accelerator down (acceleratorDown) here.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import roomserver.RoomServer;

public final class RoomRoutes {
    /** 房间人数（RoomEnum），非会员只能建前两种 */
    static final List<Integer> SIZES = Arrays.asList(5, 8, 15, 50);
    static final List<Integer> FREE_SIZES = Arrays.asList(5, 8);
    /** 加入方式，下标即房间列表的 jointype 筛选值 */
    static final List<String> MOLDS = Arrays.asList("all", "audit", "pwd", "answer");
    static final List<String> ILLEGAL_WORDS = Arrays.asList("外挂", "赌博");
    /** 非会员：最多建 1 个房间、加入 3 个房间、每天随机匹配 3 次；会员最多置顶 3 个房间 */
    static final int FREE_OWN = 1, FREE_JOIN = 3, FREE_MATCH = 3, STICK_LIMIT = 3;

    static final class Room {
        int roomid, gameid, quantity, ownerid;
        String serialnumber, name, avatarimg;
        boolean ishide;
        JsonObject authrule;
        long createtime, updatetime;
        int nextPlace = 1;
        final List<Member> members = new ArrayList<>();
        final List<Integer> applicants = new ArrayList<>();
    }

    static final class Member {
        int memberid, userid, place;
        String remark = "";
        long createtime, connecttime, toptime;
        boolean istop;
    }

    private static final Map<Integer, Room> ROOMS = new LinkedHashMap<>();
    /** userid -> 加速记录（quickenid, gameid, createtime, updatetime） */
    private static final Map<Integer, List<JsonObject>> RECORDS = new HashMap<>();
    /** userid -> {日, 当日已匹配次数} */
    private static final Map<Integer, long[]> MATCHES = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static int nextRoomId, nextMemberId, nextQuickenId;
    /** 加速器后台没有可用会话（测试置位）：下发的令牌为空，加速引擎拒绝启动 */
    public static boolean acceleratorDown;

    private RoomRoutes() {
    }

    public static void register() {
        reset();
        ApiServer.onReset(RoomRoutes::reset);
        ApiServer.route("GET", "games/{gameid}/rooms", RoomRoutes::gameRooms);
        ApiServer.route("POST", "games/{gameid}/match", RoomRoutes::randomMatch);
        ApiServer.route("GET", "rooms/check", RoomRoutes::check);
        ApiServer.route("GET", "rooms/match/times", r -> {
            JsonObject user = r.requireUser();
            JsonObject o = new JsonObject();
            o.addProperty("used", matchesToday(user));
            o.addProperty("total", isVip(user) ? 0 : FREE_MATCH);
            o.addProperty("hasonlinegame", !roomsOf(id(user)).isEmpty());
            return ApiServer.Response.ok(o);
        });
        ApiServer.route("POST", "rooms", RoomRoutes::create);
        ApiServer.route("GET", "rooms/serial/{serial}", r -> {
            JsonObject user = r.requireUser();
            for (Room room : ROOMS.values()) {
                if (room.serialnumber.equals(r.path("serial"))) return ApiServer.Response.ok(gameRoom(room, id(user)));
            }
            return ApiServer.Response.error(404, "room/not_exist", "房间不存在");
        });
        ApiServer.route("POST", "rooms/{roomid}/members", RoomRoutes::join);
        ApiServer.route("GET", "user/rooms", r -> {
            int userId = id(r.requireUser());
            List<Room> rooms = roomsOf(userId);
            rooms.sort(Comparator.comparing((Room room) -> !member(room, userId).istop)
                    .thenComparing(room -> -member(room, userId).toptime).thenComparing(room -> -member(room, userId).createtime));
            JsonArray list = new JsonArray();
            for (Room room : rooms) list.add(userRoom(room, userId));
            return ApiServer.Response.ok(list);
        });
        ApiServer.route("DELETE", "rooms/{roomid}", r -> {
            int userId = id(r.requireUser());
            Room room = ROOMS.get(r.pathInt("roomid"));
            if (room == null || member(room, userId) == null) return notExist();
            // 房主解散房间，成员退出房间
            if (room.ownerid == userId) ROOMS.remove(room.roomid);
            for (Member m : new ArrayList<>(room.members)) if (room.ownerid == userId || m.userid == userId) remove(room, m);
            return ApiServer.Response.status(204);
        });
        ApiServer.route("PUT", "rooms/{roomid}/top", r -> {
            JsonObject user = r.requireUser();
            Room room = ROOMS.get(r.pathInt("roomid"));
            Member me = room == null ? null : member(room, id(user));
            if (me == null) return notExist();
            long stuck = roomsOf(id(user)).stream().filter(x -> member(x, id(user)).istop).count();
            if (!me.istop && stuck >= (isVip(user) ? STICK_LIMIT : 0)) {
                return ApiServer.Response.error(403, "room/stick_limit", "置顶房间数已达上限");
            }
            me.istop = true;
            me.toptime = now();
            return ApiServer.Response.status(204);
        });
        ApiServer.route("DELETE", "rooms/{roomid}/top", r -> {
            Room room = ROOMS.get(r.pathInt("roomid"));
            Member me = room == null ? null : member(room, id(r.requireUser()));
            if (me == null) return notExist();
            me.istop = false;
            return ApiServer.Response.status(204);
        });
        ApiServer.route("GET", "rooms/{roomid}/members", r -> {
            int userId = id(r.requireUser());
            Room room = ROOMS.get(r.pathInt("roomid"));
            if (room == null || member(room, userId) == null) return notExist();
            JsonArray list = new JsonArray();
            for (Member m : room.members) list.add(roomMember(room, m));
            return ApiServer.Response.ok(list);
        });
        ApiServer.route("DELETE", "rooms/{roomid}/members/{memberid}", r -> {
            int userId = id(r.requireUser());
            Room room = ROOMS.get(r.pathInt("roomid"));
            Member target = room == null ? null : memberById(room, r.pathInt("memberid"));
            if (target == null) return notExist();
            if (room.ownerid != userId) return ApiServer.Response.error(403, "room/not_owner", "只有房主可以移出成员");
            if (target.userid == userId) return ApiServer.Response.error(400, "member/cannot_remove_yourself", "不能移出自己");
            remove(room, target);
            return ApiServer.Response.status(204);
        });
        ApiServer.route("PUT", "rooms/{roomid}/members/{memberid}/remark", r -> {
            int userId = id(r.requireUser());
            Room room = ROOMS.get(r.pathInt("roomid"));
            Member target = room == null ? null : memberById(room, r.pathInt("memberid"));
            if (target == null) return notExist();
            if (room.ownerid != userId) return ApiServer.Response.error(403, "room/not_owner", "只有房主可以设置备注");
            String remark = r.param("remark") == null ? "" : r.param("remark").trim();
            if (remark.isEmpty() || remark.length() > 6) return ApiServer.Response.error(400, "parameter/error", "备注为1到6个字");
            target.remark = remark;
            return ApiServer.Response.status(204);
        });
        ApiServer.route("PUT", "rooms/{roomid}/name", r -> {
            int userId = id(r.requireUser());
            Room room = ROOMS.get(r.pathInt("roomid"));
            if (room == null || member(room, userId) == null) return notExist();
            if (room.ownerid != userId) return ApiServer.Response.error(403, "room/not_owner", "只有房主可以修改房间名称");
            ApiServer.Response invalid = checkName(r.param("name"));
            if (invalid != null) return invalid;
            room.name = r.param("name").trim();
            room.updatetime = now();
            return ApiServer.Response.status(204);
        });
        ApiServer.route("GET", "rooms/avatars", r -> {
            JsonArray list = new JsonArray();
            for (int i = 1; i <= 6; i++) list.add(avatar(i));
            return ApiServer.Response.ok(list);
        });
        ApiServer.route("GET", "rooms/notice", r -> {
            JsonObject notice = new JsonObject();
            notice.addProperty("title", "联机前请先在游戏中打开局域网联机");
            notice.addProperty("linkurl", ApiServer.baseUrl() + "web/question");
            JsonArray list = new JsonArray();
            list.add(notice);
            return ApiServer.Response.ok(list);
        });
        ApiServer.route("POST", "accelerate", RoomRoutes::accelerate);
        ApiServer.route("GET", "accelerate/records", r -> {
            List<JsonObject> records = new ArrayList<>(recordsOf(id(r.requireUser())));
            records.sort(Comparator.comparing((JsonObject o) -> -o.get("updatetime").getAsLong()));
            JsonObject page = page(records, r.intParam("page", 1), r.intParam("pagesize", 30));
            return ApiServer.Response.ok(page);
        });
        ApiServer.route("DELETE", "accelerate/records/{quickenid}", r -> {
            List<JsonObject> records = recordsOf(id(r.requireUser()));
            boolean removed = records.removeIf(o -> o.get("quickenid").getAsInt() == r.pathInt("quickenid"));
            return removed ? ApiServer.Response.status(204) : ApiServer.Response.error(404, "record/not_exist", "记录不存在");
        });
        ApiServer.route("GET", "accelerate/pop", r -> {
            // 离服务器最近的接入点：本机接口服务（可测延迟的 host:port）
            JsonObject data = new JsonObject();
            data.addProperty("pop_ip", ApiServer.baseUrl().replace("http://", "").replace("/", ""));
            JsonObject o = new JsonObject();
            o.add("data", data);
            return ApiServer.Response.ok(o);
        });
    }

    private static void reset() {
        ROOMS.clear();
        RECORDS.clear();
        MATCHES.clear();
        nextRoomId = 1;
        nextMemberId = 1;
        nextQuickenId = 1;
        acceleratorDown = false;
    }

    /** 给用户添上 count 条加速记录（依次取数据文件里的游戏，可重复），数据文件的游戏不够一页时测分页用 */
    public static void addRecords(int userId, int count) {
        JsonArray games = JsonParser.parseString(ApiServer.data("games.json")).getAsJsonObject().getAsJsonArray("games");
        for (int i = 0; i < count; i++) {
            record(userId, games.get(i % games.size()).getAsJsonObject().get("gameid").getAsInt());
        }
    }

    /**
     * The member's place in the room, which its virtual IP ends with (0 when the user is no member);
     * the room VPN route asks it when handing out the VPN info, which starts the member's session.
     */
    public static int vpnPlace(int roomId, int userId) {
        Room room = ROOMS.get(roomId);
        Member m = room == null ? null : member(room, userId);
        if (m == null) return 0;
        m.connecttime = now();
        return m.place;
    }

    /* ---------------- 房间 ---------------- */

    private static ApiServer.Response gameRooms(ApiServer.Request r) {
        JsonObject user = r.user();
        int userId = user == null ? 0 : id(user);
        int gameId = r.pathInt("gameid");
        int joinType = r.intParam("jointype", -1), quantity = r.intParam("quantity", -1), order = r.intParam("createtime", -1);
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim();
        List<Room> rooms = ROOMS.values().stream()
                .filter(x -> x.gameid == gameId && !x.ishide)
                .filter(x -> joinType < 0 || joinType >= MOLDS.size() || MOLDS.get(joinType).equals(x.authrule.get("mold").getAsString()))
                .filter(x -> quantity < 0 || x.quantity == quantity)
                .filter(x -> keyword.isEmpty() || x.name.contains(keyword) || x.serialnumber.contains(keyword))
                .collect(Collectors.toList());
        // 0 为按创建时间正序，其余（含不限）新建的在前
        Comparator<Room> byTime = Comparator.comparing(x -> x.createtime * 100000L + x.roomid);
        rooms.sort(order == 0 ? byTime : byTime.reversed());
        List<JsonObject> list = rooms.stream().map(x -> gameRoom(x, userId)).collect(Collectors.toList());
        return ApiServer.Response.ok(page(list, r.intParam("page", 1), r.intParam("pagesize", 50)));
    }

    private static ApiServer.Response check(ApiServer.Request r) {
        JsonObject user = r.requireUser();
        boolean match = Boolean.parseBoolean(r.param("ismatch"));
        boolean vip = isVip(user);
        long owned = roomsOf(id(user)).stream().filter(x -> x.ownerid == id(user)).count();
        JsonObject o = new JsonObject();
        o.addProperty("isaddroom", vip || (match ? matchesToday(user) < FREE_MATCH : owned < FREE_OWN));
        o.addProperty("tip", match ? "今日随机匹配次数已用完，开通会员不限次数" : "非会员最多创建" + FREE_OWN + "个房间，开通会员可创建更多");
        JsonArray free = new JsonArray();
        for (int size : vip ? SIZES : FREE_SIZES) free.add(size);
        o.add("free", free);
        return ApiServer.Response.ok(o);
    }

    private static ApiServer.Response create(ApiServer.Request r) {
        JsonObject user = r.requireUser();
        JsonObject body = r.json();
        JsonObject rule = body.has("authrule") && body.get("authrule").isJsonObject() ? body.getAsJsonObject("authrule") : new JsonObject();
        String mold = str(rule, "mold");
        int quantity = r.intParam("quantity", 0);
        ApiServer.Response invalid = checkName(r.param("name"));
        if (invalid != null) return invalid;
        if (!SIZES.contains(quantity) || !MOLDS.contains(mold) || !game(r.intParam("gameid", 0)).has("title")
                || ("pwd".equals(mold) && str(rule, "password").isEmpty())
                || ("answer".equals(mold) && (str(rule, "question").isEmpty() || str(rule, "answer").isEmpty()))) {
            return ApiServer.Response.error(400, "parameter/error", "参数错误");
        }
        long owned = roomsOf(id(user)).stream().filter(x -> x.ownerid == id(user)).count();
        if (!isVip(user) && (!FREE_SIZES.contains(quantity) || owned >= FREE_OWN)) {
            return ApiServer.Response.error(400, "room/non_member_create_forbidden",
                    "非会员只能创建" + FREE_SIZES.stream().map(n -> n + "人").collect(Collectors.joining("、")) + "房间，最多" + FREE_OWN + "个，开通会员解除限制");
        }
        Room room = new Room();
        room.roomid = nextRoomId++;
        room.serialnumber = String.valueOf(100000 + room.roomid);
        room.gameid = r.intParam("gameid", 0);
        room.name = r.param("name").trim();
        room.quantity = quantity;
        room.ishide = Boolean.parseBoolean(r.param("ishide"));
        room.ownerid = id(user);
        room.authrule = rule;
        int avatarId = r.intParam("avatarid", 0);
        room.avatarimg = avatarId > 0 ? avatar(avatarId).get("img").getAsString() : str(game(room.gameid), "img");
        room.createtime = room.updatetime = now();
        ROOMS.put(room.roomid, room);
        addMember(room, id(user));
        return ApiServer.Response.json(201, gameRoom(room, id(user)));
    }

    private static ApiServer.Response join(ApiServer.Request r) {
        JsonObject user = r.requireUser();
        int userId = id(user);
        Room room = ROOMS.get(r.pathInt("roomid"));
        if (room == null) return notExist();
        if (member(room, userId) != null) return ApiServer.Response.ok(gameRoom(room, userId));
        if (room.members.size() >= room.quantity) return ApiServer.Response.error(400, "member/quantity_limit", "房间人数已满");
        if (!isVip(user) && roomsOf(userId).size() >= FREE_JOIN) {
            return ApiServer.Response.error(400, "room/join_quantity_limit", "非会员最多加入" + FREE_JOIN + "个房间，开通会员可加入更多");
        }
        String mold = str(room.authrule, "mold");
        String given = r.param("password") == null ? "" : r.param("password").trim();
        if ("pwd".equals(mold) && !("password".equals(r.param("mold")) && given.equals(str(room.authrule, "password")))) {
            return ApiServer.Response.error(400, "member/room_invalid_password", "房间密码错误");
        }
        if ("answer".equals(mold) && !("answer".equals(r.param("mold")) && given.equalsIgnoreCase(str(room.authrule, "answer").trim()))) {
            return ApiServer.Response.error(400, "member/room_invalid_answer", "答案错误");
        }
        // 审核加入只登记申请，等房主同意
        if ("audit".equals(mold)) {
            if (!room.applicants.contains(userId)) room.applicants.add(userId);
        } else {
            addMember(room, userId);
        }
        return ApiServer.Response.ok(gameRoom(room, userId));
    }

    private static ApiServer.Response randomMatch(ApiServer.Request r) {
        JsonObject user = r.requireUser();
        int userId = id(user);
        if (matchesToday(user) >= FREE_MATCH && !isVip(user)) {
            return ApiServer.Response.error(400, "room/non_member_not_supported", "今日随机匹配次数已用完，开通会员不限次数");
        }
        List<Room> open = ROOMS.values().stream()
                .filter(x -> x.gameid == r.pathInt("gameid") && !x.ishide && "all".equals(str(x.authrule, "mold")))
                .filter(x -> x.members.size() < x.quantity && member(x, userId) == null)
                .collect(Collectors.toList());
        if (open.isEmpty()) return ApiServer.Response.error(404, "room/not_exist", "暂无可匹配的房间");
        MATCHES.get(userId)[1]++;
        JsonObject o = new JsonObject();
        o.addProperty("roomid", String.valueOf(open.get(RANDOM.nextInt(open.size())).roomid));
        return ApiServer.Response.ok(o);
    }

    /* ---------------- 加速 ---------------- */

    private static ApiServer.Response accelerate(ApiServer.Request r) {
        JsonObject user = r.requireUser();
        int gameId = r.intParam("gameid", -1);
        if (!isVip(user)) {
            return ApiServer.Response.error(403, "service/no_accelerate_right", "开通会员后可加速游戏");
        }
        if (!game(gameId).has("title")) return ApiServer.Response.error(400, "parameter/error", "参数错误");
        JsonObject record = recordsOf(id(user)).stream().filter(o -> o.get("gameid").getAsInt() == gameId).findFirst().orElse(null);
        if (record == null) record = record(id(user), gameId);
        record.addProperty("updatetime", now());
        // 加速器的会话令牌与加速服务器
        JsonObject o = new JsonObject();
        o.addProperty("proxy", acceleratorDown ? "" : UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("serverip", "127.0.0.1");
        return ApiServer.Response.ok(o);
    }

    private static JsonObject record(int userId, int gameId) {
        JsonObject record = new JsonObject();
        record.addProperty("quickenid", nextQuickenId++);
        record.addProperty("gameid", gameId);
        record.addProperty("userid", userId);
        record.addProperty("cpdeviceid", "");
        record.addProperty("istop", 0);
        record.addProperty("deletetime", 0);
        record.addProperty("createtime", now());
        record.addProperty("updatetime", now());
        record.add("game_info", game(gameId));
        recordsOf(userId).add(record);
        return record;
    }

    private static List<JsonObject> recordsOf(int userId) {
        return RECORDS.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /* ---------------- 工具 ---------------- */

    private static int id(JsonObject user) {
        return user.get("userid").getAsInt();
    }

    /** 会员：服务类型大于 0 且未过期（用户对象上的 type、expiredtime，见 MineRoutes） */
    static boolean isVip(JsonObject user) {
        return user.has("type") && user.get("type").getAsInt() > 0 && user.has("expiredtime")
                && user.get("expiredtime").getAsLong() > now();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static ApiServer.Response notExist() {
        return ApiServer.Response.error(404, "room/not_exist", "房间不存在");
    }

    /** 空名或超过 20 个字为 parameter/error，含敏感词为 parameter/illegal */
    private static ApiServer.Response checkName(String name) {
        if (name == null || name.trim().isEmpty() || name.trim().length() > 20) {
            return ApiServer.Response.error(400, "parameter/error", "房间名称为1到20个字");
        }
        for (String word : ILLEGAL_WORDS) {
            if (name.contains(word)) return ApiServer.Response.error(400, "parameter/illegal", "房间名称含敏感词");
        }
        return null;
    }

    private static int matchesToday(JsonObject user) {
        long[] count = MATCHES.computeIfAbsent(id(user), k -> new long[2]);
        long day = now() / 86400;
        if (count[0] != day) {
            count[0] = day;
            count[1] = 0;
        }
        return (int) count[1];
    }

    private static List<Room> roomsOf(int userId) {
        return ROOMS.values().stream().filter(x -> member(x, userId) != null).collect(Collectors.toList());
    }

    private static Member member(Room room, int userId) {
        for (Member m : room.members) if (m.userid == userId) return m;
        return null;
    }

    private static Member memberById(Room room, int memberId) {
        for (Member m : room.members) if (m.memberid == memberId) return m;
        return null;
    }

    private static void addMember(Room room, int userId) {
        Member m = new Member();
        m.memberid = nextMemberId++;
        m.userid = userId;
        m.place = room.nextPlace++;
        m.createtime = now();
        room.members.add(m);
        room.applicants.remove((Integer) userId);
    }

    /** 成员离开房间（退出、被移出、房间解散）：房间服务器也将其除名，旧的加组密钥不再有效 */
    private static void remove(Room room, Member m) throws Exception {
        room.members.remove(m);
        RoomServer.start().removeMember(room.roomid, m.userid);
    }

    /** 成员的虚拟 IP 与 MAC，与房间 VPN 信息一致 */
    private static String ip(Room room, Member m) {
        return "172.16." + (room.roomid & 0xFF) + "." + m.place;
    }

    private static String mac(Room room, Member m) {
        return String.format("02-00-%02X-%02X-00-%02X", room.roomid >> 8 & 0xFF, room.roomid & 0xFF, m.place);
    }

    private static boolean connected(Room room, Member m) {
        try {
            return m.connecttime > 0 && RoomServer.start().isJoined(room.roomid, m.userid);
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject userOf(int userId) {
        JsonObject user = ApiServer.findUser(userId);
        return user == null ? new JsonObject() : user;
    }

    private static JsonObject gameRoom(Room room, int userId) {
        JsonObject owner = userOf(room.ownerid);
        JsonObject o = base(room, userId);
        o.addProperty("grade", isVip(owner) ? owner.get("type").getAsInt() : 0);
        o.addProperty("owner", str(owner, "nick").isEmpty() ? str(owner, "account") : str(owner, "nick"));
        o.addProperty("isinroom", member(room, userId) != null);
        return o;
    }

    private static JsonObject userRoom(Room room, int userId) {
        Member m = member(room, userId);
        JsonObject o = base(room, userId);
        o.addProperty("isdelete", false);
        o.addProperty("ishide", room.ishide);
        o.addProperty("istop", m.istop);
        JsonObject member = new JsonObject();
        member.addProperty("memberid", m.memberid);
        member.addProperty("roomid", room.roomid);
        member.addProperty("type", room.ownerid == userId ? 1 : 0);
        member.addProperty("virtualid", m.place);
        member.addProperty("ishelper", false);
        member.addProperty("isconnect", connected(room, m));
        member.addProperty("connecttime", m.connecttime);
        member.addProperty("createtime", m.createtime);
        member.addProperty("member", str(userOf(userId), "account"));
        member.addProperty("virtualip", ip(room, m));
        member.addProperty("virtualmac", mac(room, m));
        member.addProperty("room", room.name);
        o.add("member", member);
        return o;
    }

    private static JsonObject base(Room room, int userId) {
        JsonObject o = new JsonObject();
        o.addProperty("roomid", room.roomid);
        o.addProperty("userid", room.ownerid);
        o.addProperty("gameid", room.gameid);
        o.addProperty("quantity", room.quantity);
        o.addProperty("memberquantity", room.members.size());
        o.addProperty("serialnumber", room.serialnumber);
        o.addProperty("name", room.name);
        o.addProperty("createtime", room.createtime);
        o.addProperty("updatetime", room.updatetime);
        o.addProperty("isowner", room.ownerid == userId);
        o.add("game", game(room.gameid));
        // 密码与答案不下发
        JsonObject rule = new JsonObject();
        rule.addProperty("mold", str(room.authrule, "mold"));
        rule.addProperty("question", str(room.authrule, "question"));
        o.add("authrule", rule);
        o.addProperty("avatarimg", room.avatarimg);
        return o;
    }

    private static JsonObject roomMember(Room room, Member m) {
        JsonObject user = userOf(m.userid);
        JsonObject o = new JsonObject();
        o.addProperty("memberid", m.memberid);
        o.addProperty("roomid", room.roomid);
        o.addProperty("grade", isVip(user) ? user.get("type").getAsInt() : 0);
        o.addProperty("type", room.ownerid == m.userid ? 1 : 0);
        o.addProperty("createtime", m.createtime);
        o.addProperty("isonline", connected(room, m));
        o.addProperty("member", str(user, "account"));
        o.addProperty("nick", m.remark.isEmpty() ? str(user, "nick") : m.remark);
        o.addProperty("avatar", str(user, "avatarimg"));
        o.addProperty("virtualip", ip(room, m));
        JsonObject owner = new JsonObject();
        owner.addProperty("roomid", room.roomid);
        owner.addProperty("name", room.name);
        owner.addProperty("isowner", room.ownerid == m.userid);
        o.add("room", owner);
        return o;
    }

    private static JsonObject avatar(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("avatarid", id);
        o.addProperty("name", "头像" + id);
        o.addProperty("img", ApiServer.baseUrl() + "img/room" + id + ".png");
        o.addProperty("grade", 1);
        o.addProperty("orderid", id);
        o.addProperty("isvalid", true);
        return o;
    }

    /** The lobby's game (GameRoutes), or one holding only the id. */
    static JsonObject game(int gameId) {
        for (JsonObject game : GameRoutes.games()) {
            if (game.get("gameid").getAsInt() == gameId) return game;
        }
        JsonObject game = new JsonObject();
        game.addProperty("gameid", gameId);
        return game;
    }

    /** {"page","pagesize","pagecount","recordcount","record":[...]} of one page (from 1) */
    private static JsonObject page(List<JsonObject> items, int page, int size) {
        size = Math.max(size, 1);
        JsonArray record = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) record.add(items.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("pagesize", size);
        o.addProperty("pagecount", (items.size() + size - 1) / size);
        o.addProperty("recordcount", items.size());
        o.add("record", record);
        return o;
    }
}
