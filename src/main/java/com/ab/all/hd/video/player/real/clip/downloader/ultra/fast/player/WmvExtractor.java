/*
 * Implements ExoPlayer's Extractor and SeekMap interfaces with fixed results and no parsing. sniff
 * rejects every input, read reports continue without consuming data, and the seek map reports no
 * seeking, zero duration and no seek points.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.player;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;

import java.io.IOException;

public class WmvExtractor implements Extractor, SeekMap {
    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // Returning false means ExoPlayer's extractor selection never chooses this class for a
        // stream.
        return false;
    }

    @Override
    public void init(ExtractorOutput output) {}

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        return 0;
    }

    @Override
    public void seek(long position, long timeUs) {}

    @Override
    public void release() {}

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public long getDurationUs() {
        return 0;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        return null;
    }
}
