package com.qihoo360.accounts.api.auth.model;

/**
 * An image captcha: the picture, and the token that goes back as sc with the typed text as uc.
 */
public class CaptchaData {
    /**
     * Image bytes as delivered, with sc kept next to them for the answer.
     */
    public byte[] bytes;
    public String sc;
}
