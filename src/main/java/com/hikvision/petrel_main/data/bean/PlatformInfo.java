/*
 * Exposes a base version, user source and public key through getters only; without setters the
 * fields read null or 0 unless filled reflectively.
 */
package com.hikvision.petrel_main.data.bean;

public class PlatformInfo {

    private String baseVersion;

    private int userSource;

    private String publicKey;

    public String getBaseVersion() {
        return baseVersion;
    }

    public int getUserSource() {
        return userSource;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
