/*
 * Builds a new PageKeyedSubredditDataSource on each create() call and posts it to sourceLiveData,
 * so observers can reach the current source and its networkState.
 */
package tracker.spend.ck.com.bottomnavigationtemplate.main.pagination

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource
import com.prilano.BigBoss.model.Content

class SubRedditDataSourceFactory : DataSource.Factory<String, Content>() {

    val sourceLiveData = MutableLiveData<PageKeyedSubredditDataSource>()

    override fun create(): DataSource<String, Content> {
        val source = PageKeyedSubredditDataSource()
        sourceLiveData.postValue(source)
        return source
    }
}
