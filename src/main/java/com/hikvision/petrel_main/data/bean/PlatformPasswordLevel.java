/*
 * Wraps one int level; the field is named passwordLevel, while the getter, setter and toString
 * label all call it platformPasswordLevel. It reads 0 until set.
 */
package com.hikvision.petrel_main.data.bean;

public class PlatformPasswordLevel {
    private int passwordLevel;

    public int getPlatformPasswordLevel() {
        return passwordLevel;
    }

    public void setPlatformPasswordLevel(int passwordLevel) {
        this.passwordLevel = passwordLevel;
    }

    @Override
    public String toString() {
        return "PlatformPasswordLevel [platformPasswordLevel=" + passwordLevel + "]";
    }
}
