/*
 * Builds the image editor's tabs from constructor flags: Image and Filters always come first, then
 * Unsplash, Products and Etsy are appended when enabled. Titles and fragments live in two parallel
 * lists built in the same order, so getItem, getCount and getPageTitle index them alike. Every
 * page except Products gets the background flag in its arguments; Products gets an analytics event
 * type instead.
 */
package com.obvavo.beam.presentation.editor.pagers

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obvavo.beam.R
import com.obvavo.beam.presentation.editor.imageElement.etsy.page.EtsyPageFragment
import com.obvavo.beam.presentation.editor.imageElement.imageFilterPage.ImageFilterPageFragment
import com.obvavo.beam.presentation.editor.imageElement.imageSelectPage.ImageSelectPageFragment
import com.obvavo.beam.presentation.editor.imageElement.unsplash.page.UnsplashPageFragment
import com.obvavo.beam.presentation.editor.products.ProductsPageFragment
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.tools.HasId

class ImageAdapter(
    private val context: Context,
    private val background: Boolean,
    unsplashEnabled: Boolean,
    etsyEnabled: Boolean,
    private val showProducts: Boolean,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm), HasId {

    /**
     * Reassigned in init; it must keep the same order and length as fragments.
     */
    private var titles = listOf(
        R.string.image,
        R.string.filters
    )

    /**
     * These fragments are created once, when the adapter is built, and getItem returns the same
     * instances each time.
     */
    private var fragments = listOf<Fragment>(
        ImageSelectPageFragment().apply {
            arguments = Bundle().apply {
                putBoolean("background", background)
            }
        },
        ImageFilterPageFragment().apply {
            arguments = Bundle().apply {
                putBoolean("background", background)
            }
        }
    )

    /**
     * The order of appending decides tab positions: with Unsplash off and Products and Etsy on
     * there are four pages, with Products at position 2 and Etsy at 3.
     */
    init {
        if (unsplashEnabled) {
            titles = titles.plus(R.string.unsplash)
            fragments = fragments.plus(UnsplashPageFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("background", background)
                }
            })
        }
        if (showProducts) {
            titles = titles.plus(R.string.products)
            fragments = fragments.plus(ProductsPageFragment().apply {
                arguments = Bundle().apply {
                    // Background editing logs as EDITOR_BACKGROUND; any other image editing logs
                    // as EDITOR_IMAGE.
                    putSerializable("key_event_type", when (background) {
                        true -> EventType.EDITOR_BACKGROUND
                        else -> EventType.EDITOR_IMAGE
                    })
                }
            })
        }
        if (etsyEnabled) {
            titles = titles.plus(R.string.etsy)
            fragments = fragments.plus(EtsyPageFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("background", background)
                }
            })
        }
    }

    /**
     * Appends showProducts, as "true" or "false", to the HasId id, so the flag becomes part of the
     * id.
     */
    override fun getId(): String {
        return "${super.getId()}$showProducts"
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): String {
        return context.getString(titles[position])
    }
}
