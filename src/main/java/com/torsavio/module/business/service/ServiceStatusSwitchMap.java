/*
 * Builds a table, filled once when the class is initialized, that turns UserEntity.WorkStatus
 * ordinals into case numbers for three of the statuses.
 */
package com.torsavio.module.business.service;

import com.bralevex.library.baselibrary.entity.UserEntity;

public final class ServiceStatusSwitchMap {
    public static final int[] $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus = new int[UserEntity.WorkStatus.values().length];

    static {
        // The numbering differs from the sibling tables: ON_SERVICE is 1, OFFLINE 2 and ONLINE 3,
        // while every other constant keeps the default 0.
        ServiceStatusSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ON_SERVICE.ordinal()] = 1;
        ServiceStatusSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
        ServiceStatusSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ONLINE.ordinal()] = 3;
    }
}
