/*
 * Presenter for one page of templates chosen for a set of products. On bind it reads the products
 * and their source info from the extras. It then combines the stored layout setting, the stored
 * type filter and the templates matched to those products, and sends the view a column count and a
 * filtered list each time any of them changes. A template click prepares editor state from the
 * tapped animation and opens the editor, with a flag that drops repeat taps.
 * replaceUserDataOnTemplate loads a template's animation and merges the products, and a webinar if
 * one is present, into it.
 */
package com.obvavo.beam.presentation.create.chooseProductTemplate.chooseProductTemplatePage

import android.content.Intent
import android.os.Bundle
import com.obvavo.beam.extensions.actionAfterDelay
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.local.Product
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.models.local.TemplateTypeFilter
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationBadgeRepository
import com.obvavo.beam.repositories.templates.GrFunnelWizardRepository
import com.obvavo.beam.repositories.templates.ProductsRepository
import com.obvavo.beam.repositories.templates.WebinarsRepository
import com.obvavo.bodymovin.models.Animation
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

class ChooseProductTemplatePagePresenter(
	private val activeAnimationRepository: ActiveAnimationRepository,
	private val assetsRepository: AssetsRepository,
	private val subscriptionRepository: SubscriptionRepository,
	private val localSettingsRepository: LocalSettingsRepository,
	private val animationBadgeRepository: AnimationBadgeRepository,
	private val productsRepository: ProductsRepository,
	private val funnelWizardRepository: GrFunnelWizardRepository,
	private val analyticsRepository: AnalyticsRepository,
	private val webinarsRepository: WebinarsRepository
) : BasePresenter<ChooseProductTemplatePageContract.View>(), ChooseProductTemplatePageContract.Presenter {

	/**
	 * Set in bind and read by the click and merge methods, so bind must run before them or the
	 * lateinit access throws.
	 */
	private lateinit var productsSourceInfo: ProductsSourceInfo
	private lateinit var products: List<Product>
	private var ignoreTemplateClick = false

	override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
		super.bind(extras, savedInstanceState)

		// Both extras are required: a null bundle or a missing key throws here.
		productsSourceInfo = extras!!.getParcelable("key_products_source")!!
		products = extras.getParcelableArrayList("key_products")!!

		// The badge shows only while the user is not premium.
		subscriptionRepository.observePremiumUser().subscribe { isPremium ->
			view.showPremiumBadge = isPremium.not()
		}.register(this)

		val isTwoColumnLayoutObservable = localSettingsRepository.observeTwoColumnLayout()

		val templateTypeFilterObservable = localSettingsRepository.observeTemplatesTypeFilter()

		val templatesObservable = funnelWizardRepository.getMatchingTemplates(products, productsSourceInfo.autoFunnelInfo)

		// combineLatest first emits once all three sources have emitted, then again whenever any
		// one does, reusing the latest values of the others, so a layout or filter change redraws
		// with the last template list.
		Observables.combineLatest(
			isTwoColumnLayoutObservable,
			templateTypeFilterObservable,
			templatesObservable
		) { t1: Boolean, t2: TemplateTypeFilter, t3: List<Template> ->
			TemplateData(
				t1,
				t2,
				t3
			)
		}.actionAfterDelay { view.showLoader() }
			.subscribe({ (twoColumn, templateTypeFilter, templates) ->
				val columnCount = if (twoColumn) 2 else 1
				view.columnCount = columnCount

				// Filtering runs on every emission, so a changed filter is applied to the last
				// template list.
				val templatesToShow = templates.filter { t -> templateTypeFilter.templateMatches(t) }
				view.showItems(templatesToShow)

			}, view::handleErrorAndShowToast).register(this)
	}

	override fun clearFilter() {
		analyticsRepository.logEvent(EventType.RESET_SIZE_FILTERS)
		// Nothing is redrawn here; any new list reaches the view only through the filter stream
		// subscribed in bind.
		localSettingsRepository.updateTemplatesTypeFilter(TemplateTypeFilter.ALL)
	}

	override fun onTemplateClick(animation: Animation, template: Template) {
		if (ignoreTemplateClick) {
			return
		}
		// Set before the async work so taps during preparation are ignored; an error clears it,
		// but after a successful start it stays set until releaseIgnoreTemplateClick.
		ignoreTemplateClick = true

		animationBadgeRepository.addBadgeAtStartIfNeeded(animation)
			.flatMapCompletable { activeAnimationRepository.prepareNewState(template, animation, productsSourceInfo) }
			.doOnError { ignoreTemplateClick = false }
			.subscribe(
				{
					// The editor receives the chosen template as the "beamKey" extra.
					val intent = Intent(view.activity, EditorActivity::class.java)
					intent.putExtra("beamKey", template)
					view.activity.startActivity(intent)
				},
				view::handleErrorAndShowToast
			).register(this)
	}

	/**
	 * The only path that re-enables clicks after a template opened successfully.
	 */
	override fun releaseIgnoreTemplateClick() {
		ignoreTemplateClick = false
	}

	override fun replaceUserDataOnTemplate(template: Template, offset: Int): Single<Animation> {
		// The merges run on the computation scheduler, and the result is delivered on the main
		// thread.
		return assetsRepository.loadAnimationFromStorage(template.jsonStorageRef)
			.observeOn(Schedulers.computation())
			.flatMap {
				// The offset value is passed through unchanged to the product merge.
				productsRepository.mergeProductsIntoTemplate(it, products, offset)
			}
			.flatMap {
				// If mergeWebinarIntoTemplate returns null, the animation passes on unchanged.
				if(productsSourceInfo.webinar != null) {
					webinarsRepository.mergeWebinarIntoTemplate(it, productsSourceInfo.webinar!!)
						?: Single.just(it)
				} else {
					Single.just(it)
				}
			}
			.observeOn(AndroidSchedulers.mainThread())
	}

	/**
	 * Holds one combined emission so the subscriber can destructure it.
	 */
	data class TemplateData(
		val twoColumn: Boolean,
		val templateTypeFilter: TemplateTypeFilter,
		val templates: List<Template>
	)
}
