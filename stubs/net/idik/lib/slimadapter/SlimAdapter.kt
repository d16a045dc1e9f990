// Stand-in for SlimAdapter (not served): a RecyclerView adapter that picks each row's layout and binder by the item's class.
package net.idik.lib.slimadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

open class SlimAdapter protected constructor() : RecyclerView.Adapter<SlimViewHolder>() {
    private class Entry(val type: Class<*>?, val layoutRes: Int, val injector: SlimInjector<Any?>)

    private val entries = ArrayList<Entry>()
    private var defaultEntry: Entry? = null
    private var diff = false
    private var items: List<Any> = emptyList()

    val data: List<Any> get() = items

    inline fun <reified T : Any> register(@LayoutRes layoutRes: Int, injector: SlimInjector<T>): SlimAdapter =
        registerType(T::class.javaObjectType, layoutRes, injector)

    @PublishedApi
    @Suppress("UNCHECKED_CAST")
    internal fun registerType(type: Class<*>, layoutRes: Int, injector: SlimInjector<*>): SlimAdapter {
        entries.add(Entry(type, layoutRes, injector as SlimInjector<Any?>))
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun registerDefault(@LayoutRes layoutRes: Int, injector: SlimInjector<Any>): SlimAdapter {
        defaultEntry = Entry(null, layoutRes, injector as SlimInjector<Any?>)
        return this
    }

    fun enableDiff(): SlimAdapter {
        diff = true
        return this
    }

    fun attachTo(recyclerView: RecyclerView): SlimAdapter {
        recyclerView.adapter = this
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun updateData(data: List<*>): SlimAdapter {
        val old = items
        items = ArrayList(data) as List<Any>
        if (diff) {
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = old.size
                override fun getNewListSize() = items.size
                override fun areItemsTheSame(o: Int, n: Int) = old[o] == items[n]
                override fun areContentsTheSame(o: Int, n: Int) = old[o] == items[n]
            }).dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
        return this
    }

    fun getItem(position: Int): Any? = items.getOrNull(position)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        var index = entries.indexOfFirst { it.type == item.javaClass }
        if (index < 0) index = entries.indexOfFirst { it.type!!.isInstance(item) }
        if (index < 0) index = if (defaultEntry != null) DEFAULT_TYPE else
            throw IllegalStateException("No layout registered for ${item.javaClass.name}")
        return index
    }

    private fun entry(viewType: Int) = if (viewType == DEFAULT_TYPE) defaultEntry!! else entries[viewType]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SlimViewHolder(LayoutInflater.from(parent.context).inflate(entry(viewType).layoutRes, parent, false))

    override fun onBindViewHolder(holder: SlimViewHolder, position: Int) {
        entry(holder.itemViewType).injector.onInject(items[position], holder.injector)
    }

    companion object {
        private const val DEFAULT_TYPE = -1

        @JvmStatic
        fun create() = SlimAdapter()

        @JvmStatic
        fun <T : SlimAdapter> create(type: Class<T>): T =
            type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    }
}
