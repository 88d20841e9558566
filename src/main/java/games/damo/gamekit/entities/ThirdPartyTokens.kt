package games.damo.gamekit.entities

import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.content
import kotlinx.serialization.json.jsonObject

/**
 * {
 *   "iphone": {
 *     "tokens": {
 *       "admob": {
 *         "applicationId": "YOUR_ADMOB_APPLICATION_ID",
 *         "adUnitID": "YOUR_AD_UNIT_ID",
 *         "interstitialAdUnitID": "YOUR_INTERSTITIAL_AD_UNIT_ID",
 *         "testAdUnitID": "YOUR_TEST_AD_UNIT_ID",
 *         "testInterstitialAdUnitID": "YOUR_TEST_INTERSTITIAL_AD_UNIT_ID",
 *         "testDevices": [
 *           "TEST_DEVICE_ID_1",
 *           "TEST_DEVICE_ID_2",
 *           "TEST_DEVICE_ID_3"
 *         ]
 *       }
 *     }
 *   },
 *   "android": {},
 *   "mac": {},
 *   "ipod": {},
 *   "ipad": {},
 *   "windows": {},
 *   "xbox": {},
 *   "ps": {}
 * }
 */
class ThirdPartyTokens() {
    /**
     * Expects one platform entry, such as the value under "iphone"; jsonObject throws if the
     * element is not an object. Without tokens or admob, the map stays empty.
     */
    constructor(element: JsonElement):this() {

        /**
         * <pre>
         *          "applicationId": "YOUR_ADMOB_APPLICATION_ID",
         *         "adUnitID": "YOUR_AD_UNIT_ID",
         *         "interstitialAdUnitID": "YOUR_INTERSTITIAL_AD_UNIT_ID",
         *         "testAdUnitID": "YOUR_TEST_AD_UNIT_ID",
         *         "testInterstitialAdUnitID": "YOUR_TEST_INTERSTITIAL_AD_UNIT_ID",
         *         "testDevices": [
         *           "TEST_DEVICE_ID_1",
         *           "TEST_DEVICE_ID_2",
         *           "TEST_DEVICE_ID_3"
         *         ]
         * </pre>
         */
        if(element.jsonObject.contains("tokens")){
                val tokens = element.jsonObject["tokens"]
                if(tokens != null && tokens.jsonObject.contains("admob")){
                    // The contains check above guarantees this key exists.
                    val tAdmob = tokens.jsonObject["admob"]!!
                    for(item in tAdmob.jsonObject){
                        this.admob[item.key] = item.value.content
                    }
                }
        }
    }

    /**
     * Initialized by the primary constructor before the secondary body runs, so it is ready to
     * fill.
     */
    var admob:MutableMap<String, String> = mutableMapOf()
}
