/*
 * Holds one red packet from the server: id, amount, game name, end time and detail text.
 */
package com.lorletec.gamepad.app.page.bean;

/**
 * A red packet of the user. reduction is an integer in fen, as text; endDate in milliseconds.
 */
public class Redpacketbean {
    private int id;
    /**
     * This is text, so it must be parsed before any arithmetic; for example "250" is 250 fen,
     * which is 2.50 yuan.
     */
    private String reduction;
    private String gameName;
    /**
     * A boxed Long, which is null when the server sends no end date.
     */
    private Long endDate;
    private String detail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReduction() {
        return reduction;
    }

    public void setReduction(String reduction) {
        this.reduction = reduction;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
