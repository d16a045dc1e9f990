// Stand-in for RxPaparazzo2 (not served): starts an intent for a result through a headless fragment.
package com.miguelbcr.ui.rx_paparazzo2.interactors

import android.app.Activity
import android.app.Fragment
import android.app.Instrumentation.ActivityResult
import android.content.Intent
import android.os.Bundle
import com.miguelbcr.ui.rx_paparazzo2.entities.TargetUi
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers

@Suppress("DEPRECATION")
class StartIntent(private val targetUi: TargetUi) {
    internal fun start(intent: Intent): Single<ActivityResult> = Single.create<ActivityResult> { emitter ->
        val fragment = ResultFragment()
        fragment.intent = intent
        fragment.emitter = emitter
        targetUi.activity.fragmentManager.beginTransaction().add(fragment, "rx_paparazzo").commitAllowingStateLoss()
    }.subscribeOn(AndroidSchedulers.mainThread())

    class ResultFragment : Fragment() {
        internal var intent: Intent? = null
        internal var emitter: SingleEmitter<ActivityResult>? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val intent = intent
            if (intent == null) finish(Activity.RESULT_CANCELED, null)
            else try {
                startActivityForResult(intent, 4321)
            } catch (e: Exception) {
                emitter?.tryOnError(e)
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = finish(resultCode, data)

        private fun finish(resultCode: Int, data: Intent?) {
            emitter?.onSuccess(ActivityResult(resultCode, data))
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
