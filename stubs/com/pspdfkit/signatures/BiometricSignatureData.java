// Stand-in for the PDF SDK's BiometricSignatureData, which is not served: only the members the tree calls.
package com.pspdfkit.signatures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Pressure, timing, touch radius and input method recorded while a signature was drawn. */
public final class BiometricSignatureData {
    /** How the signature was drawn. */
    public enum InputMethod {
        FINGER,
        APPLE_PENCIL,
        STYLUS,
        MOUSE
    }

    @Nullable private final List<Float> pressurePoints;
    @Nullable private final List<Long> timePoints;
    @Nullable private final Float touchRadius;
    @Nullable private final InputMethod inputMethod;

    private BiometricSignatureData(@Nullable List<Float> pressurePoints, @Nullable List<Long> timePoints,
                                   @Nullable Float touchRadius, @Nullable InputMethod inputMethod) {
        this.pressurePoints = pressurePoints == null ? null : Collections.unmodifiableList(new ArrayList<>(pressurePoints));
        this.timePoints = timePoints == null ? null : Collections.unmodifiableList(new ArrayList<>(timePoints));
        this.touchRadius = touchRadius;
        this.inputMethod = inputMethod;
    }

    @Nullable
    public List<Float> getPressurePoints() {
        return pressurePoints;
    }

    @Nullable
    public List<Long> getTimePoints() {
        return timePoints;
    }

    @Nullable
    public Float getTouchRadius() {
        return touchRadius;
    }

    @Nullable
    public InputMethod getInputMethod() {
        return inputMethod;
    }

    /** Builds biometric data value by value. */
    public static final class Builder {
        @Nullable private List<Float> pressurePoints;
        @Nullable private List<Long> timePoints;
        @Nullable private Float touchRadius;
        @Nullable private InputMethod inputMethod;

        public Builder() {
        }

        @NonNull
        public Builder setPressurePoints(@Nullable List<Float> pressurePoints) {
            this.pressurePoints = pressurePoints;
            return this;
        }

        @NonNull
        public Builder setTimePoints(@Nullable List<Long> timePoints) {
            this.timePoints = timePoints;
            return this;
        }

        @NonNull
        public Builder setTouchRadius(@Nullable Float touchRadius) {
            this.touchRadius = touchRadius;
            return this;
        }

        @NonNull
        public Builder setInputMethod(@Nullable InputMethod inputMethod) {
            this.inputMethod = inputMethod;
            return this;
        }

        @NonNull
        public BiometricSignatureData build() {
            return new BiometricSignatureData(pressurePoints, timePoints, touchRadius, inputMethod);
        }
    }
}
