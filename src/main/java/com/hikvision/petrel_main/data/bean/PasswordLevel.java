/*
 * Wraps a single int password level with a plain getter and setter; it reads 0 until set, with no
 * range check.
 */
package com.hikvision.petrel_main.data.bean;

public class PasswordLevel {
    private int platformPasswordLevel;

    public int getPlatformPasswordLevel() {
        return platformPasswordLevel;
    }

    public void setPlatformPasswordLevel(int platformPasswordLevel) {
        this.platformPasswordLevel = platformPasswordLevel;
    }
}
