/*
 * Runs a purchase after the preceding step resolves, first choosing a channel and fetching the
 * matching package when amountId is empty. With one channel that channel is used directly; with
 * several, the payment handler's channel list view supplies the choice; with none, the purchase is
 * rejected. A non-empty amountId places the order straight away. Each failure on the way is passed
 * to purchasePromise, and finishChannelPurchase is attached with eventually to every order
 * attempt.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayChannel
import games.damo.gamekit.payment.entities.PaymentPackage
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import games.damo.gamekit.utils.Rejectable

internal class PaymentServicePurchaseClosure(
    private val service:PaymentService,
    private val paymentPackage:PaymentPackage,
    private val purchasePromise:Promise<PurchaseResult>
):Function2<Rejectable, Unit, PromiseInterface<*>> {

    override fun invoke(promise:Rejectable,securityVerification:Unit): PromiseInterface<*> =
        if (paymentPackage.amountId.isEmpty()) {
            service.getProductChannelList(paymentPackage).then { payChannelList:List<PayChannel> ->
                when {
                    payChannelList.count() == 1 -> {
                        // The channel is written onto the shared paymentPackage before the package
                        // lookup, which needs it set.
                        paymentPackage.channel = payChannelList.first()
                        val getPackagePromise = service.getProductPackage(paymentPackage)
                        getPackagePromise.then { productPackage:PaymentPackage ->
                            service.startPlaceOrder(productPackage, purchasePromise).eventually {
                                //Purchase게 끝난후 리소스들을 해제합니다.
                                service.engine.paymentHandler.finishChannelPurchase()
                            }
                        }.otherwise { packageErr:Throwable ->
                            purchasePromise.reject(packageErr)
                        }
                    }
                    payChannelList.count() > 1 -> {
                        // A rejection from the channel view rejects the purchase without placing
                        // an order.
                        service.engine.paymentHandler.showChannelListView(payChannelList).then { payChannel:PayChannel ->
                            paymentPackage.channel = payChannel
                            service.getProductPackage(paymentPackage).then { productPackage:PaymentPackage ->
                                service.startPlaceOrder(productPackage, purchasePromise).eventually {
                                    //Purchase게 끝난후 리소스들을 해제합니다.
                                    service.engine.paymentHandler.finishChannelPurchase()
                                }
                            }.otherwise { packageErr:Throwable ->
                                purchasePromise.reject(packageErr)
                            }
                        }.otherwise { error:Throwable ->
                            purchasePromise.reject(error)
                        }
                    }
                    else -> {
                        // This path places no order, so finishChannelPurchase is not called for
                        // it.
                        purchasePromise.reject(Throwable("ChannelList is Empty"))
                    }
                }
            }.otherwise { verifyErr:Throwable->
                purchasePromise.reject(verifyErr)
            }
        }
        else {
            // The package is used as given, with no channel lookup and no change to its channel.
            service.startPlaceOrder(paymentPackage,purchasePromise).eventually {
                //Purchase게 끝난후 리소스들을 해제합니다.
                service.engine.paymentHandler.finishChannelPurchase()
            }
        }
}
