/*
 * Holds one shared UTF-8 charset constant for encoding text.
 */
package com.qq.e.tan.encoding;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class CharsetHolder {
    public static final Charset charset = StandardCharsets.UTF_8;
}
