/*
 * Immutable value naming a storage root's label, path and removability.
 */
package kr.renravan.ipdisk.ui

data class LocalRoot(val label: String, val path: String, val removable: Boolean)
