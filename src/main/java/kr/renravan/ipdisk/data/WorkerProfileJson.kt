/*
 * Converts a NasProfile to and from a single JSON string so it can be passed as one value. Both
 * directions use the same key names, and any key the reader doesn't find falls back to a default.
 */
package kr.renravan.ipdisk.data

import java.util.UUID

import org.json.JSONObject

fun workerProfileJson(p: NasProfile): String = JSONObject()
    .put("id", p.id).put("name", p.name).put("host", p.host)
    .put("user", p.user).put("password", p.password).put("autoLogin", p.autoLogin)
    .put("useFtps", p.useFtps).put("useSftp", p.useSftp).put("port", p.port)
    .put("implicitFtps", p.implicitFtps)
    .put("verifyCertificate", p.verifyCertificate)
    .put("startPath", p.startPath).put("timeoutSeconds", p.timeoutSeconds).toString()

/**
 * Missing keys get defaults: a new random UUID for id, FTPS on, port 21, start path "/" and a
 * 10-second timeout. Other missing booleans become false.
 */
fun workerProfileFromJson(raw: String): NasProfile = JSONObject(raw).let {
    NasProfile(
        id = it.optString("id", UUID.randomUUID().toString()), name = it.optString("name"),
        host = it.optString("host"), user = it.optString("user"), password = it.optString("password"),
        autoLogin = it.optBoolean("autoLogin"), useFtps = it.optBoolean("useFtps", true),
        useSftp = it.optBoolean("useSftp"), port = it.optInt("port", 21),
        implicitFtps = it.optBoolean("implicitFtps"),
        verifyCertificate = it.optBoolean("verifyCertificate"),
        startPath = it.optString("startPath", "/"), timeoutSeconds = it.optInt("timeoutSeconds", 10)
    )
}
