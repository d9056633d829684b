package com.bralevex.library

/**
 * 活体完成时收到环境帧与最佳帧（模式3）
 */
interface FrameResultCallback {
    fun onFrames(envFrameBytes: ByteArray?, bestFrameBytes: ByteArray?)
}
