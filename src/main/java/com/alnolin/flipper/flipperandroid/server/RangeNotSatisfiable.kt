/*
 * Declares an Exception subclass whose only content is the message passed in.
 */
package com.alnolin.flipper.flipperandroid.server

class RangeNotSatisfiable(msg: String) : Exception(msg)
