/*
 * Turns a list of collection entries into swipeable rows for a MyReleaseActivity, reusing inflated
 * rows through a ViewHolder kept in each view's tag. For each position, getView picks a purchase
 * or supply detail page from is_caigou, sets the matching label and color, loads the rounded
 * thumbnail with Glide, and attaches swipe, delete and click listeners. A delete tap goes back to
 * the activity's dialogShow, and a card tap opens WebActivity on the built link. The activity must
 * be non-null whenever a row is bound, since inflation, colors and image loading all go through
 * it.
 */
package com.example.administrator.qpxsjypt.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.activity.MyReleaseActivity
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.model.LikeList
import com.example.administrator.qpxsjypt.utils.ConfigParams
import com.example.administrator.qpxsjypt.view.SlideLayout

/**
 * 我的收藏
 */
class MyCollectionAdapter(val activity: MyReleaseActivity?, val items: List<LikeList.Data.List>) : BaseAdapter() {

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * The position doubles as the row id, so ids shift when entries before it are removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        var view: View

        // Only a fresh row is inflated and given a new holder. A recycled row keeps its holder in
        // the tag, so every field below must be set again on each call.
        if (convertView == null) {
            view = (activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                    as LayoutInflater).inflate(R.layout.item_list_collect_activity, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val imgurl = items[position].imgurl
        val goodsId = items[position].goods_id
        val id = items[position].id
        val title = items[position].title
        val link:String
        // Any is_caigou other than 1 takes the supply branch. With goods_id 42, the purchase link
        // reads pages/index/purchaseDetail?lang=…&id=42&userId=…&idAndroid=0, with lang and userId
        // taken from ConfigParams.
        if(items[position].is_caigou == 1){
            link = "pages/index/purchaseDetail?lang=${ConfigParams.zhEn}&id=$goodsId&userId=" +
                    "${ConfigParams.userId}&idAndroid=0"
            holder.type!!.text="采购"
            holder.type!!.setTextColor(activity!!.getColor(R.color.blue_1f8aff))
        }else{
            link = "pages/index/internalDetail?lang=${ConfigParams.zhEn}&id=$goodsId&userId=" +
                    "${ConfigParams.userId}&idAndroid=0"
            holder.type!!.text="供应"
            holder.type!!.setTextColor(activity!!.getColor(R.color.green_44d7b6))
        }

        holder.name?.text = title
        // Rounds the corners by 10 and sizes the bitmap to 98 by 98 before it reaches the
        // ImageView.
        val options = RequestOptions.bitmapTransform(RoundedCorners(10))
        options.override(98, 98)
        if (holder.img != null) {
            //holder.img加载图片
            Glide.with(activity!!).asBitmap().load(ConfigParams.baseUrl + imgurl)
                .placeholder(R.mipmap.error).error(R.mipmap.error)
                .centerCrop().apply(options).into(holder.img!!)
        }
        // The listener is set again on every bind so that a recycled row acts on this holder.
        // Animation starts toggle smoothing, and status changes are passed back with true.
        holder.slideLayout!!.setOnSwipeStatusListener(object : SlideLayout.OnSwipeStatusListener{
            //侧滑布局开始关闭动画
            override fun onStartCloseAnimation() {
                holder.slideLayout!!.setSmooth(false)
            }
            //侧滑布局开始打开动画
            override fun onStartOpenAnimation() {
                holder.slideLayout!!.setSmooth(true)
            }
            //侧滑布局状态的改变
            override fun onStatusChanged(status: SlideLayout.Status) {
                holder.slideLayout!!.setStatus(status,true)
            }
        })
        if (holder.imgDelete != null) {
            holder.imgDelete!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Sends the entry's own id rather than goods_id, together with the position
                    // captured at bind time.
                    activity!!.dialogShow(id, position)
                }
            })
        }
        if (holder.cvItem != null) {
            holder.cvItem!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, WebActivity::class.java)
                    intent.putExtra("link",link)
                    activity!!.startActivity(intent)
                }
            })
        }
        return view
    }

    /**
     * Looks up the row's child views once per inflated row. A missing id leaves a field null, and
     * type and slideLayout are later dereferenced with !!.
     */
    class ViewHolder(view: View?) {
        var img: ImageView? = view?.findViewById(R.id.iv_news_img)
        var name: TextView? = view?.findViewById(R.id.tv_news_title)
        var type: TextView? = view?.findViewById(R.id.tv_news_type)

        var rlDelete: RelativeLayout? = view?.findViewById(R.id.rl_delete)
        var imgDelete: ImageView? = view?.findViewById(R.id.delete)
        var slideLayout: SlideLayout? = view?.findViewById(R.id.sll_main)
        var cvItem: CardView?=view?.findViewById(R.id.cv_item)
    }
}
