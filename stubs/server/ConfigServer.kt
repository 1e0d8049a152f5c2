/*
 * Stand-in for the remote config server: serves the files of stubs/config over HTTP on 127.0.0.1:8765.
 */
package com.prisarix

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object ConfigServer {
	/** Starts the server once and gives the address of the sample config. */
	val url: String by lazy {
		val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0)
		server.createContext("/") { exchange ->
			val file = File("stubs/config", exchange.requestURI.path)
			if (file.isFile) {
				exchange.sendResponseHeaders(200, file.length())
				exchange.responseBody.write(file.readBytes())
			} else {
				exchange.sendResponseHeaders(404, -1)
			}
			exchange.close()
		}
		server.start()
		"http://127.0.0.1:8765/info.json"
	}
}
