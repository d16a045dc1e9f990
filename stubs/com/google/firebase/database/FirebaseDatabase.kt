// Stand-in for Firebase Realtime Database (not served): one JSON tree in memory, saved to <filesDir>/firebase-database.json;
// an empty one starts with the server's starting content (Server.kt).
package com.google.firebase.database

import android.content.Context
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.introspect.Annotated
import com.fasterxml.jackson.databind.introspect.AnnotatedMember
import com.fasterxml.jackson.databind.introspect.NopAnnotationIntrospector
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import com.fasterxml.jackson.databind.PropertyName as JacksonName

class FirebaseDatabase private constructor(private val app: Context?, private val file: File?) {

    @Volatile
    internal var root: Any? = file?.takeIf { it.exists() }?.let { toTree(mapper.readValue(it, Any::class.java), 0) }
        ?: file?.let { Server.startingContent() }
    internal val registrations = CopyOnWriteArrayList<Registration>()

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    fun getReference(path: String) = DatabaseReference(this, splitPath(path))

    /** Writes each path's value (null removes it), saves the tree and fires the listeners whose view changed. */
    internal fun update(changes: Map<List<String>, Any?>) = synchronized(this) {
        val now = System.currentTimeMillis()
        val before = root
        root = changes.entries.fold(root) { node, (path, value) -> setAt(node, path, toTree(value, now)) }
        Server.afterWrite(before, root, changes.keys).let { kept -> root = kept.entries.fold(root) { node, (path, value) -> setAt(node, path, value) } }
        file?.let { if (root == null) it.delete() else mapper.writeValue(it.apply { parentFile?.mkdirs() }, root) }
        // Listeners run synchronously here, on the writing thread and inside this lock, before
        // update returns; Firebase calls them later on the main thread.
        registrations.forEach { it.dispatch() }
    }

    internal fun transaction(path: List<String>, handler: Transaction.Handler): Unit = synchronized(this) {
        val result = try {
            // The handler runs exactly once here, synchronously under the lock; Firebase may call
            // doTransaction several times as the data changes.
            handler.doTransaction(MutableData(getAt(root, path)))
        } catch (e: Exception) {
            return handler.onComplete(DatabaseError.fromException(e), false, null)
        }
        if (result.success) update(mapOf(path to result.node))
        handler.onComplete(null, result.success, DataSnapshot(DatabaseReference(this, path), getAt(root, path)))
    }

    companion object {
        private var instance: FirebaseDatabase? = null

        /** One database per running Application, read from and saved to its files folder (memory only without one). */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseDatabase {
            val app = appContext()
            instance?.let { if (it.app === app) return it }
            return FirebaseDatabase(app, app?.let { File(it.filesDir, "firebase-database.json") }).also { instance = it }
        }
    }
}

/** The running Application (ActivityThread.currentApplication), or null outside Android. */
internal fun appContext(): Context? = try {
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
} catch (e: Throwable) {
    null
}

internal inline fun <T> taskOf(block: () -> T): Task<T> = try {
    Tasks.forResult(block())
} catch (e: Exception) {
    Tasks.forException(e)
}

internal inline fun voidTaskOf(block: () -> Unit): Task<Void> = try {
    block()
    // The task is already complete when it is returned; a Firebase write task completes only once
    // the server has accepted the write.
    Tasks.forResult(Void::class.java.cast(null))
} catch (e: Exception) {
    Tasks.forException(e)
}

internal fun splitPath(path: String) = path.split('/').filter { it.isNotEmpty() }

/** Bean mapping as Firebase does it: getters/setters/fields, honouring only @Exclude and @PropertyName. */
internal val mapper: ObjectMapper = ObjectMapper()
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    .configure(MapperFeature.USE_GETTERS_AS_SETTERS, false)
    .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
    .setAnnotationIntrospector(object : NopAnnotationIntrospector() {
        override fun hasIgnoreMarker(m: AnnotatedMember) = m.hasAnnotation(Exclude::class.java)
        override fun findNameForSerialization(a: Annotated) = a.getAnnotation(PropertyName::class.java)?.let { JacksonName(it.value) }
        override fun findNameForDeserialization(a: Annotated) = findNameForSerialization(a)
    })

