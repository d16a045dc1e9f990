// Replacement server (the originals can't be had here): one small HTTP server on 127.0.0.1:8089 that stands in
// for the Beam REST API (/beam/), the GR REST API's multimedia upload (/gr/v3/), Etsy's API with OAuth 1.0a
// (/etsy/v2/), Twitter's media upload (/twitter/1.1/media/upload.json), the plain help and legal pages (/pages/)
// and the Unsplash photo files (/unsplash/). It answers from server_data.json beside it and from what the app sent.
package replacement

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.lang.management.ManagementFactory
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.management.ObjectName
import javax.management.StandardMBean

object ReplacementServer {
    const val PORT = 8089

    /** Robolectric loads this class once per sandbox: the running server and its state live in the JVM's MBean server. */
    interface StateMBean {
        val map: MutableMap<String, Any>
    }

    private class State(override val map: MutableMap<String, Any>) : StateMBean

    private val jmx = ManagementFactory.getPlatformMBeanServer()
    private val stateName = ObjectName("replacement:type=ReplacementServer")

    @Suppress("UNCHECKED_CAST")
    private val state: MutableMap<String, Any>
        get() = synchronized(jmx) {
            if (!jmx.isRegistered(stateName)) jmx.registerMBean(StandardMBean(State(ConcurrentHashMap()), StateMBean::class.java), stateName)
            jmx.getAttribute(stateName, "Map") as MutableMap<String, Any>
        }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> shared(key: String, make: () -> T): T = state.getOrPut(key, make) as T

    private val paid get() = shared("paid") { ConcurrentHashMap.newKeySet<String>() }
    /** Tokens this server issued: GR authorizations and Etsy OAuth tokens, each to what it stands for. */
    private val tokens get() = shared("tokens") { ConcurrentHashMap<String, String>() }
    private val uploads get() = shared("uploads") { ConcurrentHashMap<String, MutableMap<String, Any>>() }

