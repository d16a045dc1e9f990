/*
 * Shows the Facebook pages that can still be connected, one row per SocialIntegration, and hands a
 * tapped row to the presenter. The presenter is injected through Koin and resolved on first use.
 * onViewBound sets up the row binding and the list, and showPages later swaps in data. When the
 * list is empty, showPages also installs an animated empty view.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.fbPages

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.fromHtmlCompat
import com.obvavo.beam.extensions.loadSocialProfileImage
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.BaseActivity
import kotlinx.android.synthetic.main.activity_fb_pages.*
import kotlinx.android.synthetic.main.view_empty_with_image.view.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimAdapterEx
import org.koin.android.ext.android.inject

class FbPagesActivity : BaseActivity<FbPagesContract.View, FbPagesContract.Presenter>(), FbPagesContract.View {

    private val presenterLazy = inject<FbPagesContract.Presenter>()
    override val presenter get() = presenterLazy.value
    override val layoutId = R.layout.activity_fb_pages

    /**
     * One adapter serves every showPages call, so rows are registered only once.
     */
    private val adapter = SlimAdapter.create(SlimAdapterEx::class.java)

    override fun onViewBound() {
        setupActionBar(R.string.fb_pages)
        // Every row shows the page name, type icon, profile image and a plus icon, and a tap on it
        // asks the presenter to add that page.
        adapter.register<SocialIntegration>(R.layout.item_social_integration) { item, injector ->
            injector.text(R.id.name, item.name)
                .image(R.id.profileImg, item.type.iconRes)
                .loadSocialProfileImage(R.id.fbProfileImg, item.imgUrl)
                .image(R.id.actionIcon, R.drawable.ic_plus)
                .text(R.id.description, R.string.facebook_page)
                .clicked(R.id.item) { presenter.addPage(item) }
        }.attachTo(pageList)
        pageList.layoutManager = LinearLayoutManager(this)
    }

    override fun showPages(pages: MutableList<SocialIntegration>) {
        adapter.updateData(pages)
        // With nothing left to add, the adapter shows an empty view that plays an animation and a
        // message naming Facebook pages.
        if (pages.isEmpty()) {
            val view = layoutInflater.inflate(R.layout.view_empty_with_image, findViewById<RecyclerView>(R.id.templatesListRV), false) as ViewGroup
            view.imageView.setAnimation("animations/all_connect.json")
            view.imageView.playAnimation()
            view.emptyView.text = fromHtmlCompat(getString(R.string.all_groups_connected, getString(R.string.fb_pages)))
            adapter.enableEmptyView(view)
        }
    }
}
