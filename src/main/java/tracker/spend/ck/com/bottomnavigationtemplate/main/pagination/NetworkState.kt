/*
 * Holds a load status with an optional message; the private constructor limits instances to
 * LOADED, LOADING and error(msg).
 */
package tracker.spend.ck.com.bottomnavigationtemplate.main.pagination

data class NetworkState private constructor(val status: Status, val msg: String? = null) {
    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
        val LOADING = NetworkState(Status.RUNNING)
        fun error(msg: String?) = NetworkState(Status.FAILED, msg)
    }
}
