// Replacement server (the originals can't be had here): one small HTTP server on 127.0.0.1:8089 that stands in
// for the Beam REST API (/beam/), the GR REST API's multimedia upload (/gr/v3/), Etsy's API with OAuth 1.0a
// (/etsy/v2/), Twitter's media upload (/twitter/1.1/media/upload.json), the plain help and legal pages (/pages/),
// the product pictures (/images/) and the Unsplash photo files (/unsplash/). It answers from server_data.json beside it and from what the app sent.
package replacement

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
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
    /** The GR authorizations this server issued, each to its account's e-mail. */
    private val tokens get() = shared("tokens") { ConcurrentHashMap<String, String>() }
    private val uploads get() = shared("uploads") { ConcurrentHashMap<String, MutableMap<String, Any>>() }

    /**
     * Starts the server once per JVM (later calls find it running); each call also forgets what earlier tests left
     * (paid users, issued tokens, uploads, Twitter media), so a test calls it first.
     */
    @JvmStatic
    fun start() = synchronized(jmx) {
        listOf("paid", "tokens", "uploads", "oauth", "media").forEach { state.remove(it) }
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

    private class Reply(val code: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json", val location: String? = null)

    private fun json(code: Int, body: JsonElement) = Reply(code, body.toString().toByteArray(), "application/json; charset=utf-8")

    private fun status(code: Int) = json(code, JsonObject().apply { addProperty("code", code) })

    private class Request(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: ByteArray) {
        val text get() = String(body)
    }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().let(::form)
        val headers = exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.first() }
        val request = Request(exchange.requestMethod, exchange.requestURI.path, query, headers, exchange.requestBody.readBytes())
        val reply = try {
            val path = request.path
            when {
                path.startsWith("/beam/") -> beam(path.removePrefix("/beam/"), request)
                path.startsWith("/gr/v3/multimedia/") && request.method == "GET" ->
                    uploads[path.substringAfterLast('/').substringBefore('.')]?.let { Reply(200, it["bytes"] as ByteArray, "application/octet-stream") } ?: status(404)
                path.startsWith("/gr/v3/") -> grRest(path.removePrefix("/gr/v3/"), request)
                path == "/etsy/oauth/signin" -> etsySignIn(request)
                path.startsWith("/etsy/v2/") -> etsy(path.removePrefix("/etsy/v2/"), request)
                path == "/twitter/1.1/media/upload.json" -> twitterUpload(request)
                path.startsWith("/pages/") -> file("pages", path.removePrefix("/pages/"), "text/html; charset=utf-8")
                path.startsWith("/images/") -> file("images", path.removePrefix("/images/"), "image/png")
                path.startsWith("/unsplash/") -> file("unsplash", path.removePrefix("/unsplash/"), "image/png")
                else -> status(404)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            status(500)
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        reply.location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
    }

    /** The files shipped beside this server (pages and pictures). */
    private fun file(folder: String, name: String, type: String): Reply {
        val bytes = name.takeIf { it.matches(Regex("[A-Za-z0-9_-]+\\.[a-z]+")) }
            ?.let { ReplacementServer::class.java.getResourceAsStream("$folder/$it")?.use { stream -> stream.readBytes() } }
        return if (bytes == null) status(404) else Reply(200, bytes, type)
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

    // Etsy's API with OAuth 1.0a (HMAC-SHA1), for the consumer key and secret in the data

    private val etsyData get() = data.getAsJsonObject("etsy")
    /** OAuth tokens this server issued: token to its `secret`, `kind` (request or access), `user`, `callback`, `verifier`. */
    private val oauth get() = shared("oauth") { ConcurrentHashMap<String, MutableMap<String, String>>() }

    private fun etsyUser(login: String?) = etsyData.list("users").firstOrNull { it["login"].asString == login }

    private fun oauthEncode(value: String) = java.net.URLEncoder.encode(value, "UTF-8")
        .replace("+", "%20").replace("*", "%2A").replace("%7E", "~")

    private fun formReply(values: Map<String, String>) =
        Reply(200, values.entries.joinToString("&") { oauthEncode(it.key) + "=" + oauthEncode(it.value) }.toByteArray(), "application/x-www-form-urlencoded")

    private fun newToken() = UUID.randomUUID().toString().replace("-", "")

    /** The OAuth parameters of a request whose consumer key and signature are right, else null. */
    private fun signedParams(request: Request): Map<String, String>? {
        val params = request.headers["authorization"]?.takeIf { it.startsWith("OAuth ") }?.removePrefix("OAuth ")
            ?.split(",")?.map { it.trim() }?.filter { it.contains('=') }
            ?.associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=').trim('"')) } ?: return null
        if (params["oauth_consumer_key"] != etsyData["consumerKey"].asString) return null
        val tokenSecret = params["oauth_token"]?.let { oauth[it]?.get("secret") ?: return null }.orEmpty()
        // Only the Authorization header's parameters and the query go into the base string here: a
        // form-encoded body is left out, unlike OAuth 1.0a, which signs its parameters too.
        // oauth_timestamp and oauth_nonce are signed but never checked for age or reuse, whereas
        // Etsy's API rejects stale or repeated ones.
        val signed = (params - "oauth_signature").toList() + request.query.toList()
        val baseString = listOf(request.method, "http://${request.headers["host"]}${request.path}",
            signed.map { oauthEncode(it.first) to oauthEncode(it.second) }.sortedWith(compareBy({ it.first }, { it.second }))
                .joinToString("&") { "${it.first}=${it.second}" }).joinToString("&") { oauthEncode(it) }
        val mac = javax.crypto.Mac.getInstance("HmacSHA1")
        mac.init(javax.crypto.spec.SecretKeySpec("${oauthEncode(etsyData["consumerSecret"].asString)}&${oauthEncode(tokenSecret)}".toByteArray(), "HmacSHA1"))
        return params.takeIf { Base64.getEncoder().encodeToString(mac.doFinal(baseString.toByteArray())) == it["oauth_signature"] }
    }

    /** The browser step: Etsy's sign-in page; the user's login and password give the verifier, sent to the callback. */
    private fun etsySignIn(request: Request): Reply {
        val token = request.query["oauth_token"]
        val pending = oauth[token]?.takeIf { it["kind"] == "request" } ?: return status(400)
        val user = etsyUser(request.query["user"])?.takeIf { it["password"].asString == request.query["password"] }
            ?: return Reply(if (request.query.containsKey("user")) 401 else 200, ("<html><body><form method=\"get\">" +
                "<input type=\"hidden\" name=\"oauth_token\" value=\"$token\"><input name=\"user\">" +
                "<input name=\"password\" type=\"password\"><input type=\"submit\" value=\"Allow access\"></form></body></html>").toByteArray(),
                "text/html; charset=utf-8")
        pending["user"] = user["login"].asString
        pending["verifier"] = newToken()
        return Reply(302, location = "${pending["callback"]}?oauth_token=$token&oauth_verifier=${pending["verifier"]}")
    }

    private fun etsy(endpoint: String, request: Request): Reply {
        val params = signedParams(request) ?: return status(401)
        val token = params["oauth_token"]?.let { oauth[it] }
        when (endpoint) {
            "oauth/request_token" -> {
                val issued = newToken()
                oauth[issued] = ConcurrentHashMap(mapOf("secret" to newToken(), "kind" to "request", "callback" to (params["oauth_callback"] ?: return status(400))))
                return formReply(mapOf("login_url" to "http://127.0.0.1:$PORT/etsy/oauth/signin?oauth_token=$issued",
                    "oauth_token" to issued, "oauth_token_secret" to oauth[issued]!!["secret"]!!, "oauth_callback_confirmed" to "true"))
            }
            "oauth/access_token" -> {
                if (token?.get("kind") != "request" || token["verifier"] == null || token["verifier"] != params["oauth_verifier"]) return status(401)
                oauth.remove(params["oauth_token"])
                val issued = newToken()
                oauth[issued] = ConcurrentHashMap(mapOf("secret" to newToken(), "kind" to "access", "user" to token["user"]!!))
                return formReply(mapOf("oauth_token" to issued, "oauth_token_secret" to oauth[issued]!!["secret"]!!))
            }
        }
        val user = etsyUser(token?.takeIf { it["kind"] == "access" }?.get("user")) ?: return status(401)
        val parts = endpoint.split('/')
        if (parts[0] != "shops" || parts.size < 2) return status(404)
        val shopUser = if (parts[1] == "__SELF__") user.takeIf { it["shop"]?.isJsonObject == true } ?: return status(400)
            else etsyData.list("users").firstOrNull { it["shop"]?.isJsonObject == true && it.getAsJsonObject("shop")["shop_id"].asString == parts[1] } ?: return status(404)
        val shop = shopUser.getAsJsonObject("shop")
        return when (parts.drop(2).joinToString("/")) {
            "" -> json(200, JsonObject().apply {
                addProperty("count", 1)
                add("results", array(listOf(shop.only("shop_id", "shop_name").apply { addProperty("icon_url_fullxfull", imageUrl(shop["icon"].asString)) })))
            })
            "listings/active" -> {
                // Here keywords match only as case-insensitive substrings of the title, and a
                // listing must contain every one. Etsy's search also looks beyond the title. For
                // example, "Red, mug" keeps a listing titled "Big red mug" but drops "Red cup".
                val words = request.query["keywords"].orEmpty().lowercase().split(Regex("[\\s,]+")).filter { it.isNotEmpty() }
                val listings = shopUser.list("listings").filter { listing -> words.all { listing["title"].asString.lowercase().contains(it) } }
                val limit = request.query["limit"]?.toIntOrNull() ?: 25
                val page = request.query["page"]?.toIntOrNull() ?: 1
                json(200, JsonObject().apply {
                    addProperty("count", listings.size)
                    add("results", array(listings.drop((page - 1) * limit).take(limit).map { listing ->
                        listing.only("listing_id", "title", "price", "currency_code").apply {
                            add("Images", array(listing.list("images").map { image ->
                                image.only("listing_image_id", "rank", "red", "green", "blue", "full_width", "full_height").apply {
                                    add("title", listing["title"])
                                    add("price", listing["price"])
                                    // All four sizes give the same file here, while Etsy serves
                                    // each picture at its own size.
                                    listOf("url_75x75", "url_170x135", "url_570xN", "url_fullxfull").forEach { addProperty(it, imageUrl(image["file"].asString)) }
                                }
                            }))
                        }
                    }))
                })
            }
            else -> status(404)
        }
    }

    private fun imageUrl(file: String) = "http://127.0.0.1:$PORT/images/$file"

    // Twitter's chunked media upload: INIT, APPEND, FINALIZE, STATUS over the bytes sent

    /** Media ids to their `type`, `total` (bytes declared), `segments` (index to bytes), `finalized` and the joined `bytes`. */
    private val media get() = shared("media") { ConcurrentHashMap<Long, MutableMap<String, Any>>() }

    private fun mediaJson(id: Long, size: Long, processing: JsonObject?) = json(200, JsonObject().apply {
        addProperty("media_id", id)
        addProperty("media_id_string", id.toString())
        addProperty("size", size)
        addProperty("expires_after_secs", 86400)
        processing?.let { add("processing_info", it) }
    })

    @Suppress("UNCHECKED_CAST")
    private fun twitterUpload(request: Request): Reply {
        // No authorization is checked on any command here, whereas Twitter's media upload needs an
        // OAuth-signed request.
        val query = request.query + form(if (request.headers["content-type"].orEmpty().startsWith("application/x-www-form-urlencoded")) request.text else "")
        if (query["command"] == "INIT") {
            val total = query["total_bytes"]?.toLongOrNull() ?: return status(400)
            val id = media.keys.maxOrNull()?.plus(1) ?: 1_000_001L
            media[id] = ConcurrentHashMap(mapOf("type" to query["media_type"].orEmpty(), "total" to total, "segments" to ConcurrentHashMap<Int, ByteArray>()))
            return mediaJson(id, 0, null)
        }
        val id = query["media_id"]?.toLongOrNull() ?: return status(400)
        val item = media[id] ?: return status(404)
        val segments = item["segments"] as MutableMap<Int, ByteArray>
        return when (query["command"]) {
            "APPEND" -> {
                val index = query["segment_index"]?.toIntOrNull() ?: return status(400)
                segments[index] = multipart(request).firstOrNull { it.name == "media" }?.bytes ?: return status(400)
                Reply(204)
            }
            "FINALIZE" -> {
                // the segments joined once, in order
                val bytes = ByteArrayOutputStream().apply { (0 until segments.size).forEach { write(segments[it] ?: ByteArray(0)) } }.toByteArray()
                if (bytes.size.toLong() != item["total"]) return status(400)
                item["bytes"] = bytes
                item["finalized"] = true
                mediaJson(id, bytes.size.toLong(), if (item["type"] == "video/mp4") JsonObject().apply {
                    addProperty("state", "pending")
                    addProperty("check_after_secs", 1)
                } else null)
            }
            "STATUS" -> {
                if (item["finalized"] != true) return status(400)
                val bytes = item["bytes"] as ByteArray
                // An MP4 file starts with its "ftyp" box
                val valid = bytes.size > 8 && String(bytes, 4, 4, Charsets.ISO_8859_1) == "ftyp"
                mediaJson(id, bytes.size.toLong(), JsonObject().apply {
                    addProperty("state", if (valid) "succeeded" else "failed")
                    if (valid) addProperty("progress_percent", 100) else add("error", JsonObject().apply {
                        addProperty("code", 1)
                        addProperty("name", "InvalidMedia")
                        addProperty("message", "Invalid or Unsupported media")
                    })
                })
            }
            else -> status(400)
        }
    }

    /** The videos uploaded to Twitter and finalized: media id to the bytes. */
    @JvmStatic
    fun twitterMedia(): Map<Long, ByteArray> = media.filterValues { it["finalized"] == true }.mapValues { it.value["bytes"] as ByteArray }
}
