package com.pelriTro.android.gtaMyTestPrep.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The app's token and field encoding, shared with the server: a value is XOR-ed with a fixed key
 * and written as Base64. A token is the encoded user id (beta_id or user name); the server answers
 * with the token of the same user, which decKey checks.
 */
public class EDProcess {
    private static final byte[] KEY = "tcy-classrooms".getBytes(StandardCharsets.UTF_8);

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        return out;
    }

    public static String encVal(String val) {
        if (val == null)
            val = "";
        return Base64.getEncoder().encodeToString(xor(val.getBytes(StandardCharsets.UTF_8)));
    }

    public static String newdecryptKey(String encVal) {
        return new String(xor(Base64.getDecoder().decode(encVal.trim())), StandardCharsets.UTF_8);
    }

    public static String encKey(String userId) {
        return encVal(userId);
    }

    /** True when the token names the given user, by user name or by beta id. */
    public static boolean decKey(String token, String username, String betaId) {
        String userId = newdecryptKey(token);
        return userId.equals(betaId) || userId.equals(username);
    }
}
