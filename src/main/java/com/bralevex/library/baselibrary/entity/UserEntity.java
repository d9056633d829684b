/*
 * A plain bean for the signed-in driver, with read-only profile fields and a token that is the
 * only field that can be replaced, plus two enums that map work and audit states to integer codes.
 */
package com.bralevex.library.baselibrary.entity;

/**
 * The signed-in driver as the backend describes it, with the session token.
 */
public class UserEntity {
    private String uid;
    private String name;
    private String carNo;
    private String cityCode;
    /**
     * Boxed, so it stays null when the backend leaves it out, unlike a primitive that would read
     * as 0.
     */
    private Integer auditStatus;
    private String token;

    public String getUid() { return uid; }

    public String getName() { return name; }

    public String getCarNo() { return carNo; }

    public String getCityCode() { return cityCode; }

    public Integer getAuditStatus() { return auditStatus; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public enum WorkStatus {
        /**
         * The codes are not in declaration order: ONLINE is 1, OFFLINE 0, and the two unknown
         * states are negative, so conversions must go by getState and never by ordinal.
         */
        ONLINE(1), OFFLINE(0), ON_SERVICE(2), UNKNOWN_PASSIVE(-1), UNKNOWN_INITIATIVE(-2);

        private final int state;

        WorkStatus(int state) { this.state = state; }

        public int getState() { return state; }
    }

    public enum AuthStatus {
        NO_AUTH(0), AUTH_PROCESSING(1), AUTH_SUCCESS(2), AUTH_FAIL(3);

        private final int state;

        AuthStatus(int state) { this.state = state; }

        public int getState() { return state; }
    }
}
