/*
 * Holds one content activity as a mutable Kotlin data class, which also generates equality and
 * copy.
 */
package com.alnolin.flipper.flipperandroid.content

/**
 * Fields typed with ? may be null, and steps and video accept values of any type.
 */
data class Activity(
    var id: String,
    var description: String,
    var duration: String,
    var image: String,
    var level: String,
    var subtitle: String,
    var title: String,
    var steps: List<Any>?,
    var toolbox: List<String>?,
    var unavailable: Boolean?,
    var video: Any?,
    var required: List<String>,
    var grade: String?,
    var lessonplanLink: String?,
    var isGettingStarted: Boolean?
)
