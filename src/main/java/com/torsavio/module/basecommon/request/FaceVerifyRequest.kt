/*
 * Request body that carries the biz token of one face check.
 */
package com.torsavio.module.basecommon.request

class FaceVerifyRequest(val bizToken: String)
