/*
 * Builds a table, filled once when the class is initialized, that turns UserEntity.WorkStatus
 * ordinals into case numbers for two statuses.
 */
package com.torsavio.module.business.ui.activity;

import com.bralevex.library.baselibrary.entity.UserEntity;

public final class ActivityStatusSwitchMap {
    public static final int[] $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus = new int[UserEntity.WorkStatus.values().length];

    static {
        // ONLINE maps to 1 and OFFLINE to 2; ON_SERVICE and every other constant read 0.
        ActivityStatusSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ONLINE.ordinal()] = 1;
        ActivityStatusSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
    }
}
