/*
 * Adapts a Fuel cancellable request to Waitable, so await blocks the caller until that request
 * finishes.
 */
package games.damo.gamekit.http

import com.github.kittinunf.fuel.core.requests.CancellableRequest
import games.damo.gamekit.utils.Waitable

class FuelBlockingHelper(private val request: CancellableRequest) : Waitable()
{

    override fun await()
    {
        request.join()
    }

}
