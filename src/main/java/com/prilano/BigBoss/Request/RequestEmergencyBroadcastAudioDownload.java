/*
 * Asks for a broadcast audio item by id through a POST to emergencyBroadcast/audioDownload.
 * audioId is the only field the JSON body carries, and the reply decodes as a BroadcastMessage.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.BroadcastMessage;

public class RequestEmergencyBroadcastAudioDownload extends RequestJson<BroadcastMessage>
{
    String audioId;


    public RequestEmergencyBroadcastAudioDownload()
    {
        super("emergencyBroadcast/audioDownload", Method.Post);
    }

    public String getAudioId()
    {
        return audioId;
    }

    public void setAudioId(String audioId)
    {
        this.audioId = audioId;
    }
}
