// Stand-in for RxActivityResult2 (not served): starts the intent from a headless fragment of the activity and emits its result
package rx_activity_result2

import android.app.Activity
import android.app.Application
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class Result<T>(private val targetUI: T, private val resultCode: Int, private val data: Intent?) {
    fun targetUI() = targetUI
    fun resultCode() = resultCode
    fun data() = data
}

/**
 * In this stub, register does nothing, whereas the library's register installs activity lifecycle
 * callbacks on the application, which it uses to track the current activity.
 */
object RxActivityResult {

    /** Results come through a fragment added to the target activity, so nothing is tracked per application. */
    @JvmStatic
    fun register(application: Application) = Unit

    @JvmStatic
    fun <T : Activity> on(activity: T) = Builder(activity)

    class Builder<T : Activity> internal constructor(private val activity: T) {
        /** Emits the one result of [intent], then completes. */
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        fun startIntent(intent: Intent): Observable<Result<T>> = Observable.create<Result<T>> { emitter ->
            val fragment = ResultFragment()
            fragment.intent = intent
            fragment.onResult = { host, code, data ->
                emitter.onNext(Result((host ?: activity) as T, code, data))
                emitter.onComplete()
            }
            activity.fragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss()
        }.subscribeOn(AndroidSchedulers.mainThread())
    }
}

@Suppress("DEPRECATION")
class ResultFragment : Fragment() {
    internal var intent: Intent? = null
    internal var onResult: ((Activity?, Int, Intent?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onResult?.invoke(activity, resultCode, data)
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
