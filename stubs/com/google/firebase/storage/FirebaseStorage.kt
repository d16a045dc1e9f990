// Stand-in for Firebase Storage (not served): files kept under <filesDir>/firebase-storage, download URLs are file:// URIs.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.database.appContext
import com.google.firebase.database.splitPath
import com.google.firebase.database.taskOf
import com.google.firebase.database.voidTaskOf
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.net.URL

class FirebaseStorage private constructor(internal val dir: File) {
    val reference: StorageReference get() = StorageReference(this, emptyList())

    fun getReference(location: String) = StorageReference(this, splitPath(location))

    companion object {
        /** Kept in the running Application's files folder (the temp folder outside Android). */
        @JvmStatic
        fun getInstance() = FirebaseStorage(File(appContext()?.filesDir ?: File(System.getProperty("java.io.tmpdir")!!), "firebase-storage"))
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, private val segments: List<String>) {
    val path: String get() = "/" + segments.joinToString("/")
    val name: String get() = segments.lastOrNull() ?: ""

    private val file get() = File(storage.dir, segments.joinToString("/"))

    fun child(pathString: String) = StorageReference(storage, segments + splitPath(pathString))

    /**
     * Gives a plain Task rather than Firebase's UploadTask, so there is no progress or pause. The
     * metadata is never stored or applied.
     */
    fun putFile(uri: Uri, metadata: StorageMetadata): Task<UploadTask.TaskSnapshot> = taskOf {
        val input = when (uri.scheme) {
            null, "file" -> FileInputStream(uri.path!!)
            // The replacement server (stubs/replacement) serves over http the pictures that the app's servers serve over
            // https, which the app keeps as they are and never uploads; here their bytes are copied.
            "http" -> URL(uri.toString()).openStream()
            else -> appContext()!!.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        }
        input.use { store(it) }
    }

    fun putStream(stream: InputStream, metadata: StorageMetadata): Task<UploadTask.TaskSnapshot> = taskOf { stream.use { store(it) } }

    // Written aside and renamed, so re-uploading the stored file itself doesn't truncate it.
    private fun store(input: InputStream): UploadTask.TaskSnapshot {
        val part = File(file.path + ".part").apply { parentFile!!.mkdirs() }
        part.outputStream().use { input.copyTo(it) }
        if (!part.renameTo(file)) throw IOException("Can't store $path")
        return UploadTask.TaskSnapshot(this)
    }

    fun getFile(destinationFile: File): Task<FileDownloadTask.TaskSnapshot> = taskOf {
        FileDownloadTask.TaskSnapshot(existing().inputStream().use { input -> destinationFile.outputStream().use { input.copyTo(it) } })
    }

    val downloadUrl: Task<Uri> get() = taskOf { Uri.fromFile(existing()) }

    fun delete(): Task<Void> = voidTaskOf { if (!existing().delete()) throw IOException("Can't delete $path") }

    /**
     * A missing object fails with FileNotFoundException here, where Firebase fails with a
     * StorageException.
     */
    private fun existing() = file.takeIf { it.isFile } ?: throw FileNotFoundException("Object does not exist at location $path")
}

class StorageMetadata private constructor(internal val cacheControl: String?) {
    class Builder {
        private var cacheControl: String? = null
        fun setCacheControl(cacheControl: String?) = apply { this.cacheControl = cacheControl }
        fun build() = StorageMetadata(cacheControl)
    }
}

class UploadTask private constructor() {
    class TaskSnapshot internal constructor(val storage: StorageReference)
}

class FileDownloadTask private constructor() {
    class TaskSnapshot internal constructor(val totalByteCount: Long)
}
