package com.solnodor.app.domain.entities

/**
 * Has no Gson key annotations; id defaults to 0 so callers may omit it.
 */
data class RecentDestination(
    var id: Long = 0,
    var name: String,
    var address: String,
    var latitude: Double,
    var longitude: Double
)
