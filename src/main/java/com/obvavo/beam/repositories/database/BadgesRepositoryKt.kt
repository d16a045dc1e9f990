/*
 * Storage metadata giving uploaded badge files a public Cache-Control header.
 */
@file:JvmName("BadgesRepositoryKt")

package com.obvavo.beam.repositories.database

import com.google.firebase.storage.StorageMetadata

internal val storageMetadata = StorageMetadata.Builder()
        .setCacheControl("public,max-age=31556926")
        .build()
