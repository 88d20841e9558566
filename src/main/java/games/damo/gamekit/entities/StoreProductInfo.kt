/*
 * Holds a store product's id, price and title as immutable strings.
 */
package games.damo.gamekit.entities

data class StoreProductInfo(val productId: String, val price: String, val title: String)
