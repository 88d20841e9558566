package games.damo.gamekit.http

/** HTTP methods; the names are Fuel's `Method` names. */
enum class HttpMethod { GET, POST, PUT, PATCH, DELETE, HEAD }
