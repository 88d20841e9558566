/*
 * Reports the SDK's fixed version and publish date and whether it runs in sandbox.
 */
package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals

object SdkReleaseInfo {

    /**
     * Read once when the object initializes, whereas toString queries Globals again on each call.
     */
    private val isSandBox = Globals.isSandBox()

    fun isSandBox(): Boolean {
        return isSandBox
    }

    override fun toString(): String {
        return "You are using is $version, which was released on $publishDate. " +
                "Currently in a ${if (Globals.isSandBox() ) "sandbox" else "production"} environment"
    }

    val publishDate get() = "2021-06-04"

    val version get() = "7.8.9"
}
