// Stand-in for the app's backend: the driver's own data.
package com.torsavio.stub.backend

object DriverRoutes {

    fun register() {
        BackendServer.route("api/driver/info") { call -> BackendServer.profile(call.driver!!) }
        BackendServer.route("api/driver/healthReportRule") {
            BackendServer.state.getAsJsonObject("healthReportRule").deepCopy()
        }
    }
}
