/*
 * Serves the units manifest as JSON for the locale named in the request path. It uses the locale's
 * enhanced units manifest if present, otherwise the en-US one, otherwise the enhanced default
 * manifest for the requested locale.
 */
package com.alnolin.flipper.flipperandroid.server.controllers

import android.content.Context

import com.alnolin.flipper.flipperandroid.content.ContentHandler
import com.alnolin.flipper.flipperandroid.content.Lobby
import com.alnolin.flipper.flipperandroid.helpers.Serializers
import com.alnolin.flipper.flipperandroid.server.ResponseEntity

import fi.iki.elonen.NanoHTTPD

class UnitRequestHandler {

    companion object {
        fun handle(context: Context, uri: String): NanoHTTPD.Response {
            val splitUri = uri.trimStart('/').split("/")
            // The locale is the second path segment: "/x/fr-FR" trims to "x/fr-FR" and splits to
            // ["x", "fr-FR"], giving "fr-FR", so the path must have at least two segments.
            val targetLocale = splitUri[1]

            val localizedManifestExists = ContentHandler.getExtraContentPath(context, listOf(targetLocale, ContentHandler.manifestFileName)).exists()
            val englishManifestExists = ContentHandler.getExtraContentPath(context, listOf("en-US", ContentHandler.manifestFileName)).exists()

            // The localized manifest wins, and en-US is used only when the localized file is
            // absent; the default branch still receives the requested locale.
            val manifest: Lobby = when {
                localizedManifestExists -> ContentHandler.getEnhancedUnitsManifest(context, targetLocale)
                englishManifestExists -> ContentHandler.getEnhancedUnitsManifest(context, "en-US")
                else -> ContentHandler.getEnhancedDefaultManifest(context, targetLocale)
            }

            val json = Serializers.gson.toJson(manifest)
            return ResponseEntity.ok("text/json", json)
        }
    }


}
