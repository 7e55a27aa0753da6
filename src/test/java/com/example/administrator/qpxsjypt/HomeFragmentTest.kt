/*
 * Exercises the home page of MainActivity at xxhdpi: the banner, the five shortcut buttons, the
 * news-type tabs with their lists, the search box and the language dialog. Each test signs in
 * before starting the activity. Banners, tabs and news arrive from the server asynchronously, so
 * the tests poll with waitUntil. serverList lets a test edit the server's banner and type lists
 * before the screen asks for them. Idling the main looper advances the banner's timed paging and
 * runs the language dialog's effects.
 */
package com.example.administrator.qpxsjypt

import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.example.administrator.qpxsjypt.activity.MainActivity
import com.example.administrator.qpxsjypt.activity.SearchActivity
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.dialog.CheckZhEnDialog
import com.example.administrator.qpxsjypt.utils.ConfigParams

import com.google.android.material.tabs.TabLayout
import com.youth.banner.Banner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

import java.time.Duration

/** xxhdpi: the banner's fixed 450 px would otherwise leave no room for the lists. */
@Config(qualifiers = "xxhdpi")
class HomeFragmentTest : AppTest() {

    /**
     * Reads each tab's label in position order; the !! fails the test if a position has no tab.
     */
    private fun tabNames(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }

    @Test
    fun homeShowsBannerButtonsAndNewsOfEachType() {
        signIn()
        val main = start(MainActivity::class.java).get()
        val banner = main.findViewById<Banner>(R.id.main_banner)
        val tabs = main.findViewById<TabLayout>(R.id.tab_news)
        val news = main.findViewById<RecyclerView>(R.id.rv_news)
        // Two children means both banner pages are bound, and a non-empty list means the first
        // tab's news has arrived.
        waitUntil { banner.childCount == 2 && texts(news).isNotEmpty() }
        assertEquals(listOf("/images/banner1.png", "/images/banner2.png").map { ConfigParams.baseUrl + it },
                (0..1).map { glideModel(banner.getChildAt(it)) })
        // A click on the banner logs the tapped index under the TAG tag. Index 0 is the page shown
        // first.
        banner.performClick()
        assertEquals("你点了第0张轮播图", ShadowLog.getLogsForTag("TAG").last().msg)
        // After three seconds of looper time the banner has paged on, so the first page is hidden
        // and the second shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { banner.getChildAt(it).visibility })

        val buttons = main.findViewById<RecyclerView>(R.id.rv_main_btn)
        // Every shortcut page carries lang=1; the purchase and internal pages also take userId=1
        // from the signed-in user.
        listOf("info?lang=1", "purchase?lang=1&userId=1", "internal?lang=1&userId=1", "carshow?lang=1", "product?lang=1")
                .forEachIndexed { i, page ->
                    buttons.getChildAt(i).performClick()
                    assertOpens(main, WebActivity::class.java, "pages/index/$page")
                }

        assertEquals(listOf("行业资讯", "市场行情", "政策法规"), tabNames(tabs))
        assertEquals(0, tabs.selectedTabPosition)
        assertEquals(listOf("钢材价格本周小幅上涨", "2024-05-12"), texts(news).take(2))
        news.getChildAt(0).performClick()
        // The first news row opens its detail page with detailId=1 and idAndroid=0.
        assertOpens(main, WebActivity::class.java, "pages/index/infoDetail?lang=1&detailId=1&idAndroid=0")
        tabs.getTabAt(1)!!.select()
        // Selecting a tab reloads the list, so the test polls for the new first title.
        waitUntil { texts(news).first() == "五月上旬棉纱行情平稳" }
        tabs.getTabAt(2)!!.select()
        waitUntil { texts(news).first() == "进出口货物检验新规发布" }
    }

    @Test
    fun oneBannerShowsAloneAndTabsLoadTheTypeIdsTheServerGives() {
        signIn()
        // Removes the server's banners at positions 1 and 2, and reverses the type list, before
        // the screen loads.
        serverList<Any>("banners").subList(1, 3).clear()
        serverList<Any>("types").reverse()
        val main = start(MainActivity::class.java).get()
        val banner = main.findViewById<Banner>(R.id.main_banner)
        val news = main.findViewById<RecyclerView>(R.id.rv_news)
        waitUntil { banner.childCount == 1 && texts(news).isNotEmpty() }
        assertEquals(ConfigParams.baseUrl + "/images/banner1.png", glideModel(banner.getChildAt(0)))
        assertEquals(listOf("政策法规", "市场行情", "行业资讯"), tabNames(main.findViewById(R.id.tab_news)))
        // The first tab is now the policy type, so the first news shown is that type's item. This
        // shows the list follows the type the server gives, not the tab position.
        assertEquals("进出口货物检验新规发布", texts(news).first())
    }

    @Test
    fun leavingBeforeTheBannerAndTabsArriveDoesNotCrash() {
        signIn()
        synchronized(server) { // the stand-in answers no call while this is held
            // The first screen is destroyed while none of its requests has been answered. When the
            // lock is released, their answers reach a destroyed screen, and the test fails if that
            // crashes.
            start(MainActivity::class.java).pause().stop().destroy()
        }
        // Asked for after them, these tabs come back after the first screen's.
        val tabs = start(MainActivity::class.java).get().findViewById<TabLayout>(R.id.tab_news)
        // Waiting for the second screen's three tabs also gives the first screen's late answers
        // time to be delivered.
        waitUntil { tabs.tabCount == 3 }
    }

    @Test
    fun searchOpensAndTheLanguageChoiceReloadsTheTabsInEnglish() {
        signIn()
        val controller = start(MainActivity::class.java)
        val main = controller.get()
        waitUntil { main.findViewById<TabLayout>(R.id.tab_news).tabCount == 3 }
        click(main, R.id.search_solid)
        // The search box only starts SearchActivity.
        assertEquals(SearchActivity::class.java.name, nextStarted(main)!!.component!!.className)

        click(main, R.id.zh_en)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CheckZhEnDialog && dialog.isShowing)
        // Choosing English in the dialog. Idling the looper runs the dialog's effects, and the
        // tabs are then looked up afresh from the controller.
        dialog.findViewById<View>(R.id.btn_en).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = controller.get().findViewById<TabLayout>(R.id.tab_news)
        waitUntil { tabs.tabCount == 3 }
        assertEquals(listOf("Industry News", "Market Prices", "Policies"), tabNames(tabs))
        // In these tests, zhEn holds 2 for English and 1 for Chinese.
        assertEquals(2, ConfigParams.zhEn)
    }
}
