/*
 * Exposes template lists from Firebase Realtime Database as RxJava streams, and most of them only
 * run while a user is logged in, through authStateRepository.observeOnlyForLoggedInUser. Each list
 * query orders templates by a child field and maps the children to Template. It then drops
 * versions that are not supported and sorts newest first. popularBeams joins the stats stream with
 * allBeams. dailyActions turns one entry's ids into templates through
 * downloadTemplateForDailyActions.
 */
package com.obvavo.beam.repositories.database

import com.pritenor.rxfirebase2.database.RxFirebaseDatabase
import com.obvavo.beam.extensions.childrenOfActivableType
import com.obvavo.beam.extensions.childrenOfHasKeyType
import com.obvavo.beam.extensions.getValueSafe
import com.obvavo.beam.extensions.mapToHasKeyType
import com.obvavo.beam.models.database.DailyActions
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.database.TemplateStats
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import org.joda.time.LocalDate

class BeamListRepository(
    private val authStateRepository: AuthStateRepository,
    private val database: FirebaseDatabase
) {

    private fun templatesDbReference(): DatabaseReference = database.getReference("templates")

    internal fun dailyActionsDbReference(): DatabaseReference = database.getReference("dailyActions")

    private fun templateStatsDbReference(): DatabaseReference = database.getReference("templateStats")

    private fun templateChildReference(childId: String): DatabaseReference = templatesDbReference().child(childId)

    /**
     * Executes the main query and retrieves the real time updates from the database
     * with the passed limit.
     */
    fun latestBeams(limit: Int): Observable<List<Template>> {
        // Firebase returns the limitToLast window in ascending order, so reversing puts the newest
        // first: with limit 3 and publishedAt values 1 to 5 the list is 5, 4, 3. The version
        // filter runs after the limit, so fewer than limit templates can come out.
        return authStateRepository.observeOnlyForLoggedInUser {
            RxFirebaseDatabase.dataChanges(
                templatesDbReference().orderByChild("publishedAt").limitToLast(limit)
            )
                .childrenOfActivableType(Template::class)
                .filterSupportedAnimationVersion()
                .map { it.reversed() }
                .distinctUntilChanged()
        }
    }

    fun popularBeams(): Observable<List<Template>> {
        // combineLatest waits until both streams have emitted once, then recomputes whenever
        // either one changes.
        return Observables.combineLatest(
            templatesStats(),
            allBeams()
        ) { beamsStats: List<TemplateStats>, templates: List<Template> ->
            val newOrderedTemplates = mutableListOf<Template>()
            // The result follows the stats order, most opened first. Stats with no matching
            // template are skipped, and templates with no stats are left out. Each stat does a
            // linear search over templates.
            beamsStats.forEach { beamStat ->
                templates.find { it.key == beamStat.key }
                    ?.let { template -> newOrderedTemplates.add(template) }
            }
            newOrderedTemplates
        }
    }

    private fun templatesStats(): Observable<List<TemplateStats>> {
        // limitToLast(40) caps the popular list at 40. take(2) keeps only the first two snapshots,
        // so stats stop updating after that.
        return authStateRepository.observeOnlyForLoggedInUser {
            RxFirebaseDatabase.dataChanges(
                templateStatsDbReference().orderByChild("timesOpened").limitToLast(40)
            )
                .take(2)
                .childrenOfHasKeyType(TemplateStats::class)
                .map { it.reversed() }
                .distinctUntilChanged()
        }
    }

    fun beamsFromCategory(categoryId: String): Observable<List<Template>> {
        return authStateRepository.observeOnlyForLoggedInUser {
            // Only templates whose categories map holds categoryId set to true match. Firebase
            // orders them by that flag, so the date order is applied here.
            RxFirebaseDatabase.dataChanges(
                templatesDbReference().orderByChild("categories/$categoryId")
                    .equalTo(true)
            )
                .childrenOfActivableType(Template::class)
                .filterSupportedAnimationVersion()
                .map { it.sortedByDescending { template -> template.publishedAt } }
                .distinctUntilChanged()
        }
    }

    fun allBeams(): Observable<List<Template>> {
        return authStateRepository.observeOnlyForLoggedInUser {
            // Ascending updatedAt order is reversed, so the most recently updated template comes
            // first.
            RxFirebaseDatabase.dataChanges(
                templatesDbReference().orderByChild("updatedAt")
            )
                .childrenOfActivableType(Template::class)
                .filterSupportedAnimationVersion()
                .map { it.reversed() }
                .distinctUntilChanged()
        }

    }

    /**
     * Executes the main query and retrieves the real time updates from the database
     * for the first daily actions entry ending on or after the given date.
     */
    fun dailyActions(date: LocalDate): Observable<List<Template>> {
        return authStateRepository.observeOnlyForLoggedInUser {
            // The yyyy-MM-dd strings sort in date order, so limitToFirst(1) picks the entry with
            // the earliest endDate on or after the date. switchMap drops any pending download when
            // a newer snapshot arrives. If no entry matches, nothing is emitted.
            RxFirebaseDatabase.dataChanges(
                dailyActionsDbReference().orderByChild("endDate")
                    .startAt(date.toString("yyyy-MM-dd"))
                    .limitToFirst(1)
            )
                .flatMapIterable { it.children }
                .map { it.getValueSafe(DailyActions::class.java) }
                .switchMap { downloadTemplateForDailyActions(it.actions) }
        }
    }

    /**
     * Each id waits for its first existing snapshot. Any error in a lookup fails the whole list.
     * flatMapSingle can finish out of order, so the list order may differ from ids.
     */
    internal fun downloadTemplateForDailyActions(ids: List<String>): Observable<List<Template>> {
        return Observable.fromIterable(ids)
            .flatMapSingle {
                RxFirebaseDatabase.dataChanges(templateChildReference(it))
                    .filter { dataSnapshot -> dataSnapshot.exists() }
                    .firstOrError()
                    .map {
                        it.mapToHasKeyType(Template::class)
                    }
            }
            .toList()
            .toObservable()
            .filterSupportedAnimationVersion()
    }

    /**
     * A one-time read that is not gated by login state.
     */
    fun getTemplate(templateId: String): Single<Template> {
        return templatesDbReference().child(templateId)
            .let { RxFirebaseDatabase.data(it) }
            .map { it.mapToHasKeyType(Template::class) }
    }
}
