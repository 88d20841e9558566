/*
 * Wraps a friend-list request for a social platform as a deferred call. The platform selects the
 * third-party service method, and the captured access token is passed straight through.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.Friend
import games.damo.gamekit.entities.SocialPlatform
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

/**
 * 获取社交平台的好友列表
 */
internal class BaseGameKitGetFriendsClosure(
        private val platform: SocialPlatform,
        private val accessToken: String
): Function0<PromiseInterface<Array<Friend>>> {

    override fun invoke(): PromiseInterface<Array<Friend>> {
        // Only FACEBOOK and VK reach a service. Any other SocialPlatform value yields an already
        // rejected promise with the message "unrealized platform", so such failures arrive through
        // the promise's rejection path.
        return when (platform) {
            SocialPlatform.FACEBOOK -> ServiceManager.thirdPartyService.facebookFriends(accessToken)
            SocialPlatform.VK -> ServiceManager.thirdPartyService.vkFriends(accessToken)
            else -> Promise.rejectedPromise(Throwable("unrealized platform"))
        }
    }
}
