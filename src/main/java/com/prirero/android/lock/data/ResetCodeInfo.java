/*
 * Bundles a random reset token with the person, branding and event ids of the active event, and
 * turns them into a semicolon-joined string and back.
 */
package com.prirero.android.lock.data;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;

import java.util.UUID;

public class ResetCodeInfo {

    private static String SEPARATOR = ";";

    private String resetToken;
    private String paxId;
    private String brandId;
    private String eventId;

    /**
     * Fails with a VerifyException if no event is active; the ids are read from the application
     * singleton at construction time.
     */
    public ResetCodeInfo() {
        Verify.verifyNotNull(PrireRoApplication.getInstance().getActiveEvent(), "PrireRo event is NULL!");

        resetToken = generateResetToken();
        paxId = PrireRoApplication.getInstance().getActiveEvent().getPersonId();
        brandId = PrireRoApplication.getInstance().getAppBranding();
        eventId = PrireRoApplication.getInstance().getActiveEvent().getEventId();
    }

    private String generateResetToken() {

        return UUID.randomUUID().toString();
    }

    public String getBrandId() {

        return brandId;
    }

    public String getEventId() {

        return eventId;
    }

    public String getPaxId() {

        return paxId;
    }

    public String getResetToken() {

        return resetToken;
    }

    @Override
    public String toString() {

        // The order is token;brand;event;person, which the String constructor reads back in the
        // same order.
        StringBuilder stringBuilder = new StringBuilder(resetToken);

        stringBuilder.append(SEPARATOR);
        stringBuilder.append(brandId);
        stringBuilder.append(SEPARATOR);
        stringBuilder.append(eventId);
        stringBuilder.append(SEPARATOR);
        stringBuilder.append(paxId);

        return stringBuilder.toString();
    }

    /**
     * Expects at least four parts, and fewer throws ArrayIndexOutOfBoundsException. split drops
     * trailing empty parts, so an empty person id also fails, and a value containing ";" shifts
     * the fields after it.
     */
    public ResetCodeInfo(String params) {

        Verify.verifyNotNull(params, "String is NULL!");
        String[] paramsArray = params.split(SEPARATOR);

        resetToken = paramsArray[0];
        brandId = paramsArray[1];
        eventId = paramsArray[2];
        paxId = paramsArray[3];
    }
}
