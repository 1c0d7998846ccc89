/*
 * Two strings, compared and hashed by value.
 */
package unnamed

data class PairValue(val first: String, val second: String)
