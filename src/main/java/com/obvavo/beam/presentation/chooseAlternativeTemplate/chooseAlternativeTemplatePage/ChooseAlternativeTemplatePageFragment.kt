/*
 * Shows a grid of animation items, each playing in a PlayerView, from which the user picks an
 * alternative template through a Koin-provided presenter. For template items, the presenter first
 * puts the user's data into the template and the player loads the result. Only after that load
 * does the player get a click handler that reports back to the presenter. User-animation items
 * load their saved animation directly. Each load subscription is bound to its player view and
 * registered with the presenter.
 */
package com.obvavo.beam.presentation.chooseAlternativeTemplate.chooseAlternativeTemplatePage

import android.view.View
import com.obvavo.beam.R
import com.obvavo.beam.extensions.bind
import com.obvavo.beam.extensions.register
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.presentation.base.AnimationPageFragment
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.getKoin

class ChooseAlternativeTemplatePageFragment : AnimationPageFragment<AnimationListItem, ChooseAlternativeTemplatePageContract.View,
        ChooseAlternativeTemplatePageContract.Presenter>(),
        ChooseAlternativeTemplatePageContract.View {

    /**
     * The presenter is looked up in Koin on first access, not when the fragment is built.
     */
    private val presenterLazy: Lazy<ChooseAlternativeTemplatePageContract.Presenter> = lazy {
        getKoin().get<ChooseAlternativeTemplatePageContract.Presenter>()
    }
    override val presenter: ChooseAlternativeTemplatePageContract.Presenter by presenterLazy

    override val itemLayoutRes: Int = R.layout.item_template

    override fun prepareAdapter(adapter: SlimAdapter) {
        adapter
            .register<TemplateListItem>(itemLayoutRes) { item, injector: IViewInjector<*> ->
                injector
                    .with<PlayerView>(R.id.player) { playerView ->
                        playerView.setOnClickListener { }
                        // The last argument is true only when the grid has exactly one column.
                        playerView.setBeamSize(item.template.width, item.template.height, columnCount == 1)
                        presenter
                            .replaceUserDataOnTemplate(item.template)
                            .flatMap { template ->
                                playerView
                                    .loadAnimation(template)
                                    .toSingleDefault(template)
                            }
                            .subscribe(Consumer { animation ->
                                playerView.setOnClickListener {
                                    // Passes both the filled-in template the player loaded and the
                                    // item's original template.
                                    presenter.onTemplateClick(animation, item.template)
                                }
                            }, Consumer(::handleErrorAndShowToast))
                            .bind(playerView)
                            .register(presenter)
                    }
                    .showBadgeIfNeeded(item.template.premium)
            }
            .register<UserAnimationListItem>(itemLayoutRes) { item, injector: IViewInjector<*> ->
                injector
                    .with<PlayerView>(R.id.player) { playerView ->
                        playerView.setBeamSize(item.template.width, item.template.height, columnCount == 1)
                        // Completion needs no action; errors are shown as a toast.
                        playerView.loadAnimation(item.animation)
                            .subscribe( Action { }, Consumer(::handleErrorAndShowToast))
                            .bind(playerView)
                            .register(presenter)
                    }
                    .showBadgeIfNeeded(item.template.premium)
                    .clicked(R.id.player, View.OnClickListener { presenter.onUserTemplateClick() })
            }
    }

    override fun finish() {
        // Throws if the fragment is not attached to an activity.
        activity!!.finish()
    }
}
