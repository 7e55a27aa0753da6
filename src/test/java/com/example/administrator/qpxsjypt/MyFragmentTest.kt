/*
 * Covers the "my" page of MainActivity, which startOnMyTab opens by moving the pager to position
 * 2. The first test checks the profile name, phone and head image, and the buyer/supplier toggle
 * that swaps the list, backgrounds and text colours. It then checks the icon grid's pages, the
 * basic-info screen and sign-out. The second test checks the username fallback, and that a
 * refused, failed or unreadable profile answer leaves name and phone empty while the list still
 * loads. Profile and list answer separately and asynchronously, so each check waits with
 * waitUntil.
 */
package com.example.administrator.qpxsjypt

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.example.administrator.qpxsjypt.activity.BasicInfoActivityMy
import com.example.administrator.qpxsjypt.activity.LoginActivity
import com.example.administrator.qpxsjypt.activity.MainActivity
import com.example.administrator.qpxsjypt.activity.MyReleaseActivity
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.utils.ConfigParams

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** xxhdpi, so the icon grid and the list both get room to lay out their rows. */
@Config(qualifiers = "xxhdpi")
class MyFragmentTest : AppTest() {

    /**
     * The pager is moved only after the activity is started, so the page opens as a user tap
     * would.
     */
    private fun startOnMyTab(): MainActivity {
        val main = start(MainActivity::class.java).get()
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        return main
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * The resource id a view's background was created from, so backgrounds can be compared as ids.
     */
    private fun background(view: View) = shadowOf(view.background).createdFromResId

    @Test
    fun myTabShowsProfileListsAndOpensItsPages() {
        signIn()
        val main = startOnMyTab()
        val list = main.findViewById<RecyclerView>(R.id.rv_my)
        // Waits for both the profile and the buyer list, which come back on separate answers.
        waitUntil { text(main, R.id.tv_my_name).isNotEmpty() && texts(list).isNotEmpty() }
        assertEquals(listOf("张三", "13800000001"), listOf(text(main, R.id.tv_my_name), text(main, R.id.tv_my_phone)))
        assertEquals(ConfigParams.baseUrl + "/images/head1.png", glideModel(main.findViewById(R.id.my_user_img)))
        // The buyer list is the one shown first.
        assertEquals(listOf("采购指南", "采购流程"), texts(list))

        click(main, R.id.tv_my_supplier)
        waitUntil { texts(list) == listOf("供应商入驻", "供应指南") }
        val buyer = main.findViewById<TextView>(R.id.tv_my_buyer)
        val supplier = main.findViewById<TextView>(R.id.tv_my_supplier)
        // After the switch, the buyer tab loses its highlight, the supplier tab gets the orange
        // rectangle and the list gets the arrow background.
        assertEquals(listOf(R.drawable.solid_radius_f9f9f9_8, R.mipmap.png_orange_rectangle, R.mipmap.rectangle_arrow_right),
                listOf(background(buyer), background(supplier), background(list)))
        assertEquals(listOf(Color.BLACK, Color.WHITE), listOf(buyer.currentTextColor, supplier.currentTextColor))

        val icons = main.findViewById<RecyclerView>(R.id.rv_my_re)
        // The first three icons open web pages; only phone binding also passes the stored mobile.
        listOf("changePassword?lang=1&userId=1", "phoneBind?lang=1&userId=1&mobile=13800000001", "emailBind?lang=1&userId=1")
                .forEachIndexed { i, page ->
                    icons.getChildAt(i).performClick()
                    assertOpens(main, WebActivity::class.java, "pages/my/$page")
                }
        // Icons 3 to 5 open MyReleaseActivity with keys 1, 2 and 3 and the matching titles.
        listOf("我的发布", "我的收藏", "我的足迹").forEachIndexed { i, title ->
            icons.getChildAt(3 + i).performClick()
            val intent = nextStarted(main)!!
            assertEquals(MyReleaseActivity::class.java.name, intent.component!!.className)
            assertEquals(listOf("${i + 1}", title), listOf(intent.getStringExtra("key"), intent.getStringExtra("title")))
        }

        click(main, R.id.tv_my_basic_info)
        assertEquals(BasicInfoActivityMy::class.java.name, nextStarted(main)!!.component!!.className)
        click(main, R.id.tv_exit)
        assertEquals(LoginActivity::class.java.name, nextStarted(main)!!.component!!.className)
        // Signing out empties the app preferences file, starts the login screen and finishes the
        // main screen.
        assertTrue(app.getSharedPreferences("app", Context.MODE_PRIVATE).all.isEmpty() && main.isFinishing)
    }

    @Test
    fun nameFallsBackToUsernameAndARefusedProfileLeavesTheViews() {
        // For user 2, the name shown is the username, lisi.
        signIn(2, "13800000002")
        var main = startOnMyTab()
        waitUntil { text(main, R.id.tv_my_name).isNotEmpty() }
        assertEquals(listOf("lisi", "13800000002"), listOf(text(main, R.id.tv_my_name), text(main, R.id.tv_my_phone)))

        // User 99 is unknown: the profile answer has code 0. The supplier list asked for later
        // comes back after it.
        signIn(99, "")
        main = startOnMyTab()
        waitUntil { texts(main.findViewById(R.id.rv_my)).isNotEmpty() }
        click(main, R.id.tv_my_supplier)
        // Name and phone are checked only once the later supplier answer is shown, so the code-0
        // profile answer has already been handled.
        waitUntil { texts(main.findViewById(R.id.rv_my)) == listOf("供应商入驻", "供应指南") }
        assertEquals(listOf("", ""), listOf(text(main, R.id.tv_my_name), text(main, R.id.tv_my_phone)))

        // An error status or an answer that is no JSON for the profile, then the supplier list
        // from the server again.
        signIn()
        val real = ConfigParams.baseUrl
        // Only the profile request uses the broken base URL. The URL is restored right after
        // startOnMyTab, before the supplier click.
        for (url in listOf("$real/missing/", "$real/images/")) {
            ConfigParams.baseUrl = url
            main = startOnMyTab()
            ConfigParams.baseUrl = real
            click(main, R.id.tv_my_supplier)
            waitUntil { texts(main.findViewById(R.id.rv_my)) == listOf("供应商入驻", "供应指南") }
            assertEquals(listOf("", ""), listOf(text(main, R.id.tv_my_name), text(main, R.id.tv_my_phone)))
        }
    }
}
