/*
 * Feeds Content items to the paging library from RequestGetInbox calls, choosing what to fetch by
 * a running page counter rather than by item keys. Initial and later loads both go through
 * callApi, which enqueues the request. On response, callApi passes the content (or an empty list)
 * to the paging callback and then advances page. Only later loads post LOADING and LOADED to
 * networkState; the initial load posts neither.
 */
package tracker.spend.ck.com.bottomnavigationtemplate.main.pagination

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.ItemKeyedDataSource
import com.prilano.BigBoss.Request.RequestGetInbox
import com.prilano.BigBoss.Response.ResponseBase
import com.prilano.BigBoss.model.Content
import com.prilano.BigBoss.model.Data
import com.prilano.BigBoss.util.CustomHttpConnection

class PageKeyedSubredditDataSource : ItemKeyedDataSource<String, Content>() {

    /**
     * Next page to request; it is incremented inside the response listener, not when the request
     * is sent.
     */
    var page: Int = 0

    val networkState = MutableLiveData<NetworkState>()

    override fun loadAfter(params: ItemKeyedDataSource.LoadParams<String>, callback: ItemKeyedDataSource.LoadCallback<Content>) {
        callApi(false, callback)
    }

    /**
     * initiate the dataSource with the first result retrieved from the server.
     */
    override fun loadInitial(params: ItemKeyedDataSource.LoadInitialParams<String>, callback: ItemKeyedDataSource.LoadInitialCallback<Content>) {
        callApi(true, callback)
    }

    fun callApi(isInit: Boolean, callback: ItemKeyedDataSource.LoadCallback<Content>) {
        if (!isInit) networkState.postValue(NetworkState.LOADING)
        val request = RequestGetInbox(page)
        request.setResponseListener(object : ResponseBase.Listener<Data> {
            override fun onResponse(response: ResponseBase, data: Data?) {
                if (!isInit) networkState.postValue(NetworkState.LOADED)
                // Null data or null or empty content still calls onResult with an empty list, so
                // the paging callback always receives a result.
                if (data?.content.isNullOrEmpty()) {
                    callback.onResult(ArrayList())
                } else {
                    data?.content?.let { callback.onResult(it) }
                }
                page++
            }
        })
        CustomHttpConnection.getInstance().enqueue(request)
    }

    override fun getKey(item: Content): String {
        return item.id?.toString() ?: ""
    }

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<Content>) {
    }
}
