/*
 * Defines the link between a color page presenter and its view: the view reports taps and asks
 * which color is current, and the presenter replies with item lists, refreshes or a picker
 * request.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

import android.content.Intent
import android.os.Bundle

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

import io.reactivex.Single

interface BaseColorPageContract {

	interface Presenter : MvpPresenter<View>, DisposableRegistrants {
		fun isCurrentColor(color : Int): Single<Boolean>
		/**
		 * notifyChange is true for grid taps and false for colors returned by the picker dialog.
		 */
		fun onColorClick(colorItem : ColorItem, notifyChange : Boolean)
		fun onCustomColorClick()
		fun brandColorsEmptyClick()
		fun brandColorsManageClick()
	}

	interface View : MvpView<Presenter> {
		fun openPicker(color : Int)
		fun reload(items : List<Any>)
		fun refreshColors()
	}
}
