/*
 * Groups content units under an id, which defaults to "unitplans" with no units.
 */
package com.alnolin.flipper.flipperandroid.content

data class Lobby (
    var id: String = "unitplans",
    var units:List<ContentUnit> = emptyList(),
)
