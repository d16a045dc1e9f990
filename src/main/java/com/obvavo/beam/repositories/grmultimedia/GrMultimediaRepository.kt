/*
 * Uploads a share file of a given content type by fetching the file from the record files
 * repository and handing it to the upload call. The Completable finishes when that upload chain
 * finishes.
 */
package com.obvavo.beam.repositories.grmultimedia

import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.grrestapi.GrRestApiRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository

class GrMultimediaRepository(private val recordFilesRepository: RecordFilesRepository,
                             private val grRestApiRepository: GrRestApiRepository,
                             private val activeAnimationRepository: ActiveAnimationRepository) {

    fun saveShareInMultimedia(contentType: ShareContentType) =
            recordFilesRepository.getShareFile(contentType).flatMapCompletable {
                // productsSourceInfo is read when the file is emitted, not when the method is
                // called.
                grRestApiRepository.uploadToMultimedia(it, contentType,
                        activeAnimationRepository.productsSourceInfo)
            }
}
