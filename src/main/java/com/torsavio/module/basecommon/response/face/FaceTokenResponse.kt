package com.torsavio.module.basecommon.response.face

/** The liveness SDK's biz token for one face check. */
class FaceTokenResponse(val bizToken: String?)
