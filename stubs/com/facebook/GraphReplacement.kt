// Replacement for Facebook's Graph API (Facebook's servers, not to be had here), answering in the
// process the Graph requests that the app and the served SDK send (ShadowGraphRequest hands them
// over). It works from the data in graph.properties (the app and its token, the user, the user's
// pages and groups) and from what was sent: it issues the user's tokens at login and the pages'
// tokens, keeps the photos and videos posted and gives them ids, and counts likes, comments and
// shares per post. A token it did not issue gets error 190 with HTTP 400.
package com.facebook

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import org.json.JSONArray
import org.json.JSONObject
import java.util.Properties
import java.util.UUID
import java.util.concurrent.TimeUnit

object GraphReplacement {
    class Answer(val status: Int, val body: JSONObject)

    private class Failure(val status: Int, val code: Int, val type: String, message: String) : Exception(message)
    private class Grant(val owner: String, val permissions: Set<String>)
    private class Group(val id: String, val name: String, val admin: Boolean, var appAdded: Boolean)
    private class Post(val owner: String, val text: String?, val bytes: Long) {
        var likes = 0
        var comments = 0
        var shares = 0
    }

    private val data = Properties().apply { GraphReplacement::class.java.getResourceAsStream("graph.properties")!!.use { load(it) } }
    private val appId = data.getProperty("app.id")
    private val appToken = data.getProperty("app.token")
    val userId: String = data.getProperty("user.id")
    private val userName = data.getProperty("user.name")
    private val userEmail = data.getProperty("user.email")
    private val pages = keys("page.").associateWith { data.getProperty("page.$it") }
    private val groups = keys("group.").map { id ->
        data.getProperty("group.$id").split('|').let { Group(id, it[0], it.getOrNull(1) == "admin", it.getOrNull(2) == "app") }
    }

    /**
     * Tokens and posts live only in memory for the process, so a token saved by an earlier run is
     * rejected with error 190.
     */
    private val tokens = HashMap<String, Grant>()
    private val posts = HashMap<String, Post>()
    private var lastId = 400000000000000L

    private fun keys(prefix: String) = data.stringPropertyNames().filter { it.startsWith(prefix) }.map { it.removePrefix(prefix) }.sorted()

    /** The login dialog's side: a new token of the user with [permissions]. */
    @Synchronized
    fun issueUserToken(permissions: Set<String>): String = issue(userId, permissions)

    /** Facebook's own site: an admin of the group adds this app to it in the group's settings. */
    @Synchronized
    fun addAppToGroup(groupId: String) {
        groups.filter { it.id == groupId && it.admin }.forEach { it.appAdded = true }
    }

    /** The Facebook app's side of a share to the user's own timeline: a post of [token]'s owner. */
    @Synchronized
    fun postToOwnTimeline(token: String?): String? = tokens[token]?.let { newPost(it.owner, null, 0) }

    @Synchronized
    fun answer(request: GraphRequest): Answer {
        val params = Bundle(request.parameters)
        val path = request.graphPath.orEmpty()
        path.substringAfter('?', "").split('&').filter { '=' in it }
            .forEach { params.putString(it.substringBefore('='), Uri.decode(it.substringAfter('='))) }
        val parts = path.substringBefore('?').split('/').filter { it.isNotEmpty() }
            .let { if (it.firstOrNull()?.matches(Regex("v\\d+\\.\\d+")) == true) it.drop(1) else it }
        val token = request.accessToken?.token ?: params.getString("access_token")
        return try {
            Answer(200, route(request.httpMethod ?: HttpMethod.GET, parts, params, token))
        } catch (e: Failure) {
            Answer(e.status, JSONObject().put("error", JSONObject().put("message", e.message).put("type", e.type)
                .put("code", e.code).put("fbtrace_id", UUID.randomUUID().toString())))
        }
    }

