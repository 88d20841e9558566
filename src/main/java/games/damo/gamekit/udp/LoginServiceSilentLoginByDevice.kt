package games.damo.gamekit.udp

import games.damo.gamekit.entities.DeviceVerifiedCredentials
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.reasons.CredentialExpiredReason
import games.damo.gamekit.reasons.NoLoginHistoryReason
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class LoginServiceSilentLoginByDevice(
    private val service: LoginService,
    private val promise: Promise<Player>,
) : (PromiseInterface<Unit>, Throwable) -> Unit {
    override fun invoke(value: PromiseInterface<Unit>, reason: Throwable) {

        // 只有设备登录可以不经用户操作重新登录，其余平台直接判定凭证过期
        service.getLastLoginHistory().then {

            if (it.platform == RevealedPlatform.DEVICE) service
                .login(Platform.DEVICE, DeviceVerifiedCredentials())
                .takeDelegation(promise)
            else promise.reject(CredentialExpiredReason("${it.platform} needs user interaction"))
        }.otherwise {
            if (it is NoLoginHistoryReason) {
                service.login(Platform.DEVICE, DeviceVerifiedCredentials())
                    .takeDelegation(promise)
            } else promise.reject(it)
        }

    }
}
