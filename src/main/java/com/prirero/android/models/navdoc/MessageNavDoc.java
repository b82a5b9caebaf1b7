/*
 * Describes a chat conversation screen bound from JSON: message text, recipients as raw key-value
 * maps, a chat name, admin ids, nested documents for details and the participant list, and script
 * hooks for user actions. The nested classes hold the action hooks and the participant records.
 * The chat name is the only field here with a setter, so it alone can change after binding.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageNavDoc extends SearchOnDemandNavDoc {
    private static final long serialVersionUID = -524866782034644788L;

    @JsonProperty("message")
    private String message;

    @JsonProperty("recipients")
    private List<Map<String, Object>> recipients;

    @JsonProperty("chat_name")
    private String chatName;

    /**
     * Defaults to an empty list, so a missing admins key reads as no admins instead of null.
     */
    @JsonProperty("admins")
    private List<String> adminPidList = new ArrayList<String>();

    @JsonProperty("details")
    private NavDoc details;

    @JsonProperty("participants_list")
    private NavDoc participantList;

    @JsonProperty("actions")
    private MessageActions actions;

    public MessageActions getActions() {
        // When no actions were bound, a new empty MessageActions is built on every call and not
        // stored. All its hooks are null, and two calls return different objects.
        return actions == null ? new MessageActions() : actions;
    }

    public List<String> getAdminPidList() {
        return adminPidList;
    }

    public String getChatName() {
        return chatName;
    }

    public NavDoc getDetails() {
        return details;
    }

    public String getMessage() {
        return message;
    }

    public NavDoc getParticipantList() {
        return participantList;
    }

    public List<Map<String, Object>> getRecipients() {
        // May return null, because recipients has no default list, unlike adminPidList.
        return recipients;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    /**
     * Wraps a participants list, readable through getParticipants. The list is null when the key
     * is absent.
     */
    public static class ConversationDetails implements Serializable {
        private static final long serialVersionUID = 1502287368002449011L;

        @JsonProperty("participants")
        List<ParticipantDetails> participants;

        public List<ParticipantDetails> getParticipants() {
            return participants;
        }
    }

    /**
     * Each hook is an AppScriptInfo keyed by the user action or event that triggers it. A missing
     * key leaves that hook null, so callers must check for null before using it.
     */
    public static class MessageActions implements Serializable {
        private static final long serialVersionUID = 7776383878912372938L;

        @JsonProperty("send_button")
        private AppScriptInfo sendButton;

        @JsonProperty("person_icon")
        private AppScriptInfo personIcon;

        @JsonProperty("participant_interactions")
        private AppScriptInfo participantInteractions;

        @JsonProperty("rename_chatroom")
        private AppScriptInfo renameChatRoom;

        @JsonProperty("mark_message_as_read")
        private AppScriptInfo markMessageAsRead;

        /**
         * Bound from the finished_sending_message key, although the getter is named
         * getOnMessageSent.
         */
        @JsonProperty("finished_sending_message")
        private AppScriptInfo onMessageSent;

        public AppScriptInfo getMarkMessageAsRead() {
            return markMessageAsRead;
        }

        public AppScriptInfo getOnMessageSent() {
            return onMessageSent;
        }

        public AppScriptInfo getParticipantInteractions() {
            return participantInteractions;
        }

        public AppScriptInfo getPersonIcon() {
            return personIcon;
        }

        public AppScriptInfo getRenameChatRoom() {
            return renameChatRoom;
        }

        public AppScriptInfo getSendButton() {
            return sendButton;
        }
    }

    /**
     * Id, full name, description and image URL of one participant. All are strings that stay null
     * when absent.
     */
    public static class ParticipantDetails implements Serializable {
        private static final long serialVersionUID = 7047884139610021433L;

        @JsonProperty("description")
        private String description;

        @JsonProperty("full_name")
        private String fullName;

        @JsonProperty("image_url")
        private String imageUrl;

        @JsonProperty("id")
        private String id;

        public String getDescription() {
            return description;
        }

        public String getFullName() {
            return fullName;
        }

        public String getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
