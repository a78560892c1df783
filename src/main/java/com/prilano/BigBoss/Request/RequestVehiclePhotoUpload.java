/*
 * Builds a multipart form POST to vehicle/photo/upload. Files are collected through addFile and
 * addFiles before the body is built, and the response type is User.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestVehiclePhotoUpload extends RequestJson<User> {
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    public static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
    private List<File> files;
    String aByte;
    public RequestVehiclePhotoUpload() {
        super("vehicle/photo/upload", Method.Post);
        setContentType(ContentType.MultipartBody);
        files = new ArrayList<>();
    }

    @Override
    public RequestBody getBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Only the first collected file is sent, so at least one must be added before getBody
        // runs. It goes out as a part named image with file name file_name and type image/jpeg,
        // whatever the file's own format.
        builder.addFormDataPart("image", "file_name", RequestBody.create(MEDIA_TYPE_JPG, files.get(0)));
        return builder.build();
    }

    public void addFiles(List<File> files) {
        this.files.addAll(files);
    }

    public void addFile(File file) {
        this.files.add(file);
    }

    public void addFile(String str) {
        this.aByte = str;
    }
}
