/*
 * Hosts a text editor for a share description, with a bottom sheet of add-content pages below it,
 * and keeps the soft keyboard and the sheet from being open together. The presenter drives it
 * through the contract: loadBottomSheet attaches the root page, showBottomSheet and
 * hideBottomSheet toggle the sheet, and addLink and addDescription insert picked content. Touching
 * the editor runs showKeyboard, which collapses the sheet. Each collapse pops the top back-stack
 * page and reopens the keyboard. One shared disposable holds the pending 300 ms delay, so starting
 * a new delay cancels the old one.
 */
package com.obvavo.beam.presentation.share.description

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.share.description.chooseItemsToAdd.ChooseItemsToAddFragment
import com.obvavo.beam.presentation.share.description.marketingSlogan.MarketingSloganFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_share_description.*

import org.koin.android.ext.android.inject

class ShareDescriptionActivity :
        BaseActivity<ShareDescriptionContract.View, ShareDescriptionContract.Presenter>(),
        ShareDescriptionContract.View {

  override val layoutId = R.layout.activity_share_description

  override val presenter: ShareDescriptionContract.Presenter by inject()

  private val inputMethodManager: InputMethodManager by lazy {
    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
  }

  /**
   * Set by onResume and cleared by onPause, so hideBottomSheet skips back-stack pops while the
   * activity is not resumed.
   */
  private var isResumed = false

  private lateinit var sheetBehavior: BottomSheetBehavior<View>

  /**
   * Holds whichever 300 ms timer is pending, from showBottomSheet or showKeyboard; each disposes
   * the previous one before replacing it, and onDestroy disposes the last.
   */
  private var disposable: Disposable = Disposables.empty()

  override fun onViewBound() {
    setupActionBar(R.string.description)
    descriptionView.setOnTouchListener(touchListener)
    descriptionViewTextInputEditText.setOnTouchListener(touchListener)

    setupBottomSheet()
  }

  /**
   * Returning false leaves the touch unconsumed, so the view still handles it normally after the
   * keyboard is requested.
   */
  private val touchListener = View.OnTouchListener { _, event ->
    if (event.action == MotionEvent.ACTION_DOWN) showKeyboard(); false
  }

  private fun setupBottomSheet() {
    sheetBehavior = BottomSheetBehavior.from(bottomSheetFragmentView)
    sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

    sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

      override fun onStateChanged(view: View, state: Int) {
        // Collapsing by drag, back press or code all lands here, removing the top back-stack page
        // and giving focus back to the editor.
        if (state == BottomSheetBehavior.STATE_COLLAPSED) {
          supportFragmentManager.popBackStackImmediate()
          showKeyboard()
        }
      }

      override fun onSlide(view: View, offset: Float) {
        // Bottom padding follows the sheet, less the add-content bar: a sheet 800 px tall at
        // offset 0.5 gives 400 px, and with a 100 px bar the padding is 300. Negative results are
        // clamped to 0.
        val pxToTranslate = view.height * offset
        val paddingBottom = Math.max(0.0f, pxToTranslate - addContentView.height).toInt()
        contentView.setPadding(contentView.paddingLeft, contentView.paddingTop,
                contentView.paddingRight, paddingBottom)
      }
    })

    addContentView.setOnClickListener { presenter.onAddContentClick() }
  }

  override fun showBottomSheet() {
    setAddContentVisible(false)
    // Pan mode while the sheet is up; showKeyboard switches back to resize mode.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    // When nothing has focus, a new throwaway View supplies the token.
    inputMethodManager.hideSoftInputFromWindow((currentFocus
            ?: View(activity)).windowToken, 0)

    disposable.dispose()
    // Expansion waits 300 ms after the keyboard is asked to hide.
    disposable = Observable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED }
  }

  override fun hideBottomSheet() {
    if (isResumed) {
      supportFragmentManager.popBackStackImmediate()
      sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }
  }

  override fun onResume() {
    super.onResume()
    descriptionView.selectEnd()
    isResumed = true
  }

  override fun onPause() {
    super.onPause()
    isResumed = false
  }

  override fun onBackPressed() {
    // Back first pops a pushed sheet page, then collapses an expanded sheet, and only then closes
    // the screen.
    if (supportFragmentManager.backStackEntryCount > 0) {
      super.onBackPressed()
    } else {
      if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
        hideBottomSheet()
      } else {
        finish()
      }
    }
  }

  override fun loadBottomSheet(hasFunnel: Boolean) {
    setAddContentVisible(true)
    addMaterialsTitle.setText(if (hasFunnel) R.string.add_materials_to_description
    else R.string.add_catchy_marketing_slogan)

    val transaction = supportFragmentManager.beginTransaction()
    (if (hasFunnel) ChooseItemsToAddFragment()
    else MarketingSloganFragment().apply {
      arguments = Bundle().apply { putBoolean("hidBackArrow", true) }
    })
            .let { transaction.add(R.id.bottomSheetFragmentId, it).commitAllowingStateLoss() }
  }

  /**
   * Pushed pages are recorded on the back stack under their class name, so a collapse or back
   * press returns to the page beneath.
   */
  fun addBottomSheetPage(page: Fragment) {
    supportFragmentManager.beginTransaction()
            .addToBackStack(page::class.java.name)
            .add(R.id.bottomSheetFragmentId, page).commit()
  }

  override fun addLink(link: String) {
    // If the character before the cursor is not a space, a space is appended at the end of the
    // text, not at the cursor.
    if (descriptionViewTextInputEditText.selectionStart > 0) {
      (descriptionViewTextInputEditText.text!!.subSequence(Math.max(0, descriptionViewTextInputEditText.selectionStart - 1),
              descriptionViewTextInputEditText.selectionStart).toString() != " ")
            .let { if (it) descriptionViewTextInputEditText.text!!.insert(descriptionViewTextInputEditText.length(), " ") }
    }

    // The link is dropped when it exceeds the remaining length or a link already exists, though
    // the space above may already have been added.
    if (descriptionView.textLengthLeft < link.length || descriptionViewTextInputEditText.currentLink != null) return

    with(descriptionViewTextInputEditText) {
      setSelection(selectionEnd)
      addLink(link)
    }
  }

  override fun addDescription(description: String) {
    // Inserts at the selection start without replacing any selected text.
    descriptionViewTextInputEditText.text!!.insert(descriptionViewTextInputEditText.selectionStart, description)
  }

  private fun setAddContentVisible(visible: Boolean) {
    addContentView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
  }

  override fun finishWithResult(description: String) {
    // The text is returned with RESULT_OK under the "description" extra.
    Intent().apply { putExtra("description", description) }
            .also { setResult(Activity.RESULT_OK, it) }
    finish()
  }

  fun showKeyboard() {
    sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    descriptionView.focusInput()
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    inputMethodManager.showSoftInput(currentFocus, 0)

    // The add-content bar reappears after 300 ms only once loadBottomSheet has attached a page.
    if (supportFragmentManager.findFragmentById(R.id.bottomSheetFragmentId) != null) {
      disposable.dispose()
      disposable = Observable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
              .subscribe { setAddContentVisible(true) }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.done_menu, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
    R.id.doneItem -> {
      presenter.doneClick(); true
    }
    else -> super.onOptionsItemSelected(item)
  }

  override fun onDestroy() {
    super.onDestroy()
    disposable.dispose()
  }

  /**
   * Reads and writes go straight through to descriptionView.
   */
  override var description: String
    get() = descriptionView.description
    set(value) {
      descriptionView.description = value
    }
}
