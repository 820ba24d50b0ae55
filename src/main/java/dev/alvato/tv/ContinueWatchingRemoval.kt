package dev.alvato.tv

/**
 * Pure helpers for removing an entry from a Continue Watching row on Home.
 */
object ContinueWatchingRemoval {

    /** Pick the neighbor row to focus after a row is removed, or -1 when none is left. */
    fun neighborIndex(oldRowCount: Int, removedRowIdx: Int): Int =
        if (oldRowCount - 1 <= 0) -1 else removedRowIdx.coerceIn(0, oldRowCount - 2)

    /**
     * Remove [itemId] from every removable row. A row left empty by the removal is dropped;
     * non-removable rows and rows without the item are returned unchanged.
     */
    fun dropItem(rows: List<HomeRow>, itemId: String): List<HomeRow> {
        // Rows are copied into a new list, so the caller's list is never modified.
        val out = ArrayList<HomeRow>()
        for (row in rows) {
            val next = when {
                // A row that is already empty is kept unchanged; only rows emptied by this removal
                // are dropped.
                !isRemovableRow(row) || row.items.isEmpty() -> row
                // Rows without the item keep their original instance; only rows that held it are
                // copied.
                row.items.none { it.id == itemId } -> row
                else -> {
                    // Every entry with a matching id goes, so duplicates in one row are removed
                    // together.
                    val filtered = row.copy(items = row.items.filter { it.id != itemId })
                    // Null marks the row for dropping. A row holding only the item becomes null,
                    // so the result can be shorter than rows.
                    if (filtered.items.isEmpty()) null else filtered
                }
            }
            if (next != null) out.add(next)
        }
        return out
    }

    /**
     * True for a Continue Watching rail: a row flagged [HomeRow.cw], or one whose title
     * contains "continue" or "watch" (ignoring case).
     */
    fun isRemovableRow(row: HomeRow): Boolean =
        row.cw || row.title.contains("continue", ignoreCase = true) ||
            row.title.contains("watch", ignoreCase = true)

    /**
     * Map a Plex HTTP status to the user-facing error string (null = success).
     * 2xx -> null; 401/403 -> auth-expiry; 404 -> stale item; anything else -> generic retry.
     */
    fun errorFor(status: Int): String? = when (status) {
        in 200..299 -> null
        401, 403 -> "Plex sign-in expired. Sign in again to change Continue Watching."
        404 -> "Plex couldn't find that item any more. Refresh Home and try again."
        else -> "Couldn't remove it from Continue Watching (Plex HTTP $status). Try again."
    }

    /** Row to focus after a drop, or -1 when no rows are left. */
    fun fallbackRow(removedRowIdx: Int, newRowCount: Int): Int =
        if (newRowCount <= 0) -1 else removedRowIdx.coerceIn(0, newRowCount - 1)
}
