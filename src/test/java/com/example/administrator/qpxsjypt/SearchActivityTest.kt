package com.example.administrator.qpxsjypt

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.example.administrator.qpxsjypt.activity.SearchActivity
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.adapter.SearchProAdapter

import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchActivityTest : AppTest() {

    @Test
    fun searchesInfoAndProductsAndOpensTheirPages() {
        signIn()
        val search = start(SearchActivity::class.java).get()
        val list = search.findViewById<ListView>(R.id.lv_search)
        waitUntil { list.adapter?.count == 3 }
        search.findViewById<EditText>(R.id.edit_search).setText("铝")
        click(search, R.id.btn_search)
        waitUntil { list.adapter.count == 1 }
        val info = list.adapter.getView(0, null, list)
        assertEquals("铝型材质量标准", info.findViewById<TextView>(R.id.tv_info_title).text.toString())
        assertEquals("铝型材应符合国家标准，表面无划痕。", info.findViewById<TextView>(R.id.tv_info_context).text.toString().trim())
        info.findViewById<View>(R.id.ll_main).performClick()
        assertOpens(search, WebActivity::class.java, "pages/index/infoDetail?lang=1&detailId=2&idAndroid=0")

        search.findViewById<TabLayout>(R.id.tab_class).getTabAt(1)!!.select()
        waitUntil { list.adapter is SearchProAdapter }
        val product = list.adapter.getView(0, null, list)
        assertEquals(1, list.adapter.count)
        assertEquals("6063铝型材", product.findViewById<TextView>(R.id.tv_product_title).text.toString())
        assertEquals(search.getString(R.string.tv_search_type) + "南山铝业", product.findViewById<TextView>(R.id.tv_product_type).text.toString())
        val image = product.findViewById<ImageView>(R.id.img_product)
        waitUntil { (image.drawable as? BitmapDrawable)?.bitmap?.width == 75 } // the server's image, not the placeholder
        product.findViewById<View>(R.id.ll_main).performClick()
        assertOpens(search, WebActivity::class.java, "pages/index/productDetail?lang=1&detailId=2&idAndroid=0")

        search.findViewById<EditText>(R.id.edit_search).setText("钛")
        click(search, R.id.btn_search)
        waitForToast("当前数据为空！")
        waitUntil { list.adapter.count == 0 }
        click(search, R.id.btn_back)
        assertTrue(search.isFinishing)
    }
}
