@file:JvmName("UdpApiErrorKt")

package games.damo.gamekit.udp

import games.damo.gamekit.udp.UdpApiStatusCode.*

val NoResponseError = UdpApiError("no response", HTTP_NO_RESPONSE.code)

val BadResponseError = UdpApiError("bad response", HTTP_BAD_RESPONSE.code)

val NetworkError = UdpApiError("network error", HTTP_NETWORK_ERROR.code)
