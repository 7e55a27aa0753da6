/*
 * Checks MainActivity's bottom tabs and its launch page after signing in. The first test selects
 * tabs and, after each step, checks that the ViewPager follows. It also checks that only the
 * selected tab's custom view has the orange title and the selected icon, while the others show
 * grey titles and unselected icons. The second test moves to the launch page and checks which
 * activity and page each launch button opens, with lang and userId.
 */
package com.example.administrator.qpxsjypt

import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.example.administrator.qpxsjypt.activity.GuanggaoActivity11
import com.example.administrator.qpxsjypt.activity.MainActivity
import com.example.administrator.qpxsjypt.activity.WebActivity

import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    @Test
    fun tabsPageTheViewPagerAndSwapIconsAndColors() {
        signIn()
        val main = start(MainActivity::class.java).get()
        val tabs = main.findViewById<TabLayout>(R.id.tablayout)
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // Indexed by tab position. The assertion picks one array by whether i is the selected
        // position, then takes entry i.
        val selected = intArrayOf(R.mipmap.icon_home_select, R.mipmap.icon_launch_select, R.mipmap.icon_my_select)
        val unselected = intArrayOf(R.mipmap.icon_home_unselect, R.mipmap.icon_launch_unselect, R.mipmap.icon_my_unselect)
        val titles = listOf("首页", "发布", "我的")
        fun assertShown(position: Int) {
            assertEquals(position, pager.currentItem)
            for (i in 0..2) {
                val view = tabs.getTabAt(i)!!.customView!!
                val title = view.findViewById<TextView>(R.id.tv_title)
                assertEquals(titles[i], title.text.toString())
                assertEquals(main.getColor(if (i == position) R.color.orange_f7ba13 else R.color.gray_cbcbcb), title.currentTextColor)
                assertEquals((if (i == position) selected else unselected)[i],
                        shadowOf(view.findViewById<ImageView>(R.id.iv_icon).drawable).createdFromResId)
            }
        }
        assertShown(0)
        // Starting on tab 0, this order visits every tab and returns to the first, so leaving each
        // tab is checked too.
        for (position in listOf(2, 1, 0)) {
            tabs.getTabAt(position)!!.select()
            assertShown(position)
        }
    }

    @Test
    fun launchButtonsOpenTheirPagesWithLanguageAndUser() {
        signIn()
        val main = start(MainActivity::class.java).get()
        // The launch buttons sit on page 1, so the pager is moved there before they are clicked.
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        click(main, R.id.tv_launch_apply)
        assertOpens(main, WebActivity::class.java, "pages/launch/signup?lang=1&userId=1")
        click(main, R.id.tv_launch_buyer)
        assertOpens(main, GuanggaoActivity11::class.java, "pages/launch/buy?lang=1&userId=1")
        click(main, R.id.tv_launch_supplier)
        assertOpens(main, GuanggaoActivity11::class.java, "pages/launch/supply?lang=1&userId=1")
    }
}
