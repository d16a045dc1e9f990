/*
 * Gives each implementing class a default id, its runtime class name, which all its instances
 * share.
 */
package com.obvavo.beam.tools

interface HasId {

    fun getId(): String = javaClass.name
}
