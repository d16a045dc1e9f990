/*
 * Turns the business-type settings into streams that are gated on login through
 * AuthStateRepository. The selectable list leaves out NOT_SET, while a stored id with no matching
 * entry maps to NOT_SET.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.repositories.login.AuthStateRepository
import io.reactivex.Observable

class BusinessTypeRepository(
    private val userSettingsRepository: UserSettingsRepository,
    private val authStateRepository: AuthStateRepository
) {

    fun getBusinessTypes(): Observable<List<BusinessType>> {
        // Emits one list in enum declaration order and then completes.
        return BusinessType.values().asList().minus(BusinessType.NOT_SET).let {
            Observable.just(it)
        }
    }

    fun observeUserBusinessType(): Observable<BusinessType> {
        return authStateRepository.observeOnlyForLoggedInUser(
            {
                userSettingsRepository.observeBusinessTypeId().map {
                    // A stored id that matches no businessTypeId, for example "xyz", becomes
                    // NOT_SET rather than an error.
                    BusinessType.values().firstOrNull { businessType -> businessType.businessTypeId == it } ?: BusinessType.NOT_SET
                }
            },
            {
                Observable.just(BusinessType.NOT_SET)
            }
        )
    }

    fun observeUserBusinessTypeDescription(): Observable<String> {
        return authStateRepository.observeOnlyForLoggedInUser {
            userSettingsRepository.observeBusinessTypeOtherDescription()
        }
    }

}
