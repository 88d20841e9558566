/*
 * Keeps one shared instance of each service in a process-wide singleton, all built from the same
 * engine. setupServices must run before any property is read, because reading a lateinit property
 * earlier throws UninitializedPropertyAccessException. Calling setupServices again replaces every
 * instance, so references held elsewhere keep pointing at the old objects.
 */
package games.damo.gamekit.manager

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.payment.PaymentService
import games.damo.gamekit.tracking.MdataService
import games.damo.gamekit.tracking.NetworkDetectService
import games.damo.gamekit.udp.AccountService
import games.damo.gamekit.udp.GameService
import games.damo.gamekit.udp.LoginService
import games.damo.gamekit.udp.NoticeService
import games.damo.gamekit.udp.SandboxService
import games.damo.gamekit.udp.ThirdPartyService
import games.damo.gamekit.udp.UdpService

object ServiceManager {
   lateinit var loginService: LoginService
    lateinit var noticeService: NoticeService
    lateinit var accountService: AccountService
    lateinit var gameService: GameService
    lateinit var paymentService: PaymentService
    lateinit var thirdPartyService: ThirdPartyService
    lateinit var udpService: UdpService
    lateinit var mdataService: MdataService
    lateinit var networkService: NetworkDetectService
    lateinit var sandboxService: SandboxService
    /**
     * Builds the services in the listed order, passing each constructor the same engine.
     */
    fun setupServices(engine: GameKitEngineInterface) {
        loginService = LoginService(engine)
        noticeService = NoticeService(engine)
        accountService = AccountService(engine)
        gameService = GameService(engine)
        paymentService = PaymentService(engine)
        thirdPartyService = ThirdPartyService(engine)
        udpService = UdpService(engine)
        mdataService = MdataService(engine)
        networkService = NetworkDetectService(engine)
        sandboxService = SandboxService(engine)
    }

}
