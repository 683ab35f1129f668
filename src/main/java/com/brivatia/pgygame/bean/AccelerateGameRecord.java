/*
 * Plain data holder for one game acceleration record: record, game and user ids, a device string,
 * a top flag, three long timestamps and the nested Game. It has no logic beyond getters, setters
 * and a toString that prints every field, nesting Game.toString for game_info.
 */
package com.brivatia.pgygame.bean;

/**
 * 游戏加速记录
 */

public class AccelerateGameRecord {

    private int quickenid;
    private int gameid;
    private String cpdeviceid;
    private int userid;
    /**
     * Kept as an int rather than a boolean, and its getter and setter pass the raw value through
     * unchanged.
     */
    private int istop;
    /**
     * All three timestamps are long values stored as given, with no unit conversion applied here.
     */
    private long deletetime;
    private long createtime;
    private long updatetime;
    /**
     * Full nested game entry with its own ids, strings and extparams; it stays null until set, and
     * toString then prints null.
     */
    private Game game_info;

    public String getCpdeviceid() {
        return cpdeviceid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public long getDeletetime() {
        return deletetime;
    }

    public Game getGame_info() {
        return game_info;
    }

    public int getGameid() {
        return gameid;
    }

    public int getIstop() {
        return istop;
    }

    public int getQuickenid() {
        return quickenid;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public int getUserid() {
        return userid;
    }

    public void setCpdeviceid(String cpdeviceid) {
        this.cpdeviceid = cpdeviceid;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setDeletetime(long deletetime) {
        this.deletetime = deletetime;
    }

    public void setGame_info(Game game_info) {
        this.game_info = game_info;
    }

    public void setGameid(int gameid) {
        this.gameid = gameid;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }

    public void setQuickenid(int quickenid) {
        this.quickenid = quickenid;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        return "AccelerateGameRecord{" +
                "quickenid=" + quickenid +
                ", gameid=" + gameid +
                ", cpdeviceid='" + cpdeviceid + '\'' +
                ", userid=" + userid +
                ", istop=" + istop +
                ", deletetime=" + deletetime +
                ", createtime=" + createtime +
                ", updatetime=" + updatetime +
                ", game_info=" + game_info +
                '}';
    }
}
