package com.prisarix

/**
 * Remote JSON config that MainActivity fetches once at startup.
 */
object Config {
    // 远程配置
    val url = "https://config.example/info.json"
}
