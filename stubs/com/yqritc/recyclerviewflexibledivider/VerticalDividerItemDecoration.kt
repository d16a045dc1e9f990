// Stand-in for recyclerview-flexibledivider (not served): dividers to the right of the items of a horizontal list.
package com.yqritc.recyclerviewflexibledivider

import android.content.Context

class VerticalDividerItemDecoration private constructor(builder: Builder) : FlexibleDividerDecoration(builder, false) {
    class Builder(context: Context?) : FlexibleDividerDecoration.Builder<Builder>(context) {
        fun build() = VerticalDividerItemDecoration(this)
    }
}
