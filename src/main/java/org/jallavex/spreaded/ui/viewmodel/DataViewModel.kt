/*
 * Declares an empty abstract base class with no members or parameters.
 */
package org.jallavex.spreaded.ui.viewmodel

abstract class DataViewModel
