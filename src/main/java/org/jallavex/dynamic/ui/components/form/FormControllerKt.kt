package org.jallavex.dynamic.ui.components.form
