/*
 * Contract for a sized, named, versioned template model that is parcelable and keyed.
 */
package com.obvavo.beam.models.database

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.google.firebase.database.Exclude

interface Beam : Parcelable, HasKey {
    var version: Int
    
    var height: Int
    
    var width: Int
    
    var name: String
    
    /**
     * Built as width, then "x", then height; for example, width 1080 and height 1920 give
     * "1080x1920". Excluded from serialization.
     */
    @get:Exclude
    @get:JsonIgnore
    val ratio: String
        get() = "${width}x${height}"
    
    var premium: Boolean
    
    val templateKey: String
    
    var jsonStorageRef: String
}
