package com.obvavo.beam.presentation.base

import com.obvavo.beam.R
import com.obvavo.beam.players.PlayerView
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimViewHolder

/**
 * A recycled row cleans its player, so it stops playing and never shows the previous item's
 * animation.
 */
class PlayerViewAdapter : SlimAdapter() {

    override fun onViewRecycled(holder: SlimViewHolder) {
        super.onViewRecycled(holder)
        holder.itemView.findViewById<PlayerView>(R.id.player)?.clean()
    }
}
