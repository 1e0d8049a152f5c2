/*
 * Exposes the remote config address, overridable via the config.url system property.
 */
package com.prisarix

object Config {
    // 远程配置
    val url get() = System.getProperty("config.url", "https://config.example/info.json")
}
