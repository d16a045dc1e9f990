// Stand-in for SlimAdapter (not served): the IViewInjector that acts on a row's views, found once by id.
package net.idik.lib.slimadapter.viewinjector

import android.graphics.Typeface
import android.util.SparseArray
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

internal class DefaultViewInjector(private val root: View) : IViewInjector<DefaultViewInjector> {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T =
        (views[id] ?: root.findViewById<View>(id).also { views.put(id, it) }) as T

    private inline fun <V : View> on(id: Int, block: V.() -> Unit): DefaultViewInjector {
        findViewById<V>(id).block()
        return this
    }

    override fun text(id: Int, res: Int) = on<TextView>(id) { setText(res) }
    override fun text(id: Int, text: CharSequence?) = on<TextView>(id) { this.text = text }
    override fun textColor(id: Int, color: Int) = on<TextView>(id) { setTextColor(color) }
    override fun textSize(id: Int, sp: Int) = on<TextView>(id) { textSize = sp.toFloat() }
    override fun typeface(id: Int, typeface: Typeface?) = on<TextView>(id) { this.typeface = typeface }
    override fun clicked(id: Int, listener: View.OnClickListener?) = on<View>(id) { setOnClickListener(listener) }
    override fun image(id: Int, res: Int) = on<ImageView>(id) { setImageResource(res) }
    override fun visibility(id: Int, visibility: Int) = on<View>(id) { this.visibility = visibility }
    override fun gone(id: Int) = visibility(id, View.GONE)
    override fun visible(id: Int) = visibility(id, View.VISIBLE)
    override fun invisible(id: Int) = visibility(id, View.INVISIBLE)
    override fun enable(id: Int, enable: Boolean) = on<View>(id) { isEnabled = enable }
    override fun checked(id: Int, checked: Boolean) = on<View>(id) { (this as Checkable).isChecked = checked }
    override fun tag(id: Int, tag: Any?) = on<View>(id) { this.tag = tag }
    override fun <V : View> with(id: Int, action: IViewInjector.Action<V>) = on<V>(id) { action.action(this) }
}
