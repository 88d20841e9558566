/*
 * Declares the abstract base for account credentials, and a serializer module that registers ten
 * concrete credential classes for polymorphic kotlinx serialization. Every credential property is
 * declared open and @Transient here, so the base class's own serializer writes none of them.
 * translateJson rewrites five camelCase key names into the snake_case form.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

/**
 *
 * @Description: 账号凭证
 */
@Serializable
abstract class PlatformCredentials {

    companion object {

        /**
         * The module is built only on first access and then reused. It must be installed in the
         * Json instance for polymorphic encoding or decoding of PlatformCredentials to resolve
         * these subclasses.
         */
        val serialModule: SerializersModule by lazy {
            SerializersModule {
                // A credential class absent from this list cannot be serialized or deserialized
                // polymorphically as PlatformCredentials.
                polymorphic(PlatformCredentials::class) {
                    subclass(DeviceVerifiedCredentials::class, DeviceVerifiedCredentials.serializer())
                    subclass(AccessTokenVerifiedCredentials::class, AccessTokenVerifiedCredentials.serializer())
                    subclass(PhonePasswordCredentials::class, PhonePasswordCredentials.serializer())
                    subclass(EmailPasswordCredentials::class, EmailPasswordCredentials.serializer())
                    subclass(AppleVerifiedCredentials::class, AppleVerifiedCredentials.serializer())
                    subclass(PhoneCodeCredentials::class, PhoneCodeCredentials.serializer())
                    subclass(EmailCodeCredentials::class, EmailCodeCredentials.serializer())
                    subclass(GameCenterVerifiedCredentials::class, GameCenterVerifiedCredentials.serializer())
                    subclass(TwitterVerifiedCredentials::class, TwitterVerifiedCredentials.serializer())
                    subclass(RefreshTokenVerifiedCredentials::class, RefreshTokenVerifiedCredentials.serializer())
                }
            }
        }

        /**
         * Plain substring replacement over the whole text, so matching text inside values changes
         * too. Example: {"idToken":"x"} becomes {"id_token":"x"}.
         */
        fun translateJson(originString: String): String = originString.replace("verificationCode","verification_code")
            .replace("publicKeyUrl","public_key_url")
            .replace("idToken","id_token")
            .replace("platformNickname","platform_nickname")
            .replace("preservedLoginPlatform","preserved_login_platform")
    }

    @Transient open var token: String = ""

    @Transient open var phone: String = ""
    @Transient open var email: String = ""

    @Transient open var secret: String = ""
    @Transient open var password: String = ""
    @Transient open var verificationCode: String = ""

    // ios game center
    @Transient open var publicKeyUrl: String = ""
    @Transient open var signature: String = ""
    @Transient open var timestamp: String = ""
    @Transient open var salt: String = ""

    // apple
    @Transient open var idToken: String = ""

    @Transient open var platformNickname: String = ""
    @Transient open var preservedLoginPlatform: String = ""
}
