/*
 * The result of a remote operation: a value, or a message that can be shown to the user.
 */
package kr.renravan.ipdisk.data

sealed class Outcome<out T> {
    data class Ok<out T>(val value: T) : Outcome<T>()
    data class Fail(val message: String) : Outcome<Nothing>()
}
