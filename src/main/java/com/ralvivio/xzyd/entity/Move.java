/*
 * Holds one move record's name, apply time, confirm time and status as plain strings. Each getter
 * returns what the matching setter last stored, or null before any set. The times stay text, so
 * nothing here parses, orders or compares them.
 */
package com.ralvivio.xzyd.entity;

public class Move {
    private String moveName;
    private String moveApplyTime;
    private String moveConfirmTime;
    private String moveStatus;

    public String getMoveName() {
        return moveName;
    }

    public void setMoveName(String moveName) {
        this.moveName = moveName;
    }

    public String getMoveApplyTime() {
        return moveApplyTime;
    }

    public void setMoveApplyTime(String moveApplyTime) {
        this.moveApplyTime = moveApplyTime;
    }

    public String getMoveConfirmTime() {
        return moveConfirmTime;
    }

    public void setMoveConfirmTime(String moveConfirmTime) {
        this.moveConfirmTime = moveConfirmTime;
    }

    public String getMoveStatus() {
        return moveStatus;
    }

    public void setMoveStatus(String moveStatus) {
        this.moveStatus = moveStatus;
    }
}
