/*
 * Carries a reset token and the app's branding id, written by toString as token;brand and parsed
 * back by the string constructor; the no-arg constructor draws a fresh random UUID token.
 */
package com.prirero.android.lock.app.data;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;

import java.util.UUID;

public class ResetAppCodeInfo {

    private static String SEPARATOR = ";";
    private String brandId;
    private String resetToken;

    public ResetAppCodeInfo() {
        resetToken = generateResetToken();
        brandId = PrireRoApplication.getInstance().getAppBranding();
    }

    private String generateResetToken() {
        return UUID.randomUUID().toString();
    }

    public String getBrandId() {
        return brandId;
    }

    public String getResetToken() {
        return resetToken;
    }

    @Override
    public String toString() {
        return resetToken + SEPARATOR + brandId;
    }

    public ResetAppCodeInfo(String stringInfo) {
        Verify.verifyNotNull(stringInfo, "String is NULL!");
        // split drops trailing empty parts, so the text needs a non-empty brand after ';': "x;y"
        // gives x and y, while "x;" gives a single part.
        String[] mailContent = stringInfo.split(SEPARATOR);
        this.resetToken = mailContent[0];
        this.brandId = mailContent[1];
    }
}
