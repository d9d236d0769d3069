/*
 * Stand-in for the player server and the CDN (player.vendor.example, cdn.adplayer.example), which
 * can't be had here. It serves over TLS on 127.0.0.1:443 the player page for any player id, made
 * from the request, and the two OMID scripts kept beside this file. The JVM settings in pom.xml
 * point the code at it: jdk.net.hosts.file maps both names to 127.0.0.1, and the key and trust
 * stores that keytool makes at build time hold its certificate.
 * A JUnit class rule: tests and the example start and stop it themselves.
 */
package com.pelrovex.player.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.junit.rules.ExternalResource
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.net.ssl.SSLContext

class StandInServer : ExternalResource() {
    private lateinit var server: HttpsServer

    public override fun before() {
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
        server.createContext("/app/android/player/") { exchange ->
            respond(exchange, 200, playerPage(exchange))
        }
        server.createContext("/ad-player/feat/omsdk/android/") { exchange ->
            val script = File("stubs/server", exchange.requestURI.path.substringAfterLast('/'))
            if (script.isFile) respond(exchange, 200, script.readText()) else respond(exchange, 404, "")
        }
        server.start()
    }

    public override fun after() {
        server.stop(0)
    }

    /** The page shows the player id and each of the query's app parameters. */
    private fun playerPage(exchange: HttpExchange): String {
        val playerId = exchange.requestURI.path.substringAfterLast('/')
        val parameters = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        return """
            |<!DOCTYPE html>
            |<html>
            |<head><title>Player $playerId</title></head>
            |<body>
            |<div id="player" data-player-id="$playerId">Player $playerId</div>
            |<ul>
            |${parameters.joinToString("\n") { "<li>${it.substringBefore('=')}: ${URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")}</li>" }}
            |</ul>
            |</body>
            |</html>
            |""".trimMargin()
    }

    private fun respond(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
