package com.bralevex.library.baselibrary.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Values fixed when the app is built, read from the class-path resource build_info.properties.
 */
public class BuildInfoCacheModel {
    private static final BuildInfoCacheModel INSTANCE = new BuildInfoCacheModel();
    private final Properties info = new Properties();

    private BuildInfoCacheModel() {
        try (InputStream in = BuildInfoCacheModel.class.getClassLoader().getResourceAsStream("build_info.properties")) {
            info.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static BuildInfoCacheModel getInstance() {
        return INSTANCE;
    }

    /** Empty for a key that was not set. */
    public String getBuildInfo(String key) {
        return info.getProperty(key, "");
    }
}
