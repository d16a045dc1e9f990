/*
 * Turns a seek bar into a text size picker. One shared stream of seek bar events splits in two.
 * One branch takes user drags, converts the progress quadratically into a font size, shows that
 * size and reports it to the presenter. The other branch reports the release of the thumb.
 * setTextSize runs the inverse mapping so the bar reflects sizes the presenter sends.
 */
package com.obvavo.beam.presentation.editor.textElement.textSizePage

import androidx.constraintlayout.widget.ConstraintLayout
import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.fonts.FontSizeRange
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.tools.throttleFirstSample
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent
import com.jakewharton.rxbinding2.widget.changeEvents
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_text_size_page.*
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlin.math.sqrt

class TextSizePageFragment : BaseFragment<TextSizePageContract.View, TextSizePageContract.Presenter>(),
    TextSizePageContract.View {

    companion object {}

    override val layoutId: Int? = R.layout.fragment_text_size_page
    override val presenter: TextSizePageContract.Presenter by inject()

    override fun onViewBound() {
        textSizeContainer.bottomSheet = activity!!.findViewById<ConstraintLayout>(R.id.bottomSheet)
        // The mapping below and in setTextSize both read this max, so the two stay inverse only
        // while they share it.
        textSize.max = 80
        // publish makes both branches share one listener on the seek bar; nothing flows until
        // connect is called.
        textSize
            .changeEvents()
            .publish()
            .apply {

                // Only user-driven progress passes, so setting progress from setTextSize does not
                // come back as a new pick; distinctUntilChanged drops repeated values before
                // throttling.
                filter(UserProgressChangeFilter.instance)
                    .cast(SeekBarProgressChangeEvent::class.java)
                    .map(ProgressValueMapper.instance)
                    .distinctUntilChanged()
                    .throttleFirstSample(75, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe {
                        // Progress maps quadratically onto font sizes from 20 to 250
                        val progress = it.toDouble().pow(2).div(textSize.max * textSize.max)
                        // Example with max 80: progress 40 gives 1600/6400 = 0.25, so the size is
                        // MIN plus a quarter of LENGTH, truncated toward zero.
                        val fontSize = (progress * FontSizeRange.LENGTH + FontSizeRange.MIN).toInt()
                        textSizeLabel.text = fontSize.toString()
                        presenter.onSizePick(fontSize)
                    }
                    .register(presenter)

                // Fires once when the drag ends, separately from the throttled size updates.
                filter(StopChangeFilter.instance)
                    .subscribe {
                        presenter.onStopPick()
                    }
                    .register(presenter)

                // Connect only after both branches have subscribed, or early events would reach
                // neither.
                connect().register(presenter)
            }
    }

    override fun setTextSize(size: Int) {
        // Inverse of the drag mapping. A size of MIN plus LENGTH/4 gives sqrt(6400 × 0.25) = 40.
        // Truncation can move a round trip down by one step, and a size below MIN yields NaN,
        // which converts to 0.
        textSize.progress =
                (sqrt((textSize.max * textSize.max) * ((size.toDouble() - FontSizeRange.MIN) / FontSizeRange.LENGTH))).toInt()
        textSizeLabel.text = size.toString()
    }

}
