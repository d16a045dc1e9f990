/*
 * Chooses funnel templates by picking a category name from the funnel type or the product list,
 * finding that category among all categories and loading its beams. The sales and webinar paths
 * then drop templates that need more products than were given and sort the rest newest first. The
 * lead path returns the category's templates unfiltered.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.models.database.AutoFunnelInfo
import com.obvavo.beam.models.database.Category
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.local.Product
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.database.CategoriesRepository
import io.reactivex.Observable

class GrFunnelWizardRepository(
  private val categoryRepository: CategoriesRepository,
  private val beamListRepository: BeamListRepository
) {

  /**
   * Checks run in order, so a webinar funnel is handled before products are looked at; with no
   * recognised funnel and no products, the stream errors with UnsupportedOperationException.
   */
  fun getMatchingTemplates(products: List<Product>, funnel: AutoFunnelInfo?): Observable<List<Template>> =
      when {
        funnel != null && AutoFunnelInfo.isWebinarsType(funnel.autofunnelType) ->
          getMatchingSalesTemplates(WEBINARS_FUNNEL_CATEGORY_NAME, products)
        funnel != null && AutoFunnelInfo.isLeadType(funnel.autofunnelType) -> getMatchingLeadTemplates()
        products.isNotEmpty() -> getMatchingSalesTemplates(SELL_FUNNEL_CATEGORY_NAME, products)
        else -> Observable.error(UnsupportedOperationException())
      }

  private fun getMatchingLeadTemplates(): Observable<List<Template>> {
    return getFunnelCategoryTemplates(LEAD_FUNNEL_CATEGORY_NAME)
  }

  private fun getMatchingSalesTemplates(categoryName: String,
                                        products: List<Product>): Observable<List<Template>> {
    return getFunnelCategoryTemplates(categoryName).map(TemplateProductFilter(products))
  }

  /**
   * Passes false to getCategories; if no category has this name, the stream errors before flatMap
   * can load beams by the category key.
   */
  private fun getFunnelCategoryTemplates(categoryName: String): Observable<List<Template>> {
    return this.categoryRepository.getCategories(false)
        .map(CategoryFinder(categoryName))
        .flatMap { category: Category -> this.beamListRepository.beamsFromCategory(category.key) }
  }

  companion object {
    private const val LEAD_FUNNEL_CATEGORY_NAME = "Leads_AF"
    private const val WEBINARS_FUNNEL_CATEGORY_NAME = "Webinars_AF"
    private const val SELL_FUNNEL_CATEGORY_NAME = "Sales_AF"
  }

}
