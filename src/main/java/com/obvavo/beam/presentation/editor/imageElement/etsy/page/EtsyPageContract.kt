/*
 * Defines the view/presenter pair for the Etsy image page: the presenter loads photos and handles
 * taps, and the view switches between integration prompt, loader, image grid and error state.
 */
package com.obvavo.beam.presentation.editor.imageElement.etsy.page

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImage

interface EtsyPageContract {
	
	interface View : MvpView<Presenter> {
		fun showAddIntegration(show: Boolean)
		
		fun showLoader()
		
		fun updateImages(imagesList: List<BaseImage>)
		
		fun hideLoader()
		
		fun showErrorState()
	}
	
	interface Presenter : MvpPresenter<View> {
		fun downloadPhotos()
		
		fun onManageClick()
		
		fun onImageClick(image: BaseImage)
		
		fun onSearchClick()
	}
}
