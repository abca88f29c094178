package com.alnolin.flipper.flipperandroid.feature.videoutil

import fi.iki.elonen.NanoHTTPD
import java.io.File

object VideoUtil {
    fun serveFrameFromVideoFile(file: File, frame: Int) : NanoHTTPD.Response {
        throw NotImplementedError()
    }

    fun getFrameRate(file: File) : Int {
        throw NotImplementedError()
    }
}
