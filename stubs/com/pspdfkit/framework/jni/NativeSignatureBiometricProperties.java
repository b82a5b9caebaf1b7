// Stand-in for the PDF SDK's NativeSignatureBiometricProperties, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.Nullable;

/** Pressure and time samples, touch radius and input method of a drawn signature. */
public final class NativeSignatureBiometricProperties {
    @Nullable final float[] mPressurePoints;
    @Nullable final float[] mTimePoints;
    @Nullable final Float mTouchRadius;
    @Nullable final NativeSignatureInputMethod mInputMethod;

    public NativeSignatureBiometricProperties(@Nullable float[] pressurePoints, @Nullable float[] timePoints,
                                              @Nullable Float touchRadius, @Nullable NativeSignatureInputMethod inputMethod) {
        this.mPressurePoints = pressurePoints;
        this.mTimePoints = timePoints;
        this.mTouchRadius = touchRadius;
        this.mInputMethod = inputMethod;
    }
}
