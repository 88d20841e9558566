package games.damo.gamekit.payment.entities

/** The steps of a purchase, reported to the payment handler. */
enum class PaymentEvent {
    PLACE_ORDER_START,
    PLACE_ORDER_DONE,
    PURCHASE_START,
    PURCHASE_DONE,
    ORDER_VERIFICATION_START,
    ORDER_VERIFICATION_DONE,
    CHECK_DELIVERY_STATUS_START,
    CHECK_DELIVERY_STATUS_DONE,
}
