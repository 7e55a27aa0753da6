/*
 * Tests MyReleaseActivity's three lists, chosen by the key extra: 1 for the user's goods, 2 for
 * favourites and 3 for footprints. open starts the screen with its key and title. rows waits until
 * the rows are laid out. shown taps a row's card and reports its label, its colour and the link it
 * opens. tapDelete answers the delete dialog. After each delete, the tests read the server's lists
 * back through the same Retrofit API to see which goods went and which lists were untouched.
 */
package com.example.administrator.qpxsjypt

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.example.administrator.qpxsjypt.activity.MyReleaseActivity
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.utils.ApiRetrofit
import com.example.administrator.qpxsjypt.utils.ConfigParams

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.time.Duration

class MyReleaseActivityTest : AppTest() {
    /**
     * A getter, so each use builds the API against the current baseUrl, which some tests change.
     */
    private val api get() = ApiRetrofit.initRetrofit(ConfigParams.baseUrl)

    private fun open(key: String, title: String): MyReleaseActivity =
            start(MyReleaseActivity::class.java, Intent(app, MyReleaseActivity::class.java).putExtra("key", key).putExtra("title", title)).get()

    private fun rows(screen: MyReleaseActivity, count: Int): List<View> {
        val list = screen.findViewById<ListView>(R.id.lv_activity)
        // A matching adapter count is not enough: the rows must also be laid out as children
        // before getChildAt returns them.
        waitUntil { list.adapter?.count == count && list.childCount == count }
        return (0 until count).map { list.getChildAt(it) }
    }

    /** The row's label, its colour as a colour resource, and the link its tap opens. */
    private fun shown(screen: MyReleaseActivity, row: View, card: Int): Triple<String, Int, String?> {
        val type = row.findViewById<TextView>(R.id.tv_news_type)
        row.findViewById<View>(card).performClick()
        val next = nextStarted(screen)!!
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        // Maps the label's colour back to one of two resources. first throws if the colour is
        // neither, which fails the test.
        val colour = listOf(R.color.blue_1f8aff, R.color.green_44d7b6).first { screen.getColor(it) == type.currentTextColor }
        return Triple(type.text.toString(), colour, next.getStringExtra("link"))
    }

    private fun tapDelete(row: View, button: Int) {
        row.findViewById<View>(R.id.delete).performClick()
        // The latest dialog is the one the delete tap just opened; button is tv_okay or tv_cancel.
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
    }

