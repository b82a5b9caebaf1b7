/*
 * Maps the row type strings found in navigation documents to a layout resource, a row inflater
 * class and a row info calculator class. fromString turns a string into a constant. getInflater
 * and getRowInfoCalculator then build a new helper by reflection on each call and initialise it
 * with the document and this constant. getResourceId reports the current layout, which
 * renderCellLayout and renderRowLayout change in place. Each constant is one shared instance, so
 * that change is seen by every caller holding the constant.
 */
package com.prirero.android.models.navdoc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationRowInfoCalculator;
import com.prirero.android.ui.inflaters.BannerRowInflater;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.EmptyRowInflater;
import com.prirero.android.ui.inflaters.MessageRowInflater;
import com.prirero.android.ui.inflaters.MessageRowInfoCalculator;
import com.prirero.android.ui.inflaters.PersonRowInflater;
import com.prirero.android.ui.inflaters.PersonRowInfoCalculator;
import com.prirero.android.ui.inflaters.RowInflater;
import com.prirero.android.ui.inflaters.Session2RowInflater;
import com.prirero.android.ui.inflaters.Session2RowInfoCalculator;
import com.prirero.android.ui.inflaters.SessionRowInflater;
import com.prirero.android.ui.inflaters.SessionRowInfoCalculator;
import com.prirero.android.ui.inflaters.SpotmanProfileRowInflater;
import com.prirero.android.ui.inflaters.SpotmanSectionHeaderRowInflater;
import com.prirero.android.ui.inflaters.SyncRowInflater;
import com.prirero.android.ui.inflaters.UnknownRowInflater;
import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.PrireRoLog;

import java.io.Serializable;

public enum RowRenderType implements Serializable {

    BannerRow("bannerrow_nav", R.layout.row_banner,
            BannerRowInflater.class, BaseRowInfoCalculator.class),
    /**
     * Uses the five-argument constructor, as PersonRow does, so resourceId starts as the row
     * layout and the cell layout is reached only after renderCellLayout.
     */
    ConversationMessageRow("conversationmessagerow_nav", R.layout.row_message, R
            .layout.cell_message, MessageRowInflater.class, MessageRowInfoCalculator.class),
    EmptyRow("emptyrow_nav", R.layout.row_empty, EmptyRowInflater.class, BaseRowInfoCalculator.class),
    ImageTextDoubleRow("imgtxtdblrow_nav", R.layout.row_img_double_text, RowInflater.class, BaseRowInfoCalculator.class),
    ImageTextRow("imgtxtrow_nav", R.layout.row_img_text, RowInflater.class, BaseRowInfoCalculator.class),
    FullImageRow("fullimgrow_nav", R.layout.row_image_full, RowInflater.class, BaseRowInfoCalculator.class),
    HeadingRow("headingrow_nav", R.layout.row_heading, RowInflater.class, BaseRowInfoCalculator.class),
    PersonRow("personrow_nav", R.layout.row_person, R.layout.cell_person,
            PersonRowInflater.class, PersonRowInfoCalculator.class),
    @Deprecated
    RegularSessionRow("regularsessionrow_nav", R.layout.row_session_regular, SessionRowInflater.class, SessionRowInfoCalculator.class),
    RegularSession2Row("regularsession2row_nav", R.layout.row_session_regular2, Session2RowInflater.class, Session2RowInfoCalculator.class),
    MailMessageRow("mailmessagerow_nav", R.layout.row_mail_message, MessageRowInflater.class, MessageRowInfoCalculator.class),
    @Deprecated
    MasterSessionRow("mastersessionrow_nav", R.layout.row_session_master, SessionRowInflater.class, SessionRowInfoCalculator.class),
    MasterSession2Row("mastersession2row_nav", R.layout.row_session_master2, Session2RowInflater.class, Session2RowInfoCalculator.class),
    SpotManProfileRow("profilerow_nav", R.layout.row_spotman_profile, SpotmanProfileRowInflater.class, BaseRowInfoCalculator.class),
    SpotManNewProfileRow("profile_new_row_nav", R.layout.row_spotman_new_profile, SpotmanProfileRowInflater.class, BaseRowInfoCalculator.class),
    SpotManHeaderRow("spotmanheaderrow_nav", R.layout.row_spotman_header, RowInflater.class, BaseRowInfoCalculator.class),
    SpotManItemRow("spotmanitemrow_nav", R.layout.row_spotman_item, RowInflater.class, BaseRowInfoCalculator.class),
    SpotManSectionHeaderRow("spotmansectionheaderrow_nav", R.layout.row_spotman_section_header, SpotmanSectionHeaderRowInflater.class, BaseRowInfoCalculator.class),
    TextRow("txtrow_nav", R.layout.row_text, RowInflater.class, BaseRowInfoCalculator.class),
    TextDoubleRow("txtdblrow_nav", R.layout.row_text_double, RowInflater.class, BaseRowInfoCalculator.class),
    @Deprecated
    TrackSessionRow("tracksessionrow_nav", R.layout.row_session_track, SessionRowInflater.class, SessionRowInfoCalculator.class),
    TrackSession2Row("tracksession2row_nav", R.layout.row_session_track2, Session2RowInflater.class, Session2RowInfoCalculator.class),
    SyncRow("syncrow_nav", R.layout.row_sync, SyncRowInflater.class, BaseRowInfoCalculator.class),

