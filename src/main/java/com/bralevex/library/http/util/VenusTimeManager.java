package com.bralevex.library.http.util;

/**
 * The server's clock: the device clock corrected by the offset measured at the last sync.
 */
public enum VenusTimeManager {
    INSTANCE;

    private volatile TimerConfig timerConfig = new TimerConfig(0L, 0L);

    public long getServerTime() {
        return System.currentTimeMillis() + timerConfig.offset;
    }

    public TimerConfig getTimerConfig() {
        return timerConfig;
    }

    /** Takes the server's time as read just now, e.g. from an answer's Date header. */
    public void sync(long serverTime) {
        long now = System.currentTimeMillis();
        timerConfig = new TimerConfig(serverTime - now, now);
    }

    /** How far the server's clock is ahead of the device's, and when that was measured (device time). */
    public static final class TimerConfig {
        public final long offset;
        public final long syncTime;

        TimerConfig(long offset, long syncTime) {
            this.offset = offset;
            this.syncTime = syncTime;
        }
    }
}
