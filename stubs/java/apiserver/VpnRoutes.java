// Stand-in for the API server's room VPN endpoint: hands a signed-in user the room's VPN info
// (UserRoomInfo) and registers that member with the room server stand-in, which it joins next; a
// reset empties the room server's registry too.
// A user's virtual IP is 172.16.<room>.<place>, the place being the member's in the room (RoomRoutes).
package apiserver;

import com.google.gson.JsonObject;

import java.util.UUID;

import roomserver.RoomServer;

public final class VpnRoutes {
    private VpnRoutes() {
    }

    public static void register() {
        ApiServer.onReset(RoomServer::reset);
        // 网络 ID 为房间 ID，hostid 为用户 ID；每次请求发一个新的加组密钥
        ApiServer.route("GET", "rooms/{roomid}/vpn", request -> {
            int userId = request.requireUser().get("userid").getAsInt();
            int roomId = request.pathInt("roomid");
            int place = RoomRoutes.vpnPlace(roomId, userId);
            if (place == 0) {
                return ApiServer.Response.error(404, "member/not_join_room", "not a member of this room");
            }
            String ip = "172.16." + (roomId & 0xFF) + "." + place;
            String mac = String.format("02-00-%02X-%02X-00-%02X", roomId >> 8 & 0xFF, roomId & 0xFF, place);
            String key = UUID.randomUUID().toString().replace("-", "");
            RoomServer server = RoomServer.start();
            server.addMember(roomId, userId, ip, mac, key, request.requireUser().get("account").getAsString());
            JsonObject info = new JsonObject();
            info.addProperty("networkid", String.valueOf(roomId));
            info.addProperty("hostid", String.valueOf(userId));
            info.addProperty("ip", ip);
            info.addProperty("mac", mac);
            info.addProperty("mask", "255.0.0.0");
            info.addProperty("key", key);
            info.addProperty("dev_type", "0");
            info.addProperty("dhcp", "0");
            info.addProperty("server", server.getAddress());
            info.addProperty("p2p_address", "");
            info.addProperty("p2p_key", "");
            return ApiServer.Response.ok(info);
        });
    }
}
