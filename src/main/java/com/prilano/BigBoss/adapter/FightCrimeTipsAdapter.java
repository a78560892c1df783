/*
 * Lists tips by title and opens a bundled PDF on tap. On the first tap of a tip, the asset named
 * by its url is copied into a pdf folder on external storage. Then a FileProvider URI for that
 * file goes to any app that views application/pdf. Later taps reuse the copy already on disk.
 */
package com.prilano.BigBoss.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.CrimeTips;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FightCrimeTipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the caller's list in the constructor; the adapter reads it but never changes it.
     */
    List<CrimeTips> items = new ArrayList<>();
    Context mContext;

    public FightCrimeTipsAdapter(Context mContext, List<CrimeTips> items) {
        this.mContext = mContext;
        this.items = items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_fight_crime_tips, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CrimeTips crimeTips = items.get(position);
        ((ViewHolder) holder).setData(position, crimeTips);

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        private final TextView mName;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = view.findViewById(R.id.name);
        }

        public void setData(int position, final CrimeTips crimeTips) {
            // Only the title is bound; the tap below does the rest.
            mName.setText(crimeTips.title);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        File pdfFolder;
                        // The folder sits directly under external storage and is made only when it
                        // is missing.
                        pdfFolder = new File(Environment.getExternalStorageDirectory(), "pdf");
                        if (!pdfFolder.exists()) {
                            pdfFolder.mkdir();
                        }
                        // The tip's url is both the asset path and the file name in the folder,
                        // e.g. a url of tips.pdf reads assets/tips.pdf and writes pdf/tips.pdf.
                        File pdfFile = new File(pdfFolder.getPath(), crimeTips.url);
                        // Existence is the only cache test, so a file already there is never
                        // refreshed from the asset.
                        if (!pdfFile.exists()) {
                            copyInputStreamToFile(mContext.getAssets().open(crimeTips.url), pdfFile);
                        }
                        // FileProvider looks up the provider declared under this authority and
                        // turns the file into a content URI that other apps can be granted.
                        Uri path = FileProvider.getUriForFile(mContext, "com.prilano.BigBoss.fileprovider", pdfFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The read and write grants let the viewer app open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(path, "application/pdf");
                        mContext.startActivity(intent);
                    } catch (IOException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * Copies the stream into the file in 1024-byte chunks and stops at end of stream. The same
     * File is returned whether or not the copy finished; a failed copy deletes it, so a later tap
     * copies again.
     */
    public File copyInputStreamToFile(InputStream in, File file) {
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream; the > 0 test also stops on a read of zero bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Close the streams
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
        return file;
    }
}
