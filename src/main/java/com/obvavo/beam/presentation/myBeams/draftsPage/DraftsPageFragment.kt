/*
 * Shows the user's saved drafts as a list page. Each Draft row is bound through SlimAdapter with
 * its save time, player preview, description and badges, and each row button passes that draft to
 * the injected presenter. When the list is empty, a lazily inflated animated view is shown
 * instead. Its animation replays when that view is bound and when the page is selected while
 * empty. Tapping the image switches MainActivity to the new-beam page.
 */
package com.obvavo.beam.presentation.myBeams.draftsPage

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.bind
import com.obvavo.beam.extensions.gone
import com.obvavo.beam.extensions.register
import com.obvavo.beam.extensions.replayAnimation
import com.obvavo.beam.extensions.showWithRxButtons
import com.obvavo.beam.models.database.Draft
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.presentation.base.AnimationPageFragment
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.tools.CommonDialogsFactory
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Single
import kotlinx.android.synthetic.main.view_empty_with_image.view.*
import net.idik.lib.slimadapter.SlimAdapter
import org.koin.android.ext.android.inject
import org.ocpsoft.prettytime.PrettyTime
import java.util.Date
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class DraftsPageFragment : AnimationPageFragment<Draft, DraftsPageContract.View, DraftsPageContract.Presenter>(), DraftsPageContract.View {
    override val itemLayoutRes: Int
        get() = R.layout.item_draft

    override var showSaveToGrFiles: Boolean = false

    /**
     * One formatter is reused for every row's relative save date instead of being created on each
     * bind.
     */
    private var prettyTime = PrettyTime()

    override fun onPageSelected() {
        // Replays only while the adapter is showing the empty view, so selecting a page that has
        // drafts does not animate the hidden empty state.
        if(recyclerELEAdapter.currentView==RecyclerELEAdapter.VIEW_EMPTY)emptyView.imageView.replayAnimation()
    }

    /**
     * Koin resolves this dependency on first use rather than when the fragment is constructed.
     */
    private val dialogsFactoryLazy = inject<CommonDialogsFactory>()
    private val dialogsFactory by dialogsFactoryLazy

    private val presenterLazy = inject<DraftsPageContract.Presenter>()
    override val presenter: DraftsPageContract.Presenter by presenterLazy

    override fun displaySettingsDialog() = dialogsFactory.showSettingsDialog(activity)

    override fun prepareAdapter(adapter: SlimAdapter) {
        recyclerELEAdapter.onBindEmptyView = {emptyView.imageView.replayAnimation()}
        // The description view is hidden when the text is empty, and the premium badge is hidden
        // for non-premium drafts. The grFiles button shows only when showSaveToGrFiles is true.
        // The container and reuse buttons both call onDraftClick. columnCount == 1 tells the
        // player whether the list is in single-column layout.
        adapter.register<Draft>(itemLayoutRes) { draft, injector ->
            injector.text(R.id.draftSaveDate, prettyTime.formatUnrounded(Date(draft.saveDate)))
                    .with<PlayerView>(R.id.player) {
                        (it as PlayerView).load(draft, columnCount == 1)
                                .subscribe({}, this::handleErrorAndShowToast)
                                .bind(it)
                                .register(presenter)
                    }
                    .gone(R.id.draftDescription, draft.description.isEmpty())
                    .text(R.id.draftDescription, draft.description)
                    .gone(R.id.premiumBadge, !draft.premium)
                    .image(R.id.draftType, draft.iconDrawable)
                    .enable(R.id.premiumBadge, showPremiumBadge)
                    .visibility(R.id.grFiles, if (!showSaveToGrFiles) View.GONE else View.VISIBLE)
                    .clicked(R.id.draftContainer) { presenter.onDraftClick(draft) }
                    .clicked(R.id.reuse) { presenter.onDraftClick(draft) }
                    .clicked(R.id.download) { presenter.onDownloadClick(draft) }
                    .clicked(R.id.remove) { presenter.deleteDraftClick(draft) }
                    .clicked(R.id.grFiles) { presenter.onGrFilesClick(draft) }
        }
    }

    override fun showDeleteDialog(): Single<Boolean> {
        return MaterialDialog(activity).apply {
            message(R.string.do_you_want_to_delete_draft)
        }.showWithRxButtons(R.string.delete_draft, R.string.cancel)
    }

    /**
     * Inflated once, on first access, with the list as parent but attachToRoot false, so layout
     * params match the RecyclerView without attaching the view. If the fragment view is null, the
     * parent is null too.
     */
    private val emptyViewLazy: Lazy<ViewGroup> = lazy {
        (layoutInflater.inflate(R.layout.view_empty_with_image, view?.findViewById<RecyclerView>(R.id.templatesListRV), false) as ViewGroup).apply {
            imageView.setAnimation("animations/idea.json")
            // The safe cast means the tap does nothing when the host activity is not MainActivity.
            imageView.clicks().subscribe { (activity as? MainActivity)?.selectPage(R.id.menu_new_beam) }
            this.emptyView.text = activity.getText(R.string.drafts_empty_text)
        }
    }

    override val emptyView: ViewGroup by emptyViewLazy
}
