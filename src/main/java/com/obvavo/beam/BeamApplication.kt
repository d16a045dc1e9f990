/*
 * Sets up the process once, before any activity: first the SDKs, then the Koin graph, then
 * start-up work on three repositories. startKoin must come before the get calls, which build those
 * repositories and everything they depend on at that moment. A missing definition therefore
 * crashes start-up here.
 */
package com.obvavo.beam

import android.app.Application
import com.facebook.FacebookSdk
import com.github.belralin.rxweb.RxLoginWebView
import com.google.firebase.FirebaseApp
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo
import com.obvavo.beam.di.BeamModule
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.notifications.NotificationChannelsRepository
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Starts Koin with every module of di/ and does the start-up work the repositories expect.
 */
class BeamApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // On a device their init providers have already done this; the calls then return at once.
        FirebaseApp.initializeApp(this)
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)
        // Koin keeps one global context, so a second startKoin in the same process throws.
        startKoin {
            androidContext(this@BeamApplication)
            modules(BeamModule.modules)
        }
        RxLoginWebView.initialization(this)
        RxPaparazzo.register(this)
        // Each get builds its repository and the repository's dependencies if they have not been
        // built yet.
        get<EtsyRepository>().initialization(this)
        get<NotificationChannelsRepository>().prepareNotificationChannels()
        get<SubscriptionRepository>().initObservers()
    }
}
