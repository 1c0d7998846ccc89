/*
 * Parses the header of an AC-3 or E-AC-3 sync frame from a BitReader into an AudioFrameInfo. It
 * uses lookup tables for block counts, sample rates, channel counts, bitrates and 44.1 kHz frame
 * sizes, and computes AC-3 frame lengths from the two header codes. parseEac3SyncFrame peeks at
 * the bsid field to choose a path, rewinds, then reads fields in stream order, so each skip must
 * match the bits actually present. The AC-3 path calls getAc3FrameSize. Unrelated helpers handle
 * emulator detection, theme attribute lookup, hex formatting and fetching an activity's root view.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View

object AudioFrameUtils {
    /**
     * Indexed by the 2-bit numblkscod field, giving the number of 256-sample audio blocks per
     * E-AC-3 frame; a 2-bit index always lands inside the four entries.
     */
    val AUDIO_BLOCK_COUNTS: IntArray = intArrayOf(1, 2, 3, 6)
    /**
     * Indexed by fscod 0..2; code 3 has no entry, and callers treat it as invalid or, in E-AC-3,
     * as a switch to HALF_SAMPLE_RATES.
     */
    val SAMPLE_RATES: IntArray = intArrayOf(48000, 44100, 32000)

    /**
     * Used only when the E-AC-3 fscod is 3 and indexed by fscod2; an fscod2 of 3 falls outside the
     * table and gives a sample rate of -1.
     */
    val HALF_SAMPLE_RATES: IntArray = intArrayOf(24000, 22050, 16000)

    /**
     * Indexed by the 3-bit acmod, so every value 0..7 is covered; the LFE bit is added on top,
     * e.g. acmod 7 with lfeon gives 5 + 1 = 6.
     */
    val CHANNEL_COUNTS: IntArray = intArrayOf(2, 1, 2, 3, 3, 4, 4, 5)

    /**
     * Indexed by frmsizecod / 2, so the 19 entries cover frmsizecod 0..37, with each pair of codes
     * sharing one bitrate.
     */
    val BITRATES_KBPS: IntArray = intArrayOf(
        32, 40, 48, 56, 64, 80, 96, 112, 128,
        160, 192, 224, 256, 320, 384, 448, 512, 576, 640
    )

    // 44100Hz采样率下, 每帧占用的16位字数
    val FRAME_SIZES_44100: IntArray = intArrayOf(
        69, 87, 104, 121, 139, 174, 208, 243, 278,
        348, 417, 487, 557, 696, 835, 975, 1114, 1253, 1393
    )

    /**
     * Returns true when any of the fingerprint, model, manufacturer or product checks matches;
     * brand and device count only if both start with "generic".
     */
    fun isEmulator(): Boolean {
        return (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic")
                && Build.DEVICE.startsWith("generic"))
                || "google_sdk" == Build.PRODUCT)
    }

    /**
     * Resolves attr against the platform Animation_Activity style and returns the resource id it
     * points to, or -1 when there is no resource for it.
     */
    fun getResourceIdFromAttr(
        context: Context,
        attr: Int
    ): Int {
        val styledAttributes = context.obtainStyledAttributes(
            android.R.style.Animation_Activity,
            intArrayOf(attr)
        )

        val attrId = styledAttributes.getResourceId(0, -1)
        // The TypedArray must be recycled only after the value has been read, since reading after
        // recycle is not allowed.
        styledAttributes.recycle()

        return attrId
    }

    /**
     * Returns the length of the Ac3 frame, in bytes, for the given sample rate code and frame size code.
     * Returns -1 if the length cannot be determined.
     *
     * @param fscod 采样率代码.
     * @param frmsizecod 帧大小代码.
     * @return 帧长度
     */
    fun getAc3FrameSize(
        fscod: Int,
        frmsizecod: Int
    ): Int {
        // Each bitrate covers two consecutive frmsizecod values, so halving picks the table row;
        // the odd member of a pair matters only at 44.1 kHz.
        val halfFrameSizeCode = frmsizecod / 2
        // Rejects negative codes, fscod 3 and any frmsizecod from 38 up, so both table lookups
        // below stay in range.
        if (fscod < 0 || fscod >= SAMPLE_RATES.size || frmsizecod < 0 || halfFrameSizeCode >= FRAME_SIZES_44100.size) {
            return -1
        }
        val sampleRate = SAMPLE_RATES[fscod]
        // Worked values: at 44.1 kHz (fscod 1), frmsizecod 5 gives (104 + 1) * 2 = 210 bytes, with
        // odd codes adding one 16-bit word. At 48 kHz, frmsizecod 4 gives 4 * 48 = 192 bytes, and
        // at 32 kHz the same code gives 6 * 48 = 288 bytes.
        var frameSize =
            if (sampleRate == 44100) {
                (FRAME_SIZES_44100[halfFrameSizeCode] + frmsizecod % 2) * 2
            } else {
                val bitrate = BITRATES_KBPS[halfFrameSizeCode]
                if (sampleRate == 32000) {
                    6 * bitrate
                } else {
                    4 * bitrate
                }
            }
        return frameSize
    }

    /**
     * 解析ac3/eac3帧头。
     */
    fun parseEac3SyncFrame(reader: BitReader): AudioFrameInfo {

        // Each is assigned once per branch. Bitrate is in bits per second on both paths and is
        // passed as flags, the MIME type as _id and the stream type as type.
        val roleFlags: Int
        val sampleRate: Int
        val frameSize: Int
        val sampleCount: Int
        val channelCount: Int
        val bitrate: Int
        val sampleMimeType: String?

        val initialPosition = reader.position()
        // The first 40 bits of an AC-3 header are syncword 16, crc1 16, fscod 2 and frmsizecod 6,
        // so the next 5 bits are bsid in either format; values above 10 are taken as E-AC-3.
        reader.skipBits(40)
        // 读取 bsid 判断是否为 E-AC-3
        val isEac3 = reader.readBits(5) > 10
        // The rewind is required because both branches parse from the syncword; without it every
        // following field would be read 45 bits late.
        reader.setPosition(initialPosition)
        if (isEac3) {
            /* syncword */
            reader.skipBits(16)
            /* strmtyp */
            roleFlags = when (reader.readBits(2)) {
                // Stream type 3 maps to -1, which none of the later checks on 0, 1 or 2 match.
                0 -> 0
                1 -> 1
                2 -> 2
                else -> -1
            }
            /* substream_id */
            reader.skipBits(3)
            // frmsiz counts 16-bit words minus one, so frmsiz 767 gives 2 * 768 = 1536 bytes.
            frameSize = 2 * (reader.readBits(11) + 1)
            val fscod = reader.readBits(2)
            val numblkscod: Int
            val audioBlocks: Int
            // With fscod 3, fscod2 picks from HALF_SAMPLE_RATES, and the frame is fixed at six
            // blocks with numblkscod forced to 3, so later checks treat it as six-block.
            if (fscod == 0x03) {
                val fscod2 = reader.readBits(2)
                sampleRate = if (fscod2 < HALF_SAMPLE_RATES.size) HALF_SAMPLE_RATES[fscod2] else -1
                numblkscod = 3
                audioBlocks = 6
            } else {
                numblkscod = reader.readBits(2)
                audioBlocks = AUDIO_BLOCK_COUNTS[numblkscod]
                sampleRate = SAMPLE_RATES[fscod]
            }
            // Each audio block holds 256 samples, so six blocks give 1536 samples.
            sampleCount = audioBlocks * 256
            // Bytes times 8 over the frame duration reduce to this form: 1536 bytes at 48000 Hz
            // over 6 blocks gives 1536 * 48000 / 192 = 384000 bits per second, well inside Int
            // since frameSize is at most 4096.
            bitrate = frameSize * sampleRate / (audioBlocks * 32)

            /* acmod: Audio coding mode */
            val acmod = reader.readBits(3)
            /* lfeon: Low frequency effects channel on */
            // bool
            val lfeon = if (reader.readBit()) 1 else 0
            // acmod is three bits, so the table index is always in range.
            channelCount = CHANNEL_COUNTS[acmod] + lfeon
            /* bsid, dialnorm */
            reader.skipBits(10)
            if (reader.readBit()) {
                /* compre */
                reader.skipBits(8) /* compr */

            }
            // acmod 0 is dual mono, which carries a second dialnorm and compression word.
            if (acmod == 0) {
                /* dialnorm2 */
                reader.skipBits(5)
                if (reader.readBit()) {
                    /* compr2e */
                    reader.skipBits(8) /* compr2 */

                }
            }
            // Only dependent substreams, type 1, may carry a channel map.
            if (roleFlags == 0x01 /* dependent */) {
                if ( /* chanmape */reader.readBit()) {
                    /* chanmap */
                    reader.skipBits(16)
                }
            }
            /* mixmdate */
            if (reader.readBit()) {
                /* dmixmod */
                if (acmod > 0x02 /* stereo */) {
                    reader.skipBits(2)
                }
                // cmixlev is present only for acmod 3, 5 and 7, and surmixlev below only for acmod
                // 4..7 via bit 2.
                if (acmod and 0x01 != 0 && acmod > 0x02 /* stereo */) {
                    /* cmixlev */
                    reader.skipBits(6)
                }
                if (acmod and 0x04 != 0) {
                    /* surmixlev */
                    reader.skipBits(6)
                }
                // The LFE mix level appears only when lfeon is set.
                if (lfeon != 0) {
                    if ( /* lfemixlevcode */reader.readBit()) {
                        /* lfemixlevcod */
                        reader.skipBits(5)
                    }
                }
                // Program scale and mix definition fields follow only for independent substreams.
                if (roleFlags == 0x00 /* independent */) {
                    /* pgmscle */
                    if (reader.readBit()) {
                        /* pgmscl */
                        reader.skipBits(6)
                    }
                    if (acmod == 0x00) {
                        /* pgmscl2e */

                        if (reader.readBit()) {
                            /* pgmscl2 */
                            reader.skipBits(6)
                        }
                    }
                    /* extpgmscle */
                    if (reader.readBit()) {
                        /* extpgmscl */
                        reader.skipBits(6)
                    }
                    /* mixdef */
                    val mixdef = reader.readBits(2)
                    // mixdef sets how much follows: 5 bits for 1, 12 bits for 2, and for 3 a
                    // length-prefixed block.
                    if (mixdef == 0x01) {
                        // "premixcmpsel", "drcsrc" and "premixcmpscl" placeholder
                        reader.skipBits(5)
                    } else if (mixdef == 0x02) {
                        // "mixdata" placeholder
                        reader.skipBits(12)
                    } else if (mixdef == 0x03) {
                        // After the optional fields below, 8 * (mixdeflen + 2) more bits are
                        // skipped, e.g. mixdeflen 3 skips 40 bits, and then the reader aligns to a
                        // byte boundary.
                        val mixdeflen = reader.readBits(5)
                        // Each flag guards a fixed-width field skipped only when the bit is 1, so
                        // the flag and field order has to follow the stream exactly.
                        if (reader.readBit()) {
                            reader.skipBits(5)
                            if (reader.readBit()) {
                                reader.skipBits(4)
                            }
                            if (reader.readBit()) {
                                reader.skipBits(4)
                            }
                            if (reader.readBit()) {
                                reader.skipBits(4)
                            }
                            if (reader.readBit()) {
                                reader.skipBits(4)
                            }
                            if (reader.readBit()) {
                                reader.skipBits(4)
                            }
                            if (reader.readBit()) {
                                reader.skipBits(4)
                            }
                            if (reader.readBit()) {
                                reader.skipBits(4)
                            }
                            if (reader.readBit()) {
                                if (reader.readBit()) {
                                    reader.skipBits(4)
                                }
                                if (reader.readBit()) {
                                    reader.skipBits(4)
                                }
                            }
                        }
                        if (reader.readBit()) {
                            reader.skipBits(5)
                            if (reader.readBit()) {
                                reader.skipBits(7)
                                if (reader.readBit()) {
                                    reader.skipBits(8)
                                }
                            }
                        }
                        // mixdata of unknown length
                        /* mixdeflen + 2 is number of mixdata bytes.  This permits
                         * simple skipping.
                         */
                        reader.skipBits(8 * (mixdeflen + 2))
                        /* byte align */
                        reader.byteAlign()
                    }


                    // Pan words exist only for acmod 1, and acmod 0 adds a second pan word.
                    if (acmod < 0x02 /* stereo */) {
                        /* paninfoe */
                        if (reader.readBit()) {
                            reader.skipBits(14)
                        }
                        if (acmod == 0x00) {
                            // Dual Mono
                            /* paninfo2e */
                            if (reader.readBit()) {
                                reader.skipBits(14)
                            }
                        }
                    }
                    if ( /* frmmixcfginfoe */reader.readBit()) {
                        // With numblkscod 0 a single 5-bit field is skipped unconditionally;
                        // otherwise each of the audioBlocks blocks has its own flag and optional
                        // 5-bit field.
                        if (numblkscod == 0) {
                            /* blkmixcfginfoe */
                            reader.skipBits(5)
                        } else {
                            for (blockIndex in 0 until audioBlocks) {
                                /* blkmixcfginfoe */
                                if (reader.readBit()) {
                                    reader.skipBits(5)
                                }
                            }
                        }
                    }
                }
            }
            // Informational metadata whose contents depend on acmod and fscod; sourcefscod exists
            // only when fscod is below 3.
            if (reader.readBit()) {
                /* Informational Metadata */

                /* bsmod */
                reader.skipBits(5)
                if (acmod == 0x02 /* stereo */) {
                    /* dsurmod*/
                    reader.skipBits(4)
                }
                if (acmod >= 0x06) {
                    /* dsurex */
                    reader.skipBits(2)
                }
                if (reader.readBit()) {
                    reader.skipBits(8)
                }
                if (acmod == 0x00 /* dual mono */) {
                    if (reader.readBit()) {
                        reader.skipBits(8)
                    }
                }
                if (fscod < 0x03) {
                    /* sourcefscod */
                    reader.skipBit()
                }
            }
            // convsync is absent from six-block frames.
            if (roleFlags == 0x00 /* independent */) {
                if (numblkscod != 0x03) {
                    /* convsync */
                    reader.skipBit()
                }
            }

            // For stream type 2, the 6-bit field is always present in six-block frames;
            // short-circuiting reads the flag bit only for fewer blocks, so the operands must not
            // be swapped.
            if (roleFlags == 0x02) {
                if (numblkscod == 0x03 || reader.readBit()) {
                    reader.skipBits(6)
                }
            }
            /* additional bit stream info "addbsie" */
            sampleMimeType =
                if (reader.readBit()) {
                    // An addbsil of 1 followed by an 8-bit value of 1 selects audio/eac3-joc; the
                    // second read happens only when addBlockSize is 1, so other lengths consume
                    // just 6 bits here.
                    val addBlockSize = reader.readBits(6)
                    if ((addBlockSize == 0x01) && (reader.readBits(8) == 0x01)) {
                        "audio/eac3-joc"
                    } else {
                        "audio/eac3"
                    }
                } else {
                    "audio/eac3"
                }

        } else {
            // Plain AC-3 carries no stream type, so -1 is returned, and every frame is six blocks
            // of 256 samples.
            roleFlags = -1
            sampleCount = 1536
            /* syncword, crc1 */
            reader.skipBits(32)

            // An fscod of 3 is invalid here: it yields a null MIME type, a sample rate of -1 and,
            // through getAc3FrameSize, a frame size of -1.
            val fscod = reader.readBits(2)
            sampleMimeType =
                if (fscod == 0x3) {
                    null
                } else {
                    // In spec this is AC3
                    "audio/ac3"
                }
            /* The frmsizecod is used to determine the bitrate and frameSize  */
            val frmsizecod = reader.readBits(6)

            // Table values are in kbps scaled to bits per second, e.g. frmsizecod 28 gives 384000;
            // frmsizecod 38 and above give -1.
            bitrate = if (frmsizecod / 2 < BITRATES_KBPS.size) BITRATES_KBPS[frmsizecod / 2] * 1000 else -1
            frameSize = getAc3FrameSize(fscod, frmsizecod)
            /* bsid, bsmod */
            reader.skipBits(8)
            /* acmod: Audio coding mode */
            val acmod = reader.readBits(3)

            // These conditional skips decide where lfeon sits, so the lfeon read depends on them
            // being exact: cmixlev for acmod 3, 5 and 7, surmixlev for 4..7, and dsurmod only for
            // 2.
            if (acmod and 0x01 != 0x00 && acmod != 0x01) {
                /* cmixlev */
                reader.skipBits(2)
            }
            if (acmod and 0x04 != 0x00) {
                /* surmixlev */
                reader.skipBits(2)
            }
            if (acmod == 0x02 /* stereo */) {
                /* dsurmod */
                reader.skipBits(2)
            }
            sampleRate = if (fscod < SAMPLE_RATES.size) SAMPLE_RATES[fscod] else -1
            val lfeon = if (reader.readBit()) 1 else 0
            channelCount = CHANNEL_COUNTS[acmod] + lfeon
        }

        return AudioFrameInfo(
            _id = sampleMimeType,
            type = roleFlags,
            channelCount = channelCount,
            sampleRate = sampleRate,
            frameSize = frameSize,
            sampleCount = sampleCount,
            flags = bitrate
        )
    }

    /**
     * Formats each byte as two lowercase hex digits, negative bytes included (-1 becomes "ff"), so
     * the result is twice the array length; an empty array gives an empty string.
     */
    fun toHexString(bytes: ByteArray): String {
        val result = StringBuffer()
        bytes.forEach {
            result.append("%02x".format(it))
        }
        return result.toString()
    }

    fun getRootView2(activity: Activity?): View? {
        // When CrashGuard reports this class as crashing, the lookup is skipped and null is
        // returned.
        if (CrashGuard.isCrashing(AudioFrameUtils::class.java)) {
            return null
        }
        var rootView: View? = null
        // Returns the decor view's root view, or null when the activity or its window is null. An
        // Exception returns rootView as assigned so far, and other Throwables go to
        // CrashGuard.handleThrowable before the same return.
        return try {
            if (activity == null) return null
            val window = activity.window ?: return null

            rootView = window.decorView.rootView
            rootView
        } catch (px: Exception) {
            rootView
        } catch (th: Throwable) {
            CrashGuard.handleThrowable(AudioFrameUtils::class.java, th)
            rootView
        }
    }



}
