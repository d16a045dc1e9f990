// Stand-in for Firebase Realtime Database (not served): Query and DatabaseReference over the in-process tree.
package com.google.firebase.database

import com.google.android.gms.tasks.Task

open class Query internal constructor(
    internal val db: FirebaseDatabase,
    internal val path: List<String>,
    private val orderBy: List<String>? = null, // child path; empty = by key
    private val start: Any? = NONE,
    private val end: Any? = NONE,
    private val first: Int? = null,
    private val last: Int? = null
) {
    val ref: DatabaseReference get() = DatabaseReference(db, path)

    private fun copy(orderBy: List<String>? = this.orderBy, start: Any? = this.start, end: Any? = this.end, first: Int? = this.first, last: Int? = this.last) =
        Query(db, path, orderBy, start, end, first, last)

    /**
     * A second orderBy call simply replaces the order here; Firebase throws
     * IllegalArgumentException when orderBy calls are combined.
     */
    fun orderByChild(path: String) = copy(orderBy = splitPath(path))
    fun orderByKey() = copy(orderBy = emptyList())
    fun startAt(value: String?) = copy(start = value)
    fun startAt(value: Double) = copy(start = value)
    fun startAt(value: Boolean) = copy(start = value)
    fun endAt(value: String?) = copy(end = value)
    fun endAt(value: Double) = copy(end = value)
    fun endAt(value: Boolean) = copy(end = value)
    fun equalTo(value: String?) = copy(start = value, end = value)
    fun equalTo(value: Double) = copy(start = value, end = value)
    fun equalTo(value: Boolean) = copy(start = value, end = value)
    /**
     * This stub accepts any limit and keeps both limits, applying first before last; Firebase
     * rejects a limit that is not positive and a second limit on one query.
     */
    fun limitToFirst(limit: Int) = copy(first = limit)
    fun limitToLast(limit: Int) = copy(last = limit)

    private val plain get() = orderBy == null && start === NONE && end === NONE && first == null && last == null

    /** What this query sees now: the node itself, or its children ordered, filtered and limited (as an ordered map). */
    internal fun view(): Any? {
        val node = getAt(db.root, path)
        if (plain) return node
        val byKey = orderBy.isNullOrEmpty()
        val order = Comparator<Map.Entry<String, Any>> { a, b ->
            (if (byKey) 0 else VALUE_ORDER.compare(getAt(a.value, orderBy!!), getAt(b.value, orderBy))).takeIf { it != 0 }
                ?: KEY_ORDER.compare(a.key, b.key)
        }
        fun cmp(e: Map.Entry<String, Any>, bound: Any?) =
            if (byKey) KEY_ORDER.compare(e.key, bound.toString()) else VALUE_ORDER.compare(getAt(e.value, orderBy!!), bound)
        @Suppress("UNCHECKED_CAST")
        var entries = ((node as? Map<String, Any>) ?: emptyMap()).entries.sortedWith(order)
            .filter { (start === NONE || cmp(it, start) >= 0) && (end === NONE || cmp(it, end) <= 0) }
        first?.let { entries = entries.take(it) }
        last?.let { entries = entries.takeLast(it) }
        return entries.associateTo(LinkedHashMap()) { it.key to it.value }.takeIf { it.isNotEmpty() }
    }

    internal fun snapshot(view: Any?) = DataSnapshot(ref, view, !plain)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener = listener.also { Registration(this, it, null).start(true) }

    /**
     * The listener fires once, synchronously, before this returns; Firebase delivers the event
     * later on the main thread.
     */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) = Registration(this, listener, null).start(false)

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener = listener.also { Registration(this, null, it).start(true) }

    fun removeEventListener(listener: ValueEventListener) = remove(listener)

    fun removeEventListener(listener: ChildEventListener) = remove(listener)

    private fun remove(listener: Any) = db.registrations.filter { it.value === listener || it.child === listener }.forEach {
        it.active = false
        db.registrations.remove(it)
    }

    private companion object {
        val NONE = Any()
    }
}

class DatabaseReference internal constructor(db: FirebaseDatabase, path: List<String>) : Query(db, path) {
    val key: String? get() = path.lastOrNull()
    val parent: DatabaseReference? get() = if (path.isEmpty()) null else DatabaseReference(db, path.dropLast(1))
    val root: DatabaseReference get() = DatabaseReference(db, emptyList())

    fun child(pathString: String) = DatabaseReference(db, path + splitPath(pathString))

    fun push() = child(PushId.next())

    fun setValue(value: Any?): Task<Void> = voidTaskOf { db.update(mapOf(path to value)) }

    fun updateChildren(update: Map<String, Any?>): Task<Void> = voidTaskOf { db.update(update.mapKeys { path + splitPath(it.key) }) }

    fun removeValue() = setValue(null)

    fun runTransaction(handler: Transaction.Handler) = db.transaction(path, handler)

    override fun toString() = "/" + path.joinToString("/")
}

/** A listener on a query: told at once, then again after each write that changes what the query sees. */
internal class Registration(private val query: Query, val value: ValueEventListener?, val child: ChildEventListener?) {
    @Volatile
    var active = true
    private var seen: Any? = null

    fun start(keep: Boolean) = synchronized(query.db) {
        seen = query.view()
        if (keep) query.db.registrations.add(this)
        value?.onDataChange(query.snapshot(seen)) ?: fireChildren(null, seen)
    }

    fun dispatch() {
        val now = query.view()
        if (!active || now == seen) return
        val old = seen
        seen = now
        value?.onDataChange(query.snapshot(now)) ?: fireChildren(old, now)
    }

    private fun fireChildren(old: Any?, now: Any?) {
        val before = old as? Map<*, *> ?: emptyMap<String, Any>()
        val after = now as? Map<*, *> ?: emptyMap<String, Any>()
        before.keys.filter { it !in after }.forEach { child!!.onChildRemoved(DataSnapshot(query.ref.child(it as String), before[it])) }
        var previous: String? = null
        query.snapshot(now).children.forEach {
            if (!active) return
            when {
                it.key !in before -> child!!.onChildAdded(it, previous)
                before[it.key] != it.node -> child!!.onChildChanged(it, previous)
            }
            previous = it.key
        }
    }
}