    Row("row_nav", R.layout.row_img_double_text, RowInflater.class, BaseRowInfoCalculator.class),
    /**
     * With no inflater class, getInflater falls back to UnknownRowInflater for this row, while its
     * calculator is still created normally.
     */
    ConversationRow("conversationrow_nav", R.layout.row_conversation, null, ConversationRowInfoCalculator.class),
    /**
     * Has no layout (0) and no helper classes, so getInflater yields UnknownRowInflater and
     * getRowInfoCalculator yields null. fromString returns this constant for a null input.
     */
    Null("", 0, null, null);

    protected static final String TAG = RowRenderType.class.getSimpleName();

    private final String rowType;
    /**
     * Current layout returned by getResourceId. It is not final because renderCellLayout and
     * renderRowLayout overwrite it on the shared constant.
     */
    private int resourceId;

    private int rowResourceId;
    /**
     * Stays 0 for constants built with the four-argument constructor, so calling renderCellLayout
     * on them sets resourceId to 0.
     */
    private int cellResourceId;

    private final Class<? extends BaseRowInflater> inflaterClass;
    private final Class<? extends RowInfoCalculator> rowInfoCalculator;

    /**
     * Will match always if one of the types is passed in. Returns TextDouble
     * row if there's no match
     */
    @NonNull
    public static RowRenderType fromString(String rowType) {

        if (rowType == null) {
            return Null;
        }

        // Ignores case and walks the constants in declaration order, returning the first whose
        // rowType matches; for example "PersonRow_Nav" gives PersonRow.
        for (RowRenderType type : values()) {
            if (rowType.equalsIgnoreCase(type.rowType)) {
                return type;
            }
        }

        // Default return a double row type so we have something...
        return TextDoubleRow;
    }

    RowRenderType(String rowType, int resourceId, Class<? extends BaseRowInflater> inflaterClass,
                  Class<? extends RowInfoCalculator> rowInfoCalculator) {
        this.rowType = rowType;
        this.resourceId = resourceId;
        this.rowResourceId = resourceId;
        this.inflaterClass = inflaterClass;
        this.rowInfoCalculator = rowInfoCalculator;
    }

    RowRenderType(String rowType, int rowResourceId, int cellResourceId, Class<? extends BaseRowInflater> inflaterClass,
                  Class<? extends RowInfoCalculator> rowInfoCalculator) {
        // Delegation sets both resourceId and rowResourceId to the row layout; the cell layout is
        // stored only afterwards.
        this(rowType, rowResourceId, inflaterClass, rowInfoCalculator);
        this.cellResourceId = cellResourceId;
    }

    @NonNull
    private BaseRowInflater getInflaterInner() {
        try {
            // newInstance needs an accessible no-argument constructor. Any reflective failure is
            // logged below and replaced by UnknownRowInflater, so the result is never null.
            return inflaterClass != null ? inflaterClass.newInstance() : new UnknownRowInflater();
        } catch (Exception e) {
            PrireRoLog.e(TAG, "No inflater could be intantiated!", e);
            return new UnknownRowInflater();
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private <I extends RowInfo> RowInfoCalculator<I> getRowInfoCalculatorInner() {
        try {
            return rowInfoCalculator == null ? null : rowInfoCalculator.newInstance();
        } catch (Exception e) {
            PrireRoLog.e(TAG, "No row calculator could be instantiated!", e);
            return null;
        }
    }

    @NonNull
    public BaseRowInflater getInflater(RenderableNavDoc doc) {
        // Creates a new inflater on every call; init binds it to the document and this constant
        // before the caller uses it.
        final BaseRowInflater inflater = getInflaterInner();
        inflater.init(doc, this);
        return inflater;
    }

    public int getResourceId() {
        return resourceId;
    }

    @Nullable
    public <I extends RowInfo> RowInfoCalculator<I> getRowInfoCalculator(RenderableNavDoc doc) {
        RowInfoCalculator<I> calculator = getRowInfoCalculatorInner();
        // init is skipped when no calculator exists, so callers must handle a null result, as they
        // get for Null or after a failed instantiation.
        if (calculator != null) {
            calculator.init(doc, this);
        }

        return calculator;
    }

    public String getRowType() {
        return rowType;
    }

    /**
     * Switches to the cell layout
     */
    public void renderCellLayout() {
        // Changes the shared constant, so every later getResourceId on this type returns the cell
        // layout until renderRowLayout is called.
        this.resourceId = cellResourceId;
    }

    /**
     * Switches back to the row layout
     */
    public void renderRowLayout() {
        // Restores the layout captured at construction, so calling it without an earlier cell
        // switch changes nothing.
        this.resourceId = rowResourceId;
    }

    @Override
    public String toString() {
        // Returns the navigation string rather than the constant name, so the value passed back
        // through fromString gives the same constant.
        return rowType;
    }
}
