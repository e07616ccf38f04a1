/*
 * Receives the response of sendMessage in ApiService: the conversation id, the contact and account
 * numbers, the messages that were sent, and pagination data. Gson fills the mutable fields after
 * calling the empty constructor. getSentMessages is the only accessor, so the other fields are
 * read only by equals, hashCode and toString.
 */
package com.rennotec.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public final class OutBoundMessage {
    @SerializedName("conversation_id")
    private String conversationId;
    @SerializedName("contact_number")
    private String contactNumber;
    @SerializedName("rennotec_number")
    private String accountNumber;
    @SerializedName("messages")
    private List<ThreadMessage> sentMessages;
    @SerializedName("pagination")
    private Pagination pagination;

    /**
     * Leaves every field null, so keys missing from the response stay null rather than taking
     * empty defaults.
     */
    public OutBoundMessage() {

    }

    public final List<ThreadMessage> getSentMessages() {
        return sentMessages;
    }

    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof OutBoundMessage) {
                OutBoundMessage that = (OutBoundMessage)other;
                // All five fields must match; the messages list and the pagination object are
                // compared with their own equals methods.
                if(Objects.equals(this.conversationId, that.conversationId) && Objects.equals(this.contactNumber, that.contactNumber) && Objects.equals(this.accountNumber, that.accountNumber) && Objects.equals(this.sentMessages, that.sentMessages) && Objects.equals(this.pagination, that.pagination)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        String value = this.conversationId;
        int result = (value != null?value.hashCode():0) * 31;
        value = this.contactNumber;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.accountNumber;
        result = (result + (value != null?value.hashCode():0)) * 31;
        List<ThreadMessage> messagesValue = this.sentMessages;
        result = (result + (messagesValue != null?messagesValue.hashCode():0)) * 31;
        Pagination paginationValue = this.pagination;
        return result + (paginationValue != null?paginationValue.hashCode():0);
    }

    public String toString() {
        // accountNumber is printed under the name rennotecNumber, which matches its JSON key
        // rather than the field name.
        return "OutBoundMessage(conversationId=" + this.conversationId + ", contactNumber=" + this.contactNumber + ", rennotecNumber=" + this.accountNumber + ", sentMessages=" + this.sentMessages + ", pagination=" + this.pagination + ")";
    }

}
