package com.bralevex.library.baselibrary.oss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.bralevex.library.baselibrary.base.BaseApplication;
import com.bralevex.library.baselibrary.config.EnvConfigManager;

/**
 * The Aliyun OSS client on the configured object storage. The storage takes the bucket in the
 * path under its own path prefix and asks for no real key.
 */
public class OssServiceManager {
    private static OssServiceManager instance;

    public OSS mOss;

    private OssServiceManager() {
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setCustomPathPrefixEnable(true);
        String fileUrl = EnvConfigManager.INSTANCE.getFileUrl();
        String endpoint = fileUrl.endsWith("/") ? fileUrl.substring(0, fileUrl.length() - 1) : fileUrl;
        mOss = new OSSClient(BaseApplication.getAppContext(), endpoint,
                new OSSPlainTextAKSKCredentialProvider("driver-app", "driver-app"), configuration);
    }

    public OssService createOssService() {
        return mOss == null ? null : new OssService(mOss);
    }

    public static synchronized OssServiceManager getInstance() {
        if (instance == null) instance = new OssServiceManager();
        return instance;
    }
}
