package com.dorrotor.janetlicense;

/**
 * Deciphers the licence texts of the configuration with the licensee's key:
 * each character is combined with the key character at its position.
 */
public class CipherText {
    private String key;

    public CipherText(String key) {
        this.key = key;
    }

    public String transform(String text) {
        if (text == null || key.length() == 0)
            return text;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= key.charAt(i % key.length());
        return new String(chars);
    }
}
