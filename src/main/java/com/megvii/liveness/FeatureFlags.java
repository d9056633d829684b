/*
 * Global static switches; isCompact selects CoordinateManager's compact tip and guide layout.
 */
package com.megvii.liveness;

/**
 * 版本特性标志
 */
public class FeatureFlags {

    public static boolean isVerbose = false;
    public static boolean isCompact = false;
}
