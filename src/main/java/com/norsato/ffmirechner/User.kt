package com.norsato.ffmirechner

/**
 * Holds one row of the User table, with each column as a property.
 */
class User(val _id: Int, val size: String, val weight: String, val fat: String, val gender: String)
