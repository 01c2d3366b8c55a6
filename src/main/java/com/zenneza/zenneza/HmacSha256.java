/*
 * Both key and message are encoded as UTF-8; the 32-byte digest always gives 64 lowercase hex
 * characters.
 */
package com.zenneza.zenneza;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 以密钥计算消息的 HMAC-SHA256，结果为十六进制文本
 */
public final class HmacSha256 {

    public static String hex(String key, String msg) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(msg.getBytes("UTF-8"))) {
            // Masking maps each byte to 0–255, two digits each; byte -1 prints as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
