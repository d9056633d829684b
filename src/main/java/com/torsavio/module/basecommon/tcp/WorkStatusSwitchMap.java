/*
 * Builds a lookup table, filled once when the class is initialized, that turns each
 * UserEntity.WorkStatus constant's ordinal into a case number from 1 to 5.
 */
package com.torsavio.module.basecommon.tcp;

import com.bralevex.library.baselibrary.entity.UserEntity;

public final class WorkStatusSwitchMap {
    /**
     * Sized from values().length, so every ordinal is a valid index; a constant not assigned below
     * reads 0, the array default.
     */
    public static final int[] $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus = new int[UserEntity.WorkStatus.values().length];

    static {
        // Example: the slot at ONLINE's ordinal holds 1 and OFFLINE's holds 2, so the numbers
        // follow the order written here, not the enum's declaration order.
        WorkStatusSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ONLINE.ordinal()] = 1;
        WorkStatusSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
        WorkStatusSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ON_SERVICE.ordinal()] =
                3;
        WorkStatusSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.UNKNOWN_PASSIVE.ordinal()] =
                4;
        WorkStatusSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.UNKNOWN_INITIATIVE.ordinal()] = 5;
    }
}
