/*
 * Builds a request by running a lambda on a new RestfulHttpRequest.
 */
@file:JvmName("RestfulHttpRequestKt")

package games.damo.gamekit.http

fun RestfulHttpRequest(init: RestfulHttpRequest.() -> Unit): RestfulHttpRequest = RestfulHttpRequest().also(init)
