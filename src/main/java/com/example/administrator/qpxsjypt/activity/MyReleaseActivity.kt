/*
 * Shows one of three server lists in a single ListView and lets the user delete rows from it. The
 * "key" intent extra picks the list: "1" loads goods, "2" the like list and "3" the look list. The
 * same key later routes a confirmed deletion from dialogShow to the matching delete call. onCreate
 * first copies the stored user id into ConfigParams.userId, since every fetch sends it. Each fetch
 * keeps its list in a field and binds a new adapter. Each delete, on success, removes the row at
 * the given position from that field and refreshes the adapter. Network failures are ignored.
 */
package com.example.administrator.qpxsjypt.activity

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.adapter.MyCollectionAdapter
import com.example.administrator.qpxsjypt.adapter.MyFootActivityAdapter
import com.example.administrator.qpxsjypt.adapter.MyReleaseAdapter
import com.example.administrator.qpxsjypt.base.MyBaseActivity
import com.example.administrator.qpxsjypt.model.LikeList
import com.example.administrator.qpxsjypt.model.MyFoot
import com.example.administrator.qpxsjypt.model.MyGoods
import com.example.administrator.qpxsjypt.utils.ApiRetrofit
import com.example.administrator.qpxsjypt.utils.ConfigParams
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyReleaseActivity :MyBaseActivity(){

    /**
     * Filled by getMyGoods only when the server returns rows; delGoods removes entries from it by
     * row position.
     */
    var myGoodsList:MutableList<MyGoods.Data.List>? = null
    var sp : SharedPreferences?=null
    var lvActivity:ListView?=null
    /**
     * Only the adapter whose fetch matches key is ever created on a given screen; the other two
     * stay null.
     */
    var myGoods:MyReleaseAdapter?=null
    var myCollection:MyCollectionAdapter?=null
    var myFoot:MyFootActivityAdapter?=null
    //喜欢列表
    var likeList:MutableList<LikeList.Data.List>?=null
    //我的足迹
    var myFootList:MutableList<MyFoot.Data.List>?=null
    override fun getContentView(): Int {
        return R.layout.activity_list
    }

    /**
     * Reads the "title" extra into the field; the !! throws if the extra is missing.
     */
    override fun setOneTitle(): String {
        title = intent.getStringExtra("title")
        return title!!
    }

    override fun setSecondTitle(): String {
        return ""
    }
    var title: String? =""
    var key: String? =""
    override fun setFunction() {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lvActivity = findViewById<ListView>(R.id.lv_activity)
        sp = getSharedPreferences("app", Context.MODE_PRIVATE)
        // Stores -1 when no user id is saved, and that value is then sent to the server as the
        // user id.
        ConfigParams.userId=sp!!.getInt("userId",-1)
        key = intent.getStringExtra("key")
        // Any other key, including a missing extra, loads nothing and leaves the list empty.
        when(key){
            "1"->{
                getMyGoods()
            }
            "2"->{
                getLikeList()
            }
            "3"->{
                getLookList()
            }
        }



    }
    private fun getMyGoods(){
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).getMyGoods(ConfigParams.userId.toString(),"1","10",ConfigParams.zhEn.toString())
            .enqueue(object : Callback<MyGoods> {
                override fun onFailure(call: Call<MyGoods>, t: Throwable) {
                }

                // Retrofit gives a null body for an unsuccessful HTTP status, so that case shows
                // nothing, and so does a code of zero or below. An empty list only shows a toast
                // and leaves myGoodsList and myGoods null.
                override fun onResponse(call: Call<MyGoods>, response: Response<MyGoods>) {
                    var mg = response.body()
                    if (mg!=null&&mg.code>0)
                    {
                        var data = mg.data
                        if (data.list.size==0)
                        {
                            Toast.makeText(this@MyReleaseActivity, "当前数据为空！", Toast.LENGTH_SHORT).show()
                        }else{
                            myGoodsList = mg.data.list
                            myGoods = MyReleaseAdapter(this@MyReleaseActivity, myGoodsList!!)
                            lvActivity!!.adapter = myGoods
                        }

                    }
                }
            })
    }


    /**
     * Reads the raw body as JSON rather than as a model. A code above zero removes the row at
     * position from myGoodsList, refreshes the adapter and shows the server's msg.
     */
    private fun delGoods(goodsId: String,position: Int) {
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).delGoods(goodsId)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    var string = response.body()?.string()
                    if (string!=null){
                        // A body that is not JSON returns from onResponse without touching the
                        // list.
                        var json = try { JSONObject(string) } catch (e: JSONException) { return }
                        if (json.getInt("code")>0){
                            // position must be the row index in the list shown now. Each
                            // successful delete moves later rows one index lower: after removing
                            // row 2, the old row 3 becomes row 2.
                            myGoodsList?.removeAt(position)
                            myGoods!!.notifyDataSetChanged()
                            var str = json.getString("msg")
                            Toast.makeText(this@MyReleaseActivity, str, Toast.LENGTH_SHORT).show()
                        }

                    }
                }
            })
    }





    /**
     * Same flow as getMyGoods for the like list, filling likeList and myCollection.
     */
    private fun getLikeList(){
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).getLikeList(ConfigParams.userId.toString(),"1","10")
            .enqueue(object : Callback<LikeList> {
                override fun onFailure(call: Call<LikeList>, t: Throwable) {
                }
                override fun onResponse(
                    call: Call<LikeList>,
                    response: Response<LikeList>
                ) {
                    // This local shadows the likeList field, so the assignment below needs
                    // this@MyReleaseActivity to reach the field.
                    var likeList = response.body()
                    if (likeList!=null&&likeList.code>0){
                        var data = likeList.data
                        if (data.list.size==0)
                        {//说明返回值为空
                            Toast.makeText(this@MyReleaseActivity, "当前数据为空！", Toast.LENGTH_SHORT).show()
                        }else{
                            this@MyReleaseActivity.likeList = likeList.data.list
                            myCollection = MyCollectionAdapter(this@MyReleaseActivity, this@MyReleaseActivity.likeList!!)
                            lvActivity!!.adapter=myCollection
                        }

                    }

                }
            })
    }






    /**
     * Same flow as getMyGoods for the look list, filling myFootList and myFoot.
     */
    private fun getLookList(){
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).getLookList(ConfigParams.userId.toString(),"1","10")
            .enqueue(object : Callback<MyFoot> {
                override fun onFailure(call: Call<MyFoot>, t: Throwable) {
                }
                override fun onResponse(
                    call: Call<MyFoot>,
                    response: Response<MyFoot>
                ) {
                    var lookList = response.body()
                    if (lookList!=null&&lookList.code>0){
                        var data = lookList.data
                        if (data.list.size==0)
                        {//说明返回值为空
                            Toast.makeText(this@MyReleaseActivity, "当前数据为空！", Toast.LENGTH_SHORT).show()
                        }else{
                            myFootList = lookList.data.list
                            myFoot = MyFootActivityAdapter(this@MyReleaseActivity, this@MyReleaseActivity.myFootList!!)
                            lvActivity!!.adapter=myFoot
                        }
                    }
                }
            })
    }

    /**
     * Same as delGoods but works on myFootList and myFoot, the pair set by getLookList.
     */
    private fun delLook(lookId: String, position: Int) {
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).delLook(lookId)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    var string = response.body()?.string()
                    if (string!=null){
                        var json = try { JSONObject(string) } catch (e: JSONException) { return }
                        if (json.getInt("code")>0){
                            myFootList?.removeAt(position)
                            myFoot!!.notifyDataSetChanged()
                            var str = json.getString("msg")
                            Toast.makeText(this@MyReleaseActivity, str, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    }
    /**
     * Same as delGoods but works on likeList and myCollection, the pair set by getLikeList.
     */
    private fun delLike(lookId: String, position: Int) {
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).delLike(lookId)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    var string = response.body()?.string()
                    if (string!=null){
                        var json = try { JSONObject(string) } catch (e: JSONException) { return }
                        if (json.getInt("code")>0){
                            likeList?.removeAt(position)
                            myCollection!!.notifyDataSetChanged()
                            var str = json.getString("msg")
                            Toast.makeText(this@MyReleaseActivity, str, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    }


    /**
     * Shows a centred confirm dialog. On confirm, key picks the delete call, so id must come from
     * the list loaded for that key and position must be its row in lvActivity.
     */
    public fun dialogShow(id: Int, position: Int) {
        val dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null)
        val tvCancel = inflate.findViewById<TextView>(R.id.tv_cancel)
        val tvOkay = inflate.findViewById<TextView>(R.id.tv_okay)
        dialog.setContentView(inflate)
        val dialogWindow = dialog.window
        dialogWindow!!.setGravity(Gravity.CENTER)
        dialog.show()
        // Cancel only closes the dialog; no request is sent.
        tvCancel.setOnClickListener { dialog.dismiss() }
        // The dialog closes as soon as the request is queued. The row disappears later, and only
        // if the server reports success.
        tvOkay.setOnClickListener {
            when(key){
                "1"->{
                    delGoods(id.toString(),position)
                }
                "2"->{
                    delLike(id.toString(),position)
                }
                "3"->{
                    delLook(id.toString(),position)
                }
            }
            dialog.dismiss() }
    }



}
