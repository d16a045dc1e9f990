/*
 * Shows the statistics screen for one published beam as a single vertical list of cards: a beam
 * header, a stats card per shared integration, a card per disconnected integration type and a card
 * that offers to beam it to more integrations. One SlimAdapter picks each card's layout from the
 * class of the item, and the presenter fills it through showItems. Each integration card asks the
 * presenter for its own stats when it is bound. It then updates itself from the result, and that
 * subscription is tied to the card's view with bind and registered with the presenter. Every
 * button click is forwarded to the presenter.
 */
package com.obvavo.beam.presentation.myBeams.beamDetails

import android.graphics.Color
import android.view.View
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.bind
import com.obvavo.beam.extensions.loadSocialProfileImage
import com.obvavo.beam.extensions.register
import com.obvavo.beam.extensions.showDescription
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.models.stats.SocialStat
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.repositories.stats.RemovedPostException
import com.obvavo.beam.tools.CommonDialogsFactory
import com.obvavo.beam.tools.PrettyNumber
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.util.Date
import kotlinx.android.synthetic.main.fragment_beam_details.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject
import org.ocpsoft.prettytime.PrettyTime

class BeamDetailsActivity : BaseActivity<BeamDetailsContract.View, BeamDetailsContract.Presenter>(), BeamDetailsContract.View {
    /**
     * Read each time the header card is bound, so a change shows only once that card is rebound.
     */
    override var showSaveToGrFiles: Boolean = false

    override val presenter by inject<BeamDetailsContract.Presenter>()

    override val layoutId: Int = R.layout.fragment_beam_details

    /**
     * Shared by every card in cardList; setupCardList registers one layout per item class and
     * attaches it.
     */
    private val adapter = SlimAdapter.create()

    private val prettyTime = PrettyTime()

    private val dialogsFactory by inject<CommonDialogsFactory>()

    /**
     * setupCardList attaches the adapter to cardList, so it has to run before showItems can
     * display anything.
     */
    override fun onViewBound() {
        setupActionBar(R.string.beam_statistics)
        setupCardList()
    }

