/*
 * Shared, prebuilt errors for the three transport failures, each tagged with its matching status
 * code.
 */
@file:JvmName("UdpApiErrorKt")

package games.damo.gamekit.udp

import games.damo.gamekit.udp.UdpApiStatusCode.*

val noResponseError = UdpApiError("no response", HTTP_NO_RESPONSE.code)

val badResponseError = UdpApiError("bad response", HTTP_BAD_RESPONSE.code)

val networkError = UdpApiError("network error", HTTP_NETWORK_ERROR.code)
