package com.bralevex.library.baselibrary.cache;

import android.text.TextUtils;

import com.bralevex.library.baselibrary.entity.UserEntity;
import com.bralevex.library.util.storage.SPUtil;

/**
 * The signed-in driver and the work status, kept through SPUtil.
 */
public class UserCacheModel {
    private static final UserCacheModel INSTANCE = new UserCacheModel();

    public static UserCacheModel getInstance() {
        return INSTANCE;
    }

    /**
     * checkBrand is the caller's word on whether the driver's brand was checked; it is not stored.
     * Driver info without a token keeps the session's token.
     */
    public void saveUser(UserEntity user, boolean checkBrand) {
        if (user.getToken() == null) user.setToken(getUser().getToken());
        SPUtil.INSTANCE.saveObject("user", user);
    }

    /** An empty driver when none signed in. */
    public UserEntity getUser() {
        UserEntity user = SPUtil.INSTANCE.getObject("user", UserEntity.class);
        return user != null ? user : new UserEntity();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getUser().getToken());
    }

    /** OFFLINE until a status is set. */
    public UserEntity.WorkStatus getWorkStatus() {
        UserEntity.WorkStatus status = SPUtil.INSTANCE.getObject("work_status", UserEntity.WorkStatus.class);
        return status != null ? status : UserEntity.WorkStatus.OFFLINE;
    }

    public void setWorkStatus(UserEntity.WorkStatus status) {
        SPUtil.INSTANCE.saveObject("work_status", status);
    }

    public void clearUser() {
        SPUtil.INSTANCE.saveObject("user", new UserEntity());
        setWorkStatus(UserEntity.WorkStatus.OFFLINE);
    }
}
