/*
 * Declares the view and presenter pair that ties the beams screen to the base MVP types.
 */
package com.obvavo.beam.presentation.myBeams

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface MyBeamsContract {
  interface View: MvpView<Presenter>

  interface Presenter: MvpPresenter<View>
}
