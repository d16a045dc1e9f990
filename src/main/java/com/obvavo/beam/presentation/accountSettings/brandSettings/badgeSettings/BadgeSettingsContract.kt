/*
 * Pairs the badge settings view and presenter types with no extra methods.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface BadgeSettingsContract {

    interface View : MvpView<Presenter>

    interface Presenter : MvpPresenter<View>
}
