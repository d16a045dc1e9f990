// Stand-in for the way to Facebook's Graph servers: under Robolectric, the start command and the
// tests load this shadow of the served SDK's GraphRequest. The connection it makes for a batch of
// requests carries the answers of the Graph API replacement (GraphReplacement); the SDK reads them
// as it reads a server's (one request: its body and HTTP status; several: the batch array).
package com.facebook

import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

@Implements(GraphRequest::class)
class ShadowGraphRequest {
    companion object {
        @JvmStatic
        @Implementation
        fun toHttpConnection(requests: GraphRequestBatch): HttpURLConnection {
            val answers = requests.requests.map { GraphReplacement.answer(it) }
            return if (answers.size == 1) AnsweredConnection(answers[0].status, answers[0].body.toString())
            else AnsweredConnection(200, JSONArray(answers.map { JSONObject().put("code", it.status).put("body", it.body.toString()) }).toString())
        }
    }

    private class AnsweredConnection(private val status: Int, private val body: String) :
        HttpURLConnection(URL("https://graph.facebook.com/")) {
        override fun connect() = Unit
        override fun disconnect() = Unit
        override fun usingProxy() = false
        override fun getResponseCode() = status
        override fun getInputStream(): InputStream = ByteArrayInputStream(body.toByteArray())
        override fun getErrorStream(): InputStream? = if (status >= 400) getInputStream() else null
    }
}
