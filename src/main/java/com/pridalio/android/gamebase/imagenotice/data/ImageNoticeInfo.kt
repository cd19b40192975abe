/*
 * A plain value holder for one image-notice answer. Every constructor parameter has a default, so
 * an instance built with no arguments has no footer and no pages.
 */
package com.pridalio.android.gamebase.imagenotice.data

/**
 * The launching server's answer to getImageNotices: the height (dp) of the footer that each page
 * shows under its image, and the pages in the order they show.
 */
class ImageNoticeInfo(
    val footerHeight: Int = 0,
    val pageList: List<PageInfo> = emptyList()
) {
    /**
     * One page: the URL it loads, its notice id (-1: none, so it cannot be hidden for the day), its
     * image's size in pixels, and what a click does ("openUrl" opens clickScheme, "custom" hands
     * clickScheme to the game).
     */
    class PageInfo(
        val imageNoticeId: Long = -1,
        val path: String? = null,
        val clickType: String? = null,
        val clickScheme: String? = null,
        val imageInfo: ImageInfo = ImageInfo()
    )

    /**
     * Both sizes default to 0, so a page built without size information reports 0 by 0.
     */
    class ImageInfo(val width: Int = 0, val height: Int = 0)
}
