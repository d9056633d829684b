package com.torsavio.module.basecommon.response.face

/**
 * Whether the driver may go online: blocked while in penalty (msg says why), or after a face
 * check; faceAuthorized is the driver's earlier consent to it.
 */
class FaceCheckResponse(val inPenalty: Boolean, val msg: String?, val needVerify: Boolean, val faceAuthorized: Boolean)
