/*
 * Tests changeText on a text layer built from a one-layer Lottie document, where the line height
 * starts at 1.2 times the size.
 */
package com.obvavo.beam.extensions

import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.layers.TextLayer
import org.junit.Assert.assertEquals
import org.junit.Test

class TextLayerKtTest {
    /**
     * $text is put into the JSON as is, so "\\r" in the Kotlin source becomes the JSON escape for
     * a carriage return, the line break of the text.
     */
    private fun textLayer(text: String, size: Int) = LottieAnimationParser().deserializeAnimation("""{"w":1080,"h":1080,"layers":[
      {"ty":5,"ind":1,"nm":"edit_text","ks":{},"t":{"d":{"k":[{"s":{"t":"$text","s":$size,"lh":${size * 6 / 5},"f":"Roboto-Bold"},"t":0}]}}}]}""")
        .layers[0] as TextLayer

    @Test
    fun longerTextShrinksTheFontDownToAFloorAndNeverGrowsIt() {
        val layer = textLayer("Sale", 100)
        layer.changeText("Big sale")
        assertEquals("Big sale", layer.text().text)
        // Going from 4 to 8 characters takes the size from 100 to 50, and the line height follows
        // at 1.2 times, which is 60.
        assertEquals(50.0, layer.text().size!!, 1e-4)
        assertEquals(60.0, layer.text().lineHeight!!, 1e-4)

        layer.changeText("Everything must go, big sale today")
        // The long text would go smaller but stops at 30, and the short text that follows leaves
        // 30 rather than growing.
        assertEquals(30.0, layer.text().size!!, 1e-4)
        layer.changeText("Go")
        assertEquals(30.0, layer.text().size!!, 1e-4)

        val twoLines = textLayer("Summer\\rSale", 100)
        twoLines.changeText("Hot deals")
        // From a two-line original the size ends at 40, and the line height keeps the 1.2 ratio at
        // 48.
        assertEquals(40.0, twoLines.text().size!!, 1e-4)
        assertEquals(48.0, twoLines.text().lineHeight!!, 1e-4)

        val untouched = textLayer("Sale", 100)
        // Passing false changes only the text and keeps the size.
        untouched.changeText("Big sale", false)
        assertEquals(100.0, untouched.text().size!!, 1e-4)
        assertEquals("Big sale", untouched.text().text)
    }
}
