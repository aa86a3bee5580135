package org.jallavex.dynamic

import java.io.File
import java.nio.file.Files

/** A copy of the sample site under a temporary folder, as [name], for a test to change. */
fun siteCopy(name: String = "pals", change: (File) -> Unit = {}): File {
    // Returns the temporary root, not the copy; the site is at root/name. change runs on the copy,
    // so stubs/site is never edited.
    val root = Files.createTempDirectory("site").toFile()
    File("stubs/site/pals").copyRecursively(File(root, name))
    change(File(root, name))
    return root
}
