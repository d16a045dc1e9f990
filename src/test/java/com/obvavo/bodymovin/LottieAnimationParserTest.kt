/*
 * Tests LottieAnimationParser round trips on one Lottie JSON that holds a text, image, solid, null
 * and shape layer, plus assets, fonts and extra keys. An untouched animation must serialize to the
 * exact string JSONObject produces from the input, so key order and number forms survive. Edits
 * made on the model must land at their JSON places, while keys nobody touched stay as they were. A
 * layer serialized and read back must share nothing with the original.
 */
package com.obvavo.bodymovin

import com.obvavo.bodymovin.models.animation.Font
import com.obvavo.bodymovin.models.layers.ImageLayer
import com.obvavo.bodymovin.models.layers.NullLayer
import com.obvavo.bodymovin.models.layers.ShapeLayer
import com.obvavo.bodymovin.models.layers.SolidLayer
import com.obvavo.bodymovin.models.layers.TextLayer
import com.obvavo.bodymovin.models.properties.ColorShape
import com.obvavo.bodymovin.models.properties.GroupShape
import com.obvavo.bodymovin.models.properties.HexColor
import com.obvavo.bodymovin.models.transforms.AnimationTransformValue
import com.obvavo.bodymovin.models.transforms.DimensionTransformValue
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class LottieAnimationParserTest {

    private val parser = LottieAnimationParser()

    private val json = JSONObject("""{"v":"5.1.7","fr":30,"ip":0,"op":60,"w":1080,"h":1080,"nm":"demo","meta":{"g":"x"},
      "assets":[{"id":"image_0","w":400,"h":300,"u":"images/","p":"img_0.png","e":0}],
      "fonts":{"list":[{"fName":"Roboto-Bold","fFamily":"Roboto","fStyle":"Bold","ascent":75.5}]},"chars":[],
      "layers":[
       {"ty":5,"ind":1,"nm":"edit_text","ip":0,"op":60,"st":0,"zz":1,"ks":{"p":{"a":0,"k":[540,540,0]},"o":{"a":0,"k":100}},
        "t":{"d":{"k":[{"s":{"t":"Hello","s":60,"lh":72,"f":"Roboto-Bold","fc":[1,0,0],"j":2},"t":0}]},"m":{"g":1},"a":[]}},
       {"ty":2,"ind":2,"nm":"edit_bg","refId":"image_0","parent":4,"ip":0,"op":60,
        "ks":{"p":{"a":1,"k":[{"t":0,"s":[0,0,0],"e":[100,50,0],"i":{"x":0.8,"y":1}},{"t":10}]},"s":{"a":0,"k":[50,50,100]}}},
       {"ty":1,"ind":3,"nm":"bg","sc":"#00ff00","sw":1080,"sh":1080,"ip":0,"op":60},
       {"ty":3,"ind":4,"nm":"slide_1","ip":0,"op":30.5,"ks":{}},
       {"ty":4,"ind":5,"nm":"edit_shape","ip":0,"op":60,"shapes":[{"ty":"gr","nm":"g","it":[
         {"ty":"rc","s":{"a":0,"k":[10,10]}},{"ty":"fl","c":{"a":0,"k":[0,0,1,1]},"o":{"a":0,"k":100}},{"ty":"tr"}]}]}
      ]}""")

    @Test
    fun unchangedAnimationIsWrittenBackAsRead() {
        val animation = parser.deserializeAnimation(json.toString())
        // Compared with json.toString() rather than the literal, because JSONObject drops the
        // literal's whitespace and line breaks.
        assertEquals(json.toString(), parser.serializeAnimation(animation))
        assertEquals(30.0, animation.frameRate)
        // Layer order and the ind values are kept as read.
        assertEquals(listOf(1, 2, 3, 4, 5), animation.layers.map { it.index })
    }

    @Test
    fun editsAreWrittenAndUnknownKeysKept() {
        // The byte-array overload reads the same JSON.
        val animation = parser.deserializeAnimation(json.toString().toByteArray())
        val text = (animation.layers[0] as TextLayer).textData!!.document!!.k!![0].textElement!!
        assertEquals(HexColor(1f, 0f, 0f), text.fontColor)
        // \r is the line break inside Lottie text; it must be written back just as it was set.
        text.text = "Bye\rnow"
        text.size = 40.0
        text.fontColor = HexColor(0.2f, 0.4f, 0.6f, 1f)
        (animation.layers[0].transform!!.position as DimensionTransformValue).values!!.x += 10.0
        val image = animation.layers[1] as ImageLayer
        val move = image.transform!!.position as AnimationTransformValue
        // Frame 5 is halfway between the keyframes at 0 and 10, and x goes from 0 to 100, so the
        // value is 50.
        assertEquals(50.0, move.getValueAt(5.0).x, 1e-9)
        // The end y becomes 50 + 5 = 55, checked below as [100,55,0].
        move.values!!.first().let { (it as com.obvavo.bodymovin.models.transforms.DimensionTransformAnimation).e.y += 5.0 }
        (animation.layers[2] as SolidLayer).solidColor = "#123456"
        val fill = ((animation.layers[4] as ShapeLayer).shapes[0] as GroupShape).it!![1] as ColorShape
        assertEquals(HexColor(0f, 0f, 1f, 1f), fill.color!!.value)
        fill.color!!.value = HexColor(1f, 1f, 0f, 1f)
        animation.assets[0].imagePath = "file:///data/"
        // Family Lato, style Regular, name Lato-Regular; the other fields are left null.
        animation.fonts.fontsList += Font(null, null, null, "Lato", null, "Regular", "Lato-Regular", null)
        // A null chars list drops the key from the output.
        animation.chars = null
        animation.layers[3].name = "slide_x"

        val out = JSONObject(parser.serializeAnimation(animation))
        val layers = out.getJSONArray("layers")
        val doc = layers.getJSONObject(0).getJSONObject("t").getJSONObject("d").getJSONArray("k").getJSONObject(0).getJSONObject("s")
        assertEquals("Bye\rnow", doc.getString("t"))
        assertEquals(40.0, doc.getDouble("s"), 0.0)
        // The new colour carries an alpha, so four components are written where the input had
        // three.
        assertEquals("[0.2,0.4,0.6,1]", doc.getJSONArray("fc").toString())
        assertEquals(2, doc.getInt("j"))
        // zz here, and e, ascent and meta below, were never set through the model, yet they must
        // come out unchanged.
        assertEquals(1, layers.getJSONObject(0).getInt("zz"))
        // 540 + 10 from the position edit above.
        assertEquals("[550,540,0]", layers.getJSONObject(0).getJSONObject("ks").getJSONObject("p").getJSONArray("k").toString())
        val key = layers.getJSONObject(1).getJSONObject("ks").getJSONObject("p").getJSONArray("k").getJSONObject(0)
        assertEquals("[100,55,0]", key.getJSONArray("e").toString())
        // The keyframe's in tangent survives the edit to its end value.
        assertEquals(0.8, key.getJSONObject("i").getDouble("x"), 0.0)
        assertEquals("#123456", layers.getJSONObject(2).getString("sc"))
        assertEquals(1080, layers.getJSONObject(2).getInt("sw"))
        assertEquals("slide_x", layers.getJSONObject(3).getString("nm"))
        val items = layers.getJSONObject(4).getJSONArray("shapes").getJSONObject(0).getJSONArray("it")
        assertEquals("[1,1,0,1]", items.getJSONObject(1).getJSONObject("c").getJSONArray("k").toString())
        assertEquals("rc", items.getJSONObject(0).getString("ty"))
        assertEquals("tr", items.getJSONObject(2).getString("ty"))
        assertEquals("file:///data/", out.getJSONArray("assets").getJSONObject(0).getString("u"))
        assertEquals(0, out.getJSONArray("assets").getJSONObject(0).getInt("e"))
        val fonts = out.getJSONObject("fonts").getJSONArray("list")
        assertEquals(75.5, fonts.getJSONObject(0).getDouble("ascent"), 0.0)
        assertEquals("Lato", fonts.getJSONObject(1).getString("fFamily"))
        assertFalse(out.has("chars"))
        assertEquals("x", out.getJSONObject("meta").getString("g"))

        val back = parser.deserializeAnimation(out.toString())
        // Reading the output back gives the same layer types; layer 3 has ty 3, so it is a
        // NullLayer.
        assertEquals(listOf(TextLayer::class, ImageLayer::class, SolidLayer::class, NullLayer::class, ShapeLayer::class),
            back.layers.map { it::class })
        assertEquals("Lato-Regular", back.fonts.fontsList[1].fontName)
        // op 30.5 is kept as a fraction, not cut to 30.
        assertEquals(30.5f, back.layers[3].outPoint)
    }

    @Test
    fun layerCopyIsIndependent() {
        val layer = parser.deserializeAnimation(json.toString()).layers[0] as TextLayer
        // Serializing the layer and reading it back gives the copy; changing the copy's text must
        // leave the original at Hello.
        val copy = parser.deserializeLayer(parser.serializeLayer(layer)) as TextLayer
        copy.textData!!.document!!.k!![0].textElement!!.text = "Copy"
        assertEquals("Hello", layer.textData!!.document!!.k!![0].textElement!!.text)
        // Reads a single asset from its own JSON.
        assertEquals("image_0", parser.deserializeAsset("""{"id":"image_0","w":4,"h":3,"u":"","p":"a.png"}""").id)
    }
}
