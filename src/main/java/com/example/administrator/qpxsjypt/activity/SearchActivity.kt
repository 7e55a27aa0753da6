/*
 * Runs keyword searches in two categories, picked by the tab_class TabLayout, and shows the
 * results in one shared ListView. Tab 0 sets type to 1 and calls getQueryData, which fills the
 * list through SearchInfoAdapter; tab 1 sets type to 2 and calls getQueryData2, which uses
 * SearchProAdapter. Both the search button and a tab change read the current text, so either one
 * starts a query. The type field is written before each request and compared in the callback, so
 * only the latest category's results reach the list.
 */
package com.example.administrator.qpxsjypt.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.adapter.SearchInfoAdapter
import com.example.administrator.qpxsjypt.adapter.SearchProAdapter
import com.example.administrator.qpxsjypt.base.BGBaseActivity
import com.example.administrator.qpxsjypt.model.Search
import com.example.administrator.qpxsjypt.model.SearchPro
import com.example.administrator.qpxsjypt.utils.ApiRetrofit
import com.example.administrator.qpxsjypt.utils.ConfigParams
import com.google.android.material.tabs.TabLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchActivity : BGBaseActivity() {

    @BindView(R.id.btn_back) lateinit var btnBack : ImageButton
    @BindView(R.id.btn_search) lateinit var btnSearch : ImageView
    @BindView(R.id.lv_search) lateinit var lvSearch: ListView
    @BindView(R.id.edit_search) lateinit var editSearch: EditText

    var infoList: List<Search.Data>? = null
    var proList: List<SearchPro.Data>? = null
    var inputMethodManager: InputMethodManager? = null
    /**
     * Only getQueryData sends this page number, and nothing here changes it from 1.
     */
    var iPage: Int = 1
    /**
     * Holds the category of the latest request as 1 or 2; callbacks compare its string form with
     * the type they asked for.
     */
    var type = 1;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = this@SearchActivity.window.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
            window.statusBarColor = resources.getColor(R.color.white)
        }
        setContentView(R.layout.activity_search)

        ButterKnife.bind(this)

        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        setActions()
        // Loads tab 0 with an empty keyword when the screen opens; type already starts at 1, so
        // this response passes the type check.
        getQueryData("","1")
    }

    private fun setActions() {
        btnBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<ImageView>(R.id.btn_search).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                //获取输入的要搜索的内容
                val s = editSearch.text.toString()

                // Hides the soft keyboard from the search field before the query is sent.
                inputMethodManager!!.hideSoftInputFromWindow(editSearch.windowToken,InputMethodManager.SHOW_FORCED )
                val tab = findViewById<TabLayout>(R.id.tab_class)
                val position = tab.selectedTabPosition
                // Only positions 0 and 1 start a query; any other value, such as -1 when no tab is
                // selected, does nothing.
                when(position){
                    0 -> {
                        type = 1
                        getQueryData(s,type.toString())
                    }
                    1 -> {
                        type = 2
                        getQueryData2(s,type.toString())
                    }
                }

            }
        })

        findViewById<TabLayout>(R.id.tab_class).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Switching tabs reruns the search with whatever text is in the field, so the list
            // follows the new tab without pressing search; reselecting the same tab does nothing.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val s = editSearch.text.toString()
                when(tab.position){
                    0 -> {
                        type = 1
                        getQueryData(s,type.toString())
                    }
                    1 -> {
                        type = 2
                        getQueryData2(s,type.toString())
                    }
                }

            }
        })
    }

    /**
     * 获取搜索数据的方法
     */
    private fun getQueryData(key: String, type:String) {
        val call = ApiRetrofit.initRetrofit(url = ConfigParams.baseUrl).getQueryData(keywords = key, lang =  ConfigParams.zhEn.toString(), page = iPage.toString(),pageSize = "10", type = type)
        // Both queries share lvSearch. A response for a type that is no longer selected is
        // dropped, so a quick tab switch cannot fill the list with the other tab's rows.
        call.enqueue(object : Callback<Search>{
            // On failure the error is shown and the list keeps its previous rows.
            override fun onFailure(call: Call<Search>, t: Throwable) {
                Toast.makeText(this@SearchActivity, t.message, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<Search>, response: Response<Search>) {
                val body = response.body()
                if (body != null){
                    // A code of 0 or below leaves the list untouched and shows nothing. Example:
                    // tab 1 is picked while a type 1 call is pending, so type is now 2 and "2" ==
                    // "1" fails, dropping that reply.
                    if (body.code > 0 && this@SearchActivity.type.toString() == type) {
                        infoList = body.data
                        // An empty result still replaces the adapter below, so the old rows are
                        // cleared after the toast.
                        if (infoList!!.size == 0){
                            Toast.makeText(this@SearchActivity,"当前数据为空！",Toast.LENGTH_SHORT).show()
                        }
                        lvSearch.adapter = SearchInfoAdapter(this@SearchActivity, infoList!!)
                    }
                }
            }
        })
    }
    private fun getQueryData2(key: String, type:String) {
        // Unlike getQueryData, this always asks for page 1 rather than iPage.
        val call = ApiRetrofit.initRetrofit(url = ConfigParams.baseUrl).getQueryData2(keywords = key, lang =  ConfigParams.zhEn.toString(), page = "1",pageSize = "10", type = type)
        call.enqueue(object : Callback<SearchPro>{
            override fun onFailure(call: Call<SearchPro>, t: Throwable) {
                Toast.makeText(this@SearchActivity, t.message, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<SearchPro>, response: Response<SearchPro>) {
                val body = response.body()
                if (body != null){
                    // Same checks as getQueryData: a positive code and type still equal to 2.
                    if (body.code > 0 && this@SearchActivity.type.toString() == type) {
                        proList = body.data
                        if (proList!!.size == 0){
                            Toast.makeText(this@SearchActivity,"当前数据为空！",Toast.LENGTH_SHORT).show()
                        }
                        lvSearch.adapter = SearchProAdapter(this@SearchActivity, proList!!)
                    }
                }
            }
        })
    }

}
