/*
 * Request body for signing in with a phone number and a code.
 */
package com.torsavio.module.basecommon.request

class LoginRequest(val phone: String, val code: String)
