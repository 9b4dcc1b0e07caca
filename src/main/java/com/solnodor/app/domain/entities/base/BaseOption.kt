/*
 * Declares a mutable option contract with integer title and id values.
 */
package com.solnodor.app.domain.entities.base

interface BaseOption {
    var title: Int
    var id: Int
}
