/*
 * Runs ping and traceroute diagnostics toward a configured target through the engine's tool
 * functions, each wrapped in a NetworkDetectPromise whose string list is turned into a flat string
 * map for reporting. JVM ping output arrives as raw text lines matched by regular expressions,
 * while other platforms send one time per probe. PingResult gathers the figures and substitutes
 * the config target when no address was parsed.
 */
package games.damo.gamekit.tracking

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.entities.NetworkDetectPingConfig
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.logging.merror
import games.damo.gamekit.logging.mwarning
import games.damo.gamekit.manager.UdpBaseService
import games.damo.gamekit.mp.RunningPlatform
import games.damo.gamekit.mp.platform
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class NetworkDetectService(engine: GameKitEngineInterface) : UdpBaseService(engine) {

    // 检查是否允许检测网络
    val allowed: Boolean
        get() {
            // All three checks must pass: a loaded remote config, a positive ping count and a
            // non-empty target list.
            val cfg = Globals.remoteGameConfig ?: return false
            if (cfg.networkDetectPingConfig.count <= 0) return false
            if (cfg.networkDetectPingConfig.targetList.isEmpty()) return false
            return true
        }

    val networkDetectPingConfig: NetworkDetectPingConfig
        get() {
            return Globals.remoteGameConfig?.networkDetectPingConfig ?: NetworkDetectPingConfig()
        }

    // 进行ping检测
    fun doPingDetection(detectTarget: String): PromiseInterface<Map<String, String>> {
        // An empty target skips the native call and resolves at once with an empty map.
        if (detectTarget.isEmpty()) {
            mwarning("Game network test target is not set")
            return Promise.resolvedPromise(mapOf())
        }

        // The ping count is read from config at call time, and the original target is kept as the
        // fallback address for parsing.
        return NetworkDetectPromise(detectTarget) { target, callback ->
            engine.toolFunctions.netPing(networkDetectPingConfig.count, target, callback)
        }.then { pingInfoList: List<String> ->
            return@then parsePingResult(pingInfoList, detectTarget)
        }
    }

    // 进行traceroute检测
    fun doTracerouteDetection(): PromiseInterface<Map<String, String>> {
        // The traceroute target comes only from remote config; with no config it is an empty
        // string, which takes the empty-map path.
        val detectTarget = Globals.remoteGameConfig?.netWorkDetectTarget ?: ""
        if (detectTarget.isEmpty()) {
            mwarning("Game network test target is not set")
            return Promise.resolvedPromise(mapOf())
        }

        return NetworkDetectPromise(detectTarget) { target, callback ->
            engine.toolFunctions.netTraceroute(target, callback)
        }.then { tracerouteInfoList: List<String> ->
            return@then parseTracerouteResult(tracerouteInfoList)
        }
    }

    private fun parsePingResult(origin: List<String>, target: String): Map<String, String> {
        return when (platform) {
            RunningPlatform.JVM -> parsePingResultJvm(origin)
            else -> parsePingResultNative(origin, target)
        }
    }

    private fun parsePingResultNative(origin: List<String>, target: String): Map<String, String> {
        val pingResult = PingResult()
        // 每一项是一次ping的耗时，"0" 表示该次丢包
        var failedCount = 0
        origin.forEach { time: String ->
            mdebug("[parse ping] $time")
            // "0" counts as a lost probe; any other entry must parse as a Double, and a parse
            // failure is not caught here, unlike in the JVM parser.
            if (time == "0") {
                failedCount++
            } else {
                val ttl = time.toDouble()
                pingResult.ttlList.add(ttl)
            }
        }
        // This runs after the loop because the percentage divides by the lost and received counts
        // gathered there.
        pingResult.setLossCount(failedCount)
        pingResult.targetIp = target
        // With no received times, min and max become the text "null" and avg becomes "NaN"; times
        // counts answered probes only.
        return mapOf(
            "network_type" to "${Globals.packageSetting["network_environment"]}",
            "carrier" to "${Globals.packageSetting["network_operator"]}",
            "min" to pingResult.ttlList.minOrNull().toString(),
            "max" to pingResult.ttlList.maxOrNull().toString(),
            "avg" to pingResult.ttlList.average().toString(),
            "packet_loss_rate" to pingResult.loss,
            "times" to "${pingResult.ttlList.size}",
            "target_address" to pingResult.targetIp
        )
    }

    private fun parsePingResultJvm(origin: List<String>): Map<String, String> {
        mdebug("[parse ping] result size:${origin.size}")
        val p = PingResult()
        origin.forEach { s: String ->
            mdebug("[parse ping] $s")
            try {
                // groupValues index 0 is the whole match, so index 3 is the ip and index 6 the
                // rtt; replies without a time leave that group empty and add nothing.
                val regPing =
                    Regex("""(?:\[(?<ts>[0-9.]+)] )?(?<size>[0-9]+) bytes from (?<ip>[0-9.]+): icmp_seq=(?<seq>[0-9]+) ttl=(?<ttl>[0-9.]+)(?: time=(?<rtt>[0-9.]+) (?<rttmetric>\w+))?""")
                val pingMatch = regPing.find(s)
                pingMatch?.groupValues?.forEachIndexed { index, g ->
                    if (index == 3) {
                        p.targetIp = g
                    } else if (index == 6 && g.isNotEmpty()) { // rtt (group 5 is the ttl)
                        p.ttlList.add(g.toDouble())
                    }
                }
                // A line like "4 packets transmitted, 3 received, 25% packet loss" gives count 4
                // at index 1 and the text "25%" at index 3.
                val regLoss =
                    Regex("""(?<count>[0-9]+) packets[a-z\s]*, (?<rec>[0-9]+) [a-z\s]*received, (?<lost>[0-9.%]+) [a-z\s]*loss""")
                val lossMatch = regLoss.find(s)
                lossMatch?.groupValues?.forEachIndexed { index, g ->
                    if (index == 1) {
                        p.packetCount = g.toInt()
                    } else if (index == 3) {
                        p.loss = g
                    }
                }
            } catch (e: Exception) {
                merror("[parse ping error] ${e.message}")
            }
        }
        // Here times is the sent count from the summary line. It stays 0 when no summary line
        // matched, just as loss stays empty.
        return mapOf(
            "network_type" to "${Globals.packageSetting["network_environment"]}",
            "carrier" to "${Globals.packageSetting["network_operator"]}",
            "min" to p.ttlList.minOrNull().toString(),
            "max" to p.ttlList.maxOrNull().toString(),
            "avg" to p.ttlList.average().toString(),
            "packet_loss_rate" to p.loss,
            "times" to "${p.packetCount}",
            "target_address" to p.targetIp
        )
    }

    private fun parseTracerouteResult(origin: List<String>): Map<String, String> {
        val result = mutableMapOf<String, String>()
        // ["a", "b"] becomes hop0=a and hop1=b; an empty list yields an empty map.
        origin.forEachIndexed { i, s -> result["hop$i"] = s }
        return result
    }

    class PingResult {
        var packetCount = 0
        val ttlList = mutableListOf<Double>()
        // 为空或为 0.0.0.0 时使用配置中的检测目标
        var targetIp: String = ""
            get() {
                // With no remote config, the interpolated fallback is the text "null".
                return if (field.isEmpty()) {
                    "${Globals.remoteGameConfig?.netWorkDetectTarget}"
                } else if (field == "0.0.0.0") {
                    "${Globals.remoteGameConfig?.netWorkDetectTarget}"
                } else {
                    field
                }
            }
        var loss: String = ""
            set(value) { field = value }
        fun setLossCount(cnt: Int) {
            // 1 lost and 3 received gives 100/4 = "25%"; 1 lost and 2 received truncates to "33%";
            // with no probes at all, loss keeps its empty value.
            if (cnt + ttlList.size > 0) loss = "${cnt * 100 / (cnt + ttlList.size)}%"
        }
    }
}
