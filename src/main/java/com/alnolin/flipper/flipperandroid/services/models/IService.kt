/*
 * Subclasses supply a list of handlers, each naming its own RPC method.
 */
package com.alnolin.flipper.flipperandroid.services.models

/**
 * A group of RPC handlers; WSServer registers each handler under its method.
 */
abstract class IService {
    abstract val handlers: List<IRPCRequestHandler>
}
