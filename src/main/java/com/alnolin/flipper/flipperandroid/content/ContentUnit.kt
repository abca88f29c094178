/*
 * Holds one content unit as a mutable data class, where nullable fields may be absent.
 */
package com.alnolin.flipper.flipperandroid.content

/**
 * The video field is typed Any, so no shape is fixed for it here.
 */
data class ContentUnit(
    var id: String,
    var title: String,
    var subtitle: String?,
    var target: String?,
    var targetGroup: String?,
    var description: String,
    var unavailableOffline: Boolean?,
    var image: String?,
    var video: Any,
    var background: String?,
    var activities: List<Activity>,
    var hideInList: Boolean?,
    var teacherSupportText: String?,
    var teacherSupportUrl: String?
)
