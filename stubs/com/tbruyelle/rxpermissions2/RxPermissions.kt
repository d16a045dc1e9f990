// Stand-in for RxPermissions2 (not served): checks with ContextCompat and asks for missing permissions from a headless fragment
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

data class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean
)

class RxPermissions(private val activity: Activity) {

    /** Emits true when every permission is granted. */
    fun request(vararg permissions: String): Observable<Boolean> =
        requestEach(*permissions).all { it.granted }.toObservable()

    @Suppress("DEPRECATION")
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create<Unit> { emitter ->
        val missing = permissions.filter { !isGranted(it) }
        // Below API 23 each permission is still checked with ContextCompat afterwards, whereas
        // RxPermissions reports every permission as granted there without checking.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            emitter.onNext(Unit)
            emitter.onComplete()
        } else {
            val fragment = PermissionsFragment()
            fragment.permissions = missing.toTypedArray()
            fragment.onResult = {
                emitter.onNext(Unit)
                emitter.onComplete()
            }
            activity.fragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss()
        }
    }.subscribeOn(AndroidSchedulers.mainThread()).flatMap {
        Observable.fromIterable(permissions.map { name ->
            val granted = isGranted(name)
            Permission(name, granted, !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name))
        })
    }

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}

@Suppress("DEPRECATION")
class PermissionsFragment : Fragment() {
    internal var permissions: Array<String> = emptyArray()
    internal var onResult: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= 23) requestPermissions(permissions, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        onResult?.invoke()
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
