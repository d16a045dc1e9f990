/*
 * Presents a list of alternative templates for a beam and lets the user replace their current
 * template or keep it. Each premium-status emission starts a new pipeline: it resolves the beam's
 * template, fetches its alternatives (trimmed for non-premium users), takes the current active
 * animation once, reads the column setting and pushes the combined result to the view. The list
 * always starts with the user's own animation, followed by the alternatives. A click logs an
 * analytics event and finishes the view; picking an alternative first pushes it into the active
 * animation repository. Subscriptions are registered with the presenter.
 */
package com.obvavo.beam.presentation.chooseAlternativeTemplate.chooseAlternativeTemplatePage

import com.obvavo.beam.extensions.actionAfterDelay
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AlternativeTemplatesRepository
import com.obvavo.bodymovin.models.Animation
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables

class ChooseAlternativeTemplatePagePresenter(
        private val subscriptionRepository: SubscriptionRepository,
        private val beamListRepository: BeamListRepository,
        private val alternativeTemplatesRepository: AlternativeTemplatesRepository,
        private val activeAnimationRepository: ActiveAnimationRepository,
        private val localSettingsRepository: LocalSettingsRepository,
        private val firebaseConfigRepository: FirebaseConfigRepository,
        private val analyticsRepository: AnalyticsRepository
) : BasePresenter<ChooseAlternativeTemplatePageContract.View>(), ChooseAlternativeTemplatePageContract.Presenter {


    override fun loadBeam(beam: Beam) {

        // combineLatest emits nothing until all five sources have emitted once, then again
        // whenever any of them emits, such as a change to the two-column setting. firstOrError
        // takes only the animation current at load time.
        subscriptionRepository.observePremiumUser()
                .flatMap { userIsPremium ->
                    Observables.combineLatest(
                            activeAnimationRepository.animationObservable.firstOrError().toObservable(),
                            getTemplate(beam).toObservable(),
                            getAlternateTemplates(beam, userIsPremium),
                            Observable.just(userIsPremium),
                            localSettingsRepository.observeTwoColumnLayout(),
                            ::TemplateData)
                }
                .actionAfterDelay { view.showLoader() }
                .subscribe(Consumer { data ->
                    view.showPremiumBadge = !data.premium
                    // Layout choice maps to a grid width of 2 or 1.
                    view.columnCount = if (data.twoColumn) 2 else 1
                    view.showItems(data.animationListItems)
                }, Consumer(view::handleErrorAndShowToast))
                .register(this)
    }

    /**
     * The beam's template is resolved again here, independently of the copy used for the first
     * list item. Example for a non-premium user with a free limit of 2 and alternatives [free A,
     * premium B, free C, free D]: A is kept (count 1), B is kept without counting, C is kept
     * (count 2), D is dropped, giving [A, B, C].
     */
    private fun getAlternateTemplates(beam: Beam, userIsPremium: Boolean): Observable<List<Template>> {
        return getTemplate(beam).toObservable()
                .flatMap { template -> alternativeTemplatesRepository.getAlternativeTemplates(template) }
                .map { templates ->
                    if (userIsPremium) {
                        templates
                    } else {
                        // non-premium users get every premium template but only a limited number of free ones
                        var freeTemplatesCount = 0
                        templates.filter { template ->
                            if (template.premium) {
                                true
                            } else {
                                // The counter is declared inside map, so it restarts at zero for
                                // each emitted list. The limit is read from config on every check.
                                if (freeTemplatesCount < firebaseConfigRepository.alternateTemplatesFreeLimit) {
                                    freeTemplatesCount++
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                    }
                }
    }

    override fun onTemplateClick(animation: Animation, template: Template) {
        analyticsRepository.logEvent(EventType.ALTERNATE_TEMPLATE, EventParameter.TEMPLATE_REPLACED)
        // The state change happens before finish so the new template is already applied when the
        // screen closes.
        activeAnimationRepository.stateChange(template, animation)
        view.finish()
    }

    override fun onUserTemplateClick() {
        analyticsRepository.logEvent(EventType.ALTERNATE_TEMPLATE, EventParameter.TEMPLATE_NOT_REPLACED)
        view.finish()
    }

    /**
     * Merges the active animation's user content into the candidate template. The result is only
     * returned, not stored.
     */
    override fun replaceUserDataOnTemplate(template: Template): Single<Animation> {
        return alternativeTemplatesRepository.mergeUserContentIntoTemplate(activeAnimationRepository.animation, template)
    }

    private fun getTemplate(beam: Beam): Single<Template> {
        // A beam that is already a Template is used directly; any other beam is looked up by its
        // templateKey.
        return if (beam is Template) {
            Single.just(beam)
        } else {
            beamListRepository.getTemplate(beam.templateKey)
        }
    }

    /**
     * Field order must match the source order in combineLatest, because the constructor reference
     * is used as the combiner.
     */
    data class TemplateData(private val userAnimation: Animation,
                            private val userTemplate: Template,
                            private val templates: List<Template>,
                            val premium: Boolean,
                            val twoColumn: Boolean) {

        /**
         * Built once at construction. Three alternatives give four items, with the user's item at
         * index 0.
         */
        val animationListItems: List<AnimationListItem> = listOf(UserAnimationListItem(userAnimation, userTemplate)) +
                (templates.map { TemplateListItem(it) })

    }
}
