/*
 * Maps navigation key strings to the NavFragment subclasses that display them. Each constant pairs
 * a key with a fragment class, and fromString turns a key back into its constant. Keys that match
 * no constant resolve to UNKNOWN. UNKNOWN carries a null class, so code that calls
 * getFragmentClass on a parsed value must handle null.
 */
package com.prirero.android;

import com.prirero.android.camera.CameraNavUi;
import com.prirero.android.fragments.BlocksListNavFragment;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.fragments.CarouselNavFragment;
import com.prirero.android.fragments.ConversationNavFragment;
import com.prirero.android.fragments.DocumentNavFragment;
import com.prirero.android.fragments.EnumNavFragment;
import com.prirero.android.fragments.ListNavFragment;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.fragments.MediaNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.NewMessageNavFragment;
import com.prirero.android.fragments.ScanNavFragment;
import com.prirero.android.fragments.SearchNavFragment;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.fragments.VoteCommentNavFragment;
import com.prirero.android.fragments.VrNavFragment;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.modules.meeting.NewMeetingNavUi;
import com.prirero.android.modules.qrscanner.ScannerNavFragment;
import com.prirero.android.notes.NoteNavUi;

public enum NavFragmentType {

    EnumNav("enum_nav", EnumNavFragment.class), // 0
    BlocksNav("blocks_nav", BlocksNavFragment.class), // 1
    BetterBlocksNav("blocks_list_nav", BlocksListNavFragment.class), // 2
    CameraNav("camera_nav", CameraNavUi.class), // 3
    ConversationNav("conversation_nav", ConversationNavFragment.class), // 4
    CarouselNav("carousel_nav", CarouselNavFragment.class), // 5
    ListNav("list_nav", ListNavFragment.class), // 6
    NoteNav("note_nav", NoteNavUi.class), // 7
    NewMessageNav("newmessage_nav", NewMessageNavFragment.class), // 8
    NewMeetingNav("newmeeting_nav", NewMeetingNavUi.class), // 9
    SearchNav("search_nav", SearchNavFragment.class), // 10
    ScanNav("scan_nav", ScanNavFragment.class), // 11
    ScannerNav("scanner_nav", ScannerNavFragment.class), // 12
    SessionsNav("sessionslist_nav", SessionsNavFragment.class), // 13
    AgendaNav("agenda_nav", AgendaNavFragment.class), // 14
    WebViewNav("webview_nav", WebViewNavFragment.class), // 15
    VoteCommentNav("votecomment_nav", VoteCommentNavFragment.class), // 16
    VrNav("vr_nav", VrNavFragment.class), // 17
    DocumentNav("document_nav", DocumentNavFragment.class), // 18
    MediaNav("media_nav", MediaNavFragment.class), // 19
    LoadingNav("downloading_nav", LoadingFragment.class), // 20
    /**
     * Fallback returned by fromString for unmatched keys; its fragment class is null, so it cannot
     * be instantiated.
     */
    UNKNOWN("", null);

    /**
     * Every constructor call overwrites this default; the field is not final, so it can still be
     * reassigned from the package or subclasses.
     */
    protected String navString = "";
    protected Class<? extends NavFragment> fragmentClass;

    NavFragmentType(String navString, Class<? extends NavFragment> fragmentClass) {
        this.navString = navString;
        this.fragmentClass = fragmentClass;
    }

    /**
     * Returns the key rather than the constant name, so toString output can be passed back to
     * fromString.
     */
    public String toString() {
        return navString;
    }

    /**
     * Performs a linear scan in declaration order and returns the first constant whose key matches
     * exactly, with case sensitivity. For example, "agenda_nav" gives AgendaNav, while
     * "Agenda_Nav" gives UNKNOWN. Because equals is called on the stored key, a null argument
     * returns UNKNOWN rather than throwing.
     */
    public static NavFragmentType fromString(String navString) {
        for (NavFragmentType fragmentType : values()) {
            if (fragmentType.navString.equals(navString)) {
                return fragmentType;
            }
        }
        // Unrecognised input is not an error; callers must check for UNKNOWN themselves.
        return UNKNOWN;
    }

    /**
     * Returns null for UNKNOWN.
     */
    public Class<? extends NavFragment> getFragmentClass() {
        return fragmentClass;
    }

    public String getNavString() {
        return navString;
    }

}
