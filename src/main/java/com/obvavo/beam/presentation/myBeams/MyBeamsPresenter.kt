/*
 * Presents the beams screen, which its base class reports to analytics under the BEAMS screen
 * name.
 */
package com.obvavo.beam.presentation.myBeams

import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName

class MyBeamsPresenter(analyticsRepository: AnalyticsRepository): BaseAnalyticsPresenter<MyBeamsContract.View>(
  analyticsRepository, ScreenName.BEAMS
), MyBeamsContract.Presenter
