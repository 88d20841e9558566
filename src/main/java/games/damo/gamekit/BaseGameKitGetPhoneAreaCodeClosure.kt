/*
 * Wraps a phone area code lookup as a deferred call. The filter text captured at construction is
 * passed unchanged to ServiceManager.udpService each time invoke is called.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.PhoneAreaItem
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

/**
 * 获取系统所有手机区号的函数
 */
internal class BaseGameKitGetPhoneAreaCodeClosure(
    private val filterText: String
): Function0<PromiseInterface<Array<PhoneAreaItem>>> {

    override fun invoke(): PromiseInterface<Array<PhoneAreaItem>> {
        return ServiceManager.udpService.fetchPhoneAreaCode(filterText = filterText)
    }
}
