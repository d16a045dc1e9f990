/*
 * Enumerates whether an application is installed, not installed or disabled.
 */
package com.obvavo.beam.tools

enum class ApplicationStatus {
    INSTALLED, NOT_INSTALLED, DISABLED
}