    @Test
    fun myGoodsOpenTheirPagesAndSwipeToDeleteAfterConfirmation() {
        signIn()
        val screen = open("1", "我的发布")
        var rows = rows(screen, 3)
        // The first seven texts are the back sign and the title, then the first row's texts.
        assertEquals(listOf("<", "我的发布", "采购不锈钢板", "（采购）", "求购304不锈钢板20吨", "广州市", "2024-05-10"),
                texts(screen.window.decorView).take(7))
        assertEquals(Triple("（采购）", R.color.blue_1f8aff, "pages/index/purchaseDetail?lang=1&id=1&userId=1&idAndroid=0"),
                shown(screen, rows[0], R.id.cv_item_news))
        assertEquals(Triple("（供应）", R.color.green_44d7b6, "pages/index/internalDetail?lang=1&id=2&userId=1&idAndroid=0"),
                shown(screen, rows[1], R.id.cv_item_news))

        val slide = rows[0].findViewById<View>(R.id.sll_main)
        val t = SystemClock.uptimeMillis()
        // A leftward swipe from x=600 to x=300, one event every 50 ms. It is far enough that, once
        // settled, the row's scroll equals the delete area's width.
        listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 500f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)
                .forEachIndexed { i, (action, x) -> slide.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50L, action, x, 20f, 0)) }
        // One second of looper time lets the slide settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(rows[0].findViewById<View>(R.id.rl_delete).width, slide.scrollX)

        tapDelete(rows[0], R.id.tv_cancel)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Cancelling closes the dialog and keeps all three rows.
        assertEquals(3, rows(screen, 3).size)
        tapDelete(rows[0], R.id.tv_okay)
        waitForToast("删除成功")
        rows = rows(screen, 2)
        assertEquals("供应铝型材", rows[0].findViewById<TextView>(R.id.tv_news_title).text.toString())
        // The server's first page now holds goods 2 and 3, so goods 1 was deleted.
        assertEquals(listOf(2, 3), api.getMyGoods("1", "1", "10", "1").execute().body()!!.data.list.map { it.id })
    }

    @Test
    fun favouritesAndFootprintsListTheirRowsAndDeleteThroughTheirOwnCalls() {
        signIn()
        val footprints = open("3", "我的足迹")
        var rows = rows(footprints, 2)
        assertEquals(Triple("供应", R.color.green_44d7b6, "pages/index/internalDetail?lang=1&id=4&userId=1&idAndroid=0"),
                shown(footprints, rows[0], R.id.cv_item))
        tapDelete(rows[0], R.id.tv_okay)
        rows = rows(footprints, 1)
        assertEquals("供应铝型材", rows[0].findViewById<TextView>(R.id.tv_news_title).text.toString())
        // Deleting footprint goods 4 leaves only goods 2 in footprints, while favourites still
        // holds 4 and 5. Each list deletes through its own call.
        assertEquals(listOf(2), api.getLookList("1", "1", "10").execute().body()!!.data.list.map { it.goods_id })
        assertEquals(listOf(4, 5), api.getLikeList("1", "1", "10").execute().body()!!.data.list.map { it.goods_id })

        val favourites = open("2", "我的收藏")
        rows = rows(favourites, 2)
        assertEquals(Triple("供应", R.color.green_44d7b6, "pages/index/internalDetail?lang=1&id=4&userId=1&idAndroid=0"),
                shown(favourites, rows[0], R.id.cv_item))
        assertEquals(Triple("采购", R.color.blue_1f8aff, "pages/index/purchaseDetail?lang=1&id=5&userId=1&idAndroid=0"),
                shown(favourites, rows[1], R.id.cv_item))
        // Deleting the second favourite removes goods 5; footprints and the user's goods keep
        // their rows.
        tapDelete(rows[1], R.id.tv_okay)
        rows = rows(favourites, 1)
        assertEquals(listOf(4), api.getLikeList("1", "1", "10").execute().body()!!.data.list.map { it.goods_id })
        assertEquals(listOf(2), api.getLookList("1", "1", "10").execute().body()!!.data.list.map { it.goods_id })
        assertEquals(3, api.getMyGoods("1", "1", "10", "1").execute().body()!!.data.list.size)
    }

    @Test
    fun aRefusedDeleteKeepsTheRow() {
        signIn()
        val screen = open("1", "我的发布")
        val rows = rows(screen, 3)
        // Deletes goods 1 through the API while the screen still shows its row.
        api.delGoods("1").execute()
        tapDelete(rows[0], R.id.tv_okay) // the server answers code 0: already gone
        tapDelete(rows[1], R.id.tv_okay)
        waitForToast("删除成功")
        // Only the second row is removed; the refused first row stays.
        val left = rows(screen, 2).map { it.findViewById<TextView>(R.id.tv_news_title).text.toString() }
        assertEquals(listOf("采购不锈钢板", "采购包装纸箱"), left)
    }

    @Test
    fun anErrorStatusOrAnAnswerThatIsNoJsonOnDeleteKeepsTheRowInEachList() {
        signIn()
        val real = ConfigParams.baseUrl
        // Each list's key and the row count its server list starts with.
        for ((key, count) in listOf("1" to 3, "2" to 2, "3" to 2)) {
            val screen = open(key, "我的")
            val rows = rows(screen, count)
            val title = { row: View -> row.findViewById<TextView>(R.id.tv_news_title).text.toString() }
            val first = title(rows[0])
            // Both broken deletes target the first row. The base URL is then restored, the last
            // row deleted and its toast awaited, so the broken answers have been handled by the
            // time the first title is checked.
            for (url in listOf("$real/missing/", "$real/images/")) {
                ConfigParams.baseUrl = url
                tapDelete(rows[0], R.id.tv_okay)
            }
            ConfigParams.baseUrl = real
            tapDelete(rows.last(), R.id.tv_okay)
            waitForToast("删除成功")
            assertEquals(first, title(rows(screen, count - 1)[0]))
            // Reset, so the next list's waitForToast cannot match this toast.
            ShadowToast.reset()
        }
    }

    @Test
    fun emptyListsShowTheNoticeAndNoRows() {
        // User 2 has no favourites or footprints, so each list shows the empty notice and gets no
        // adapter.
        signIn(2, "13800000002")
        for (key in listOf("2", "3")) {
            val screen = open(key, "我的收藏")
            waitForToast("当前数据为空！")
            assertNull(screen.findViewById<ListView>(R.id.lv_activity).adapter)
            ShadowToast.reset()
        }
    }
}
