// Stand-in for uCrop (not served): the EXIF orientation of a decoded image.
package com.yalantis.ucrop.model

class ExifInfo(val exifOrientation: Int, val exifDegrees: Int, val exifTranslation: Int)
