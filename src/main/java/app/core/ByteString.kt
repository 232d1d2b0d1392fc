/*
 * Wraps a byte array with content-based equality, hashing and ordering, and passes it through a
 * Parcel as a plain byte array. toString decodes UTF-8 once and caches the text in utf8String, and
 * encodeUtf8 fills that cache up front.
 */
package app.core

import android.os.Parcel
import android.os.Parcelable
import java.util.Arrays

class ByteString(val data:ByteArray): Comparable<ByteString>, Parcelable {

	private var utf8String:String? = null

	override fun compareTo(other: ByteString): Int {
		return compare(other)
	}

	fun compare(another: ByteString):Int{
		return compareBytes(data, another.data)
	}

	/**
	 * Compares signed bytes, so 0x7F against 0x80 gives 127 - (-128) = 255 and high bytes sort
	 * first. When one array is a prefix of the other, the shorter sorts first: [1,2] against
	 * [1,2,3] gives -1.
	 */
	private fun compareBytes(bs0: ByteArray, bs1: ByteArray): Int {
		val len0 = bs0.size
		val len1 = bs1.size
		val len = minOf(len0, len1)
		for (i in 0 until len) {
			val b0 = bs0[i]
			val b1 = bs1[i]
			if (b0 != b1) {
				return (b0 - b1).toInt()
			}
		}
		return len0 - len1
	}

	override fun describeContents(): Int {
		return 0
	}


	override fun equals(other: Any?): Boolean {
		if (this === other)
			return true

		if (other == null || javaClass != other.javaClass)
			return false

		val that = other as ByteString

		return Arrays.equals(data, that.data)
	}

	override fun hashCode(): Int {
		return data.contentHashCode()
	}


	override fun toString(): String {
		var utf8Str = utf8String
		if(utf8Str == null) {
			utf8Str = String(data, Charsets.UTF_8)
			utf8String = utf8Str
		}
		return utf8Str
	}


	companion object {
		private val EMPTY = ByteString(byteArrayOf())

		fun ofRange(buffer: ByteArray, offset:Int, endIndex: Int):ByteString{
			return ByteString(buffer.copyOfRange(offset, endIndex))
		}

		fun encodeUtf8(from:String):ByteString{
			// Kotlin's toByteArray defaults to UTF-8, so the cached string matches what toString
			// would decode.
			val ret = ByteString(from.toByteArray())
			ret.utf8String = from
			return ret
		}

		@JvmField
		val CREATOR: Parcelable.Creator<ByteString> = object : Parcelable.Creator<ByteString> {
			override fun createFromParcel(`in`: Parcel): ByteString {
				// A null array read from the parcel throws here.
				return ByteString(`in`.createByteArray()!!)
			}

			override fun newArray(size: Int): Array<ByteString?> {
				return arrayOfNulls(size)
			}
		}

	}


	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeByteArray(data)
	}

}
