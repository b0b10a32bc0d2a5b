/*
 * Turns encrypted content back into text with the given key.
 */
package com.qihoo360.accounts.config.encrypt;

public interface IDecryption {
    String decryption(String key, String content);
}
