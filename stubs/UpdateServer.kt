/*
 * Stand-in for the maker's update server, which can't be had: a JDK HTTP server on 127.0.0.1
 * serving the files of a folder. The update answer is one of them, e.g. update.json holding
 * {"versionCode":..,"versionName":..,"apkUrl":"http://127.0.0.1:PORT/app.apk","changelog":..};
 * point the app's "update_url" preference (AppUpdater.KEY_URL) at it.
 * Run: main(folder, port) serves the folder until stopped.
 */
package kr.renravan.ipdisk.stubs

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress

class UpdateServer(val root: File, port: Int = 0) : Closeable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { ex ->
            val file = File(root, ex.requestURI.path.trimStart('/'))
            if (file.isFile) {
                ex.sendResponseHeaders(200, file.length())
                ex.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                ex.sendResponseHeaders(404, -1)
            }
            ex.close()
        }
        start()
    }

    val port: Int get() = server.address.port

    fun url(name: String) = "http://127.0.0.1:$port/$name"

    override fun close() = server.stop(0)
}

fun main(args: Array<String>) {
    val server = UpdateServer(File(args.getOrElse(0) { "." }), args.getOrElse(1) { "8080" }.toInt())
    println("serving ${server.root.absolutePath} at ${server.url("")}")
}
