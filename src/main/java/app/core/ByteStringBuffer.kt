/*
 * A growable byte buffer: each write appends at size and returns this for chaining. toByteString
 * copies out only the bytes written so far, and the buffer can keep being written afterwards.
 */
package app.core

class ByteStringBuffer(initialCapacity: Int = 16) {



	private var size:Int = 0

	private var buffer = ByteArray(initialCapacity)

	//容量扩为2倍再加2(原长度为0时也能扩容)
	private fun ensureCapacity(newSize:Int) {
		if(newSize > buffer.size) {
			val newCapacity = (buffer.size shl 1) + 2
			// Doubling may still fall short of a large write. Writing 100 bytes into capacity 16
			// gives 34, which is less than 100, so the capacity becomes 100.
			buffer = java.util.Arrays.copyOf(buffer, if(newCapacity >= newSize) newCapacity else newSize)
		}
	}

	fun writeByte(one: Byte): ByteStringBuffer {
		ensureCapacity(size + 0x01)
		buffer[size++] = one
		return this
	}

	fun writeByteString(from:ByteString):ByteStringBuffer{
		return writeBytes(from.data, 0, from.data.size)
	}

	/**
	 * If the range is invalid, copyInto throws before size is updated, leaving the written
	 * contents unchanged.
	 */
	fun writeBytes(from: ByteArray, startIndex:Int = 0, endIndex:Int = from.size):ByteStringBuffer{
		val newSize = size + (endIndex - startIndex)
		ensureCapacity(newSize)
		from.copyInto(buffer, size, startIndex, endIndex)
		size = newSize
		return this
	}

	fun toByteString():ByteString {
		return ByteString.ofRange(buffer, 0, size)
	}

	override fun toString():String {
		// Decodes only the written prefix, not the spare capacity.
		return String(buffer, 0, size, Charsets.UTF_8)
	}
}
