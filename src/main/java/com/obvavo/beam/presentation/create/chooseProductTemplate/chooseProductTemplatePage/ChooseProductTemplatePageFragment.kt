/*
 * Android fragment that implements the page view on top of AnimationPageFragment, rendering each
 * Template through a SlimAdapter row holding a PlayerView. For every bound row it asks the
 * presenter for an Animation built from the template, loads it into the player, and only then
 * routes clicks to the presenter. Each row's subscription is bound to its player view and
 * registered with the presenter. A lazily built empty view lets the user clear the filter.
 */
package com.obvavo.beam.presentation.create.chooseProductTemplate.chooseProductTemplatePage

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.bind
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.presentation.base.AnimationPageFragment
import com.obvavo.bodymovin.models.Animation
import io.reactivex.functions.Consumer
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject

class ChooseProductTemplatePageFragment :
        AnimationPageFragment<Template, ChooseProductTemplatePageContract.View, ChooseProductTemplatePageContract.Presenter>(),
        ChooseProductTemplatePageContract.View {

    override val presenter: ChooseProductTemplatePageContract.Presenter by inject()

    override val itemLayoutRes: Int get() = R.layout.item_template

    /**
     * Inflated once, on first access; the RecyclerView is passed only as the layout parent and
     * attachToRoot is false, so the base class decides where the view goes.
     */
    private val emptyViewHolder = lazy {
        (layoutInflater.inflate(R.layout.view_empty_choose_beam, view?.findViewById<RecyclerView>(R.id.templatesListRV), false) as ViewGroup).apply {
            findViewById<TextView>(R.id.goBack).setOnClickListener {
                presenter.clearFilter()
            }
        }
    }
    override val emptyView: View get() = emptyViewHolder.value

    override fun onStop() {
        super.onStop()
        // Runs after the base onStop on every stop of the page.
        presenter.releaseIgnoreTemplateClick()
    }

    override fun prepareAdapter(adapter: SlimAdapter) {
        // Runs on each row bind, so a recycled PlayerView starts a fresh animation load for its
        // new template.
        adapter.register<Template>(itemLayoutRes) { template, injector: IViewInjector<*> ->
            injector
                    .with<PlayerView>(R.id.player) { playerView ->
                        // clicks do nothing until the animation has been loaded
                        playerView.setOnClickListener {}
                        // The last argument is true only in a one-column layout.
                        playerView.setBeamSize(template.width, template.height, columnCount == 1)
                        // indexOf finds the first equal item, so duplicate templates share an
                        // offset.
                        presenter.replaceUserDataOnTemplate(template, adapter.data.indexOf(template))
                                .flatMap { animation ->
                                    playerView.loadAnimation(animation).toSingleDefault(animation)
                                }
                                .subscribe(Consumer { animation: Animation ->
                                    playerView.setOnClickListener {
                                        // If loading fails, the error goes to
                                        // handleErrorAndShowToast and this listener is never set,
                                        // so the row stays unclickable.
                                        presenter.onTemplateClick(animation, template)
                                    }
                                }, ::handleErrorAndShowToast)
                                .bind(playerView)
                                .register(presenter)
                    }
                    .showBadgeIfNeeded(template.premium)
        }
    }

    override fun finish() {
        // The non-null assertion throws if the fragment is no longer attached to an activity.
        activity!!.finish()
    }
}
