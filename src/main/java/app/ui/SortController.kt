/*
 * Drives the sort bar of a poster list. It holds the current results and sort mode, builds or
 * binds the option views, and publishes sorted copies through the listAdapter callback. setResults
 * stores new items, binds the options on first use and sorts with a scroll to the top. setSortMode
 * changes the mode and re-sorts in place. applySort stamps each request with an increasing
 * sortGeneration, and publishSorted drops any result whose stamp is no longer the latest, so an
 * older worker-thread sort cannot replace a newer one.
 */
package app.ui

import app.ui.RemoteLogger as AppLogger

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.cerystreamv2.R
import com.ixvevel.cerystreamv2.HistoryFilm as BaseItem

class SortController(
    @JvmField val activity: AppCompatActivity,
    private val sortBar: LinearLayout,
    private val recycler: RecyclerView,
    private val logger: AppLogger?,
    val header: View?,
    private val owner: (() -> Unit)?,
    private val listAdapter: (List<Any>, Boolean) -> Unit
) {
    /**
     * Insertion-ordered, so options bind and refresh in the order they were added. It stays empty
     * until the first setResults.
     */
    val optionViews = LinkedHashMap<SortMode, TextView>()
    @JvmField var items: List<Any> = emptyList()
    @JvmField var sortMode = SortMode.ALPHABETICAL
    var sortGeneration = 0

    /** Moves focus into the header's sub-row; [owner] is that action, null when there is none. */
    val focusSubRow: (() -> Unit)? get() = owner

    /**
     * The genre screen's form: [header] is the page bar under the sort options, and its sub-row
     * action focuses that bar's buttons. The title count is set by the screen's own load steps,
     * and sorting never changes the count, so [onCount] is not called here.
     */
    constructor(
        activity: AppCompatActivity,
        sortBar: LinearLayout,
        recycler: RecyclerView,
        logger: AppLogger?,
        header: View?,
        listAdapter: (List<Any>, Boolean) -> Unit,
        onCount: (Int, Boolean) -> Unit
    ) : this(activity, sortBar, recycler, logger, header, {
        // Same order as the page bar's own Up key: Next when enabled, else Previous.
        val next = header?.findViewById<View>(R.id.btnPageNext)
        // Previous is also the choice when the header has no Next button. A null header makes this
        // a no-op.
        if (next?.isEnabled == true) next.requestFocus() else header?.findViewById<View>(R.id.btnPagePrev)?.requestFocus()
    }, listAdapter)

    fun setSortMode(mode: SortMode) {
        sortMode = mode
        refreshOptionStates()
        // The mode changes but the list keeps its scroll position.
        applySort(scrollTop = false, fullCommit = true)
        logger?.log("INFO", "PosterSort", "Mode sélectionné: ${mode.label}", null)
    }

    fun setResults(updated: List<Any>) {
        items = updated
        // Options are wired only once. The first call either adopts the two buttons already in the
        // layout or, when either is missing, clears the bar and builds a title plus one inflated
        // option per SortMode entry.
        if (optionViews.isEmpty()) {
            val alpha = sortBar.findViewById<TextView>(R.id.sortBtnAlphabetical)
            val year = sortBar.findViewById<TextView>(R.id.sortBtnYear)
            if (alpha != null && year != null) {
                optionViews[SortMode.ALPHABETICAL] = alpha
                optionViews[SortMode.YEAR] = year
                bindOptionClicks()
            } else {
                sortBar.removeAllViews()
                optionViews.clear()
                val title = TextView(activity).apply {
                    text = "Classement :"
                    setTextColor(ContextCompat.getColor(activity, R.color.gold))
                    textSize = 16.0f
                    setTypeface(typeface, Typeface.BOLD)
                    setPadding(0, 0, activity.resources.getDimensionPixelSize(R.dimen.result_item_margin), 0)
                    isFocusable = false
                }
                sortBar.addView(title)
                SortMode.entries.forEach { mode ->
                    val optionView = LayoutInflater.from(activity)
                        .inflate(R.layout.item_sort_option, sortBar, false) as TextView
                    optionView.text = mode.label
                    optionViews[mode] = optionView
                    sortBar.addView(optionView)
                }
                bindOptionClicks()
            }
        }
        refreshOptionStates()
        applySort(scrollTop = true, fullCommit = true)
    }

    fun applySort(scrollTop: Boolean, fullCommit: Boolean) {
        val generation = ++sortGeneration
        // Items and mode are captured first, so later changes do not affect this sort.
        val snapshot = items
        val mode = sortMode
        // Small lists are sorted inline, larger ones on a worker thread
        if (snapshot.size < 48) {
            val sorted = when (mode) {
                // Both sorts are stable. Items that are not BaseItem sort as an empty title
                // (first) or as year 0 (last in the descending order), so years 2001, 0, 1999 come
                // out as 2001, 1999, 0.
                SortMode.ALPHABETICAL -> snapshot.sortedWith(compareBy { (it as? BaseItem)?.title?.lowercase() ?: "" })
                SortMode.YEAR -> snapshot.sortedWith(compareByDescending { (it as? BaseItem)?.year ?: 0 })
            }
            publishSorted(sorted, scrollTop, fullCommit, generation)
        } else {
            // The snapshot, mode and generation go to a FilmSortTask on a new thread for each
            // request.
            Thread(FilmSortTask(snapshot, mode, this, scrollTop, fullCommit, generation)).start()
        }
    }

    fun bindOptionClicks() {
        optionViews.forEach { (mode, view) ->
            view.tag = mode
            view.setOnClickListener { setSortMode(mode) }
            view.setOnFocusChangeListener { _, hasFocus ->
                view.alpha = if (hasFocus) 1.0f else 0.92f
            }
            AppUtils.applyFocusZoom(view, 1.06f, elevateOnFocus = true)
        }
    }

    fun refreshOptionStates() {
        optionViews.forEach { (mode, view) ->
            val selected = mode == sortMode
            // Only the option matching sortMode is activated and gold, and all others are white.
            view.isActivated = selected
            view.setTextColor(if (selected) ContextCompat.getColor(activity, R.color.gold) else ContextCompat.getColor(activity, R.color.white))
        }
    }

    fun publishSorted(sorted: List<Any>, scrollTop: Boolean, fullCommit: Boolean, generation: Int) {
        // A newer sort request has superseded this one
        if (generation != sortGeneration) return
        listAdapter(sorted, fullCommit)
        // Scrolling happens only when asked, and only when both the new list and the adapter are
        // non-empty.
        if (scrollTop && sorted.isNotEmpty()) {
            val adapter = recycler.adapter
            if (adapter != null && adapter.itemCount != 0) {
                scrollAndPost(recycler, 0, recycler, 0, 2)
            }
        }
    }

    /**
     * Compares against the option views by equality, which for views means identity.
     */
    fun isOptionView(view: View): Boolean = view in optionViews.values
}
