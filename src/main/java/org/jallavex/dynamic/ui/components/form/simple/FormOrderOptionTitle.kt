package org.jallavex.dynamic.ui.components.form.simple

import org.jallavex.dynamic.components.form.JAFormOrderOption

/** Maps a [JAFormOrderOption] to its title for display. */
private val FormOrderOptionTitle =
    { option: JAFormOrderOption -> option.title }
