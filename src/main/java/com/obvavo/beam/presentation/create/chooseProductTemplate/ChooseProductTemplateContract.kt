/*
 * Links the picker's view and presenter. The presenter pushes the list page and the layout flag
 * into the view, and the view sends back only the toggle request.
 */
package com.obvavo.beam.presentation.create.chooseProductTemplate

import com.obvavo.beam.models.local.Product
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ChooseProductTemplateContract {

	interface View : MvpView<Presenter> {
		fun createListFragment(productsSourceInfo: ProductsSourceInfo, products: ArrayList<Product>)
		var twoColumnLayout: Boolean
	}

	interface Presenter : MvpPresenter<View> {
		fun toggleLayout()
	}

}
