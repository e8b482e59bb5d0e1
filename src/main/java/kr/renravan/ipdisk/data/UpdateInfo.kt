/*
 * Holds a release's version code and name, its APK download URL and its changelog text.
 */
package kr.renravan.ipdisk.data

data class UpdateInfo(val versionCode: Int, val versionName: String, val apkUrl: String, val changelog: String)
