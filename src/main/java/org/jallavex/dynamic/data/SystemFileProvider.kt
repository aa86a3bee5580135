/*
 * Adds nothing to FileProvider and inherits all of its content URI serving.
 */
package org.jallavex.dynamic.data

import androidx.core.content.FileProvider

class SystemFileProvider : FileProvider()
