package games.damo.gamekit.android.entity

import games.damo.gamekit.entities.RevealedPlatform
import java.io.Serializable

/**
 * Result of a third-party sign-in or connect screen, sent back as the Intent extra "data".
 * [type] is the result code: 200 success, 201 failure, 202 cancelled.
 */
class ThirdInfo(val platform: RevealedPlatform, var type: Int, var message: String) : Serializable {
    var name: String = ""
    var id: String = ""
    var token: String = ""
}
