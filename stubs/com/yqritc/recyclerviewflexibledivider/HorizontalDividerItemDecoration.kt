// Stand-in for recyclerview-flexibledivider (not served): dividers below the rows of a vertical list.
package com.yqritc.recyclerviewflexibledivider

import android.content.Context

class HorizontalDividerItemDecoration private constructor(builder: Builder) : FlexibleDividerDecoration(builder, true) {
    class Builder(context: Context?) : FlexibleDividerDecoration.Builder<Builder>(context) {
        fun build() = HorizontalDividerItemDecoration(this)
    }
}
