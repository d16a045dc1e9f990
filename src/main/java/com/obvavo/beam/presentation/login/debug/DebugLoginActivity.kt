/*
 * Declares an activity with no members beyond those inherited from AppCompatActivity.
 */
package com.obvavo.beam.presentation.login.debug

import androidx.appcompat.app.AppCompatActivity

class DebugLoginActivity : AppCompatActivity()
