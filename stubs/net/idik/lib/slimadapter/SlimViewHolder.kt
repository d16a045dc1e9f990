// Stand-in for SlimAdapter (not served): the row holder of SlimAdapter, with its views reachable by id.
package net.idik.lib.slimadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector

open class SlimViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal val injector = DefaultViewInjector(itemView)

    fun <V : View> id(id: Int): V = injector.findViewById(id)
}
