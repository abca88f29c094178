package com.alnolin.flipper.flipperandroid.projects

/**
 * The part of a project archive's manifest.json that is read when a project is opened.
 */
data class PartialProjectManifest(
    val id: String,
    val name: String
)
