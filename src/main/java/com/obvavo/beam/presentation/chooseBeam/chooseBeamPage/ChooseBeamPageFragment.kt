/*
 * Shows one page of templates through SlimAdapter, with the presenter injected by Koin. Each row's
 * PlayerView loads its template, using the single-column flag when columnCount is 1, and shows a
 * premium badge when the template is premium. Clicking a row forwards the template to the
 * presenter. When the list is empty, the empty view's go-back button clears the filter.
 */
package com.obvavo.beam.presentation.chooseBeam.chooseBeamPage

import android.view.View
import android.widget.TextView
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.bind
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.presentation.base.AnimationPageFragment
import io.reactivex.functions.Action
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject

class ChooseBeamPageFragment: AnimationPageFragment<Template, ChooseBeamPageContract.View, ChooseBeamPageContract.Presenter>(),
        ChooseBeamPageContract.View {

    override val itemLayoutRes = R.layout.item_template

    override val presenter: ChooseBeamPageContract.Presenter by inject()

    /**
     * The empty view is inflated lazily against the templates list as parent without attaching to
     * it. The parent is null if the fragment has no view yet.
     */
    override val emptyView: View by lazy {
        (layoutInflater.inflate(R.layout.view_empty_choose_beam, view?.findViewById<RecyclerView>(R.id.templatesListRV), false) as ViewGroup).apply {
            findViewById<TextView>(R.id.goBack).setOnClickListener { presenter.clearFilter() }
        }
    }

    override fun prepareAdapter(adapter: SlimAdapter) {
        // Each player's load is bound to that view and registered on the presenter. Completion
        // does nothing, and errors show a toast.
        adapter.register<Template>(itemLayoutRes) { template, injector: IViewInjector<*> ->
            injector.with<PlayerView>(R.id.player) { view ->
                view.load(template, columnCount == 1)
                        .subscribe(Action {}, this@ChooseBeamPageFragment::handleErrorAndShowToast)
                        .bind(view).register(presenter)
            }.showBadgeIfNeeded(template.premium)
                    .clicked(R.id.player) { presenter.onTemplateClick(template) }
        }
    }

}
