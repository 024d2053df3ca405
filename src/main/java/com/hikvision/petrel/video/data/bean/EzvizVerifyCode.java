package com.hikvision.petrel.video.data.bean;

import org.litepal.crud.DataSupport;

/**
 * LitePal-stored verification code of a cloud device, keyed by the device serial. Rows are looked
 * up with "deviceSerial = ?", so the column names follow the field names.
 */
public class EzvizVerifyCode extends DataSupport {

    private String deviceSerial;
    private String verifyCode;

    /**
     * LitePal builds rows read back from the database through this constructor.
     */
    public EzvizVerifyCode() {
    }

    public EzvizVerifyCode(String deviceSerial, String verifyCode) {
        this.deviceSerial = deviceSerial;
        this.verifyCode = verifyCode;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
