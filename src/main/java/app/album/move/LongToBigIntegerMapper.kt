/*
 * Maps a Photo to its size field converted to a BigInteger.
 */
package app.album.move

import app.album.api.Photo
import java.math.BigInteger

val LongToBigIntegerMapper : (Photo) -> BigInteger = { p -> p.size.toBigInteger() }
