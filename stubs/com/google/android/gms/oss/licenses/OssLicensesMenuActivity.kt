// Stand-in for Play services' OSS licences screen (not served): lists the libraries the app ships with and their licences
package com.google.android.gms.oss.licenses

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

class OssLicensesMenuActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Open source licences"
        val apache = "Apache License 2.0"
        val androidSdk = "Android Software Development Kit License"
        // The list is fixed in this stub; the Play services activity instead reads licence data
        // that the oss-licenses Gradle plugin generates at build time.
        val libraries = listOf(
            "AndroidX, Material Components" to apache, "Kotlin" to apache, "Koin" to apache,
            "RxJava, RxAndroid, RxKotlin, RxBinding" to apache, "Retrofit, OkHttp, Okio, Moshi" to apache,
            "Gson" to apache, "Jackson" to apache, "Joda-Time" to apache, "ReactiveNetwork" to apache,
            "PrettyTime" to apache, "Lottie" to apache, "Glide" to "BSD, part MIT and Apache 2.0",
            "Material Dialogs" to apache, "Facebook SDK" to "Facebook Platform License",
            "Google Play services, Firebase, Play Billing" to androidSdk
        )
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(this@OssLicensesMenuActivity, android.R.layout.simple_list_item_1,
                libraries.map { (name, licence) -> "$name\n$licence" })
        })
    }
}
