package media;

import android.media.MediaCodec;

/**
 * Stand-in for the bundled media library's recorder, whose encoder holds a MediaCodec.
 */
public class CodecHolder {
    public final Encoder encoder = new Encoder();

    public static class Encoder {
        public MediaCodec mediaCodec;
    }
}
