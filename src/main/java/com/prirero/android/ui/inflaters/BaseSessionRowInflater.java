/*
 * Session rows reuse the base inflater but take the row theme override for the session type
 * derived from the render type. The render type is set by init, so getSessionType and theming need
 * init first.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.ui.inflaters.rowinfo.BaseSessionRowInfo;

/**
 * Base class for building views inflated by session row renderers
 */
public class BaseSessionRowInflater<H extends BaseSessionRowInflater.BaseSessionRowViewHolder, I extends BaseSessionRowInfo> extends BaseRowInflater<H, I> {

    public BaseSessionRowInflater() {
        super();
    }

    @Override
    protected JsonNode getRowDirectives() {
        // Same merge as the base class, except the last part is the document's override for this
        // session type instead of the general row override.
        return getThemeHelper().getEventTheme().getRow(getRowRenderType(),
                                                   getNavThemeDirectives(),
                                                   getNavDoc().getSessionRowThemeOverride(getSessionType()));
    }

    /**
     * Adds no fields; it gives session inflaters their own holder type for the generic bound.
     */
    public static class BaseSessionRowViewHolder extends BaseRowViewHolder {
        public BaseSessionRowViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns the session type for the given session name
     */
    protected SessionsNavFragment.SessionType getSessionType(String sessionName) {
        // Maps a session name to its type, for subclasses that hold a name instead of a render
        // type.
        return SessionsNavFragment.SessionType.fromString(sessionName);
    }

    /**
     * @return The SessionType for the row renderer
     */
    public SessionsNavFragment.SessionType getSessionType() {
        // Derived from the stored render type, so it depends on init having run.
        return SessionsNavFragment.SessionType.fromRowRenderType(getRowRenderType());
    }
}
