/*
 * The backend's result of a face check: whether it passed.
 */
package com.torsavio.module.basecommon.response.face

class FaceVerifyResponse(val passed: Boolean)
