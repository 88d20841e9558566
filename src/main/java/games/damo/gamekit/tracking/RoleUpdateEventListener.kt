/*
 * Holds the current game role and turns changes to it into analytics events and saved role
 * records. updateRole swaps in a whole role, while onLevelChanged, onVipLevelChanged and
 * onCoinsChanged change the held role in place, and every path that changes a held role saves it
 * through ServiceManager.accountService. The private helpers read observeRole with !!, so they run
 * only after a caller has confirmed that a role is held.
 */
package games.damo.gamekit.tracking

import games.damo.gamekit.entities.GameRole
import games.damo.gamekit.entities.JSON
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.manager.ServiceManager

class RoleUpdateEventListener(val trackingKit: TrackingKit){

    internal var observeRole: GameRole? = null

    fun updateRole(newValue: GameRole?) {
        // A held role whose roleID differs from newValue's, or a null newValue, is simply replaced
        // with no level events, since run then yields Unit rather than null and the elvis branch
        // is skipped. With no held role, or the same roleID, the elvis branch runs.
        observeRole?.takeIf {newValue?.roleID != it.roleID }?.run { observeRole = newValue }
            ?: run {
                // Snapshot of the held role, rebuilt by parsing its toString() output as JSON,
                // taken before observeRole is overwritten. Example: same roleID, level 5 to 7, VIP
                // 2 unchanged gives one SDK_LEVEL_UP with old_level 5, level 7 and vip_level 2.
                val oldValue = observeRole?.let { GameRole(JSON.stableJSON.parseJson(it.toString())) }
                observeRole = newValue
                if (newValue != null && oldValue != null) {
                    if (newValue.level != oldValue.level)
                        trackLevelUp(oldValue.level, newValue.level, newValue.vipLevel)
                    if (newValue.vipLevel != oldValue.vipLevel)
                        trackVipLevelUp(newValue.level, oldValue.vipLevel, newValue.vipLevel)
                }
            }
        // Runs whenever a role is left held, even if nothing changed, so every such updateRole
        // call emits SDK_LOGIN and SDK_UPDATE_ROLE and saves.
        if (observeRole != null) {
            trackRoleChange()
            udpSavePlayerRole()
        }
    }

    fun onLevelChanged(newValue: Int) {
        // Returns with no event when no role is held or the level is unchanged; the event is sent
        // before the assignment, so oldValue.level still holds the previous level.
        val oldValue = observeRole?.takeIf { it.level != newValue } ?: return
        trackLevelUp(oldValue.level, newValue, oldValue.vipLevel)
        oldValue.level = newValue
        udpSavePlayerRole()
    }

    private fun trackLevelUp(oldLevel: Int, newLevel: Int, vipLevel: Int) {
        trackingKit.createMdataEvent(
            TrackingEventName.SDK_LEVEL_UP,
            mapOf(
                "level" to newLevel,
                "old_level" to oldLevel,
                "vip_level" to vipLevel
            )
        ).apply { uuid = observeRole!!.roleID }
            .run(ServiceManager.mdataService::submitEvent)
    }

    fun onVipLevelChanged(newValue: Int) {
        val oldValue = observeRole ?.takeIf { it.vipLevel != newValue } ?: return
        trackVipLevelUp(oldValue.level, oldValue.vipLevel, newValue)
        oldValue.vipLevel = newValue
        udpSavePlayerRole()
    }

    private fun trackVipLevelUp(level: Int, oldVipLevel: Int, newVipLevel: Int) {
        trackingKit.createMdataEvent(
            TrackingEventName.SDK_VIP_LEVEL_UP,
            mapOf(
                "level" to level,
                "vip_level" to newVipLevel,
                "old_vip_level" to oldVipLevel
            )
        ).apply { uuid = observeRole!!.roleID }
            .run(ServiceManager.mdataService::submitEvent)
    }

    fun onCoinsChanged(newValue: Int) {
        // Coin changes are saved but produce no analytics event.
        val oldValue = observeRole ?.takeIf { it.coins != newValue } ?: return
        oldValue.coins = newValue
        udpSavePlayerRole()
    }

    /**
     * Sends SDK_LOGIN, filled from Globals.currentPlayer with empty strings for missing values,
     * then SDK_UPDATE_ROLE carrying the held role's level and roleID.
     */
    private fun trackRoleChange() {
        var roleData = trackingKit.createMdataEvent(
            TrackingEventName.SDK_LOGIN, mapOf(
                "login_platform" to (Globals.currentPlayer?.platform?.platform ?: ""),
                "login_method" to "",
                "action" to "",
                "uuid" to (Globals.currentPlayer?.uuid ?: "")
            )
        ) // sdk_login
        ServiceManager.mdataService.submitEvent(roleData)
        roleData = trackingKit.createMdataEvent(
            TrackingEventName.SDK_UPDATE_ROLE, mapOf(
                "login_platform" to (Globals.currentPlayer?.platform?.platform ?: ""),
                "level" to observeRole!!.level
            )
        ).apply { uuid = observeRole!!.roleID }
        ServiceManager.mdataService.submitEvent(roleData)
    }

    private fun udpSavePlayerRole() {
        ServiceManager.accountService.saveRoleRecord(observeRole!!)
    }

}
