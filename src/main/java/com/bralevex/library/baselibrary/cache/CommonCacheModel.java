package com.bralevex.library.baselibrary.cache;

import com.bralevex.library.baselibrary.entity.CommonConfig;
import com.bralevex.library.util.storage.SPUtil;

/**
 * The common configuration, kept through SPUtil.
 */
public class CommonCacheModel {
    public static final CommonCacheModel instance = new CommonCacheModel();

    public static CommonCacheModel getInstance() {
        return instance;
    }

    /** A default configuration until one is saved. */
    public CommonConfig getCommonConfig() {
        CommonConfig config = SPUtil.INSTANCE.getObject("common_config", CommonConfig.class);
        return config != null ? config : new CommonConfig();
    }

    public void setCommonConfig(CommonConfig config) {
        SPUtil.INSTANCE.saveObject("common_config", config);
    }
}