    private fun route(method: HttpMethod, parts: List<String>, params: Bundle, token: String?): JSONObject {
        val node = parts.getOrNull(0) ?: throw unsupported(method, "")
        val edge = parts.getOrNull(1)
        if (token == appToken) {
            // An app token reaches nothing but this edge; every other request with it is
            // unsupported, where Graph answers many app-token reads.
            if (node == appId && edge == "app_installed_groups")
                return list(groups.filter { it.appAdded && it.id == params.getString("group_id") }.map { JSONObject().put("id", it.id).put("name", it.name) })
            throw unsupported(method, node)
        }
        val grant = tokens[token] ?: throw Failure(400, 190, "OAuthException", "Invalid OAuth access token.")
        val id = if (node == "me") grant.owner else node
        val fields = params.getString("fields").orEmpty()
        return when (method) {
            HttpMethod.GET -> when {
                id == "oauth" && edge == "access_token" -> JSONObject().put("access_token", token)
                    .put("expires_at", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + TimeUnit.DAYS.toSeconds(60))
                edge == "permissions" && id == grant.owner ->
                    list(grant.permissions.map { JSONObject().put("permission", it).put("status", "granted") })
                edge == "picture" && (id == userId || id in pages) -> JSONObject().put("data", JSONObject()
                    .put("url", PICTURE).put("is_silhouette", true))
                edge == "accounts" && id == userId && grant.owner == userId -> {
                    require(grant, "manage_pages")
                    list(pages.map { (page, name) -> JSONObject().put("id", page).put("name", name) })
                }
                edge == "groups" && id == userId && grant.owner == userId -> {
                    require(grant, "publish_to_groups")
                    list(groups.map { JSONObject().put("id", it.id).put("name", it.name).put("administrator", it.admin) })
                }
                (edge == "likes" || edge == "comments") && post(id) != null -> JSONObject().put("data", JSONArray())
                    .put("summary", JSONObject().put("total_count", post(id)!!.let { if (edge == "likes") it.likes else it.comments }))
                edge != null -> throw unsupported(method, id)
                id == userId -> JSONObject().put("id", userId).put("name", userName)
                    .put("first_name", userName.substringBefore(' ')).put("last_name", userName.substringAfter(' '))
                    .apply { if ("email" in fields && "email" in grant.permissions) put("email", userEmail) }
                id in pages -> JSONObject().put("id", id).put("name", pages[id]).apply {
                    if ("access_token" in fields) {
                        if (grant.owner != userId) throw unsupported(method, id)
                        require(grant, "manage_pages")
                        put("access_token", issue(id, setOf("publish_pages")))
                    }
                }
                post(id) != null -> post(id)!!.let { post ->
                    JSONObject().put("id", id).apply {
                        // The permalink is a relative path with no scheme or host, while Graph
                        // gives an absolute address.
                        if ("permalink_url" in fields) put("permalink_url", "${post.owner}/posts/${id.substringAfter('_')}/")
                        if ("shares" in fields && post.shares > 0) put("shares", JSONObject().put("count", post.shares))
                    }
                }
                else -> throw unsupported(method, id)
            }
            HttpMethod.POST -> when {
                edge == "photos" || edge == "videos" -> {
                    checkMayPost(grant, id)
                    val file = params.keySet().map { params.get(it) }.filterIsInstance<ParcelFileDescriptor>().firstOrNull()
                    val postId = newPost(id, params.getString(if (edge == "photos") "caption" else "description"), file?.statSize ?: 0)
                    JSONObject().put("id", postId).apply { if (edge == "photos") put("post_id", "${id}_$postId") }
                }
                edge == "feed" && id == grant.owner -> {
                    val link = params.getString("link").orEmpty()
                    posts.keys.filter { it in link }.forEach { posts[it]!!.shares++ }
                    JSONObject().put("id", "${id}_${newPost(id, params.getString("message"), 0)}")
                }
                edge == "likes" && post(id) != null -> JSONObject().put("success", true).also { post(id)!!.likes++ }
                // The comment only raises the post's count and takes an id from the post counter;
                // it is not stored, so a GET of that id is unsupported, unlike Graph.
                edge == "comments" && post(id) != null -> JSONObject().put("id", "${id}_${++lastId}").also { post(id)!!.comments++ }
                else -> throw unsupported(method, id)
            }
            else -> throw unsupported(method, id)
        }
    }

    /** A user posts to their own timeline and to groups that added this app; a page only with its own token. */
    private fun checkMayPost(grant: Grant, target: String) {
        if (target == grant.owner) return
        val group = groups.find { it.id == target }
        if (group != null && grant.owner == userId) {
            require(grant, "publish_to_groups")
            if (group.appAdded) return
        }
        throw Failure(403, 200, "OAuthException", "(#200) Permissions error")
    }

    private fun require(grant: Grant, permission: String) {
        if (permission !in grant.permissions) throw Failure(403, 200, "OAuthException", "(#200) Requires $permission permission")
    }

    private fun post(id: String) = posts[id] ?: posts[id.substringAfter('_')]?.takeIf { it.owner == id.substringBefore('_') }

    private fun newPost(owner: String, text: String?, bytes: Long): String = (++lastId).toString().also { posts[it] = Post(owner, text, bytes) }

    private fun issue(owner: String, permissions: Set<String>) =
        ("EAA" + UUID.randomUUID().toString().replace("-", "")).also { tokens[it] = Grant(owner, permissions) }

    private fun list(items: List<JSONObject>) = JSONObject().put("data", JSONArray(items))

    /** The picture of every page and user: a plain grey square (a 1x1 PNG). */
    private const val PICTURE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOYN28eAAO4AdvqohIbAAAAAElFTkSuQmCC"

    private fun unsupported(method: HttpMethod, id: String) = Failure(400, 100, "GraphMethodException",
        "Unsupported ${method.name.lowercase()} request. Object with ID '$id' does not exist, cannot be loaded due to missing permissions, or does not support this operation")
}
