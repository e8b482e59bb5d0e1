/*
 * Whether a profile's server answered its last check.
 */
package kr.renravan.ipdisk.data

enum class NasStatus { UNKNOWN, ONLINE, OFFLINE }
