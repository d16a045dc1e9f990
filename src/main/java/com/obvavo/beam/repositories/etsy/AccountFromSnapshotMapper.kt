/*
 * Turns a Firebase snapshot into an EtsyAccount, giving an all-null account when the node does not
 * exist, so isLogIn then returns false.
 */
package com.obvavo.beam.repositories.etsy

import com.obvavo.beam.extensions.getValueSafe
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function

internal object AccountFromSnapshotMapper : Function<DataSnapshot, EtsyRepository.EtsyAccount> {

    override fun apply(it: DataSnapshot): EtsyRepository.EtsyAccount =
            if (it.exists()) {
                it.getValueSafe(EtsyRepository.EtsyAccount::class.java)
            } else EtsyRepository.EtsyAccount()

}