    private fun setupCardList() {
        cardList.layoutManager = LinearLayoutManager(this)
        // The transparent divider sized by card_margin only adds spacing between cards and draws
        // nothing visible.
        cardList.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.card_margin)
                .build())

        // Item class picks the layout: PublishedBeam is the header, ShareAndIntegrationItem a
        // stats card, a bare SocialType a disconnected card and BeamItMoreItem the final card.
        adapter
                .register<PublishedBeam>(R.layout.item_beam_details) { beam, injector ->
                    bindPublishedBeam(injector, beam)
                }
                .register<ShareAndIntegrationItem>(R.layout.item_beam_stats) { item, injector ->
                    bindSocialIntegrationItem(item, injector)
                }
                .register<SocialType>(R.layout.item_beam_stats_disconnected, DisconnectedIntegrationInjector)
                .register<BeamItMoreItem>(R.layout.item_beam_more) { moreItem, injector ->
                    bindBeamMoreItem(moreItem, injector)
                }
                .attachTo(cardList)
    }

    private fun bindSocialIntegrationItem(item: ShareAndIntegrationItem, injector: IViewInjector<IViewInjector<*>>) {
        val si = item.socialIntegration
        // Promote and its divider are shown only for FB_PAGE integrations; loadSocialStats hides
        // them again if the post turns out to be removed.
        val promoteVisibility = if (item.socialIntegration.type == SocialType.FB_PAGE) View.VISIBLE else View.GONE
        injector.text(R.id.name, si.name)
                .showDescription(R.id.description, si.type)
                .with<RecyclerView>(R.id.statList) { statList -> bindStats(statList, item, injector) }
                .image(R.id.iconView, si.type.iconRes)
                .visibility(R.id.promote, promoteVisibility)
                .visibility(R.id.promoteDivider, promoteVisibility)
                .clicked(R.id.promote) { presenter.promoteClick(item) }
                .loadSocialProfileImage(R.id.avatar, si.imgUrl)
    }

    override fun showItems(items: List<Any>) {
        adapter.updateData(items)
    }

    private fun bindBeamMoreItem(moreItem: BeamItMoreItem, injector: IViewInjector<IViewInjector<*>>) {
        injector.with<RecyclerView>(R.id.avatars) { avatars -> bindAvatars(avatars, moreItem.socialIntegrations) }
                .clicked(R.id.beamIt) { presenter.beamMoreClicked(moreItem.beam) }
    }

    private fun bindAvatars(avatars: RecyclerView, socialIntegrations: List<SocialIntegration>) {
        // At most three avatars are shown, in as many columns as there are avatars: 5 integrations
        // give 3 columns holding the first 3, and 2 give 2 columns.
        avatars.layoutManager = GridLayoutManager(this, Math.min(socialIntegrations.size, 3))
        SlimAdapter.create()
                .register<SocialIntegration>(R.layout.item_social_round, SocialIconInjector)
                .attachTo(avatars)
                .updateData(socialIntegrations.take(3))
    }

    private fun bindStats(statList: RecyclerView, item: ShareAndIntegrationItem, injector: IViewInjector<IViewInjector<*>>) {
        // A fresh adapter is created and attached on every bind, so a recycled view drops the
        // stats of the item it showed before.
        statList.layoutManager = GridLayoutManager(this, 3)
        val statsAdapter = SlimAdapter.create()
                .register<SocialStat>(R.layout.item_social_stat, SocialStatInjector)
        statList.adapter = statsAdapter

        // Resets the grid and message visibility first, because a recycled view may still show the
        // message state of an earlier item.
        injector.visibility(R.id.statList, View.VISIBLE)
                .visibility(R.id.message, View.GONE)

        // Three cases: Instagram shows a message but stays clickable, an ID_NOT_PROVIDED post
        // shows a message and is inert, and any other share loads live stats.
        if (item.shareItem.socialType == SocialType.INSTAGRAM) {
            showStatsMessage(injector, R.string.instagram_post_id_unknown)
            // Runs after showStatsMessage so that it replaces the no-op click listener and the
            // hidden next arrow that call set.
            injector.clicked(R.id.item) { presenter.onItemClick(item) }
                    .visible(R.id.next)
        } else if (item.shareItem.id == "ID_NOT_PROVIDED") {
            showStatsMessage(injector, R.string.fb_post_id_unknown)
        } else {
            loadSocialStats(item, injector, statsAdapter, statList)
        }
    }

    // Replaces the stats grid with a message and makes the item inert
    private fun showStatsMessage(injector: IViewInjector<IViewInjector<*>>, @StringRes messageRes: Int) {
        // The empty click listener overwrites any listener left on a recycled view, so tapping the
        // item does nothing.
        injector.visibility(R.id.statList, View.GONE)
                .visibility(R.id.message, View.VISIBLE)
                .text(R.id.message, messageRes)
                .clicked(R.id.item) { }
                .gone(R.id.next)
    }

    /**
     * On success the item becomes clickable with its next arrow and the grid gets the stats. A
     * RemovedPostException switches the card to the removed-post message, and any other error goes
     * to handleErrorSilently.
     */
    private fun loadSocialStats(item: ShareAndIntegrationItem, injector: IViewInjector<IViewInjector<*>>, statsAdapter: SlimAdapter, statList: RecyclerView) {
        presenter
                .getSocialStats(item)
                .subscribe(
                        {
                            injector.clicked(R.id.item) { presenter.onItemClick(item) }
                                    .visible(R.id.next)

                            statsAdapter.updateData(it)
                        },
                        {
                            when (it) {
                                is RemovedPostException -> {
                                    showStatsMessage(injector, R.string.post_removed)
                                    // Also hides the promote controls that
                                    // bindSocialIntegrationItem may have shown for an FB_PAGE
                                    // post, since the post is gone.
                                    injector.visibility(R.id.promote, View.GONE)
                                            .visibility(R.id.promoteDivider, View.GONE)
                                }
                                else -> handleErrorSilently(it)
                            }
                        }
                )
                .bind(statList)
                .register(presenter)
    }

    override fun displaySettingsDialog() {
        dialogsFactory.showSettingsDialog(this)
    }

    private fun bindPublishedBeam(injector: IViewInjector<IViewInjector<*>>, beam: PublishedBeam) {
        // publishedAt goes to the Date constructor, so it is taken as epoch milliseconds.
        // formatUnrounded turns it into an unrounded relative time against now.
        injector.text(R.id.beamName, beam.name)
                .text(R.id.beamDescription, beam.description)
                .text(R.id.beamPublishDate, prettyTime.formatUnrounded(Date(beam.publishedAt)))
                .image(R.id.beamType, beam.iconDrawable)
                .with<PlayerView>(R.id.beamPlayer) { container ->

                    container.load(beam, true)
                            .subscribe(
                                    { },
                                    this::handleErrorAndShowToast
                            )
                            .bind(container)
                            .register(presenter)

                }
                .clicked(R.id.reuse) { presenter.onReuseClick(beam) }
                .clicked(R.id.download) { presenter.onDownloadClick(beam) }
                .clicked(R.id.remove) { showRemoveDialog(beam) }
                .clicked(R.id.grFiles) { presenter.onGrFilesClick(beam) }
                .visibility(R.id.grFiles, if (showSaveToGrFiles) View.VISIBLE else View.GONE)
    }

    /**
     * The presenter hears about removal only when the positive button is pressed; cancel just
     * closes the dialog.
     */
    private fun showRemoveDialog(beam: PublishedBeam) {
        MaterialDialog(activity).apply {
            title(R.string.confirm_published_beam_delete)
            message(R.string.permanently_remove_published_beam)
            positiveButton(R.string.remove) { presenter.onRemoveClick(beam) }
            negativeButton(R.string.cancel)
        }.show()
    }

    /**
     * After the normal finish, MainActivity is passed to startActivityIfStackEmpty.
     */
    override fun finish() {
        super.finish()
        startActivityIfStackEmpty(MainActivity::class.java)
    }

    /**
     * A stateless singleton, so one instance serves every avatar cell; it sets the type icon and
     * loads the profile image.
     */
    private object SocialIconInjector : SlimInjector<SocialIntegration> {
        override fun onInject(integration: SocialIntegration, injector: IViewInjector<IViewInjector<*>>) {
            bindIntegration(integration, injector)
        }

        private fun bindIntegration(integration: SocialIntegration, injector: IViewInjector<IViewInjector<*>>) {
            injector.image(R.id.iconView, integration.type.iconRes)
                    .loadSocialProfileImage(R.id.avatar, integration.imgUrl)
        }
    }

    /**
     * Binds a disconnected integration type: a fixed message plus that type's icon in the avatar
     * slot.
     */
    private object DisconnectedIntegrationInjector : SlimInjector<SocialType> {
        override fun onInject(type: SocialType, injector: IViewInjector<IViewInjector<*>>) {
            bindDisconnected(type, injector)
        }

        private fun bindDisconnected(type: SocialType, injector: IViewInjector<IViewInjector<*>>) {
            injector.text(R.id.message, R.string.integration_has_been_disconnected)
                    .image(R.id.avatar, type.iconRes)
        }
    }

    /**
     * Fills each stats grid cell with the stat's name resource and its amount formatted by
     * PrettyNumber.
     */
    private object SocialStatInjector : SlimInjector<SocialStat> {
        override fun onInject(stat: SocialStat, injector: IViewInjector<IViewInjector<*>>) {
            bindStat(stat, injector)
        }

        private fun bindStat(stat: SocialStat, injector: IViewInjector<IViewInjector<*>>) {
            injector.text(R.id.name, stat.type.nameRes)
                    .text(R.id.value, PrettyNumber.format(stat.amount))
        }
    }
}
