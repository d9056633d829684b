/*
 * Holds three lookup tables, all filled by one static block when the class is initialized: two
 * turn UserEntity.WorkStatus ordinals into case numbers, and one does the same for
 * MainAction.Action ordinals. Each array is sized from its enum's values().length, so any ordinal
 * is a valid index and an unassigned constant reads 0.
 */
package com.torsavio.module.business.presenters;

import com.torsavio.module.basecommon.event.MainAction;
import com.bralevex.library.baselibrary.entity.UserEntity;

public final class StatusActionSwitchMap {
    /**
     * Example: ONLINE gives 1, OFFLINE 2, ON_SERVICE 3; every other WorkStatus constant gives 0.
     */
    public static final int[] $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus = new int[UserEntity.WorkStatus.values().length];
    /**
     * Final but left unassigned here; the static block creates it before filling it, and reading
     * it earlier in that block would fail.
     */
    public static final int[] $SwitchMap$com$mars$module$basecommon$event$MainAction$Action;
    public static final int[] $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus$;

    static {
        StatusActionSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ONLINE.ordinal()] = 1;
        StatusActionSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
        StatusActionSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ON_SERVICE.ordinal()] = 3;
        // ACTION_START_DIRECTLY maps to 1, ACTION_START to 2 and ACTION_STOP to 3; any other
        // Action reads 0.
        $SwitchMap$com$mars$module$basecommon$event$MainAction$Action = new int[MainAction.Action.values().length];
        StatusActionSwitchMap.$SwitchMap$com$mars$module$basecommon$event$MainAction$Action[MainAction.Action.ACTION_START_DIRECTLY.ordinal()] = 1;
        StatusActionSwitchMap.$SwitchMap$com$mars$module$basecommon$event$MainAction$Action[MainAction.Action.ACTION_START.ordinal()] = 2;
        StatusActionSwitchMap.$SwitchMap$com$mars$module$basecommon$event$MainAction$Action[MainAction.Action.ACTION_STOP.ordinal()] = 3;
        // A second WorkStatus table, separate from the first: it gives ONLINE 1 and ON_SERVICE 2,
        // so OFFLINE, which is 2 in the first table, reads 0 here.
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus$ = new int[UserEntity.WorkStatus.values().length];
        StatusActionSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus$[UserEntity.WorkStatus.ONLINE.ordinal()] = 1;
        StatusActionSwitchMap.$SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus$[UserEntity.WorkStatus.ON_SERVICE.ordinal()] = 2;
    }
}
