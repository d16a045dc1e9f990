/*
 * Fragment version of the MVP base. It attaches itself to its presenter in onCreate and binds the
 * presenter once the view exists, or binds straight away when layoutId is null and no view is
 * inflated. A visibility signal from setUserVisibleHint that arrives before the fragment is added
 * is stored in pendingPageShow and delivered right after binding. Saved state and activity results
 * go to the presenter, the presenter is unbound with the view, and errors go through the injected
 * ErrorHandlerRepository.
 */
package com.obvavo.beam.presentation.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.obvavo.beam.repositories.ErrorHandlerRepository
import org.koin.android.ext.android.inject

abstract class BaseFragment<VIEW : MvpView<PRESENTER>, PRESENTER : MvpPresenter<VIEW>> : Fragment(), MvpView<PRESENTER> {
    @get:LayoutRes
    abstract val layoutId: Int?

    override val activity: Activity
        get() = super.getActivity()!!

    /**
     * Set when the fragment became visible before it was added, and cleared once the deferred
     * onPageShow has run, so each deferral fires once.
     */
    private var pendingPageShow = false
    private val errorHandler by inject<ErrorHandlerRepository>()

    /**
     * Returns null when layoutId is null, which leaves the fragment without a view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = layoutId?.let {
        inflater.inflate(it, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        presenter.setView(this as VIEW)
        // Without a layout onViewCreated is never called, so bind here
        if (layoutId == null) {
            bindPresenter(arguments, savedInstanceState)
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        onViewBound()
        bindPresenter(arguments, savedInstanceState)
    }

    private fun bindPresenter(extras: Bundle?, savedInstanceState: Bundle?) {
        // Binding comes first so onPageShow always reaches a bound presenter.
        presenter.bind(extras, savedInstanceState)
        if (pendingPageShow) {
            presenter.onPageShow()
            pendingPageShow = false
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (isAdded) {
                presenter.onPageShow()
            } else {
                // Not yet added, so the presenter may be unbound; bindPresenter delivers this
                // later.
                pendingPageShow = true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    private fun removeSelf() {
        // commitNow removes the fragment at once, and allowing state loss keeps the commit from
        // throwing after the state has been saved.
        fragmentManager!!
                .beginTransaction()
                .remove(this)
                .commitNowAllowingStateLoss()
    }

    override fun startActivityForResult(
            clazz: Class<*>,
            requestCode: Int,
            options: Bundle?,
            paramInjector: (Intent.() -> Unit)?
    ) {
        // The intent is built from the host activity, and paramInjector can add extras or flags
        // before the request is sent.
        val intent = Intent(activity, clazz)
        paramInjector?.invoke(intent)
        startActivityForResult(intent, requestCode, options)
    }

    override fun onDestroyView() {
        // The presenter's lifetime follows the view, not the fragment, so it is unbound before the
        // view is torn down.
        presenter.unbind()
        super.onDestroyView()
    }

    override fun handleErrorAndShowToast(e: Throwable) {
        // With no host activity no toast can be shown, so the error is handled without UI.
        super.getActivity()?.let {
            errorHandler.handleErrorAndShowToast(it, e)
        } ?: errorHandler.handleErrorAndShowNothing(e)
    }

    override fun handleErrorAndShowAlert(e: Throwable) {
        super.getActivity()?.let {
            errorHandler.handleErrorAndShowAlert(it, e)
        } ?: errorHandler.handleErrorAndShowNothing(e)
    }

    override fun handleErrorAndShowAlertAndBack(e: Throwable) {
        // Only this fragment is removed, not the whole activity as in BaseActivity.
        errorHandler.handleErrorAndShowAlert(activity, e) { removeSelf() }
    }

    override fun handleErrorSilently(e: Throwable) {
        errorHandler.handleErrorAndShowNothing(e)
    }
}
