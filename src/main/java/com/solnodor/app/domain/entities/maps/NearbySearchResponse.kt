package com.solnodor.app.domain.entities.maps

/**
 * The place search answers a JSON array of places.
 */
class NearbySearchResponse : ArrayList<NearbyPlace>()