    /**
     * Starts the server once per JVM (later calls find it running); each call also forgets what earlier tests left
     * (paid users, issued tokens, uploads), so a test calls it first.
     */
    @JvmStatic
    fun start() = synchronized(jmx) {
        listOf("paid", "tokens", "uploads").forEach { state.remove(it) }
        if (state["server"] == null) state["server"] = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
            createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            executor = Executors.newCachedThreadPool { Thread(it, "replacement-server").apply { isDaemon = true } }
            start()
        }
    }

    /** The purchase check answers "free" to everyone: only a test's own call makes a user paid. */
    @JvmStatic
    fun setPaid(uid: String) {
        paid += uid
    }

    /** What was uploaded to GR files: file id to its `name`, `bytes` and the `funnel` it was linked to. */
    @JvmStatic
    fun uploads(): Map<String, Map<String, Any>> = uploads

    private val data: JsonObject by lazy {
        JsonParser.parseReader(ReplacementServer::class.java.getResourceAsStream("server_data.json")!!.reader()).asJsonObject
    }

    private class Reply(val code: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json")

    private fun json(code: Int, body: JsonElement) = Reply(code, body.toString().toByteArray(), "application/json; charset=utf-8")

    private fun status(code: Int) = json(code, JsonObject().apply { addProperty("code", code) })

    private class Request(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: ByteArray) {
        val text get() = String(body)
    }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().let(::form).toMutableMap()
        val headers = exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.first() }
        val request = Request(exchange.requestMethod, exchange.requestURI.path, query, headers, exchange.requestBody.readBytes())
        val reply = try {
            val path = request.path
            when {
                path.startsWith("/beam/") -> beam(path.removePrefix("/beam/"), request)
                path.startsWith("/gr/v3/") -> grRest(path.removePrefix("/gr/v3/"), request)
                else -> status(404)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            status(500)
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
    }

    private fun form(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=').let(::decode) to it.substringAfter('=', "").let(::decode) }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    // Beam REST API

    private val accounts get() = data.getAsJsonArray("grAccounts").map { it.asJsonObject }

    private fun account(email: String?) = accounts.firstOrNull { it["email"].asString.equals(email, ignoreCase = true) }

    private fun JsonObject.flag(name: String) = get(name)?.asBoolean == true

    private fun JsonObject.list(name: String) = getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

    private fun JsonObject.only(vararg names: String) = JsonObject().also { o -> names.forEach { o.add(it, get(it) ?: JsonNull.INSTANCE) } }

    private fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach(::add) }

    /** The claims of an unsigned JWT (the ID tokens of the Auth stand-in), or null when it is none or has expired. */
    private fun claims(token: String?): JsonObject? = runCatching {
        JsonParser.parseString(String(Base64.getUrlDecoder().decode(token!!.split('.')[1]))).asJsonObject
    }.getOrNull()?.takeIf { (it["exp"]?.asLong ?: 0) > System.currentTimeMillis() / 1000 }

    private fun unsignedJwt(claims: JsonObject) = listOf(JsonObject().apply { addProperty("alg", "none") }, claims)
        .joinToString(".", postfix = ".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toString().toByteArray()) }

    private fun beam(endpoint: String, request: Request): Reply {
        when (endpoint) {
            "v1/getresponse_login" -> {
                val body = JsonParser.parseString(request.text).asJsonObject
                val account = account(body["username"]?.asString)
                return when {
                    account == null || account["password"].asString != body["password"]?.asString -> status(401)
                    account.flag("freemium") -> status(403)
                    account.flag("emailInUse") -> status(406)
                    account.flag("subUser") -> status(409)
                    else -> json(200, JsonObject().apply {
                        addProperty("token", unsignedJwt(JsonObject().apply {
                            addProperty("uid", account["uid"].asString)
                            addProperty("iat", System.currentTimeMillis() / 1000)
                        }))
                    })
                }
            }
            "v1/getresponse_email_check" ->
                return json(200, JsonObject().apply { addProperty("isGrUser", account(request.query["email"]) != null) })
        }
        val claims = claims(request.headers["token"]) ?: return status(401)
        val uid = (claims["user_id"] ?: claims["sub"]).asString
        // The user's GR account: the one that signed in by GR login, else the one with the user's e-mail
        val account = accounts.firstOrNull { it["uid"].asString == uid } ?: account(claims["email"]?.takeIf { !it.isJsonNull }?.asString)
        if (endpoint == "v1/subscription_status") return json(200, JsonObject().apply {
            addProperty("subscriptionState", if (uid in paid) "paid" else "free")
            addProperty("hasAutoFunnels", account?.list("funnels")?.isNotEmpty() == true)
        })
        account ?: return status(403)
        val funnel = request.query["autofunnel_id"]?.let { id -> account.list("funnels").firstOrNull { it["autofunnelId"].asString == id } ?: return status(404) }
        return when (endpoint) {
            "v1/getresponse_token" -> json(200, JsonObject().apply {
                addProperty("authorization", "api-key " + UUID.randomUUID().toString().also { tokens[it] = account["email"].asString })
            })
            "v1/getresponse_all_autofunnels" ->
                json(200, array(account.list("funnels").map { it.only("autofunnelId", "name", "status", "createdOn", "type") }))
            "v1/getresponse_autofunnel_details" ->
                json(200, funnel!!.only("autofunnelId", "type", "name", "status", "createdOn", "salesSettings", "webinar"))
            "v1/getresponse_autofunnel_landing_pages" -> json(200, array(funnel!!.list("landingPages").map { page ->
                page.deepCopy().apply { add("autofunnelId", funnel["autofunnelId"]) }
            }))
            "v1/getresponse_shops" ->
                json(200, array(account.list("shops").map { it.only("shopId", "name", "locale", "currency", "createdOn", "updatedOn") }))
            "v1/getresponse_products" -> {
                val shop = account.list("shops").firstOrNull { it["shopId"].asString == request.query["shop_id"] } ?: return status(404)
                val products = shop.list("products")
                val size = data["productsPerPage"].asInt
                val page = request.query["page"]?.toIntOrNull() ?: 0
                json(200, JsonObject().apply {
                    add("paging", JsonObject().apply {
                        addProperty("totalCount", products.size)
                        addProperty("totalPages", (products.size + size - 1) / size)
                        addProperty("currentPage", page)
                    })
                    add("result", array(products.drop(page * size).take(size)))
                })
            }
            "v1/getresponse_autofunnel_link_multimedia" -> {
                val fileId = JsonParser.parseString(request.text).asJsonObject["fileId"]?.asString
                val upload = uploads[fileId]?.takeIf { it["account"] == account["email"].asString } ?: return status(404)
                upload["funnel"] = funnel!!["autofunnelId"].asString
                status(200)
            }
            else -> status(404)
        }
    }

    // GR REST API: multimedia upload, authorized by the token v1/getresponse_token issued

    private fun grRest(endpoint: String, request: Request): Reply {
        val owner = tokens[request.headers["authorization"]?.removePrefix("api-key ")] ?: return status(401)
        if (endpoint != "multimedia/social-ads" || request.method != "POST") return status(404)
        val part = multipart(request).firstOrNull { it.name == "file" } ?: return status(400)
        val id = UUID.randomUUID().toString()
        val extension = part.fileName.substringAfterLast('.', "")
        uploads[id] = ConcurrentHashMap(mapOf("name" to part.fileName, "bytes" to part.bytes, "account" to owner))
        return json(201, JsonObject().apply {
            addProperty("fileId", id)
            addProperty("size", part.bytes.size)
            addProperty("name", part.fileName)
            addProperty("url", "http://127.0.0.1:$PORT/gr/v3/multimedia/$id.$extension")
            addProperty("extension", extension)
            addProperty("type", part.type.substringBefore('/'))
        })
    }

    private class Part(val name: String, val fileName: String, val type: String, val bytes: ByteArray)

    /** The parts of a multipart/form-data body. */
    private fun multipart(request: Request): List<Part> {
        val boundary = request.headers["content-type"].orEmpty().substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return emptyList()
        // ISO-8859-1 maps each byte to one char, so the parts' bytes come back unchanged
        val body = String(request.body, Charsets.ISO_8859_1)
        return body.split("--$boundary").drop(1).dropLast(1).map { raw ->
            val head = raw.substringBefore("\r\n\r\n")
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
            fun param(name: String) = Regex("$name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty()
            val type = head.lines().firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim().orEmpty()
            Part(param("name"), param("filename"), type, raw.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }
}
