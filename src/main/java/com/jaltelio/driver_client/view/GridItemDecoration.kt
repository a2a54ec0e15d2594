package com.jaltelio.driver_client.view

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps (pixels) between the cells of a grid of [spanCount] columns; with [includeEdge] the
 * same gaps also run along the grid's outer edges.
 */
class GridItemDecoration(
    private val spanCount: Int,
    private val rowSpacing: Int,
    private val columnSpacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = columnSpacing - column * columnSpacing / spanCount
            outRect.right = (column + 1) * columnSpacing / spanCount
            if (position < spanCount) outRect.top = rowSpacing
            outRect.bottom = rowSpacing
        } else {
            outRect.left = column * columnSpacing / spanCount
            outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount
            if (position >= spanCount) outRect.top = rowSpacing
        }
    }
}
