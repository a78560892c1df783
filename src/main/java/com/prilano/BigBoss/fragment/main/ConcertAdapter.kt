/*
 * Shows a paged list of Content items in a RecyclerView and appends one extra loading row after
 * the data while the network state is set to anything other than LOADED. PagedListAdapter supplies
 * the data items and uses DIFF_CALLBACK to compare pages. getItemCount, getItemViewType and
 * onCreateViewHolder all consult hasExtraRow, so the extra row is counted, typed and inflated
 * consistently. setNetworkState notifies RecyclerView as that row appears, disappears or changes.
 * Tapping a data row opens WebViewActivity on the item's URL.
 */
package com.prilano.BigBoss.fragment.main

import android.app.ProgressDialog
import android.arch.paging.PagedListAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.content.FileProvider
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prilano.BigBoss.R
import com.prilano.BigBoss.activity.WebViewActivity
import com.prilano.BigBoss.model.Content
import com.prilano.BigBoss.util.Extra

import java.io.File

import tracker.spend.ck.com.bottomnavigationtemplate.main.pagination.NetworkState

class ConcertAdapter(context: Context?) : PagedListAdapter<Content, RecyclerView.ViewHolder>(DIFF_CALLBACK) {


    /**
     * Null and LOADED both mean there is no extra row; any other value adds one at the end.
     */
    private var networkState: NetworkState? = null

    var progressDialog: ProgressDialog? = null

    var context = context
    /**
     * View type ids returned by getItemViewType. CONTENT gets a ViewHolder, and any other type
     * gets a LoadingViewHolder.
     */
    val CONTENT: Int = 1
    val LOADING: Int = 2

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Content>() {

            // Matching on id lets DiffUtil treat an edited item as the same row rather than a
            // removal plus an insertion.
            override fun areItemsTheSame(oldConcert: Content, newConcert: Content): Boolean {
                return oldConcert.id == newConcert.id
            }

            // Relies on Content's equals; full equality decides whether the row is rebound.
            override fun areContentsTheSame(oldConcert: Content, newConcert: Content): Boolean {
                return oldConcert == newConcert
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        if (viewType == CONTENT) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_fight_crime_tips, parent, false)
            viewHolder = ViewHolder(view)

        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.network_state_item, parent, false)
            viewHolder = LoadingViewHolder(view)
        }
        return viewHolder
    }

    /**
     * The loading row is never bound and is shown exactly as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == CONTENT) {
            (holder as ViewHolder).setData(position, getItem(position))
        }
    }

    private fun hasExtraRow(): Boolean {
        return networkState != null && networkState != NetworkState.LOADED
    }

    override fun getItemViewType(position: Int): Int {
        // With 10 data items and an extra row, itemCount is 11 and only position 10 is LOADING.
        return if (hasExtraRow() && position == itemCount - 1) LOADING else CONTENT
    }

    override fun getItemCount(): Int {
        // super.getItemCount() counts only the paged data items, so the extra row is added on top.
        return super.getItemCount() + if (hasExtraRow()) 1 else 0
    }

    /**
     * Set the current network state to the adapter
     * but this work only after the initial load
     * and the adapter already has items to presents
     * @param newNetworkState
     */
    fun setNetworkState(newNetworkState: NetworkState?) {
        // Compares whether the row exists before and after the change. With 10 data items, going
        // from LOADED to another state inserts at position 10, and the reverse removes at position
        // 10. That position is super.getItemCount(), because the data count excludes the extra
        // row.
        val previousState = this.networkState
        val hadExtraRow = hasExtraRow()
        this.networkState = newNetworkState
        val hasExtraRow = hasExtraRow()
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (hasExtraRow && previousState != newNetworkState) {
            // The row stays but its state differs, so only that last row is redrawn.
            notifyItemChanged(itemCount - 1)
        }
    }

    fun openPdf(file: File) {
        val context = context
        var uri: Uri? = null
        if (context != null)
            // The authority must match a FileProvider declared for the app. With a null context
            // the URI stays null and no activity is started.
            uri = FileProvider.getUriForFile(context, "com.prilano.BigBoss.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Grants the receiving viewer access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.setDataAndType(uri, "application/pdf")
        context?.startActivity(intent)
    }

    inner class ViewHolder(internal var mView: View) : RecyclerView.ViewHolder(mView) {
        private val mName: TextView

        init {

            mName = this.mView.findViewById<TextView>(R.id.name)
        }

        fun setData(position: Int, crimeTips: Content?) {
            Log.d("crimeTips?.url", crimeTips?.url.toString())
            mName.text = crimeTips?.title

            mView.setOnClickListener {

                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra(Extra.EXTRA_TITLE, crimeTips?.title)
                // A URL containing ".pdf" anywhere, in any letter case, is wrapped in the Google
                // Docs viewer address; any other URL is passed through unchanged.
                if (crimeTips?.url?.toLowerCase()?.indexOf(".pdf") == -1) {
                    intent.putExtra(Extra.EXTRA_URL, crimeTips?.url)
                } else {
                    intent.putExtra(Extra.EXTRA_URL, "http://docs.google.com/gview?embedded=true&url=" + crimeTips?.url)
                }
                context?.startActivity(intent)
            }

        }

    }

    inner class LoadingViewHolder(internal var mView: View) : RecyclerView.ViewHolder(mView)
}
