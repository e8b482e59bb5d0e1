/*
 * One saved NAS server: where it is, how to log in and which protocol to speak (plain FTP, FTPS
 * explicit or implicit, or SFTP when useSftp is set).
 */
package kr.renravan.ipdisk.data

data class NasProfile(
    val id: String,
    val name: String,
    val host: String,
    val user: String,
    val password: String,
    val autoLogin: Boolean = false,
    val useFtps: Boolean = true,
    val useSftp: Boolean = false,
    val port: Int = 21,
    val implicitFtps: Boolean = false,
    val verifyCertificate: Boolean = false,
    val startPath: String = "/",
    val timeoutSeconds: Int = 10,
    /** Set on a profile that was found on the local network rather than saved. */
    val fromNearby: Boolean = false,
) {
    /** The host name to connect to: the typed host without a scheme, spaces or a trailing slash. */
    val fullHost: String
        get() = host.trim().substringAfter("://").trimEnd('/')
}
