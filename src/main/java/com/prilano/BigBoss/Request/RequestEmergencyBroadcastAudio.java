/*
 * Uploads an audio file for an emergency case as a multipart form and decodes the reply as a
 * BroadcastMessage. Each setter records its value both in a field and in hashMaps, while getBody
 * builds the form from the fields alone.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.BroadcastMessage;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestEmergencyBroadcastAudio extends RequestJson<BroadcastMessage>
{
    File audio;
    Integer emergencyCaseId;
    HashMap<String, Object> hashMaps = new HashMap<>();


    public RequestEmergencyBroadcastAudio()
    {
        super("emergencyBroadcast/audio", Method.Post);
        setContentType(ContentType.MultipartBody);
    }

    public File getAudio()
    {
        return audio;
    }

    public void setAudio(File audio)
    {
        this.audio = audio;
        this.addParam("audio", audio);
    }

    public int getEmergencyCaseId()
    {
        return emergencyCaseId;
    }

    public void setEmergencyCaseId(int emergencyCaseId)
    {
        this.emergencyCaseId = emergencyCaseId;
        this.addParam("emergencyCaseId", emergencyCaseId);
    }

    /**
     * Overloads the base form hook rather than overriding it, and only stores the pair in
     * hashMaps.
     */
    public void addParam(String key, Object value)
    {
        this.hashMaps.put(key, value);
    }

    @Override
    public RequestBody getBody()
    {
        // setAudio must be called first, because the file's name and contents are read here. The
        // case id goes as a text part and the file goes as an audio/mpeg part.
        MultipartBody.Builder mutiPartBuilder = new MultipartBody.Builder();
        mutiPartBuilder.setType(MultipartBody.FORM);

        mutiPartBuilder.addFormDataPart("emergencyCaseId", String.valueOf(emergencyCaseId));
        mutiPartBuilder.addFormDataPart("audio", audio.getName(),
                RequestBody.create(MediaType.parse("audio/mpeg"), audio));

        return mutiPartBuilder.build();
    }
}
