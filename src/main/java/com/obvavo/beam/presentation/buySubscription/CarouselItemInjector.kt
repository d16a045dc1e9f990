/*
 * Binds one CarouselItem to a carousel row, filling its image view and its title, option1 and
 * option2 text views by id from the item's fields.
 */
package com.obvavo.beam.presentation.buySubscription

import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import com.obvavo.beam.R

object CarouselItemInjector : SlimInjector<CarouselItem> {
    override fun onInject(item: CarouselItem, injector: IViewInjector<IViewInjector<*>>) {
        injector.image(R.id.image, item.image)
            .text(R.id.title, item.title)
            .text(R.id.option1, item.option1)
            .text(R.id.option2, item.option2)
    }
}
