/*
 * Holds tunable detection limits: face-count bounds (null means unset), timeouts, counts, frame
 * counts, an enabled switch and optional level and size arrays.
 */
package com.megvii.liveness;

public class ThresholdConfig {

    public Integer maxFaces = null;
    public Integer minFaces = null;

    public int timeoutA = 120;
    public int countA = 4;

    public int frameCount = 10;

    public int frameCountB = 10;
    public int timeoutB = 120;
    public int countB = 4;

    public int timeoutC = 60;
    public int countC = 4;

    public int timeoutD = 120;

    public boolean enabled = true;

    public int[] levels;
    public int[] sizes;

    // 仅接受1到4之间的值
    public void setMaxFaces(Integer maxFaces) {
        // A rejected value leaves the field unchanged, so it stays null if never set.
        if (maxFaces > 0 && maxFaces <= 4) {
            this.maxFaces = maxFaces;
        }
    }
    public void setMinFaces(Integer minFaces) {
        // Same 1-to-4 rule as setMaxFaces.
        if (minFaces > 0 && minFaces <= 4) {
            this.minFaces = minFaces;
        }
    }


}
