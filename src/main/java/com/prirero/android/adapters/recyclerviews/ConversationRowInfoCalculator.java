/*
 * Turns one raw conversation record into a ConversationRowInfo. The base calculator first fills in
 * the common fields, then conversation-specific keys are copied through CouchTyper conversions.
 * The timestamp is converted to a Long and written back into the raw map before the row's time
 * string is rendered, so anything rendered from that map afterwards sees the converted value.
 */
package com.prirero.android.adapters.recyclerviews;

import com.google.common.base.MoreObjects;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculatorImpl;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.utils.RenderValues;

public class ConversationRowInfoCalculator extends RowInfoCalculatorImpl<ConversationRowInfo> {

    private static final String TIMESTAMP_KEY = "timestamp";
    public static final String READ_STATUS = "status";

    @Override
    protected ConversationRowInfo createInfoObject() {
        return new ConversationRowInfo();
    }

    @Override
    public ConversationRowInfo preCalculateRow(RenderValues rawData) {
        ConversationRowInfo item = super.preCalculateRow(rawData);
        item.id = CouchTyper.toString(rawData.get("_id"));
        item.conversationId = CouchTyper.toString(rawData.get("conversation_id"));
        item.img = renderString(rawData, RecyclerModelAdapter.IMG);
        item.status = CouchTyper.toString(rawData.get(READ_STATUS));
        item.body = CouchTyper.toString(rawData.get("body"));
        item.fpOwner = CouchTyper.toString(rawData.get("fp_owner"));
        item.dateNotification = CouchTyper.toString(rawData.get("date_notification"));
        item.systemNotification = CouchTyper.toString(rawData.get("system_notification"));

        Long timestamp = CouchTyper.toLong(rawData.get(TIMESTAMP_KEY));
        // The raw map is changed only when conversion succeeded, so a missing or unconvertible
        // timestamp leaves the original entry in place.
        if(timestamp != null){
            rawData.put(TIMESTAMP_KEY, timestamp);
        }

        // A missing timestamp becomes 0, so timestampSeconds always holds a number.
        item.timestampSeconds = MoreObjects.firstNonNull(timestamp, 0L);
        item.time = CouchTyper.toString(renderString(rawData, "time"));

        return item;
    }
}
