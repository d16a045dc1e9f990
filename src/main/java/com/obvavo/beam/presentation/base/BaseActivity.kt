/*
 * Runs an MVP presenter through the activity lifecycle for each screen activity. onCreate inflates
 * layoutId, calls onViewBound, attaches this activity as the presenter's view and binds it with
 * the intent extras and saved state, and onDestroy unbinds it. Resume, saved-state and
 * activity-result callbacks are passed on to the presenter. While resumed, the activity watches
 * for user deletion. Error handling requested through the view goes to the injected
 * ErrorHandlerRepository with this activity as context.
 */
package com.obvavo.beam.presentation.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.obvavo.beam.R
import com.obvavo.beam.presentation.login.LoginActivity
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject

/**
 * Subclasses supply layoutId and presenter, and VIEW must be the subclass's own type for the
 * unchecked cast in onCreate to hold.
 */
abstract class BaseActivity<VIEW : MvpView<PRESENTER>, PRESENTER : MvpPresenter<VIEW>> : AppCompatActivity(), MvpView<PRESENTER> {
    @get:LayoutRes
    abstract val layoutId: Int

    override val activity: Activity
        get() = this

    /**
     * Live only between onResume and onPause, so deletion is observed only while the screen is in
     * front.
     */
    private var subscription: Disposable? = null
    private val errorHandler by inject<ErrorHandlerRepository>()
    private val userSettings by inject<UserSettingsRepository>()
    private val authentication by inject<AuthenticationRepository>()

    /**
     * A null titleRes sets an empty title rather than keeping a default label, and every action
     * bar call is skipped when there is no support action bar.
     */
    fun setupActionBar(@StringRes titleRes: Int? = null, showBack: Boolean = true) {
        if (showBack) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        supportActionBar?.elevation = 1f
        title = titleRes?.let(this::getString) ?: ""
    }

    /**
     * Does nothing unless this activity is the root of its task, so the new screen is opened only
     * when no other activity sits beneath this one.
     */
    fun startActivityIfStackEmpty(clazz: Class<*>) {
        if (isTaskRoot) startActivity(Intent(this, clazz))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        onViewBound()
        // The view is set before bind so the presenter can reach it while binding.
        @Suppress("UNCHECKED_CAST")
        presenter.setView(this as VIEW)
        presenter.bind(intent.extras, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        // A deleted user is logged out and sent back to a fresh login screen
        subscription = userSettings.observeUserDeleted().subscribe({
            authentication.logout()
            startActivity(LoginActivity::class.java) {
                // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so
                // back cannot return to a logged-out screen.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        }, errorHandler::handleErrorAndShowNothing)
    }

    override fun onPause() {
        super.onPause()
        // Each onResume creates a new subscription, so disposing here keeps at most one alive.
        subscription?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // The toolbar up arrow behaves exactly like the system back button.
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter sees the result before the superclass passes it on to any fragments.
        presenter.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        presenter.unbind()
        super.onDestroy()
    }

    override fun handleErrorAndShowToast(e: Throwable) {
        errorHandler.handleErrorAndShowToast(this, e)
    }

    override fun handleErrorAndShowAlert(e: Throwable) {
        errorHandler.handleErrorAndShowAlert(this, e)
    }

    override fun handleErrorAndShowAlertAndBack(e: Throwable) {
        // finish is handed to the error handler as a callback, so closing the screen depends on
        // when the handler calls it.
        errorHandler.handleErrorAndShowAlert(this, e) { finish() }
    }

    override fun handleErrorSilently(e: Throwable) {
        errorHandler.handleErrorAndShowNothing(e)
    }
}
