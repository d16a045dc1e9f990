/*
 * Provides a MarketingSloganRepository to Koin, built from the Firebase Realtime Database and the
 * Android Context.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.database.MarketingSloganRepository
import com.google.firebase.database.FirebaseDatabase
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object MarketingSloganRepositoryFactory {
    /**
     * Named arguments bind the database and context explicitly, independent of constructor
     * parameter order.
     */
    fun DefinitionContext.create(it: DefinitionParameters): MarketingSloganRepository = MarketingSloganRepository(
        database = get<FirebaseDatabase>(),
        context = get<Context>()
    )
}
