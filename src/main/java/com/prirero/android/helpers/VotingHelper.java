package com.prirero.android.helpers;

import com.prirero.android.models.voting.Chartable;

import java.text.NumberFormat;
import java.util.List;

/**
 * Helper class for voting related stuff
 */
public class VotingHelper {
    /**
     * Finds the maximum absolute value in the given collection of items.
     *
     * @param chartableItems    List of chartable items
     * @return                  int with maximum absolute value in the given list, may be a negative
     *                          as well as positive number
     */
    public static int findMaxAbsoluteValue(List<? extends Chartable> chartableItems) {
        // Starts at Integer.MIN_VALUE, so an empty list returns MIN_VALUE rather than 0; callers
        // must handle that case.
        int maxAbsoluteValue = Integer.MIN_VALUE;
        for (Chartable chartable : chartableItems) {
            if (chartable.getAbsoluteValue() > maxAbsoluteValue) {
                maxAbsoluteValue = chartable.getAbsoluteValue();
            }
        }
        return maxAbsoluteValue;
    }

    /**
     * Returns the percentage equivalent of given numerator and denominator
     * @param numerator     Number containing the numerator to find the percentage of
     * @param denominator   Number containing the denominator to relate the numerator to
     * @return              Percentage equivalent of the given numerator/denominator
     */
    public static String getPercent(int numerator, int denominator) {
        // Doubles are used so integer division does not truncate. A zero denominator gives NaN or
        // Infinity instead of throwing.
        double percent = ((double)numerator / (double)denominator);
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(1);
        percentFormat.setMaximumFractionDigits(2);
        // Negative results are shown as 0. NaN also fails the > 0 test, so 0/0 prints as zero
        // percent. Example: 1 of 3 formats as about 33.33%.
        return percentFormat.format(percent > 0 ? percent : 0);
    }
}
