/*
 * Serves the categories node of Firebase Realtime Database to logged-in users as Category lists,
 * with inactive entries filtered out by default.
 */
package com.obvavo.beam.repositories.database

import com.pritenor.rxfirebase2.database.RxFirebaseDatabase
import com.obvavo.beam.extensions.childrenOfActivableType
import com.obvavo.beam.models.database.Category
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Observable

class CategoriesRepository(
    private val database: FirebaseDatabase,
    private val authStateRepository: AuthStateRepository
) {
    private fun categoriesDatabaseReference() = database.getReference("categories")

    fun getCategories(activeOnly: Boolean = true): Observable<List<Category>> {
        return authStateRepository.observeOnlyForLoggedInUser {
            RxFirebaseDatabase.dataChanges(categoriesDatabaseReference())
                .take(2)
                .childrenOfActivableType(Category::class, activeOnly)
        }
    }
}
