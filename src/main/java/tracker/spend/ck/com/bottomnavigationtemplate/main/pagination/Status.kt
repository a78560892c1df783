/*
 * Lists the three load phases that NetworkState carries as its status.
 */
package tracker.spend.ck.com.bottomnavigationtemplate.main.pagination

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED
}
