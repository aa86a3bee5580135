/*
 * Maps a file extension to a MIME type string, trying the image list, then the video list, then a
 * few text types, and falling back to application/<ext>. Every match ignores case, and any
 * extension copied into the result is lowercased.
 */
package org.jallavex.dynamic.data

private val imageFormats = arrayOf("jpg", "png", "jpeg", "gif", "bmp", "wbmp", "svg", "vector")

private val videoFormats = arrayOf("mp4", "mov", "3gp", "mpg", "mpeg", "webm", "avi", "mkv", "flv")

/**
 * For example, "PNG" gives "image/png", "MOV" gives "video/quicktime" and "PDF" gives
 * "application/pdf".
 */
fun String.formatToMimeType(): String {
    return if (this.isImageFormat()) {
        this.transformImageFormat()
    } else if (this.isVideoFormat()) {
        this.transformVideoFormat()
    } else if (arrayOf("css", "csv", "text", "txt").contains(this.lowercase())) {
        when {
            this.equals("css", true) -> "text/css"
            this.equals("csv", true) -> "text/csv"
            else -> "text/plain"
        }
    } else {
        "application/${this.lowercase()}"
    }
}

fun String.transformImageFormat() = when {
    this.equals("jpg", true) -> "image/jpeg"
    this.equals("wbmp", true) -> "image/vnd.wap.wbmp"
    this.equals("bmp", true) -> "image/x-ms-bmp"
    this.equals("svg", true) -> "image/svg+xml"
    // "vector" shares the SVG type with "svg".
    this.equals("vector", true) -> "image/svg+xml"
    else -> "image/${this.lowercase()}"
}

fun String.transformVideoFormat() = when {
    this.equals("3gp", true) -> "video/3gpp"
    this.equals("mpg", true) -> "video/mpeg"
    this.equals("mov", true) -> "video/quicktime"
    this.equals("mkv", true) -> "video/x-matroska"
    this.equals("avi", true) -> "video/x-msvideo"
    this.equals("flv", true) -> "video/x-flv"
    else ->"video/${this.lowercase()}"
}

fun String.isImageFormat() = imageFormats.contains(this.lowercase())

fun String.isVideoFormat() = videoFormats.contains(this.lowercase())

/**
 * Tests only the end of the whole name, so "photo.JPG" matches, and no dot is needed before the
 * extension.
 */
fun String.isImageFile(): Boolean {
    return imageFormats.find { this.endsWith(it, true) } != null
}
