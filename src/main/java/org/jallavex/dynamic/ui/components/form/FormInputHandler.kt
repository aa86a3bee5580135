/*
 * Declares FormInputHandler, an empty class with no members.
 */
package org.jallavex.dynamic.ui.components.form

class FormInputHandler
