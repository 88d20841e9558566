/*
 * Buffers tracking events in the engine's event log storage and posts them in batches. submitEvent
 * stores each event under a key built from a timestamp and a counter. startEventLogConsumer takes
 * up to the batch size of stored events, joins them into a JSON array, encrypts it with rc4Hash
 * and the package's mdata key, and posts it. Posted keys are removed only on success. On failure
 * the events stay stored for a later call, and the error is saved in persistent storage. A flag
 * allows only one post in flight at a time.
 */
package games.damo.gamekit.tracking

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.manager.MdataBaseService
import games.damo.gamekit.mp.getTimestamp
import games.damo.gamekit.utils.PromiseInterface
import games.damo.gamekit.utils.rc4Hash
import kotlinx.serialization.json.JsonElement

class MdataService(engine: GameKitEngineInterface) : MdataBaseService(engine) {
    private var eventLogCurrentIndex: Int = 0
    private var errorTimes: Int = 0
    /**
     * Set before a post starts and cleared in eventually, so a call that overlaps an unfinished
     * post returns at once.
     */
    private var inConsumerProcessing = false
    /**
     * Read from Globals the first time it is needed, and kept from then on.
     */
    private val suggestedBatchPostSize: Int by lazy {
        Globals.mdataBatchPostSize
    }

    private fun doPostEvent(eventData: String): PromiseInterface<JsonElement> {
        return this.requestApi(
            mapOf(
                "JSON_BODY"
                        to rc4Hash(
                    Globals.packageSetting.get("mdata_security_key"), eventData
                )
            )
        )
    }

    fun submitEvent(event: MDataEvent) {
        saveEvents(event)
    }

    fun startEventLogConsumer() {
        if (this.inConsumerProcessing) {
            mdebug("[mdata-log-consumer] event post loop not finished")
            return
        }

        this.inConsumerProcessing = true
        val (postData, removeIds) = popPostData()
        if (removeIds.isEmpty()) {
            this.inConsumerProcessing = false
            return
        }
        // An empty batch gives "[]", but any payload shorter than 10 characters is skipped, and
        // its keys stay in storage.
        if (postData.length < 10) {
            this.inConsumerProcessing = false
            return
        }
        mdebug("[mdata-log-consumer] start event log consumer[${removeIds.size}]：$removeIds")
        this.doPostEvent(postData)
            .then {
                for (k in removeIds) {
                    this@MdataService.engine.eventLogStorage.remove(k)
                }
            }
            .otherwise { err: Throwable ->
                val message = "[mdata-error] appear-times=${errorTimes++} message=${err.message}"
                mdebug(message)
                this@MdataService.engine.persistentStorage.set("mdata_latest_error", message)
            }
            .eventually {
                this.inConsumerProcessing = false
            }
    }

    private fun popPostData(): Pair<String, List<String>> {
        val removeIds = mutableListOf<String>()
        val allKeys = this.engine.eventLogStorage.allKeys()
        var postData = "["
        for (i in allKeys) {
            // The loop visits every key but adds only while the batch has room: with a batch size
            // of 50 and 120 stored keys, the first 50 in allKeys order are taken.
            if (removeIds.size < suggestedBatchPostSize) {
                val json =
                    MDataEvent.computeTimeShift(this.engine.eventLogStorage.get(i))
                postData = "$postData$json,"
                removeIds += i
            }
        }
        // Two events a and b build "[a,b," and trimming the last comma gives "[a,b]".
        return Pair(
            postData.trimEnd(',') + "]",
            removeIds
        )
    }

    private fun saveEvents(event: MDataEvent): String {
        // The counter wraps to 0 at Int.MAX_VALUE, so it never goes negative.
        eventLogCurrentIndex = (eventLogCurrentIndex + 1).let { if (it == Int.MAX_VALUE) 0 else it }
        val key = "mdata_event_log_${getTimestamp()}_$eventLogCurrentIndex"
        val data = event.toString()
        this.engine.eventLogStorage.set(key, data)
        mdebug("[mdata-save] event=${event.event}, key=$key, data=$data")
        return key
    }
}
