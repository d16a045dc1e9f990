package com.obvavo.beam.presentation.notificationSettings

import com.obvavo.beam.models.notifications.Notification
import net.idik.lib.slimadapter.SlimAdapter

class NotificationsAdapter : SlimAdapter() {

    init {
        // A row keeps its id while its status changes, so a toggle rebinds the row in place.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = (getItem(position) as Notification).key.ordinal.toLong()
}
