// Stand-in for the PDF SDK's ImmutableDate, which is not served: only the members the tree calls.
package com.pspdfkit.datastructures;

import java.util.Date;

/** A date that refuses changes after it is made. */
public final class ImmutableDate extends Date {
    public ImmutableDate(long time) {
        super(time);
    }

    public ImmutableDate(Date date) {
        super(date.getTime());
    }

    @Override
    public void setTime(long time) {
        throw new UnsupportedOperationException("ImmutableDate can't be changed.");
    }
}
