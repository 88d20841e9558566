/*
 * Models a tracking event as a serializable record whose equality depends only on its event name
 * and params. An event is built either from a name and params, with every other field left at its
 * default, or from a parsed JSON object. The JSON path fills each field from its serial key and
 * derives the time shift from the incoming creation time. Output goes through the stable JSON
 * serializer, so parsing a string and calling toString writes the event back out with the time
 * shift filled in.
 */
package games.damo.gamekit.tracking

import games.damo.gamekit.entities.JSON
import games.damo.gamekit.mp.getTimestamp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.intOrNull
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains

@Serializable
data class MDataEvent(

  var event: String,
  var params: Map<String, String>
) {

  var appid: String = ""
  var uuid: String = ""
  var udid: String = ""
  var locale: String = ""
  var version: String = ""
  var os: String = ""
  var browser: String = ""
  var screen: String = ""

  var status: Map<String, String> = emptyMap()
  var lang: String = ""
  var manufacturer: String = ""
  var channel: String = ""

  @SerialName("server_id")
  var serverId: String = ""

  @SerialName("user_info")
  var userInfo: Map<String, String> = emptyMap()

  @SerialName("__time_shift")
  var timeShift: Int = 0

  @SerialName("create_time")
  var createTime: Int = getTimestamp()

  @SerialName("promotion_string")
  var promotionString: String = ""

  @SerialName("package")
  var mdataPackage: String = ""

  @SerialName("subchannel")
  var subChannel: String = ""

  @SerialName("session_properties")
  var sessionProperties: Map<String, String> = emptyMap()

  /**
   * A key that is absent or yields no content leaves an empty string. A missing create_time keeps
   * the constructor-time default and a zero shift.
   */
  constructor(element: JsonElement) : this(event = "", params = emptyMap()) {
    // Reads a nested object of string values, empty when the key is absent
    fun readStringMap(source: JsonElement, key: String): Map<String, String> {
      if (!source.contains(key)) return emptyMap()
      // A value with no content becomes an empty string rather than being dropped, so the map
      // keeps every key of the source object.
      return source.jsonObject[key]?.jsonObject?.mapValues { it.value.contentOrNull ?: "" } ?: emptyMap()
    }

    event                = element.jsonObject["event"]?.contentOrNull ?: ""
    appid                = element.jsonObject["appid"]?.contentOrNull ?: ""
    uuid                 = element.jsonObject["uuid"]?.contentOrNull ?: ""
    udid                 = element.jsonObject["udid"]?.contentOrNull ?: ""
    locale               = element.jsonObject["locale"]?.contentOrNull ?: ""
    version              = element.jsonObject["version"]?.contentOrNull ?: ""
    os                   = element.jsonObject["os"]?.contentOrNull ?: ""
    browser              = element.jsonObject["browser"]?.contentOrNull ?: ""
    screen               = element.jsonObject["screen"]?.contentOrNull ?: ""
    lang                 = element.jsonObject["lang"]?.contentOrNull ?: ""
    manufacturer         = element.jsonObject["manufacturer"]?.contentOrNull ?: ""
    channel              = element.jsonObject["channel"]?.contentOrNull ?: ""
    serverId             = element.jsonObject["server_id"]?.contentOrNull ?: ""
    // The time shift is the offset of the given creation time from the local clock
    if (element.contains("create_time")) {
      createTime         = element.jsonObject["create_time"]?.intOrNull ?: 0
      // If create_time is 1000 and getTimestamp returns 1060, timeShift is -60. A create_time that
      // is not an integer gives createTime 0 and a shift equal to minus the current timestamp.
      timeShift          = (element.jsonObject["create_time"]?.intOrNull ?: 0) - getTimestamp()
    } else {
      timeShift          = 0
    }
    promotionString      = element.jsonObject["promotion_string"]?.contentOrNull ?: ""
    mdataPackage         = element.jsonObject["package"]?.contentOrNull ?: ""
    subChannel           = element.jsonObject["subchannel"]?.contentOrNull ?: ""
    params               = readStringMap(element, "params")
    status               = readStringMap(element, "status")
    userInfo             = readStringMap(element, "user_info")
    sessionProperties    = readStringMap(element, "session_properties")
  }

  // Serialised as stable JSON
  override fun toString(): String {
    return JSON.stableJSON.stringify(serializer(), this)
  }

  override fun equals(other: Any?): Boolean {
    // Only event and params are compared, so events that differ only in timestamps or device
    // fields are equal. hashCode below hashes the same two fields, which keeps the two methods
    // consistent.
    return when {
      this === other -> true
      other !is MDataEvent -> false
      else -> this.event == other.event && this.params == other.params
    }
  }

  override fun hashCode(): Int {
    var result = event?.hashCode() ?: 0
    result = 31 * result + (params?.hashCode() ?: 0)
    return result
  }

  companion object {
    // Compute the time shift of the data item
    fun computeTimeShift(string: String): String {
      val element = JSON.stableJSON.parseJson(string)
      // Returns the whole event re-serialised, not just the shift. Keys the constructor does not
      // read are dropped from the output.
      return MDataEvent(element).toString()
    }
  }
}
