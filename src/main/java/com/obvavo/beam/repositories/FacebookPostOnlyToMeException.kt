/*
 * Defines an IllegalStateException whose fixed message says visibility and audience are Only me.
 */
package com.obvavo.beam.repositories

    class FacebookPostOnlyToMeException :
        IllegalStateException("App visibility and post audience is set to Only me")
