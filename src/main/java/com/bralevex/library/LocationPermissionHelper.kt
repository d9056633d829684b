/*
 * Runs the app's runtime permission flow for location, storage, microphone and camera, built on
 * PermissionManager callbacks. Both request entry points first check that GPS is on; if it is off,
 * they open a dialog leading to location settings and stop without calling back.
 * requestLocationPermission asks for the whole foreground batch and, on Android Q and later,
 * chains a background-location request after it. ensureLocationPermission requests only the first
 * missing permission from LocationUtil's list. The success callback runs only after a grant is
 * confirmed, with SettingStore.provider.flag set to true; the flag is set to false when no request
 * was needed.
 */
package com.bralevex.library

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import com.torsavio.module.basecommon.R
import com.bralevex.library.baselibrary.utils.RouterUtil
import com.bralevex.library.location.common.util.LocationUtil
import com.bralevex.library.permission.PC
import com.bralevex.library.permission.PermissionActivity
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.permission.SinglePermissionExplainDialog
import com.bralevex.library.permission.utils.ManuallyPermission
import com.bralevex.library.recoder.ui.dialog.RecorderPermissionDialog
import com.bralevex.library.takephoto.TakePhotoActivity
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene

object LocationPermissionHelper {
    /**
     * Every entry here is requested together in one batch by requestPermissions, so one call can
     * prompt for location, storage, microphone and camera at once.
     */
    private val foregroundPermissions: Array<String> = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA
    )


    /**
     * Not part of the foreground batch. It is requested only from the second step in
     * requestPermissions, on Q and later, after the foreground grant.
     */
    val backgroundLocationPermission: String = Manifest.permission.ACCESS_BACKGROUND_LOCATION

    /**
     * Refers to the same array as foregroundPermissions, not a copy.
     */
    val locationPermissions: Array<String> = foregroundPermissions

    /**
     * Requests one permission and reports success through the same flag-and-callback path as the
     * batch flow. Denial and explanation are handled per permission.
     */
    private fun requestSinglePermission(
        activity: Activity,
        permission: String,
        successFunction: (() -> Unit)?
    ) {
        PermissionManager.getInstance()
            .requestPermission(activity, permission, true) {
                onGranted {
                    // The success check tests fine location, not the requested permission. So
                    // successFunction fires only if fine location is held when this grant arrives.
                    if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        SettingStore.provider.flag.set(true)
                        successFunction?.invoke()
                    }
                }
                onDenied {
                    // A rationale result of false after a denial usually means the user blocked
                    // further prompts, so the only way left is the app settings page. Other denied
                    // entries, or ones still eligible for rationale, show nothing.
                    it.forEach { state ->
                        if (state.first == permission && !activity.shouldShowRequestPermissionRationale(
                                permission
                            )
                        ) {
                            DialogHelper.showDialog(
                                activity, activity.getString(R.string.str_location_per_hint),
                                activity.getString(R.string.btn_go_setting),
                                activity.getString(R.string.btn_cancel), {
                                    ManuallyPermission.gotoAppDetailSettingIntent(activity)
                                }, {
                                }
                            )
                        }
                    }
                }
                // Shows an explanation dialog with a fixed location message before the system
                // prompt. The request stays paused until doNext is called.
                onExplain { permissionManager, request ->
                    SinglePermissionExplainDialog.show(activity,
                        PC(
                            "",
                            "使用出车、热力图、导航等功能应用需知晓设备当前位置，请允许应用获取此设备的定位权限。"
                        ), {
                            // Resumes the paused request. Without this call the system prompt
                            // would never appear.
                            permissionManager.doNext(request)
                        }
                    )
                }
            }
    }

    /**
     * Full request path for a screen that needs every foreground permission. showRecorderDialog
     * only controls whether a microphone denial also opens RecorderPermissionDialog.
     * successFunction is optional.
     */
    fun requestLocationPermission(
        activity: Activity,
        showRecorderDialog: Boolean,
        successFunction: (() -> Unit)? = null
    ) {
        // When GPS is off, this returns after showing the dialog and successFunction is not
        // called. The caller has to call again after the user turns GPS on.
        if (showGpsDialogIfDisabled(activity)) return
        // Below Marshmallow, permissions are granted at install time. So the flag is cleared and
        // success is reported at once, with no request made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SettingStore.provider.flag.set(false)
            successFunction?.invoke()
            return
        }

        requestPermissions(activity, locationPermissions, showRecorderDialog, successFunction)
    }

    /**
     * Returns true only when GPS is off and the dialog has been shown. Callers use true as a
     * signal to stop.
     */
    private fun showGpsDialogIfDisabled(activity: Activity): Boolean {
        if (!LocationUtil.gpsIsOpen(activity)) {
            val permissionTips = activity.getString(R.string.str_gps_per_hint)
            val string = activity.getString(R.string.btn_go_setting)
            val cancel = activity.getString(R.string.btn_cancel)
            DialogHelper.showDialog(activity, permissionTips, string, cancel, {
                ManuallyPermission.gotoLocationSetting(
                    activity
                )
            }, {})
            return true
        }
        return false
    }

    /**
     * Two-stage flow: first the foreground batch, then, on Q and later, background location inside
     * the first grant callback. Success is reported only at the end of whichever stage applies.
     */
    private fun requestPermissions(
        activity: Activity, permissions: Array<String>,
        showRecorderDialog: Boolean,
        successFunction: (() -> Unit)?
    ) {
        PermissionManager
            .getInstance()
            .requestPermission(
                activity,
                permissions, true
            ) {
                onGranted {
                    // From Android Q, background location must be asked for separately after
                    // foreground location. So it is nested here rather than included in the batch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        PermissionManager
                            .getInstance()
                            .requestPermission(
                                activity, backgroundLocationPermission
                            ) {
                                // The grant is confirmed by checking the background permission
                                // directly before the flag is set and successFunction runs.
                                onGranted {
                                    if (activity.checkCallingOrSelfPermission(
                                            backgroundLocationPermission
                                        ) == PackageManager.PERMISSION_GRANTED
                                    ) {
                                        SettingStore.provider.flag.set(true)
                                        successFunction?.invoke()
                                    }
                                }
                                // Any background denial goes straight to the settings dialog.
                                // There is no rationale check here.
                                onDenied {
                                    DialogHelper.showDialog(
                                        activity,
                                        activity.getString(R.string.str_location_per_hint),
                                        activity.getString(R.string.btn_go_setting),
                                        activity.getString(R.string.btn_cancel), {
                                            ManuallyPermission.gotoAppDetailSettingIntent(
                                                activity
                                            )
                                        }, {}
                                    )
                                }
                            }
                    } else {
                        // Below Q there is no background step, so holding fine location is enough
                        // to report success.
                        if (activity.checkCallingOrSelfPermission(
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            SettingStore.provider.flag.set(true)
                            successFunction?.invoke()
                        }
                    }
                }
                onDenied {
                    // Each denied pair carries the permission name in first. Coarse location has
                    // no branch, so its denial shows nothing here.
                    it.forEach { state ->
                        when (state.first) {
                            // Fine location, storage and camera all follow the same rule: a
                            // settings dialog only when no rationale would be shown, each with its
                            // own hint text.
                            Manifest.permission.ACCESS_FINE_LOCATION -> {
                                if (!activity.shouldShowRequestPermissionRationale(
                                        state.first
                                    )
                                ) {
                                    DialogHelper.showDialog(
                                        activity, activity.getString(R.string.str_location_per_hint),
                                        activity.getString(R.string.btn_go_setting),
                                        activity.getString(R.string.btn_cancel), {
                                            ManuallyPermission.gotoAppDetailSettingIntent(activity)
                                        }, {
                                        })
                                }
                            }
                            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                                if (!activity.shouldShowRequestPermissionRationale(
                                        state.first
                                    )
                                ) {
                                    DialogHelper.showDialog(
                                        activity, activity.getString(R.string.str_storage_per_hint),
                                        activity.getString(R.string.btn_go_setting),
                                        activity.getString(R.string.btn_cancel), {
                                            ManuallyPermission.gotoAppDetailSettingIntent(activity)
                                        }, {}
                                    )
                                }
                            }
                            Manifest.permission.CAMERA -> {
                                if (!activity.shouldShowRequestPermissionRationale(
                                        state.first
                                    )
                                ) {
                                    DialogHelper.showDialog(
                                        activity, activity.getString(R.string.str_camera_per_hint),
                                        activity.getString(R.string.btn_go_setting),
                                        activity.getString(R.string.btn_cancel), {
                                            ManuallyPermission.gotoAppDetailSettingIntent(activity)
                                        }, {}
                                    )
                                }
                            }
                            // This branch has no rationale check, unlike the others.
                            backgroundLocationPermission -> {
                                DialogHelper.showDialog(
                                    activity,
                                    activity.getString(R.string.str_location_per_hint),
                                    activity.getString(R.string.btn_go_setting),
                                    activity.getString(R.string.btn_cancel), {
                                        ManuallyPermission.gotoAppDetailSettingIntent(activity)
                                    }, {}
                                )
                            }
                            // The spoken hint plays on every microphone denial, whatever the
                            // rationale state and whether or not the dialog is allowed.
                            Manifest.permission.RECORD_AUDIO -> {
                                SpeechManager.speak(
                                    activity.getString(R.string.str_desc_of_recorder_permission),
                                    Scene.Application
                                )
                                // The dialog is cancelable, and its listener opens the app detail
                                // settings.
                                if (showRecorderDialog) {
                                    RecorderPermissionDialog.Builder(activity)
                                        .setCanCancel(true)
                                        .setListener {
                                            ManuallyPermission.gotoAppDetailSettingIntent(activity)
                                        }.build().show()
                                }
                            }
                        }
                    }
                }
            }
    }

    /**
     * Silent no-op for a null activity or any screen in getLoginActivityNames, so no prompt
     * appears during login, splash, web view or permission screens.
     */
    fun ensureLocationPermission(activity: Activity?, successFunction: (() -> Unit)?) {
        if (activity == null || isLoginScreen(activity)) return
        if (showGpsDialogIfDisabled(activity)) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The exact list comes from LocationUtil.setupPermissions(false). This method only
            // checks the permissions it returns, one by one, in order.
            val permissions = LocationUtil.setupPermissions(false)
            for (p in permissions) {
                if (activity.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    // Only the first missing permission is requested, and the method returns. Any
                    // later missing ones are left for a later call. Success then comes from
                    // requestSinglePermission's grant callback.
                    requestSinglePermission(activity, p, successFunction)
                    return
                }
            }
        }

        // Reached below Marshmallow or when every listed permission is already granted. In both
        // cases no request was made, so the flag is cleared.
        SettingStore.provider.flag.set(false)
        successFunction?.invoke()
    }

    /**
     * Matches by simple class name, so any activity class sharing one of these simple names also
     * counts.
     */
    fun isPermissionScreen(activity: Activity): Boolean {
        return activity.javaClass.simpleName in getPermissionActivityNames()
    }

    /**
     * Also true on permission screens, because getLoginActivityNames appends those names.
     */
    fun isLoginScreen(activity: Activity): Boolean {
        return activity.javaClass.simpleName in getLoginActivityNames()
    }

    fun getPermissionActivityNames(): Array<String> {
        return arrayOf(
            PermissionActivity::class.java.simpleName,
            TakePhotoActivity::class.java.simpleName
        )
    }

    /**
     * Resolves each route to its destination class through RouterUtil on every call, then appends
     * the permission screen names. The result is rebuilt each time rather than cached.
     */
    fun getLoginActivityNames(): Array<String> {
        return arrayOf(
            RouterUtil.getPostcard("/login/mobile").destination.simpleName,
            RouterUtil.getPostcard("/login/code").destination.simpleName,
            RouterUtil.getPostcard("/login/register").destination.simpleName,
            RouterUtil.getPostcard("/app/splash").destination.simpleName,
            RouterUtil.getPostcard("/app/webview").destination.simpleName
        ) + getPermissionActivityNames()
    }
}
