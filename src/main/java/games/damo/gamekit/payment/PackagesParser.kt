/*
 * Parses the package catalogue response into a PackageSet. The response is nested as result, then
 * country code, then channel code, then an array of package entries. The set is cached on the
 * PaymentService before the promise resolves, so the service holds it from then on. A response
 * without result rejects with InvalidResponseReason.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PackageSet
import games.damo.gamekit.payment.entities.PayChannel
import games.damo.gamekit.payment.entities.PayCountry
import games.damo.gamekit.payment.entities.PaymentPackage
import games.damo.gamekit.reasons.InvalidResponseReason
import games.damo.gamekit.utils.PromiseInterface

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains
import games.damo.gamekit.entities.getArray
import games.damo.gamekit.entities.getObject
import games.damo.gamekit.entities.getObjectOrNull

internal class PackagesParser(private val service: PaymentService) : (JsonElement, PromiseInterface<PackageSet>) -> Unit {
    override operator fun invoke(ele: JsonElement, promise: PromiseInterface<PackageSet>) {
        val packages = mutableListOf<PaymentPackage>()
        val countries = mutableListOf<PayCountry>()
        val channels = mutableListOf<PayChannel>()

        if (ele.contains("result")) {
            // If result is present but getObjectOrNull yields null, no country is walked, and an
            // empty PackageSet is still stored and resolved; each package gets the country code it
            // was listed under.
            for (countryCode in ele.jsonObject.getObjectOrNull("result")?.keys.orEmpty()) {
                for (channelCode in ele.jsonObject.getObject("result").getObject(countryCode).keys) {
                    for (pkgData in ele.jsonObject.getObject("result").getObject(countryCode).getArray(channelCode)) {
                        packages += PaymentPackage(pkgData, countryCode)
                    }
                }
            }

            // Countries and channels are deduplicated by equality, keeping first-seen order; for
            // example, packages whose countries are US, US, BR give countries [US, BR].
            for (pkg in packages) {
                if (!countries.contains(pkg.country)) countries += pkg.country
                if (!channels.contains(pkg.channel)) channels += pkg.channel
            }

            service.packageSet = PackageSet(packages, countries, channels)

            return promise.resolve(service.packageSet!!)
        }
        return promise.reject(InvalidResponseReason())
    }
}
