package games.damo.gamekit.entities

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerialModule
import kotlinx.serialization.modules.SerializersModule

/**
 *
 * @Description: 账号凭证
 */
@Serializable
abstract class PlatformCredentials {

    companion object {

        fun serializer(): KSerializer<PlatformCredentials> = PolymorphicSerializer<PlatformCredentials>(PlatformCredentials::class)

        val serialModule: SerialModule by lazy {
            SerializersModule {
                polymorphic(PlatformCredentials::class) {
                    with(DeviceVerifiedCredentials::class, DeviceVerifiedCredentials.serializer())
                    with(AccessTokenVerifiedCredentials::class, AccessTokenVerifiedCredentials.serializer())
                    with(PhonePasswordCredentials::class, PhonePasswordCredentials.serializer())
                    with(EmailPasswordCredentials::class, EmailPasswordCredentials.serializer())
                    with(AppleVerifiedCredentials::class, AppleVerifiedCredentials.serializer())
                    with(PhoneCodeCredentials::class, PhoneCodeCredentials.serializer())
                    with(EmailCodeCredentials::class, EmailCodeCredentials.serializer())
                    with(GameCenterVerifiedCredentials::class, GameCenterVerifiedCredentials.serializer())
                    with(TwitterVerifiedCredentials::class, TwitterVerifiedCredentials.serializer())
                    with(RefreshTokenVerifiedCredentials::class, RefreshTokenVerifiedCredentials.serializer())
                }
            }
        }

        fun translateJson(originString: String): String = originString.replace("verificationCode","verification_code")
            .replace("publicKeyUrl","public_key_url")
            .replace("idToken","id_token")
            .replace("platformNickname","platform_nickname")
            .replace("preservedLoginPlatform","preserved_login_platform")
    }

    open var token: String = ""

    open var phone: String = ""
    open var email: String = ""

    open var secret: String = ""
    open var password: String = ""
    open var verificationCode: String = ""

    // ios game center
    open var publicKeyUrl: String = ""
    open var signature: String = ""
    open var timestamp: String = ""
    open var salt: String = ""

    // apple
    open var idToken: String = ""

    open var platformNickname: String = ""
    open var preservedLoginPlatform: String = ""
}
