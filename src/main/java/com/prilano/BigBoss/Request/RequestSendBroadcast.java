/*
 * Describes a POST to emergencyBroadcast/message that carries a case id and a message text, with
 * BroadcastMessage as its response type.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.BroadcastMessage;

public class RequestSendBroadcast extends RequestJson<BroadcastMessage> {
    public RequestSendBroadcast() {
        super("emergencyBroadcast/message", Method.Post);
    }

    /**
     * Stays 0 until setEmergencyCaseId is called.
     */
    int emergencyCaseId;
    String message;

    public int getEmergencyCaseId() {
        return emergencyCaseId;
    }

    public void setEmergencyCaseId(int emergencyCaseId) {
        this.emergencyCaseId = emergencyCaseId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
