/*
 * Builds a home screen with an image banner, a five-column button grid, one tab per news type and
 * a vertical news list below the tabs. onCreateView binds the views and puts the stored user id
 * into ConfigParams. onViewCreated sets the click handlers, including the tab listener, and
 * requests the banner. onViewStateRestored, which runs after that, reads the saved language into
 * ConfigParams.zhEn and requests the news types. The first tab added gets selected, and selecting
 * a tab loads the news list for its type. Choosing a language in the dialog saves it and recreates
 * the activity, so this whole chain runs again with the new language.
 */
package com.example.administrator.qpxsjypt.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.activity.SearchActivity
import com.example.administrator.qpxsjypt.adapter.HomeImageButtonAdapter
import com.example.administrator.qpxsjypt.adapter.HomeSecondAdapter
import com.example.administrator.qpxsjypt.dialog.CheckZhEnDialog
import com.example.administrator.qpxsjypt.model.HomeBanner
import com.example.administrator.qpxsjypt.model.SecondList
import com.example.administrator.qpxsjypt.model.SecondNavigation
import com.example.administrator.qpxsjypt.utils.ApiRetrofit
import com.example.administrator.qpxsjypt.utils.ConfigParams
import com.example.administrator.qpxsjypt.utils.LanguageUtil
import com.google.android.material.tabs.TabLayout
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment(), OnBannerListener {
    private var sp:SharedPreferences? = null
    private var listPath: ArrayList<String>? = null
    private var typeId: String? = null
    /**
     * Page number sent with each news request; it starts at 1.
     */
    private var iPage = 1
    /**
     * The last page of news received, handed to a new adapter on each load.
     */
    private var itemsList: List<SecondList.Data.List>? = null
    @BindView(R.id.search_solid) lateinit var searchSolid:ImageView
    @BindView(R.id.zh_en) lateinit var zhToEn:ImageView
    @BindView(R.id.rv_main_btn) lateinit var rvMainBtn: RecyclerView
    @BindView(R.id.rv_news) lateinit var rvNews:RecyclerView
    @BindView(R.id.main_banner) lateinit var mainBanner: Banner


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(activity)
                .inflate(R.layout.fragment_home, null, false)
        // Binding has to come before any @BindView field is read, because those lateinit fields
        // stay unset until then.
        ButterKnife.bind(this, view)
        sp = activity!!.getSharedPreferences("app", Context.MODE_PRIVATE)
        // Gets -1 when no user id has been stored; the value goes into ConfigParams, where code
        // outside this fragment can read it.
        ConfigParams.userId = sp!!.getInt("userId",-1)
        listPath = ArrayList()
        val userId = ConfigParams.userId
        // The adapter receives the user id as it stands at this point.
        rvMainBtn.adapter = HomeImageButtonAdapter(activity!!, userId)
        val gridLayoutManager = GridLayoutManager(activity, 5)
        rvMainBtn.layoutManager = gridLayoutManager
        val descListManager = LinearLayoutManager(activity)
        descListManager.orientation = LinearLayoutManager.VERTICAL
        rvNews.layoutManager = descListManager
        // Width and height are set in pixels and replace whatever size the layout gives the
        // banner.
        val params = mainBanner.layoutParams
        params.height = 450
        params.width = 1000
        mainBanner.layoutParams = params
        CheckZhEnDialog(activity!!)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initOnClick()
        getBannerImage()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // "English" sets zhEn to 2 and "Chinese" sets it to 1. Any other value leaves zhEn and
        // both icons as they were.
        val language: String? = LanguageUtil.getInstance().get()
        if ("English" == language) {
            ConfigParams.zhEn = 2
            zhToEn.setImageResource(R.mipmap.home_en)
            searchSolid.setImageResource(R.mipmap.search_en)
        } else if ("Chinese" == language) {
            ConfigParams.zhEn = 1
            zhToEn.setImageResource(R.mipmap.home_cn)
            searchSolid.setImageResource(R.mipmap.search_solid)
        }
        Log.d("tag","zhEn="+ConfigParams.zhEn)
        // Called after zhEn is set so the tab names come back in the selected language.
        getNewsTypeNavigation()
    }

    private fun getBannerImage() {
        val retrofit = ApiRetrofit.initRetrofit(ConfigParams.baseUrl)
        // The banner request always sends "0" as its model argument.
        val modelDefault = "0"
        val call: Call<HomeBanner> = retrofit.getHomeBanner(modelDefault)
        call.enqueue(object : Callback<HomeBanner> {
            override fun onResponse(call: Call<HomeBanner>, response: Response<HomeBanner>) {
                val bannerBean = response.body()
                // A code above 0 means success. Only the first two banners are shown; fewer show
                // what came back. Nothing is shown when the view is gone by then.
                if (bannerBean != null && bannerBean.code > 0 && view != null) {
                    val imageUrl1 = bannerBean.data.banner.getOrNull(0)?.imgurl
                    val imageUrl2 = bannerBean.data.banner.getOrNull(1)?.imgurl
                    Log.d("tag", "imgUrl=$imageUrl1")
                    val imageList = ArrayList<String>()
                    imageUrl1?.let { imageList.add(it) }
                    imageUrl2?.let { imageList.add(it) }
                    initBanner(imageList)
                }
            }

            // On failure the banner is simply left without images.
            override fun onFailure(call: Call<HomeBanner>, t: Throwable) {}
        })
    }

    private fun getNewsTypeNavigation() {
        val retrofit = ApiRetrofit.initRetrofit(ConfigParams.baseUrl)
        // zhEn is sent as text, for example "2" after English has been chosen.
        val call: Call<SecondNavigation> = retrofit.getHomeClassify(ConfigParams.zhEn.toString())
        call.enqueue(object : Callback<SecondNavigation> {
            override fun onResponse(call: Call<SecondNavigation>, response: Response<SecondNavigation>) {
                val navigationBean = response.body()
                if (navigationBean != null && navigationBean.code > 0) {
                    // One tab per type, in server order, each carrying its type id for
                    // onTabSelected. Tabs are appended to any already present. Nothing is added
                    // when the view is gone by the time the response arrives.
                    val size = navigationBean.data.type.size
                    var i = 0
                    while (i < size) {
                        val id = navigationBean.data.type[i].id
                        val typeName = navigationBean.data.type[i].type_name
                        val tab = view?.findViewById<TabLayout>(R.id.tab_news) ?: return
                        val tip = tab.newTab()
                        tip.tag = id
                        tip.text = typeName
                        tab.addTab(tip)
                        i++
                    }
                }
            }
            override fun onFailure(call: Call<SecondNavigation>, t: Throwable) {}
        })
    }

    private fun getNewsList(typeId: String) {
        val retrofit = ApiRetrofit.initRetrofit(ConfigParams.baseUrl)
        // Arguments are the type id, the page, a page size of 10 and the language code; with type
        // id "3" in English that is "3", "1", "10", "2".
        val call: Call<SecondList> = retrofit.getHomezixunList(typeId, iPage.toString(), "10",ConfigParams.zhEn.toString())
        call.enqueue(object : Callback<SecondList> {
            override fun onResponse(call: Call<SecondList>, response: Response<SecondList>) {
                val secondListBean = response.body()
                if (secondListBean != null && secondListBean.code > 0) {
                    itemsList = secondListBean.data.list
                    // A new adapter replaces the old one, so the list shows only the latest page.
                    // When the fragment has no activity, the let yields null and the list is
                    // cleared.
                    rvNews.adapter = activity?.let { HomeSecondAdapter(it, itemsList!!) }
                }
            }

            override fun onFailure(call: Call<SecondList>, t: Throwable) {}
        })
    }

    private fun initBanner(listPath: ArrayList<String>) {
        // All settings are applied before start(), which comes last.
        mainBanner.setImageLoader(MyLoader())
        mainBanner.setImages(listPath)
        mainBanner.setBannerAnimation(Transformer.Default)
        // Each slide stays for 3000 ms before the next one.
        mainBanner.setDelayTime(3000)
        mainBanner.isAutoPlay(true)
        mainBanner.setIndicatorGravity(6)
        // A tap on a slide is passed to OnBannerClick with that slide's position.
        mainBanner.setOnBannerListener(this)
        mainBanner.start()
    }


    /**
     * Loads each banner path as a relative address: the path is appended to ConfigParams.baseUrl.
     * The image is drawn with 10-pixel rounded corners and resized to 900 by 300.
     */
    class MyLoader:ImageLoader(){
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            val options= RequestOptions.bitmapTransform(RoundedCorners(10))
                    .override(900,300)
            Glide.with(context!!)
                    .load(ConfigParams.baseUrl + path)
                    .apply(options)
                    .into(imageView!!)
        }

    }

    /**
     * Only logs the position of the slide that was tapped.
     */
    override fun OnBannerClick(position: Int) {
        Log.i("TAG", "你点了第" + position + "张轮播图")
    }

    private fun initOnClick() {
        // The language icon opens the language dialog, and the search icon opens SearchActivity.
        zhToEn.setOnClickListener { initDialog() }
        searchSolid.setOnClickListener { startActivity(Intent(activity, SearchActivity::class.java)) }
        // requireView works here because this runs from onViewCreated. The listener is in place
        // before the request sent from onViewStateRestored can add any tabs.
        requireView().findViewById<TabLayout>(R.id.tab_news).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            // Adding the first tab to an empty TabLayout selects it, so the first type loads right
            // after the tabs arrive.
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Each tab loads the news type id it was given
                typeId = tab.tag.toString()
                getNewsList(typeId!!)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    private fun initDialog() {
        // The dialog is built from the fragment's context each time the icon is tapped.
        val checkZhEnDialog = context?.let { CheckZhEnDialog(it) }
        val dialog = checkZhEnDialog!!.setOnClickBottomListener(
                object :
                        CheckZhEnDialog.OnClickBottomListener {
                    override fun onChineseClick() {
                        // The choice is stored before recreate(), so the rebuilt fragment reads it
                        // in onViewStateRestored and sets zhEn and the icons to match.
                        LanguageUtil.settingLanguage(activity,"Chinese")
                        activity!!.recreate()
                        checkZhEnDialog.dismiss()
                    }

                    override fun onEnglishClick() {
                        LanguageUtil.settingLanguage(activity,"English")
                        activity!!.recreate()
                        checkZhEnDialog.dismiss()
                    }
                })
                // The listener is set before show(), so the buttons work as soon as the dialog
                // appears.
                dialog.show()
    }

}
