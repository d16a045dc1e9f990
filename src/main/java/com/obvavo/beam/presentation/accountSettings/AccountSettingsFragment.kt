/*
 * Shows the account settings screen as one RecyclerView whose rows come from a mixed list of
 * models that the presenter pushes through setData. onViewBound sets up the list once. It
 * registers a row layout and binder for each model class, turns on diffing and attaches the
 * adapter. Row clicks go to the injected presenter, which calls back openLogin, showLoader and
 * hideLoader. The loader dialog is kept in a field so that hideLoader can dismiss the one shown
 * last.
 */
package com.obvavo.beam.presentation.accountSettings

import android.content.Intent
import android.graphics.Typeface
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.attachDefaultHorizontalDivider
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.extensions.gone
import com.obvavo.beam.extensions.noCachePhotoUrl
import com.obvavo.beam.extensions.providerEmail
import com.obvavo.beam.extensions.showLoader
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract.AnonymousUser
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract.FollowUsModel
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract.Link
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract.Title
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract.UserSettingsModel
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract.Version
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.login.LoginActivity
import com.obvavo.beam.tools.SimpleStableIdAdapter
import kotlinx.android.synthetic.main.fragment_account_settings.*
import net.idik.lib.slimadapter.SlimAdapter
import org.joda.time.DateTime
import org.koin.android.ext.android.inject

class AccountSettingsFragment : BaseFragment<AccountSettingsContract.View, AccountSettingsContract.Presenter>(), AccountSettingsContract.View {

    /**
     * Stays null until showLoader runs, and each showLoader call overwrites it.
     */
    private var loadingDialog: MaterialDialog? = null

    override val presenter: AccountSettingsContract.Presenter by inject()

    override val layoutId: Int? = R.layout.fragment_account_settings

    /**
     * Created along with the fragment, but rows can only be bound after onViewBound has registered
     * their model classes.
     */
    private val adapter = SlimAdapter.create(SimpleStableIdAdapter::class.java)

    override fun onViewBound() {
        settingsItems.layoutManager = LinearLayoutManager(context)
        // Divider handling depends on the listed model classes, and Link and Version are not among
        // them.
        settingsItems.attachDefaultHorizontalDivider(
                adapter,
                UserSettingsModel::class,
                AnonymousUser::class,
                Title::class,
                FollowUsModel::class)
        // Signed-in and anonymous users share one layout. The same logoutButton calls logoutClick
        // for UserSettingsModel but loginClick for AnonymousUser, and the premium badge shows only
        // when isPremium is true. The Version row reads the installed versionName and the current
        // year each time it binds. Each social icon in the FollowUsModel row is hidden when
        // isOpenable rejects its URL.
        adapter.register<UserSettingsModel>(R.layout.item_settings_user) { item, injector ->
            injector.glideLoad(R.id.userImage, item.user.noCachePhotoUrl().toString(), R.drawable.ic_user_placeholder, { circleCrop() })
                    .with<TextView>(R.id.userName) {
                        // A null typeface with BOLD keeps the default family and makes it bold.
                        it.setTypeface(null, Typeface.BOLD)
                    }.text(R.id.userName, item.user.displayName)
                    .text(R.id.logoutButton, R.string.logout)
                    .text(R.id.userEmail, item.user.providerEmail())
                    .gone(R.id.premiumBadgeSmall, !item.isPremium)
                    .clicked(R.id.logoutButton) { presenter.logoutClick() }
        }.register<AnonymousUser>(R.layout.item_settings_user) { item, injector ->
            injector.text(R.id.logoutButton, R.string.log_in)
                    .text(R.id.userName, R.string.guest_mode)
                    .gone(R.id.premiumBadgeSmall, true)
                    .clicked(R.id.logoutButton) { presenter.loginClick() }
        }.register<Link>(R.layout.item_settings_link) { item, injector ->
            injector.text(R.id.linkTitle, item.titleResId)
                    .clicked(R.id.linkContainer) { presenter.openMenu(item) }
        }.register<Title>(R.layout.item_settings_title) { item, injector ->
            injector.text(R.id.title, item.titleResId)
        }.register<Version>(R.layout.item_settings_version) { item, injector ->
            injector.text(R.id.version, getString(R.string.version, activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).versionName))
                    .text(R.id.copyright, getString(R.string.copyright, DateTime.now().year))
        }.register<FollowUsModel>(R.layout.item_settings_follow_us) { item, injector ->
            injector.text(R.id.followUsText, R.string.follow_us_on)
                    .clicked(R.id.facebookIcon) { presenter.onSocialMediaClick(item.facebookURL) }
                    .gone(R.id.facebookIcon, !item.isOpenable(item.facebookURL))
                    .clicked(R.id.instagramIcon) { presenter.onSocialMediaClick(item.instagramURL) }
                    .gone(R.id.instagramIcon, !item.isOpenable(item.instagramURL))
                    .clicked(R.id.twitterIcon) { presenter.onSocialMediaClick(item.twitterURL) }
                    .gone(R.id.twitterIcon, !item.isOpenable(item.twitterURL))
        }
        // Diffing is turned on before attaching, so updateData works out the changes between the
        // old and new lists.
        adapter.enableDiff()
        adapter.attachTo(settingsItems)
    }

    override fun setData(settingsItems: List<Any>) {
        // The parameter shadows the synthetic settingsItems view, so here it means the list of
        // models.
        adapter.updateData(settingsItems)
    }

    override fun openLogin() {
        startActivity(LoginActivity::class.java) {
            // NEW_TASK together with CLEAR_TASK clears the current task, so pressing back on the
            // login screen does not come back to settings.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    override fun showLoader(title: Int) {
        // The !! throws if the fragment has no activity when the presenter asks for a loader.
        loadingDialog = MaterialDialog(activity!!).showLoader(title)
    }

    override fun hideLoader() {
        // Does nothing if no loader was shown, and the field still points to the dismissed dialog
        // afterwards.
        loadingDialog?.dismiss()
    }

    /**
     * Only calls the base implementation.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
