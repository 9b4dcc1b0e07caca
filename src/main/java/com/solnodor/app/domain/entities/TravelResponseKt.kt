@file:JvmName("TravelResponseKt")

package com.solnodor.app.domain.entities

// Timeout converted from seconds to milliseconds.
fun TravelResponse.getTimeout(): Long = (this.timeout * 1000).toLong()
