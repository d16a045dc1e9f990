/*
 * Screen that lists the ways to start a new creation, showing whatever items the presenter sends
 * and passing taps back to it. The base activity uses layoutId and the injected presenter.
 * onViewBound sets up the list and the row binding, and showItems then refills the adapter.
 */
package com.obvavo.beam.presentation.create.chooseSource

import androidx.recyclerview.widget.LinearLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseActivity
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.activity_create_choose_source.*
import net.idik.lib.slimadapter.SlimAdapter
import org.koin.android.ext.android.inject

class CreateChooseSourceActivity : BaseActivity<CreateChooseSourceContract.View, CreateChooseSourceContract.Presenter>(), CreateChooseSourceContract.View {

    override val layoutId: Int = R.layout.activity_create_choose_source
    override val presenter: CreateChooseSourceContract.Presenter by inject()
    /**
     * One adapter lives for the whole activity: it is attached to sourceList in onViewBound and
     * refilled by every showItems call.
     */
    private val adapter = SlimAdapter.create()

    override fun onViewBound() {
        setupActionBar(R.string.create)

        with(sourceList) {
            layoutManager = LinearLayoutManager(this@CreateChooseSourceActivity)
            // A transparent divider of R.dimen.divider height works only as spacing between rows.
            addItemDecoration(HorizontalDividerItemDecoration.Builder(this@CreateChooseSourceActivity)
                    .colorResId(android.R.color.transparent)
                    .sizeResId(R.dimen.divider)
                    .build())
        }

        // Each row binds the item's title, description and image resource ids. A tap hands the
        // whole item back, so the presenter can choose by its title and active flag.
        adapter.register<CreateSourceItem>(R.layout.item_create_source) { data, injector ->
            injector.clicked(R.id.itemView) {
                presenter.onItemClick(data)
            }.text(R.id.sourceTitle, data.title)
                    .text(R.id.sourceDescription, data.description)
                    .image(R.id.sourceImage, data.image)
        }.attachTo(sourceList)
    }

    override fun showItems(items: List<CreateSourceItem>) {
        // The presenter sends the full list each time it rebuilds it, so this replaces the data
        // rather than appending.
        adapter.updateData(items)
    }
}
