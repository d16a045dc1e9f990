/*
 * Shows notification settings as a list of checkbox rows and passes user actions to the injected
 * presenter. onViewBound binds the rows and wraps the SlimAdapter in a HookedRecyclerELEAdapter
 * whose alternate view is a "notifications disabled" panel with a button that opens the system
 * settings. updateData later switches the wrapper between that panel and the normal list. The
 * presenter calls back into this activity to show or hide a loader dialog, redraw rows, and open
 * the system-wide or per-channel notification settings screens.
 */
package com.obvavo.beam.presentation.notificationSettings

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.MenuItem
import android.widget.Button
import android.widget.Checkable
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.attachDefaultHorizontalDivider
import com.obvavo.beam.extensions.showLoader
import com.obvavo.beam.models.notifications.Notification
import com.obvavo.beam.models.notifications.NotificationStatus
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.tools.HookedRecyclerELEAdapter
import com.obvavo.beam.view.BottomSheetBehaviorIssueFixRecyclerView
import kotlinx.android.synthetic.main.activity_nested_settings.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimViewHolder
import org.koin.android.ext.android.inject
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class NotificationSettingsActivity :
    BaseActivity<NotificationSettingsContract.View, NotificationSettingsContract.Presenter>(),
    NotificationSettingsContract.View {

    override val layoutId = R.layout.activity_nested_settings

    private val adapter = SlimAdapter.create(NotificationsAdapter::class.java)
    /**
     * Holds only the most recently shown dialog, which is the one hideLoader dismisses. hideLoader
     * does nothing before the first showLoader.
     */
    private var loaderDialog: MaterialDialog? = null
    /**
     * Assigned in onViewBound. Calling updateData before then throws, because the lateinit
     * property is still unset.
     */
    private lateinit var recyclerELEAdapter: HookedRecyclerELEAdapter
    override val presenter by inject<NotificationSettingsContract.Presenter>()

    override fun showLoader() {
        loaderDialog = MaterialDialog(this)
            .showLoader()
    }


    override fun hideLoader() {
        loaderDialog?.dismiss()
    }

    override fun onViewBound() {
        setupActionBar(R.string.notifications, true)
        nestedSettingsList.attachDefaultHorizontalDivider(adapter)
        // The panel is inflated against the list's parent with attachToRoot false. This gives it
        // layout params without adding it to a view, so the wrapper can display it itself.
        val notificationsDisabledView = layoutInflater.inflate(
            R.layout.view_disabled_notification,
            findViewById<BottomSheetBehaviorIssueFixRecyclerView>(R.id.recyclerViewItems),
            false
        )
        notificationsDisabledView.findViewById<Button>(R.id.settingsButton).setOnClickListener {
            presenter.openSystemNotificationSettings()
        }
        recyclerELEAdapter = HookedRecyclerELEAdapter(
            adapter,
            notificationsDisabledView,
            null,
            null,
            SlimViewHolder::class.java
        )

        // Rows are registered before the wrapper is set as the list adapter. Each branch sets
        // visibility, text and colour for both the checkbox and the icon, because recycled views
        // keep whatever the previous row left.
        adapter.register<Notification>(R.layout.item_settings_checkbox_description) { model, injector ->
            injector.text(R.id.name, model.name)
            // A channel disabled in the system has no checkbox, so it can't be toggled here. The
            // icon opens that channel's system settings instead.
            if (model.status == NotificationStatus.CHANNEL_DISABLED) {
                injector.gone(R.id.checkbox)
                    .visible(R.id.rightIcon)
                    .textColor(R.id.description, getColor(R.color.sunsetOrange))
                    .text(R.id.description, R.string.channel_disabled_in_settings)
                    .clicked(R.id.rightIcon) { presenter.openChannelNotificationSettings(model.key) }
            } else {
                injector.visible(R.id.checkbox)
                    .gone(R.id.rightIcon)
                    .text(R.id.description, model.description)
                    .textColor(R.id.description, getColor(R.color.lightSlateGray))
                    .checked(R.id.checkbox, model.status == NotificationStatus.ACTIVE)
                    .clicked(R.id.checkbox) { view ->
                        presenter.toggleNotification(model.key, (view as Checkable).isChecked)
                    }
            }
        }
        nestedSettingsList.adapter = recyclerELEAdapter
    }

    /**
     * The one matching item finishes the screen and reports the event as consumed. All other items
     * go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        if (item.itemId == 2131362031) {
            finish()
            true
        } else
            super.onOptionsItemSelected(item)

    override fun updateData(notifications: List<Notification>, areNotificationsEnabled: Boolean) {
        // When notifications are off for the whole app, the list data is left as is and the
        // disabled panel replaces it.
        if (!areNotificationsEnabled)
            recyclerELEAdapter.setCurrentView(RecyclerELEAdapter.VIEW_EMPTY)
        else {
            recyclerELEAdapter.setCurrentView(RecyclerELEAdapter.VIEW_NORMAL)
            adapter.updateData(notifications)
        }
    }

    override fun refresh() {
        adapter.notifyDataSetChanged()
    }

    override fun openSystemNotificationSettings() {
        // From Android O the public action and package extra are used. Older versions get an
        // Intent with a raw action string and the package name and uid as plain extras.
        val intent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            } else {
                Intent().apply {
                    action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    putExtra("app_package", packageName)
                    putExtra("app_uid", applicationInfo.uid)
                }
            }
        startActivity(intent)
    }


    override fun openChannelNotificationSettings(channelName: String) {
        // Notification channels exist only from Android O, so on older versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelName)
            startActivity(intent)
        }
    }
}
