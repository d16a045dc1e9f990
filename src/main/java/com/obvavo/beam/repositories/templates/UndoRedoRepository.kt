/*
 * Keeps an undo/redo history of the animation being edited. saveHistory serializes the active
 * animation to a new file on an IO thread, then on the main thread adds a HistoryItem holding the
 * beam, slide, layer and products info, and writes the whole HistoryState to historyState.json
 * when persistence is on. Undo and redo move the state, reload the stored file and hand it to
 * ActiveAnimationRepository. The restore stays pending until onAnimationLoad reselects the slide
 * and layer. restoreState and clearState read back or delete the saved history.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.extensions.rxDeserializeAnimation
import com.obvavo.beam.extensions.rxSerializeAnimation
import com.obvavo.beam.models.local.HistoryAction
import com.obvavo.beam.models.local.HistoryItem
import com.obvavo.beam.models.local.HistoryState
import com.obvavo.beam.models.local.PersistentBeam
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.data.LocalDataRepository
import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.Animation
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import org.koin.core.KoinComponent
import org.koin.core.inject

class UndoRedoRepository(
    private val errorHandlerRepository: ErrorHandlerRepository,
    private val lottieAnimationParser: LottieAnimationParser,
    private val localDataRepository: LocalDataRepository
) : KoinComponent {
    /**
     * Resolved lazily from Koin on first access rather than passed to the constructor.
     */
    private val activeAnimationRepository: ActiveAnimationRepository by inject()

    private val animationEditorRepository: AnimationEditorRepository by inject()

    /**
     * Set by loadAnimation and cleared by onAnimationLoad; while it is set, undo and redo do
     * nothing.
     */
    private var itemToRestore: HistoryItem? = null
    private var state = HistoryState()
    /**
     * The last direction moved; findItem uses it to choose which item supplies the slide and layer
     * to reselect.
     */
    private var action = HistoryAction.UNDO

    /**
     * When false, history changes stay in memory only; clearState sets it back to true.
     */
    var persistHistoryEnabled = true
    /**
     * Emits only after a successful saveHistory, not after undo or redo.
     */
    private val historyStateSubject = PublishSubject.create<Unit>()

    val historyStateObservable: Observable<Unit>
        get() = historyStateSubject

    fun isDuringRestore(): Boolean {
        return itemToRestore != null
    }

    fun saveHistory() {
        // Runs at once, before the asynchronous write, so this change to the state happens even if
        // serialization later fails.
        state.clearRedoToCurrentIndex()
        Single.fromCallable {
            localDataRepository.createUndoRedoFile()
        }.flatMap {
            lottieAnimationParser.rxSerializeAnimation(
                it,
                activeAnimationRepository.animation
            ).andThen(Single.just(it))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // Built on the main thread after the file is written, so beam, slide and layer are
                // read at that moment, not when saveHistory was called.
                state.add(
                    HistoryItem(
                        PersistentBeam(activeAnimationRepository.beam),
                        it.absolutePath,
                        activeAnimationRepository.selectedSlideIndex,
                        activeAnimationRepository.selectedLayerName,
                        activeAnimationRepository.productsSourceInfo
                    )
                )
            }
            .flatMapCompletable {
                persistHistory()
            }
            .subscribe(
                {
                    historyStateSubject.onNext(Unit)
                },
                activeAnimationRepository::onCriticalError
            )
    }

    fun canUndo(): Boolean {
        return state.canUndo()
    }

    fun canRedo(): Boolean {
        return state.canRedo()
    }

    fun undo(): Completable {
        return if (state.canUndo() && isInValidState()) {
            action = HistoryAction.UNDO
            // loadAnimation is not chained, so the returned Completable covers only persisting the
            // moved state, not the reload.
            loadAnimation(state.undo())
            persistHistory()
        } else Completable.complete()
    }

    fun redo(): Completable {
        return if (state.canRedo() && isInValidState()) {
            action = HistoryAction.REDO
            loadAnimation(state.redo())
            persistHistory()
        } else Completable.complete()
    }

    private fun persistHistory(): Completable {
        return if (persistHistoryEnabled) {
            localDataRepository.save(HISTORY_STATE_FILE_NAME, state)
        } else Completable.complete()
    }

    private fun isInValidState(): Boolean {
        return !isDuringRestore() && !animationEditorRepository.isDuringEdit
    }

    fun loadAnimation(item: HistoryItem) {
        itemToRestore = item

        this.readAnimation(item.animationPath!!)
            .subscribe({
                val beam = item.persistentBeam!!.getBeam()
                // beamChange is called only when the restored beam differs from the current one.
                if (beam != activeAnimationRepository.beam) {
                    activeAnimationRepository.beamChange(beam)
                }
                activeAnimationRepository.animationChange(it, false)
            }, activeAnimationRepository::onCriticalError)
    }

    /**
     * Meant to run after animationChange has loaded the animation; with no pending restore it does
     * nothing.
     */
    fun onAnimationLoad() {
        itemToRestore?.let {
            restoreSlide(it)
            restoreLayer(it)

            itemToRestore = null
        }
    }

    fun hasStateToRestore(): Single<Boolean> = Single.fromCallable {
        localDataRepository.isExists(HISTORY_STATE_FILE_NAME)
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    fun restoreState(): Single<Pair<Animation, HistoryItem>> {
        return Single
            .fromCallable {
                localDataRepository.mapper.readValue(
                    localDataRepository.getFile(HISTORY_STATE_FILE_NAME),
                    HistoryState::class.java
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // State is replaced before the animation file is parsed, so a failed parse still
                // leaves the loaded history in place.
                state = it
                lottieAnimationParser.rxDeserializeAnimation(File(state.current().animationPath!!))
            }
            .map { Pair(it, state.current()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun clearState(): Completable {
        // In-memory history is reset at once; the file deletions start at once, their errors are
        // handled without showing anything, and the returned Completable tells when they are done.
        state = HistoryState()
        persistHistoryEnabled = true

        // Both deletions run and any error is reported only after both finish; cache with an
        // immediate subscribe starts the work now and gives later subscribers the same result
        // without deleting again.
        return Completable.mergeArrayDelayError(localDataRepository.delete(HISTORY_STATE_FILE_NAME), localDataRepository.deleteUndoRedoDir())
            .doOnError(errorHandlerRepository::handleErrorAndShowNothing)
            .onErrorComplete()
            .cache().apply { subscribe() }
    }

    private fun restoreLayer(item: HistoryItem) {
        val selectionItem = findItem(item)
        selectionItem.selectedLayer.let {
            if (it == null) {
                activeAnimationRepository.unSelectLayer()
            } else {
                activeAnimationRepository.selectLayer(it)
            }
        }
    }

    private fun restoreSlide(item: HistoryItem) {
        if (activeAnimationRepository.hasSlides()) {
            val selectionItem: HistoryItem = findItem(item)
            // The slide is left alone when it is already the selected one.
            if (selectionItem.slide != null && selectionItem.slide == activeAnimationRepository.selectedSlideIndex) {
                return
            }
            activeAnimationRepository.selectSlide(selectionItem.slide!!)
        }
    }

    private fun findItem(item: HistoryItem): HistoryItem {
        // For example, after an undo with a next item present, the selection comes from
        // state.nextItem(); after a redo while undo is possible, it comes from the given item;
        // after a redo with nothing to undo but a next item present, nextItem() is used again.
        return if ((!state.canUndo() || action != HistoryAction.REDO) && state.hasNextItem()) {
            state.nextItem()
        } else {
            item
        }
    }

    /**
     * The File is created and parsed on the IO scheduler; only the result is delivered on the main
     * thread.
     */
    private fun readAnimation(name: String): Single<Animation> {
        return Single
            .fromCallable { File(name) }
            .subscribeOn(Schedulers.io())
            .flatMap { file ->
                lottieAnimationParser.rxDeserializeAnimation(file)
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        /**
         * One file name shared by persistHistory, hasStateToRestore, restoreState and clearState.
         */
        private const val HISTORY_STATE_FILE_NAME = "historyState.json"
    }
}