/** Tree nodes: Map<String, node> (never empty), String, Boolean, Long, Double; null means absent. */
internal fun toTree(v: Any?, now: Long): Any? = when (v) {
    null, is String, is Boolean, is Long -> v
    is Int, is Short, is Byte -> (v as Number).toLong()
    is Number -> v.toDouble().let { d -> if (d == Math.rint(d) && Math.abs(d) < 9e15) d.toLong() else d }
    is Enum<*> -> v.name
    is Map<*, *> -> if (v.size == 1 && v[".sv"] == "timestamp") now
    else v.entries.mapNotNull { (k, c) -> toTree(c, now)?.let { k.toString() to it } }.toMap(LinkedHashMap()).takeIf { it.isNotEmpty() }
    is Iterable<*> -> toTree(v.withIndex().associate { it.index.toString() to it.value }, now)
    is Array<*> -> toTree(v.asList(), now)
    else -> toTree(mapper.convertValue(v, Any::class.java), now)
}

/** Plain values as Firebase hands them out: maps, lists for array-like maps (keys 0..n, half filled at least). */
internal fun fromTree(node: Any?, ordered: Boolean = false): Any? {
    val map = node as? Map<*, *> ?: return node
    val keys = map.keys.map { it as String }.let { if (ordered) it else it.sortedWith(KEY_ORDER) }
    val indexes = keys.map { k -> k.toIntOrNull()?.takeIf { it >= 0 && it.toString() == k } }
    if (indexes.all { it != null } && indexes.maxOf { it!! } < 2 * keys.size) {
        return MutableList<Any?>(indexes.maxOf { it!! } + 1) { null }.also { list -> keys.forEach { list[it.toInt()] = fromTree(map[it]) } }
    }
    return keys.associateWithTo(LinkedHashMap()) { fromTree(map[it]) }
}

internal fun getAt(node: Any?, path: List<String>): Any? = path.fold(node) { n, k -> (n as? Map<*, *>)?.get(k) }

internal fun setAt(node: Any?, path: List<String>, value: Any?): Any? {
    if (path.isEmpty()) return value
    val map = LinkedHashMap((node as? Map<*, *>)?.mapKeys { it.key as String } ?: emptyMap())
    val child = setAt(map[path[0]], path.subList(1, path.size), value)
    if (child == null) map.remove(path[0]) else map[path[0]] = child
    return map.takeIf { it.isNotEmpty() }
}

internal fun <T> convert(node: Any?, type: Class<T>): T? = if (node == null) null else try {
    mapper.convertValue(fromTree(node), type)
} catch (e: IllegalArgumentException) {
    throw DatabaseException(e.message ?: "Can't convert to $type", e)
}

/** Firebase key order: 32-bit integer keys first, numerically, then the rest as strings. */
internal val KEY_ORDER = Comparator<String> { a, b ->
    val x = a.toIntOrNull()
    val y = b.toIntOrNull()
    when {
        x != null && y != null -> x.compareTo(y)
        x != null -> -1
        y != null -> 1
        else -> a.compareTo(b)
    }
}

private fun rank(v: Any?) = when (v) { null -> 0; false -> 1; true -> 2; is Number -> 3; is String -> 4; else -> 5 }

/** Firebase value order: null, false, true, numbers, strings, objects. */
internal val VALUE_ORDER = Comparator<Any?> { a, b ->
    rank(a).compareTo(rank(b)).takeIf { it != 0 } ?: when (a) {
        is Number -> a.toDouble().compareTo((b as Number).toDouble())
        is String -> a.compareTo(b as String)
        else -> 0
    }
}

/** Push ids: 8 characters of milliseconds, then 12 random ones, incremented within one millisecond; they sort by time. */
internal object PushId {
    private const val CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
    private val random = Random()
    private val last = IntArray(12)
    private var lastTime = 0L

    @Synchronized
    fun next(): String {
        val now = System.currentTimeMillis()
        if (now == lastTime) {
            var i = 11
            while (i >= 0 && last[i] == 63) last[i--] = 0
            if (i >= 0) last[i]++
        } else {
            for (i in 0 until 12) last[i] = random.nextInt(64)
        }
        lastTime = now
        val time = (7 downTo 0).map { CHARS[((now shr (6 * it)) and 63).toInt()] }
        return String(time.toCharArray()) + last.map { CHARS[it] }.joinToString("")
    }
}
