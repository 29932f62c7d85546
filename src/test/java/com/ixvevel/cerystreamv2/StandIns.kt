package com.ixvevel.cerystreamv2

import stubs.server.StubServer

/** The stand-in servers of stubs/server, started once per test JVM and set as this JVM's proxy. */
object StandIns {
    val server: StubServer by lazy { StubServer.start(0).useAsProxy() }
}
