/*
 * Holds the driver session state for the process. The user and work status live in UserCacheModel,
 * and the message, scheduling and bill settings are persisted through SPUtil. Callers reach it
 * through the lazy singleton instance. Work-status changes also clear the current order, except
 * startOrder, which sets it, and markWorkStatusUnknownPassive, which keeps it. The setters write
 * to storage before memory, so both copies match after a set.
 */
package com.bralevex.library

import androidx.lifecycle.LifecycleOwner
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.entity.NewMessageEntity
import com.torsavio.module.basecommon.entity.SchedulingEntity
import com.torsavio.module.basecommon.response.driver.TTsConfigResponse
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.response.wallet.BillConfig
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.BuildInfoCacheModel
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.cache.UserCacheModel
import com.bralevex.library.baselibrary.cos.CosServiceFactory
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.oss.OssServiceManager
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.util.storage.SPUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SessionStateCache private constructor() {
    /**
     * Null means the rule has not been fetched yet. checkHealthReportRule fills it and then
     * answers from it.
     */
    var healthReportEnabled: Boolean? = null

    private var ttsConfig: TTsConfigResponse? = null
    private var order: OrderEntity? = null

    /**
     * Within the shown code, only checkVideoExists writes this, from a background coroutine, so it
     * reads false until that check finishes.
     */
    var hasVideo: Boolean = false
        private set
    var ordering: Boolean = false

    fun saveUser(user: UserEntity, checkBrand: Boolean) {
        UserCacheModel.getInstance().saveUser(user, checkBrand)
    }

    val user: UserEntity
        get() = UserCacheModel.getInstance().user

    val isLogin: Boolean
        get() = UserCacheModel.getInstance().isLogin


    val workStatus: UserEntity.WorkStatus
        get() = UserCacheModel.getInstance().workStatus

    private var newMessage: NewMessageEntity? = null

    val message: NewMessageEntity
        get() {
            // Loaded on first read from "new_message", or a new NewMessageEntity when nothing is
            // stored. That new entity is not saved. Later reads return the same object.
            if (newMessage == null) {
                newMessage = SPUtil.getObject(
                    "new_message",
                    NewMessageEntity::class.java
                ) ?: NewMessageEntity()
            }
            return newMessage!!
        }

    var speechEnabled: Boolean = false


    fun goOnline() {
        UserCacheModel.getInstance().workStatus = UserEntity.WorkStatus.ONLINE
        order = null
    }

    fun goOffline() {
        UserCacheModel.getInstance().workStatus = UserEntity.WorkStatus.OFFLINE
        order = null
    }

    /**
     * Unlike the other status changes, this one leaves the current order in place.
     */
    fun markWorkStatusUnknownPassive() {
        UserCacheModel.getInstance().workStatus = UserEntity.WorkStatus.UNKNOWN_PASSIVE
    }

    fun markWorkStatusUnknownInitiative() {
        UserCacheModel.getInstance().workStatus = UserEntity.WorkStatus.UNKNOWN_INITIATIVE
        order = null
    }

    fun startOrder(orderEntity: OrderEntity) {
        order = orderEntity
        UserCacheModel.getInstance().workStatus = UserEntity.WorkStatus.ON_SERVICE
    }

    private var brandNo: String? = null

    val brand: String
        get() {
            if (brandNo == null) {
                // Read once, with double quotes stripped, so a stored "\"A1\"" becomes "A1".
                brandNo = BuildInfoCacheModel.getInstance().getBuildInfo("BRAND_NO_PRO")
                    .replace("\"", "")
            }
            return brandNo ?: ""
        }

    fun getSecurityVideoPath(): String {
        // For brand "A1" and city code "310100", the path is "security_video/A1/310100/1.mp4". The
        // file number is always 1.
        return ("security_video/" + this.brand + "/" + user.cityCode
                + "/" + 1 + ".mp4")
    }

    var pickedUp: Boolean = false

    /**
     * Replaces the stored message and scheduling with empty entities in both storage and memory,
     * so the getters do not reload the old ones. Order, location and bill config are left as they
     * are.
     */
    fun clearSession() {
        UserCacheModel.getInstance().clearUser()

        val message = NewMessageEntity()
        SPUtil.saveObject("new_message", message)
        this.newMessage = message

        val scheduling = SchedulingEntity()
        SPUtil.saveObject("mixed_scheduling", scheduling)
        this.scheduling = scheduling
    }

    fun getOrder(): OrderEntity? {
        return order
    }

    var location: VenusLocation? = null

    fun clearLocation() {
        this.location = null
    }

    fun clearOrder() {
        this.order = null
    }

    private var scheduling: SchedulingEntity? = null

    fun getScheduling(): SchedulingEntity? {
        // While the field is null, every call reads storage again without caching the loaded
        // value.
        return scheduling ?: SPUtil.getObject("mixed_scheduling", SchedulingEntity::class.java)
    }

    fun setScheduling(scheduling: SchedulingEntity) {
        SPUtil.saveObject("mixed_scheduling", scheduling)
        this.scheduling = scheduling
    }

    var dispatchPaused: Boolean = false

    fun setTtsConfig(content: TTsConfigResponse) {
        this.ttsConfig = content
    }

    fun getTtsConfig(): TTsConfigResponse? = ttsConfig

    val isTestEnvironment: Boolean
        get() = SPUtil.getInt("env", 9) == 2

    companion object {

        @JvmStatic
        val instance: SessionStateCache by lazy { SessionStateCache() }
    }

    fun updateOrderRoute(
        remainDistance: Int,
        remainTime: Int,
        endLon: String?,
        endLat: String?
    ) {
        // Does nothing when there is no current order. Otherwise it changes that order in place.
        getOrder()?.apply {
            setRemainDistance(remainDistance)
            this.setRemainTime(remainTime)
            this.endLon = endLon
            this.endLat = endLat
        }
    }

    var dialogEnabled: Boolean = true

    val maskedName: String
        get() {
            val name = user.name
            // Examples: "Li" gives "*i", "Ann" gives "**n", "Anna" gives "**na", and "Alice" falls
            // to the else branch and gives "**ce". Names of length 0 or 1 are returned unmasked.
            return when (name?.length) {
                0, 1 -> name
                2 -> "*" + name.substring(1)
                3 -> "**" + name.substring(2)
                4 -> "**" + name.substring(2)
                else -> "**" + name?.substring(name.length - 2)
            }
        }

    private var billConfig: BillConfig? = null

    fun getBillConfig(): BillConfig? {
        // Same storage fallback as getScheduling: the loaded object is not kept in the field.
        return billConfig ?: SPUtil.getObject(
            "bill_config",
            BillConfig::class.java
        )
    }

    fun setBillConfig(billConfig: BillConfig) {
        SPUtil.saveObject("bill_config", billConfig)
        this.billConfig = billConfig
    }


    fun checkVideoExists() {
        GlobalScope.launch {
            try {
                // Checks the "pro-store" bucket through COS when the common config selects it,
                // otherwise through OSS. Any exception, including a null OSS client, leaves
                // hasVideo false. GlobalScope ties the check to no lifecycle.
                hasVideo = if (CommonCacheModel.getInstance().commonConfig.isUseTencentCloud()) {
                    CosServiceFactory.getCosXmlServiceByGetService(
                        BaseApplication.getAppContext()
                    ).doesObjectExist("pro-store", getSecurityVideoPath())
                } else {
                    OssServiceManager.getInstance().mOss!!.doesObjectExist("pro-store", getSecurityVideoPath())
                }
            } catch (_: Exception) {
                hasVideo = false
            }
        }
    }

    // 健康報告ルールは初回のみ取得し、以降はキャッシュした結果を使う
    fun checkHealthReportRule(
        api: LxApi,
        lifecycleOwner: LifecycleOwner,
        covidEnable: (() -> Unit)?,
        covidUnEnable: (() -> Unit)?
    ) {
        val covidEnabled = instance.healthReportEnabled
        // Calls made before the first answer arrives each send their own request.
        if (covidEnabled == null) {
            // The other two handlers passed here are empty, so only this one records a result. A
            // null response or a missing enable counts as disabled.
            LxHttpUtil.exec(api.queryHealthReportRule(), lifecycleOwner, {
                instance.healthReportEnabled = (it?.enable == true)
                if (it?.enable == true) covidEnable?.invoke() else covidUnEnable?.invoke()
            }, {}, {})
        } else {
            if (covidEnabled == true) {
                covidEnable?.invoke()
            } else {
                covidUnEnable?.invoke()
            }
        }
    }
}
