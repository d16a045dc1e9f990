/*
 * Exception that carries only a message, for failures of the player web view.
 */
package com.obvavo.beam.players.web

class PlayerWebViewException : Exception {

    constructor(message: String) : super(message)

}
