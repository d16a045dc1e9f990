/*
 * Adds TabLayout listeners that pass only one kind of callback to a lambda: doOnPageSelected
 * reacts when a new tab is selected, and doOnPageReSelected reacts when the already selected tab
 * is tapped again.
 */
package com.obvavo.beam.extensions

import com.google.android.material.tabs.TabLayout

/**
 * The listener object is not returned, so callers cannot later remove it on its own.
 */
inline fun TabLayout.doOnPageSelected(crossinline action: (tab: TabLayout.Tab) -> Unit) =
    this.addOnTabSelectedListener(
        object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                action(tab)
            }
        }
    )

inline fun TabLayout.doOnPageReSelected(crossinline action: (tab: TabLayout.Tab) -> Unit) =
    this.addOnTabSelectedListener(
        object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                action(tab)
            }
            override fun onTabSelected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        }
    )
