/*
 * Converts AppInfo_Dis to and from JSON with Moshi without reflecting over its properties. Writing
 * emits all six fields in a fixed order through shared string, int and boolean adapters. Reading
 * collects each known key into a nullable local, fails on explicit nulls and skips unknown keys.
 * It then builds the object with the plain constructor when both defaulted fields arrived, or
 * otherwise with the Kotlin synthetic default constructor, which is looked up once and cached in
 * constructorRef.
 */
package com.cytano.gallery.pojo.appinfo

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AppInfo_DisJsonAdapter(moshi: Moshi) : JsonAdapter<AppInfo_Dis>() {
    /**
     * Key order here fixes the indexes selectName returns, 0 for versionName through 5 for
     * changeLog, and the when branches in fromJson rely on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "versionName",
        "versionCode",
        "release",
        "latest",
        "downloadLink",
        "changeLog"
    )

    /**
     * One adapter is reused for all four string fields, as the boolean adapter below is for both
     * flags.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java, emptySet(),
            "versionName"
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType!!,
            emptySet(),
            "versionCode"
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType!!,
            emptySet(),
            "release"
        )

    /**
     * Filled on the first read that needs defaults and reused after that. Volatile so other
     * threads see the cached constructor; two threads racing here only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AppInfo_Dis>? = null

    override fun toString(): String =
        buildString {
            append("GeneratedJsonAdapter(").append("AppInfo_Dis")

            append(')')
        }

    override fun toJson(writer: JsonWriter, value: AppInfo_Dis?) = writeAppInfo(writer, value)

    /**
     * A null value throws instead of being written as JSON null, so callers wanting null output
     * must wrap the adapter in nullSafe, as the message says.
     */
    fun writeAppInfo(writer: JsonWriter, value_: AppInfo_Dis?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Every field is written, including an empty downloadLink or changeLog, so a successful
        // write always has all six keys.
        writer.beginObject()
        writer.name("versionName")
        stringAdapter.toJson(writer, value_.versionName)
        writer.name("versionCode")
        intAdapter.toJson(writer, value_.versionCode)
        writer.name("release")
        booleanAdapter.toJson(writer, value_.release)
        writer.name("latest")
        booleanAdapter.toJson(writer, value_.latest)
        writer.name("downloadLink")
        stringAdapter.toJson(writer, value_.downloadLink)
        writer.name("changeLog")
        stringAdapter.toJson(writer, value_.changeLog)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): AppInfo_Dis {
        var versionName: String? = null
        var versionCode: Int? = null
        var release: Boolean? = null
        var latest: Boolean? = null
        var downloadLink: String? = null
        var changeLog: String? = null
        // Bit mask of parameters still at their default. All bits start set, and bit 4 (0x10) and
        // bit 5 (0x20) are cleared when downloadLink and changeLog are read, matching their
        // positions in the constructor.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a key not in it.
            when (reader.selectName(options)) {
                -1 -> {
                    // The unknown key's name and value are both skipped, so extra fields don't
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A key that is present with a JSON null fails at once rather than being
                    // treated as missing.
                    versionName = stringAdapter.fromJson(reader)
                    if (versionName == null) {
                        throw Util.unexpectedNull(
                            "versionName",
                            "versionName",
                            reader
                        )
                    }
                }

                1 -> {
                    versionCode = intAdapter.fromJson(reader)
                    if (versionCode == null) {
                        throw Util.unexpectedNull(
                            "versionCode",
                            "versionCode",
                            reader
                        )
                    }
                }

                2 -> {
                    release = booleanAdapter.fromJson(reader)
                    if (release == null) {
                        throw Util.unexpectedNull(
                            "release",
                            "release",
                            reader
                        )
                    }
                }

                3 -> {
                    latest = booleanAdapter.fromJson(reader)
                    if (latest == null) {
                        throw Util.unexpectedNull(
                            "latest",
                            "latest",
                            reader
                        )
                    }
                }

                4 -> {
                    downloadLink = stringAdapter.fromJson(reader)
                    if (downloadLink == null) {
                        throw Util.unexpectedNull(
                            "downloadLink",
                            "downloadLink",
                            reader
                        )
                    }
                    // The bit is cleared only after the null check, so a cleared bit always means
                    // a non-null string.
                    mask = mask and 0x10.inv()
                }

                5 -> {
                    changeLog = stringAdapter.fromJson(reader)
                    if (changeLog == null) {
                        throw Util.unexpectedNull(
                            "changeLog",
                            "changeLog",
                            reader
                        )
                    }
                    mask = mask and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // -1 with 0x10 and 0x20 cleared is 0xffffffcf, so this branch runs only when both
        // defaulted fields were read. For example, JSON lacking changeLog leaves mask 0xffffffef
        // and takes the else branch.
        if (mask == 0xffff_ffcf.toInt()) {
            // 不需要默认参数，全部已赋值
            return AppInfo_Dis(
                versionName = if (versionName != null) {
                    versionName
                } else {
                    // A required field absent from the JSON throws a missing-property error naming
                    // that field.
                    throw Util.missingProperty(
                        "versionName",
                        "versionName",
                        reader
                    )
                },
                versionCode = if (versionCode != null) {
                    versionCode
                } else {
                    throw Util.missingProperty(
                        "versionCode",
                        "versionCode",
                        reader
                    )
                },
                release = if (release != null) {
                    release
                } else {
                    throw Util.missingProperty(
                        "release",
                        "release",
                        reader
                    )
                },
                latest = if (latest != null) {
                    latest
                } else {
                    throw Util.missingProperty(
                        "latest",
                        "latest",
                        reader
                    )
                },
                downloadLink = downloadLink as String,
                changeLog = changeLog as String
            )
        } else {
            // 需要默认参数，手动构造
            val localConstructor = constructorRef
                ?: AppInfo_Dis::class.java.getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }

            // The synthetic constructor takes the six values, then the mask as the extra int, then
            // a marker. For each set bit it ignores the passed value (null here) and applies the
            // declared default, so a missing changeLog becomes an empty string.
            val instance = localConstructor.newInstance(
                if (versionName != null) {
                    versionName
                } else {
                    throw Util.missingProperty(
                        "versionName",
                        "versionName",
                        reader
                    )
                },
                if (versionCode != null) {
                    versionCode
                } else {
                    throw Util.missingProperty(
                        "versionCode",
                        "versionCode",
                        reader
                    )
                },
                if (release != null) {
                    release
                } else {
                    throw Util.missingProperty(
                        "release",
                        "release",
                        reader
                    )
                },
                if (latest != null) {
                    latest
                } else {
                    throw Util.missingProperty(
                        "latest",
                        "latest",
                        reader
                    )
                },
                downloadLink, // 可 null，默认已处理
                changeLog,    // 可 null，默认已处理
                mask,              // 传递 mask，指示哪些字段缺失
                null               // 最后一个参数是 DefaultConstructorMarker
            )
            return instance
        }
    }
}
