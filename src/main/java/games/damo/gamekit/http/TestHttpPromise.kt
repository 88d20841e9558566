/*
 * A Promise of String that creates a private FuelHttpEngine when it is constructed.
 */
package games.damo.gamekit.http

import games.damo.gamekit.utils.Promise

class TestHttpPromise(uri: String) : Promise<String>()
{

    private var engine: FuelHttpEngine = FuelHttpEngine()

}
