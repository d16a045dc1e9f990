/*
 * Checks that a draft made from a tutorial and a products source takes the tutorial's key as
 * templateId, an empty name and a width-by-height ratio. It also checks that the draft gives back
 * an equal source and comes out of a Parcel equal to itself.
 */
package com.obvavo.beam.models.database

import android.os.Parcel
import com.obvavo.beam.models.local.ProductsSourceInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DraftTest {

    @Test
    fun draftFromBeamTakesItsTemplateKeyAndSurvivesAParcel() {
        val source = ProductsSourceInfo(AutoFunnelInfo("f1", "sales"), false, "shop")
        val draft = Draft.createFrom(Tutorial(key = "T1", width = 1080, height = 1920), source)
        assertEquals("T1", draft.templateId)
        assertEquals("", draft.name)
        assertEquals("1080x1920", draft.ratio)
        // reopened in the editor, the draft keeps its funnel and the funnel's type
        assertEquals(source, ProductsSourceInfo.createFrom(draft))

        val parcel = Parcel.obtain()
        draft.writeToParcel(parcel, 0)
        // Rewinding to 0 lets createFromParcel read from the start of what was written.
        parcel.setDataPosition(0)
        assertEquals(draft, Draft.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }
}
