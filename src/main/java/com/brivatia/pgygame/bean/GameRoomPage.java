/*
 * Wraps one page of a paged GameRoom listing: the page number and size, the total page and record
 * counts, and the rooms on that page.
 */
package com.brivatia.pgygame.bean;

import java.util.List;

public class GameRoomPage {
    /**
     * page : 1
     * pagesize : 10
     * pagecount : 1
     * recordcount : 2
     */
    private int page;
    private int pagesize;
    private int pagecount;
    private int recordcount;
    /**
     * Holds only the rooms of this page and stays null until set. No check ties its size to
     * pagesize or recordcount.
     */
    private List<GameRoom> record;

    public int getPage() {
        return page;
    }

    public int getPagecount() {
        return pagecount;
    }

    public int getPagesize() {
        return pagesize;
    }

    public List<GameRoom> getRecord() {
        return record;
    }

    public int getRecordcount() {
        return recordcount;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public void setRecord(List<GameRoom> record) {
        this.record = record;
    }

    public void setRecordcount(int recordcount) {
        this.recordcount = recordcount;
    }

    /**
     * record prints through the List's own toString, which calls GameRoom.toString for each room.
     */
    @Override
    public String toString() {
        return "GameRoomPage{" +
                "page=" + page +
                ", pagesize=" + pagesize +
                ", pagecount=" + pagecount +
                ", recordcount=" + recordcount +
                ", record=" + record +
                '}';
    }
}
