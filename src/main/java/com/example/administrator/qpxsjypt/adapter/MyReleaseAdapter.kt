/*
 * Fills a BaseAdapter list with the user's goods entries and reuses row views through a ViewHolder
 * kept in each view's tag. For each row it sets the title, intro, city and time. It marks the
 * entry as purchase or supply by is_caigou and picks the matching web page path. It loads the
 * image with Glide and wires three actions: a SlideLayout swipe, a delete button that hands id and
 * position to MyReleaseActivity.dialogShow, and a card tap that opens WebActivity with the chosen
 * path. The activity is dereferenced with !! throughout getView, so it must be non-null once rows
 * are drawn.
 */
package com.example.administrator.qpxsjypt.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.activity.MyReleaseActivity
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.model.MyGoods
import com.example.administrator.qpxsjypt.utils.ConfigParams
import com.example.administrator.qpxsjypt.view.SlideLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class MyReleaseAdapter(private val activity: MyReleaseActivity?, private val items: List<MyGoods.Data.List>) : BaseAdapter() {

    class ViewHolder {
        // item 控件
        //供应图片
        @SuppressLint("StaticFieldLeak")
        var img: ImageView? = null

        //标题
        @SuppressLint("StaticFieldLeak")
        var name: TextView? = null

        //供应类型
        @SuppressLint("StaticFieldLeak")
        var type: TextView? = null

        //供应介绍
        @SuppressLint("StaticFieldLeak")
        var context: TextView? = null

        //地址
        @SuppressLint("StaticFieldLeak")
        var position: TextView? = null

        //时间
        @SuppressLint("StaticFieldLeak")
        var time: TextView? = null

        //滑动删除效果
        @SuppressLint("StaticFieldLeak")
        var slideLayout: SlideLayout? = null

        //删除框
        @SuppressLint("StaticFieldLeak")
        var rlDelete: RelativeLayout? = null

        //删除按钮
        @SuppressLint("StaticFieldLeak")
        var imgDelete: ImageView? = null

        //整体item
        @SuppressLint("StaticFieldLeak")
        var cvItem: CardView? = null

        /**
         * Every lookup is null-safe on view, so a null view leaves all fields null and later !!
         * uses in getView would throw.
         */
        constructor(view: View?) {
            this.img = view?.findViewById(R.id.iv_news_img)
            this.name = view?.findViewById(R.id.tv_news_title)
            this.type = view?.findViewById(R.id.tv_news_type)
            this.context = view?.findViewById(R.id.tv_news_context)
            this.position = view?.findViewById(R.id.tv_news_position)
            this.time = view?.findViewById(R.id.tv_news_time)
            this.slideLayout = view?.findViewById(R.id.sll_main)
            this.rlDelete = view?.findViewById(R.id.rl_delete)
            this.imgDelete = view?.findViewById(R.id.delete)
            this.cvItem = view?.findViewById(R.id.cv_item_news)
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Returns the data entry itself, while getItemId returns only the position.
     */
    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Context.getColor(int), used for the type label colour, needs API 23, which this annotation
     * records.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder?
        val convertViews: View
        // A fresh row is inflated with no parent and its holder stored in the tag. A recycled row
        // reads the holder back from the tag, so every row passed in must come from this adapter.
        if (convertView == null) {
            val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertViews = inflater.inflate(R.layout.item_list_release_activity, null)
            holder = ViewHolder(convertViews)
            convertViews.tag = holder
        } else {
            convertViews = convertView
            holder = convertView.tag as ViewHolder
        }

        //标题
        holder.name?.text = items[position].title
        val is_caigou = items[position].is_caigou
        val imgurl = items[position].imgurl
        val intro = items[position].intro
        val city = items[position].city
        val add_time = items[position].add_time
        val id = items[position].id
        // 采购跳转地址
        var isCaigouLink = ""
        // Only the value 1 counts as a purchase; any other value, including 0, takes the supply
        // branch. For example, is_caigou 1 with id 42 gives
        // "pages/index/purchaseDetail?lang=…&id=42&userId=…&idAndroid=0" and a blue label.
        if (is_caigou == 1) {
            isCaigouLink = "pages/index/purchaseDetail?lang=${ConfigParams.zhEn}&id=$id&userId=${ConfigParams.userId}&idAndroid=0"
            holder.type!!.text = "（采购）"
            holder.type!!.setTextColor(activity!!.getColor(R.color.blue_1f8aff))
        } else {
            // 供应跳转地址
            isCaigouLink = "pages/index/internalDetail?lang=${ConfigParams.zhEn}&id=$id&userId=${ConfigParams.userId}&idAndroid=0"
            holder.type!!.text = "（供应）"
            holder.type!!.setTextColor(activity!!.getColor(R.color.green_44d7b6))
        }
        //图片加载
        val options: RequestOptions = RequestOptions.bitmapTransform(RoundedCorners(10))
                .override(98, 98)

        // The image URL is plain string concatenation of ConfigParams.baseUrl and imgurl, and the
        // same error image serves as placeholder and as failure image.
        holder.img?.let {
            Glide.with(activity!!)
                    .asBitmap()
                    .load(ConfigParams.baseUrl + imgurl)
                    .placeholder(R.mipmap.error)
                    .error(R.mipmap.error)
                    .centerCrop()
                    .apply(options)
                    .into(it)
        }

        //供应文字介绍
        holder.context!!.text = intro
        //供应时间
        holder.time!!.text = add_time
        //供应城市
        holder.position!!.text = city
        //滑动监听
        holder.slideLayout!!.setOnSwipeStatusListener(object : SlideLayout.OnSwipeStatusListener {
            // Each status the layout reports is written back into the same layout with its animate
            // flag set to true.
            override fun onStatusChanged(status: SlideLayout.Status) {
                holder.slideLayout!!.setStatus(status, true)
            }

            // Smooth mode is switched off when closing starts and on again when opening starts, so
            // it tracks the direction of the last animation.
            override fun onStartCloseAnimation() {
                holder.slideLayout!!.isSmooth = false
            }

            override fun onStartOpenAnimation() {
                holder.slideLayout!!.isSmooth = true
            }
        })

        //删除按钮监听
        holder.imgDelete?.setOnClickListener {
            // id and position are captured at this bind. Listeners are replaced on every getView,
            // so a recycled row reports the entry it currently shows.
            activity!!.dialogShow(id, position)
        }

        //item 点击跳转到webView打开页面
        holder.cvItem?.setOnClickListener {
            // isCaigouLink is captured per bind, so the tap opens the purchase or supply page
            // chosen above for this entry.
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("link", isCaigouLink)
            activity!!.startActivity(intent)
        }
        return convertViews
    }

}
