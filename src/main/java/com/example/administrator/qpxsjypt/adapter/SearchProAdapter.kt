/*
 * Binds SearchPro.Data search results to item_search_product rows. Each row shows the product
 * name, the tv_search_type string followed by the pinpai field, and a rounded-corner image loaded
 * through Glide from ConfigParams.baseUrl plus imgurl. Rows are recycled through a ViewHolder
 * stored in the view tag, which is created only when convertView is null. A click on a row's
 * ll_main starts WebActivity with a link to the product detail page for that item's id.
 */
package com.example.administrator.qpxsjypt.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.model.SearchPro
import com.example.administrator.qpxsjypt.utils.ConfigParams

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * getCount reads list directly, so the adapter always reports the list's current size when the
 * AdapterView asks.
 */
class SearchProAdapter(val context: Context?, val list: List<SearchPro.Data>) : BaseAdapter() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    /**
     * Suppresses the lint warning about building displayed text by concatenation, which the type
     * label below does.
     */
    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewNew : View
        var viewHolder: ViewHolder
        if (convertView == null){
            // The row gets the parent's layout params but is not attached here; the AdapterView
            // adds the returned view itself.
            viewNew = layoutInflater.inflate(R.layout.item_search_product,parent,false)
            viewHolder = ViewHolder()
            viewHolder.mTextView = viewNew.findViewById(R.id.tv_product_title)
            viewHolder.imageView = viewNew.findViewById(R.id.img_product)
            viewHolder.type = viewNew.findViewById(R.id.tv_product_type)
            viewHolder.llMain = viewNew.findViewById(R.id.ll_main)
            viewNew.tag = viewHolder

        }else{
            viewNew = convertView
            viewHolder = convertView.tag as ViewHolder
        }

            // The pinpai value is appended with no separator added here, so a prefix P and a
            // pinpai X display as PX.
            viewHolder.type!!.text = context!!.getString(R.string.tv_search_type)+list[position].pinpai
            viewHolder.mTextView!!.text = list[position].name
               val img = list[position].imgurl
                // Gives a 10 pixel corner radius at a 75 by 75 pixel target size, smaller than the
                // 98 by 98 used for the release list.
                val mRequestOptions: RequestOptions = RequestOptions.bitmapTransform(RoundedCorners(10))
                    .override(75, 75)
                // Glide.with needs a non-null context, so the image load is skipped when either
                // the context or the image view is missing.
                if (context != null && viewHolder.imageView != null) {
                    Glide.with(context)
                        .asBitmap()
                        .load(ConfigParams.baseUrl + img)
                        .placeholder(R.mipmap.error)
                        .error(R.mipmap.error)
                        .centerCrop()
                        .apply(mRequestOptions)
                        .into(viewHolder.imageView!!)
                }

        // Replaced on each bind with a listener that captures this position, so the id read at
        // click time belongs to the item currently shown; for example, id 7 puts detailId=7 into
        // the productDetail link.
        viewHolder.llMain!!.setOnClickListener {
            val intent = Intent(context,WebActivity::class.java)
            val id = list[position].id
            intent.putExtra("link","pages/index/productDetail?lang=${ConfigParams.zhEn}&detailId=$id&idAndroid=0")
            context!!.startActivity(intent)
        }
        return viewNew
    }

    /**
     * Fields are filled once at inflate time and read with !! in getView, so ll_main,
     * tv_product_title and tv_product_type must exist in the layout.
     */
    inner class ViewHolder {
        var mTextView: TextView? = null
        var type: TextView? = null
        var imageView: ImageView? = null
        var llMain: LinearLayout? = null
    }
}
