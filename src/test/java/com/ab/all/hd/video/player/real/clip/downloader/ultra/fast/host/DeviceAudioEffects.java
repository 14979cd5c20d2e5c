/*
 * Answers the platform Equalizer's and BassBoost's parameter reads on the host and keeps the
 * equalizer's band writes. A key's first int names the parameter, and its second, when present, is
 * a band or preset index. Each reply is a buffer in native byte order, positioned at its start.
 * native_setParameter keeps levels in the shadow's own array, which band-level reads return, so
 * what a preset or the app sets is read back. Anything else falls through to the Robolectric
 * shadows.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * The host's part: Robolectric's equalizer reports a band level range of 0..0 and no presets, and
 * it has no bass boost, which no device does. These give them a device's values: five bands from
 * 60 Hz to 14 kHz, levels -1500..1500 mB, ten presets that set the band levels, a bass boost.
 */
public final class DeviceAudioEffects {
    /**
     * A preset's number is its index here; the preset count read back is the length, 10, so valid
     * numbers are 0..9.
     */
    static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    /**
     * Low and high edge of each band in millihertz, the unit Equalizer reports frequencies in;
     * each band's top is the next one's bottom.
     */
    static final int[][] BANDS = {{30000, 120000}, {120000, 460000}, {460000, 1800000}, {1800000, 7000000}, {7000000, 20000000}};

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Band levels in millibels, all 0 until a write; there is one array per shadow, so each
         * Equalizer instance keeps its own.
         */
        private final short[] levels = new short[BANDS.length];

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            ByteBuffer k = key.duplicate().order(ByteOrder.nativeOrder());
            int param = k.getInt(0);
            int arg = k.limit() >= 8 ? k.getInt(4) : 0;
            switch (param) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    return Optional.of((ByteBuffer) buffer(4).putShort((short) -1500).putShort((short) 1500).rewind());
                case Equalizer.PARAM_BAND_LEVEL:
                    // A band outside 0..4 throws ArrayIndexOutOfBoundsException here.
                    return Optional.of((ByteBuffer) buffer(2).putShort(levels[arg]).rewind());
                case Equalizer.PARAM_CENTER_FREQ:
                    // The midpoint of the band's edges: band 2 gives (460000 + 1800000) / 2 =
                    // 1130000 mHz.
                    return Optional.of((ByteBuffer) buffer(4).putInt((BANDS[arg][0] + BANDS[arg][1]) / 2).rewind());
                case Equalizer.PARAM_BAND_FREQ_RANGE:
                    return Optional.of((ByteBuffer) buffer(8).putInt(BANDS[arg][0]).putInt(BANDS[arg][1]).rewind());
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of((ByteBuffer) buffer(2).putShort((short) PRESETS.length).rewind());
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // Not rewound, since wrap already leaves the position at 0; one byte per
                    // character, with no terminator.
                    return Optional.of(ByteBuffer.wrap(PRESETS[arg].getBytes(StandardCharsets.ISO_8859_1)));
                default:
                    return super.getDefaultParameter(key);
            }
        }

        /** A preset sets each band's level, as a device's does; band levels are kept. */
        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
            ByteBuffer v = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder());
            // A preset write recomputes levels and then still reaches super below; a band-level
            // write stops here with 0, so only levels holds it.
            if (p.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
                int preset = v.getShort(0);
                // For presets 0 and up the remainder is 0..10, so levels run from -1500 to 1500,
                // the range reported. For preset 1, band 0 gives (7 % 11 - 5) * 300 = 600, and
                // band 1 gives (10 - 5) * 300 = 1500.
                for (int band = 0; band < levels.length; band++)
                    levels[band] = (short) (((preset * 7 + band * 3) % 11 - 5) * 300);
            } else if (p.getInt(0) == Equalizer.PARAM_BAND_LEVEL) {
                levels[p.getInt(4)] = v.getShort(0);
                return 0;
            }
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    @Implements(BassBoost.class)
    public static class DeviceBassBoost extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            int param = key.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
            if (param == BassBoost.PARAM_STRENGTH_SUPPORTED)
                return Optional.of((ByteBuffer) buffer(4).putInt(1).rewind());
            if (param == BassBoost.PARAM_STRENGTH)
                return Optional.of((ByteBuffer) buffer(2).putShort((short) 0).rewind());
            return super.getDefaultParameter(key);
        }
    }
}
