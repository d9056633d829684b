/*
 * A plain bean of app-wide settings from the backend: a cloud-choice flag, the only field with a
 * setter, plus a brand name and support phone that are read-only here.
 */
package com.bralevex.library.baselibrary.entity;

/**
 * The app-wide configuration the backend hands out.
 */
public class CommonConfig {
    private boolean useTencentCloud;
    private String brandName;
    private String supportPhone;

    public boolean isUseTencentCloud() { return useTencentCloud; }

    public void setUseTencentCloud(boolean useTencentCloud) { this.useTencentCloud = useTencentCloud; }

    public String getBrandName() { return brandName; }

    public String getSupportPhone() { return supportPhone; }
}
