package com.alnolin.flipper.flipperandroid.jsonrpc

/**
 * The JSON-RPC 2.0 messages come from the jsonrpc2-base library; these names keep the imports of
 * the server and the services.
 */
typealias JSONRPC2Error = com.thetransactioncompany.jsonrpc2.JSONRPC2Error
typealias JSONRPC2Notification = com.thetransactioncompany.jsonrpc2.JSONRPC2Notification
typealias JSONRPC2ParseException = com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException
typealias JSONRPC2Request = com.thetransactioncompany.jsonrpc2.JSONRPC2Request
typealias JSONRPC2Response = com.thetransactioncompany.jsonrpc2.JSONRPC2Response
