/*
 * Holds one fetched page of items and derives paging state from it.
 */
package dev.alvato.tv.data

data class PageResult(
    val items: List<PlexItem>,
    val start: Int,
    val pageSize: Int,
    val totalSize: Int?,
) {
    val nextStart: Int get() = start + items.size
    /**
     * True on an empty or short page, or once totalSize is reached.
     */
    val exhausted: Boolean
        get() = items.isEmpty() ||
            items.size < pageSize ||
            (totalSize != null && nextStart >= totalSize)
}
