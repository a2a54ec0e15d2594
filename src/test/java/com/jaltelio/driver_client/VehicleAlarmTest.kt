/*
 * Runs the vehicle alarm screen under Robolectric against the test server: a first page of 20
 * rows, a second page that ends the list at 25, a refresh back to one page, and a token the server
 * refuses. Each test sets the token with driver before it builds the activity. The list fills only
 * after the server answers, so the tests poll with waitUntil.
 */
package com.jaltelio.driver_client

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jaltelio.driver_client.TestSupport.driver
import com.jaltelio.driver_client.TestSupport.waitUntil
import com.jaltelio.driver_client.presenter.VehicleAlarmPresenter
import com.jaltelio.driver_client.ui.activity.VehicleAlarmActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VehicleAlarmTest {

    /**
     * driver must run before setup, because the screen asks for its first page while it starts up,
     * as the refused-token test shows.
     */
    private fun alarms(token: String): Pair<VehicleAlarmActivity, RecyclerView> {
        driver(token)
        val a = Robolectric.buildActivity(VehicleAlarmActivity::class.java).setup().get()
        return a to a.findViewById(R.id.recyclerView)
    }

    /**
     * The !! fails for a row that is not laid out, so callers read only visible positions such as
     * 0.
     */
    private fun RecyclerView.row(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    /**
     * Reaching the last row is what makes the list load the next page.
     */
    private fun RecyclerView.toEnd() = scrollToPosition(adapter!!.itemCount - 1)

    /**
     * Finds any view in the tree showing the text; here it is used for the footer's no-more-data
     * message.
     */
    private fun View.shows(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    @Test
    fun firstPageLoadMoreEndAndRefresh() {
        val (a, list) = alarms(TestSupport.TOKEN)
        waitUntil { list.adapter!!.itemCount == 20 }
        assertEquals("超速报警", list.row(0, R.id.tv_type))
        assertEquals("62KM/H", list.row(0, R.id.tv_speed))
        assertEquals("郑州市金水区花园路", list.row(0, R.id.tv_address))
        list.toEnd()
        // Page two brings the last 5 rows: 20 + 5 = 25.
        waitUntil { list.adapter!!.itemCount == 25 }
        val layout = a.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // A further load at the end finds no rows, so the count stays 25 and the footer changes
        // its text.
        list.toEnd()
        waitUntil { layout.shows("没有更多数据了") }
        assertEquals(25, list.adapter!!.itemCount)
        // A refresh reloads page 1 only, so 25 falls back to 20.
        layout.autoRefresh()
        waitUntil { list.adapter!!.itemCount == 20 }
        // A refused refresh keeps the rows.
        driver("tk-expired")
        layout.autoRefresh()
        TestSupport.toastWith("登录已失效，请重新登录")
        assertEquals(20, list.adapter!!.itemCount)
    }

    @Test
    fun refusedListShowsMessageAndEmptyView() {
        val (_, list) = alarms("tk-expired")
        TestSupport.toastWith("登录已失效，请重新登录")
        // With no rows, the empty-state view is the list's only child.
        waitUntil { list.childCount == 1 }
        assertEquals("很抱歉，暂时没有数据", list.getChildAt(0).findViewById<TextView>(R.id.tv_status).text.toString())
    }

    @Test(expected = IllegalStateException::class)
    fun presenterRefusesARequestWithoutAView() {
        VehicleAlarmPresenter().getVehicleAlarmList(hashMapOf())
    }
}
