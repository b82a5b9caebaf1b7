package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the solver for the tridiagonal system used by InkShape's splines.
 */
final class SplineSolver {

    /**
     * Solver for tridiagonal systems of linear equations.
     * <p>
     * This class solves systems of equations of the form A &times; X = B, where A is
     * a tridiagonal matrix. The elimination coefficients are written into {@code c}.
     */
    @NonNull
    static double[] solveTridiagonal(@NonNull final double[] b, @Nullable final double[] c) {
        final int n = b.length;
        final double[] x = new double[b.length];

        // Fixed diagonal of 2 in the first row, 4 in the interior rows and 7/2 in the last row,
        // with off-diagonal entries of 1.
        double bi = 2.0;
        x[0] = b[0] / bi;
        for (int i = 1; i < n; i++) {
            c[i] = 1.0 / bi;
            bi = i < n - 1 ? 4.0 : 7.0 / 2.0;
            bi -= c[i];
            x[i] = (b[i] - x[i - 1]) / bi;
        }
        // Back substitution runs from the last row to the first and uses the coefficients stored
        // in the forward pass.
        for (int i = 1; i < n; i++) {
            x[n - i - 1] -= c[n - i] * x[n - i];
        }

        return x;
    }

}
