/*
 * Builds the profile page: it restores the user id from the "app" preferences, asks the server for
 * the user's profile and for a list chosen by a type code, and fills the header views and two
 * RecyclerViews. Both requests are enqueued Retrofit calls whose callbacks write straight into the
 * bound views, and failures are ignored without any message. The buyer and supplier tabs swap
 * their styling and reload the list with type "2" or "1", and "2" is also the first load. Logout
 * empties the "app" preferences and opens the login screen.
 */
package com.example.administrator.qpxsjypt.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.activity.BasicInfoActivityMy
import com.example.administrator.qpxsjypt.activity.LoginActivity
import com.example.administrator.qpxsjypt.adapter.MyImageButtonAdapter
import com.example.administrator.qpxsjypt.adapter.MySupplyAdapter
import com.example.administrator.qpxsjypt.model.MyList
import com.example.administrator.qpxsjypt.utils.ApiRetrofit
import com.example.administrator.qpxsjypt.utils.ConfigParams

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFragment : Fragment() {

    //头像
    @BindView(R.id.my_user_img)
    lateinit var headImg: ImageView

    //用户名
    @BindView(R.id.tv_my_name)
    lateinit var tvName: TextView

    //手机号
    @BindView(R.id.tv_my_phone)
    lateinit var tvPhone: TextView

    //我是买家
    @BindView(R.id.tv_my_buyer)
    lateinit var tvMyBuyer: TextView

    //我是卖家
    @BindView(R.id.tv_my_supplier)
    lateinit var tvMySupplier: TextView

    //图标
    @BindView(R.id.rv_my_re)
    lateinit var rvMyRe: RecyclerView

    //数据列表
    @BindView(R.id.rv_my)
    lateinit var rvMy: RecyclerView

    //个人基本信息
    @BindView(R.id.tv_my_basic_info)
    lateinit var tvBasicInfo: TextView

    //退出
    @BindView(R.id.tv_exit)
    lateinit var tvExit: TextView

    var sp: SharedPreferences? = null

    /**
     * Starts from the stored preference in `onCreateView` and is later overwritten by the profile
     * response.
     */
    var mobile: String = ""

    private fun getUserInfo() {
        // Sends -1 as the id when no user id was saved.
        val call = ApiRetrofit.initRetrofit(ConfigParams.baseUrl).getMyUserInfo(ConfigParams.userId.toString())
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // `body()` is null for non-success HTTP responses, and reading `string()` consumes
                // the body, so it can be read only once.
                val jsonStr = response.body()?.string()
                // Only JSON with a positive "code" is treated as success; any other response
                // leaves the views unchanged.
                val json = try { JSONObject(jsonStr ?: return) } catch (e: JSONException) { return }
                if (json.getInt("code") > 0) {
                    val jsonObject: JSONObject = json.getJSONObject("data")
                    val username = jsonObject.getString("username")
                    val nickname = jsonObject.getString("nickname")
                    mobile = jsonObject.getString("mobile")
                    val headImgUrl = jsonObject.getString("headimgurl")

                    //传值设置
                    if (nickname == "") {
                        tvName.text = username
                    } else {
                        tvName.text = nickname
                    }

                    tvPhone.text = mobile
                    // An empty image path leaves the current image or placeholder in place.
                    // Otherwise the path is appended to `baseUrl`.
                    if (headImgUrl != "") {
                        // Applies rounded corners of radius 10 to an image resized to 75x75.
                        val requestOptions: RequestOptions = RequestOptions.bitmapTransform(RoundedCorners(10)).override(75, 75)
                        // The response can arrive after the fragment has detached, when `context`
                        // is null, so the load is skipped in that case.
                        if (context != null) {
                            Glide.with(context!!).asBitmap().load(ConfigParams.baseUrl + headImgUrl).placeholder(R.mipmap.error).error(R.mipmap.error).centerCrop().apply(requestOptions).into(headImg)
                        }
                    }
                }
            }
        })
    }

    /**
     * Each successful call replaces the whole list adapter. A null body or a code of 0 or less
     * leaves the current list as it is.
     */
    private fun getXt(type: String) {
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).getXt(ConfigParams.zhEn.toString(), type)
            .enqueue(object : Callback<MyList> {
                override fun onFailure(call: Call<MyList>, t: Throwable) {
                }

                override fun onResponse(call: Call<MyList>, response: Response<MyList>) {
                    val list = response.body()
                    if (list != null && list.code > 0) {
                        val data = list.data
                        // If the fragment is no longer attached, `let` yields null and the list's
                        // adapter is cleared.
                        rvMy.adapter = activity?.let { MySupplyAdapter(it, data!!) }
                    }
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater
            .from(activity)
            .inflate(R.layout.fragment_my, null, false)
        ButterKnife.bind(this, view)
        sp = activity!!.getSharedPreferences("app", Context.MODE_PRIVATE)
        // This repeats what `LaunchFragment` does, so whichever fragment is created later sets the
        // shared id.
        ConfigParams.userId = sp!!.getInt("userId", -1)
        getUserInfo()
        getXt("2")
        mobile = sp!!.getString("mobile", "").toString()
        // The adapter gets the mobile number stored in preferences, not the one from the profile
        // response. Passing the string here means a later update to `mobile` does not reach the
        // adapter.
        rvMyRe.adapter = MyImageButtonAdapter(activity!!, ConfigParams.userId, mobile)
        // A grid with four columns.
        val manager = GridLayoutManager(activity, 4)
        rvMyRe.layoutManager = manager
        val listManager = LinearLayoutManager(activity)
        //纵向
        listManager.orientation = LinearLayoutManager.VERTICAL
        rvMy.layoutManager = listManager
        return view
    }

    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvMyBuyer.setOnClickListener {
            // Selects the buyer tab: the supplier tab gets the neutral background with black text,
            // the buyer tab gets the orange image with white text, and the list background arrow
            // points left.
            tvMySupplier.setBackgroundResource(R.drawable.solid_radius_f9f9f9_8)
            tvMySupplier.setTextColor(Color.BLACK)
            tvMyBuyer.setBackgroundResource(R.mipmap.png_orange_rectangle)
            tvMyBuyer.setTextColor(Color.WHITE)
            rvMy.setBackgroundResource(R.mipmap.rectangle_arrow_left)
            getXt("2")
        }

        tvMySupplier.setOnClickListener {
            // The mirror of the buyer handler: the list arrow points right and type "1" is loaded.
            tvMyBuyer.setBackgroundResource(R.drawable.solid_radius_f9f9f9_8)
            tvMyBuyer.setTextColor(Color.BLACK)
            tvMySupplier.setBackgroundResource(R.mipmap.png_orange_rectangle)
            tvMySupplier.setTextColor(Color.WHITE)
            rvMy.setBackgroundResource(R.mipmap.rectangle_arrow_right)
            getXt("1")
        }

        tvBasicInfo.setOnClickListener {
            startActivity(Intent(activity, BasicInfoActivityMy::class.java))
        }

        //退出登录
        tvExit.setOnClickListener {
            // `clear` removes every key in the "app" file, including "userId" and "mobile".
            // `commit` writes them synchronously, so the file is empty before the login screen
            // starts.
            val sp = context!!.getSharedPreferences("app", Context.MODE_PRIVATE)
            val edit: SharedPreferences.Editor = sp.edit()
            edit.clear()
            edit.commit()
            startActivity(Intent(activity, LoginActivity::class.java))
            // Finishing the host activity removes it from the back stack.
            activity!!.finish()
        }
    }
}
