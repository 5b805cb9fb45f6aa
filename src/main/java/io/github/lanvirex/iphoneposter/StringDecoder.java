package io.github.lanvirex.iphoneposter;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 运行期字符串解码：Base64 解码后逐字节异或密钥（KEY）与位置扰动 (i*37+11)。
 */
final class StringDecoder {

    /** 异或密钥。 */
    private static final byte[] KEY = {};

    private StringDecoder() {
    }

    static String decode(String b64) {
        try {
            byte[] data = Base64.decode(b64, Base64.NO_WRAP);
            for (int i = 0; i < data.length; i++) {
                int mask = (KEY[i % KEY.length] ^ (i * 37 + 11)) & 0xFF;
                data[i] = (byte) ((data[i] ^ mask) & 0xFF);
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            return "";
        }
    }
}
