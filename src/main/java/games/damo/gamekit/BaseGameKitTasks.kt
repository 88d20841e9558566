package games.damo.gamekit

import games.damo.gamekit.entities.ActionType
import games.damo.gamekit.entities.InChargeBy
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.entities.SocialPlatform
import games.damo.gamekit.entities.SubscribeType
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentPackage
import games.damo.gamekit.payment.entities.PurchaseEvent
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.utils.PromiseInterface

/// The tasks BaseGameKit's public calls run, joined to the Action and Closure classes that do them.

/**
 * Login: a valid current player as it is; else the login from the last session or the login screens; a switch always
 * goes to the switch screens. The new player becomes the current one, then the post-login prompts run.
 */
internal fun loginTask(kit: BaseGameKit, isSwitchEnforced: Boolean) = LoginAction(kit, isSwitchEnforced)

internal fun loginForPlatformTask(kit: BaseGameKit, platform: Platform, credentials: PlatformCredentials, thirdUuid: String) =
    LoginForPlatformAction(kit, platform, credentials, thirdUuid)

internal fun getHistoryAccountsTask() = BaseGameKitGetHistoryAccountsClosure

internal fun sendVerificationCodeTask(email: String, phone: String, codeType: BaseGameKit.VerificationCodeType) =
    SendVerificationCodeAction(email, phone, codeType)

internal fun setPasswordTask(kit: BaseGameKit, verificationCode: String, codeType: BaseGameKit.VerificationCodeType, newPassword: String) =
    SetPasswordAction(kit, verificationCode, codeType, newPassword)

internal fun changePasswordTask(kit: BaseGameKit, oldPassword: String, newPassword: String) =
    BaseGameKitChangePasswordClosure(kit, oldPassword, newPassword)

internal fun connectTask(kit: BaseGameKit, platform: Platform, credentials: PlatformCredentials) =
    BaseGameKitConnectClosure(kit, platform, credentials)

internal fun getFriendsTask(platform: SocialPlatform, accessToken: String) = BaseGameKitGetFriendsClosure(platform, accessToken)

internal fun getPlayerConnectedPlatformsTask() = BaseGameKitGetPlayerConnectedPlatformsClosure

internal fun fetchTotalConnectPlatformsTask() = BaseGameKitFetchTotalConnectPlatformsClosure

internal fun subscribeTask(type: SubscribeType, deviceToken: String) = SubscribeAction(type, deviceToken)

internal fun getPhoneAreaCodeTask(filterText: String) = BaseGameKitGetPhoneAreaCodeClosure(filterText)

internal fun getHistoryOrdersTask() = BaseGameKitGetHistoryOrdersClosure

internal fun authenticationRealNameTask(realName: String, socialNumber: String) =
    BaseGameKitAuthenticationRealNameClosure(realName, socialNumber)

internal fun purchaseTask(paymentPackage: PaymentPackage, finishEvent: PurchaseEvent): () -> PromiseInterface<PurchaseResult?> {
    val action = PurchaseAction(paymentPackage, finishEvent)
    return { action().then { it } }
}

internal fun getPaymentPackagesTask() = BaseGameKitGetPaymentPackagesClosure

internal fun verifyOrderTask(order: PayOrder) = { ServiceManager.paymentService.verifyOrder(order) }

internal fun verifyHuaweiOrderTask(order: PayOrder) = { ServiceManager.paymentService.verifyHuaweiOrder(order) }

internal fun verifyKtplayRewardTask(gameUserId: String, messageId: String): () -> Unit =
    { ServiceManager.accountService.verifyKtplayReward(gameUserId, messageId) }

internal fun reportAntiAddictionOfflineTask(actionType: ActionType, inChargeBy: InChargeBy) =
    ReportAntiAddictionOfflineAction(actionType, inChargeBy)

internal fun verifyTokenTask(kit: BaseGameKit) = { ServiceManager.loginService.verifyToken().then { player -> kit.currentPlayer = player; player } }

internal fun fetchNewsTask() = BaseGameKitFetchNewsClosure
