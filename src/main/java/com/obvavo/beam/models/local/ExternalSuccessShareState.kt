/*
 * Successful share outcome holding the ShareItem that shareOrWait emits.
 */
package com.obvavo.beam.models.local

import com.obvavo.beam.models.database.ShareItem

class ExternalSuccessShareState(val item: ShareItem) : ExternalShareState()
