package com.tencent.qqmusic.mediaplayer.codec.extradecoder;

import com.tencent.qqmusic.mediaplayer.codec.BaseDecoder;

/**
 * Base of the decoders backed by a native library; their errors are reported as 900 + code.
 */
public abstract class TQDecoder extends BaseDecoder {
}
