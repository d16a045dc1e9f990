/*
 * Adds a horizontal divider decoration with the platinum color, divider size and a margin
 * resource, where a visibility provider decides which rows drop their divider. The adapter
 * overload builds that provider from item classes and then delegates to the general overload.
 */
package com.obvavo.beam.extensions

import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import net.idik.lib.slimadapter.SlimAdapter
import kotlin.reflect.KClass

fun RecyclerView.attachDefaultHorizontalDivider(adapter: SlimAdapter,
												vararg hideAfterSection: KClass<*>,
												@DimenRes
												marginRes: Int = R.dimen.divider_margin) =
		attachDefaultHorizontalDivider(visibilityProvider = { position, _ ->
			position >= 0 && position < adapter.itemCount && hideAfterSection.any {
				// The bounds check keeps getItem inside the adapter. For example, with one header
				// class passed, the divider at position 3 is hidden only if item 3 is an instance
				// of that class.
				it.java.isInstance(adapter.getItem(position))
			}
		}, marginRes = marginRes)

fun RecyclerView.attachDefaultHorizontalDivider(visibilityProvider: (Int, RecyclerView) -> Boolean,
												@DimenRes
												marginRes: Int = R.dimen.divider_margin) =
		addItemDecoration(
				HorizontalDividerItemDecoration.Builder(context)
						.visibilityProvider(
								visibilityProvider
						)
						.marginResId(marginRes)
						.colorResId(R.color.platinum)
						.sizeResId(R.dimen.divider)
						.build())
