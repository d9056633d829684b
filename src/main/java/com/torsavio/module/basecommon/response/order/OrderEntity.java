/*
 * Mutable holder for the order in service, as kept for the session: its number, status,
 * destination, trip distance and addresses, and what is left of the route.
 */
package com.torsavio.module.basecommon.response.order;

/**
 * The order in service, as cached for the session.
 */
public class OrderEntity {
    private String orderNo;
    /**
     * Boxed so that an unknown status stays null instead of reading as 0.
     */
    private Integer orderStatus;
    /**
     * Destination coordinates are kept as text; parse them before use.
     */
    private String endLon;
    private String endLat;
    /**
     * Also text, with no unit set here.
     */
    private String distance;
    private String startAddr;
    private String endAddr;
    /**
     * Remaining distance and time are plain ints, so they start at 0 until set, and only setters
     * are offered.
     */
    private int remainDistance;
    private int remainTime;

    public String getOrderNo() { return orderNo; }

    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }

    public Integer getOrderStatus() { return orderStatus; }

    public void setOrderStatus(Integer orderStatus) { this.orderStatus = orderStatus; }

    public String getEndLon() { return endLon; }

    public void setEndLon(String endLon) { this.endLon = endLon; }

    public String getEndLat() { return endLat; }

    public void setEndLat(String endLat) { this.endLat = endLat; }

    public String getDistance() { return distance; }

    public void setDistance(String distance) { this.distance = distance; }

    public String getStartAddr() { return startAddr; }

    public void setStartAddr(String startAddr) { this.startAddr = startAddr; }

    public String getEndAddr() { return endAddr; }

    public void setEndAddr(String endAddr) { this.endAddr = endAddr; }

    public void setRemainDistance(int remainDistance) { this.remainDistance = remainDistance; }

    public void setRemainTime(int remainTime) { this.remainTime = remainTime; }
}
