/*
 * Holds the room-list filter options in one singleton: initFiltrates rebuilds three groups
 * (creation time, join method, room size) whose positions line up with the NUMBERS table, and the
 * list page reads and writes them back with getFiltrates and saveFiltrates. The server's
 * create-room answer is stored as raw JSON and only parsed when getRoomNumbers builds the size
 * choices. All callers share this state and no method synchronizes.
 */
package com.brivatia.pgygame.helper;

import android.content.Context;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.RoomFiltrate;
import com.brivatia.pgygame.bean.RoomNumber;
import com.brivatia.pgygame.enums.RoomEnum;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间配置缓存：房间列表的三组筛选项（含选中状态），以及创建房间前取得的可建房信息（非会员可选的人数）
 */
public final class RoomCache {
    private static final RoomCache INSTANCE = new RoomCache();
    /** 房间人数，下标即筛选项的位置 */
    private static final int[] NUMBERS = {RoomEnum.NUMBER_FIVE, RoomEnum.NUMBER_EIGHT, RoomEnum.NUMBER_FIFTEEN, RoomEnum.NUMBER_FIFTY};

    /**
     * The outer index follows the add order in initFiltrates: time, join method, then room size.
     */
    private final List<List<RoomFiltrate>> filtrates = new ArrayList<>();
    private String addRoomInfo;

    private RoomCache() {
    }

    public static RoomCache getInstance() {
        return INSTANCE;
    }

    /** 可建房信息：{"isaddroom","tip","free":[非会员可选的人数]} */
    public void setAddRoomInfo(String json) {
        addRoomInfo = json;
    }

    /** 三组筛选项都重建为未选中：创建时间（正序、倒序）、加入方式、房间人数 */
    public void initFiltrates() {
        // Needs DialogHelper.init to have run, since the join and size labels are read through
        // this context and a null one fails at getString.
        Context context = DialogHelper.getAppContext();
        // Clearing first means each call resets every selection instead of appending duplicate
        // groups.
        filtrates.clear();
        List<RoomFiltrate> time = new ArrayList<>();
        time.add(new RoomFiltrate("最早创建"));
        time.add(new RoomFiltrate("最新创建"));
        filtrates.add(time);
        List<RoomFiltrate> join = new ArrayList<>();
        for (int res : new int[]{R.string.join_room_public, R.string.join_room_wait, R.string.join_room_passwd, R.string.join_room_question}) {
            join.add(new RoomFiltrate(context.getString(res)));
        }
        filtrates.add(join);
        List<RoomFiltrate> number = new ArrayList<>();
        for (int n : NUMBERS) {
            // Each label is the number followed by the people suffix, in NUMBERS order, so
            // position i here is position i in getRoomNumber.
            number.add(new RoomFiltrate(n + context.getString(R.string.people)));
        }
        filtrates.add(number);
    }

    /** @param type RoomEnum.TYPE_TIME、TYPE_JOIN、TYPE_NUMBER */
    public List<RoomFiltrate> getFiltrates(int type) {
        // Before initFiltrates the list is empty, so any type gives null; a negative type throws.
        return type < filtrates.size() ? filtrates.get(type) : null;
    }

    @SuppressWarnings("unchecked")
    public void saveFiltrates(int type, List list) {
        // set only replaces an existing group, so initFiltrates must have run or this throws
        // IndexOutOfBoundsException.
        filtrates.set(type, (List<RoomFiltrate>) list);
    }

    /** 人数筛选项的位置对应的人数 */
    public int getRoomNumber(int position) {
        // Positions outside 0 to 3 throw ArrayIndexOutOfBoundsException.
        return NUMBERS[position];
    }

    /** 人数对应的筛选项位置，没有时为 -1 */
    public int getRoomNumberPosition(int number) {
        for (int i = 0; i < NUMBERS.length; i++) {
            if (NUMBERS[i] == number) return i;
        }
        return RoomEnum.ORIGIN_VALUE;
    }

    /** 创建房间可选的人数，free 中的人数非会员也可选 */
    public List<RoomNumber> getRoomNumbers() {
        // Parsed on every call; unparseable JSON becomes an empty object, so free is null and
        // every size is marked not free.
        JSONArray free = addRoomInfo == null ? null : parse(addRoomInfo).optJSONArray("free");
        List<RoomNumber> list = new ArrayList<>();
        for (int n : NUMBERS) {
            boolean isFree = false;
            for (int i = 0; free != null && i < free.length(); i++) {
                // Each size is checked against every entry of free; if free holds only the value
                // of NUMBER_FIVE, only the first entry is marked free.
                isFree |= free.optInt(i) == n;
            }
            list.add(new RoomNumber(isFree, false, String.valueOf(n)));
        }
        return list;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
