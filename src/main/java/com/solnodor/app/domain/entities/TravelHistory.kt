/*
 * Plain text record of one past trip, with every field mutable.
 */
package com.solnodor.app.domain.entities

data class TravelHistory(
        var driver: String,
        var origin: String,
        var destination: String,
        var date: String,
        var time: String
)
