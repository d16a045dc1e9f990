/*
 * Supplies a LottieAnimationParser to Koin. Its constructor takes no arguments, so each call to
 * createLottieAnimationParser builds a fresh parser without looking anything up.
 */
package com.obvavo.beam.di

import com.obvavo.bodymovin.LottieAnimationParser
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object LottieAnimationParserDefinition : Function2<DefinitionContext, DefinitionParameters, LottieAnimationParser> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): LottieAnimationParser =
      createLottieAnimationParser(it, parameters)

  internal fun createLottieAnimationParser(it: DefinitionContext, parameters: DefinitionParameters): LottieAnimationParser {
    // The assets and published-beams repositories both ask Koin for this type, and they share one
    // parser only if the type is registered as a single instance.
    return LottieAnimationParser(
    )
  }
}
