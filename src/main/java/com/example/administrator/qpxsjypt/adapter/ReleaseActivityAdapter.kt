/*
 * Supplies an AdapterView with one row per MyGoods.Data.List entry, inflating
 * item_list_release_activity rows and recycling them through a ViewHolder stored in each row's
 * tag. getView fills in the title and add_time text, then loads imgurl, prefixed with
 * ConfigParams.baseUrl, through Glide as a rounded-corner bitmap. The activity is needed both to
 * inflate rows and to start Glide loads, so getView dereferences it with !!.
 */
package com.example.administrator.qpxsjypt.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.model.MyGoods
import com.example.administrator.qpxsjypt.utils.ConfigParams

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * getCount, getItem and getView all index the same items list, so the list's size and order must
 * match what the AdapterView was last told through BaseAdapter's change notifications.
 */
class ReleaseActivityAdapter(private val activity: Activity?, private val items: List<MyGoods.Data.List>) :
    BaseAdapter() {

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the row position, so ids shift whenever the list order changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewNew: View
        val viewHolder: ViewHolder

            if (convertView == null ){
                // Inflated with a null parent, so layout_* attributes on the row XML's root are
                // not applied from a parent.
                viewNew = (activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.item_list_release_activity,
                    null
                )
                viewHolder = ViewHolder(viewNew)
                // Storing the holder in the tag lets recycled rows skip findViewById; the else
                // branch relies on every convertView having been created here.
                viewNew.tag = viewHolder

            } else {
                viewNew = convertView
                viewHolder = convertView.tag as ViewHolder
            }
        viewHolder.name?.text = items[position].title
        viewHolder.time?.text = items[position].add_time
        val img = items[position].imgurl
        // Built on each bind, giving a 10 pixel corner radius at a 98 by 98 pixel target size.
        val mRequestOptions: RequestOptions = RequestOptions.bitmapTransform(RoundedCorners(10))
            .override(98, 98)
        // Glide shows the error mipmap while loading and on failure, so a recycled row does not
        // keep showing its previous image during the new load.
        if (viewHolder.img != null) {
            Glide.with(activity!!)
                .asBitmap()
                .load(ConfigParams.baseUrl + img)
                .placeholder(R.mipmap.error)
                .error(R.mipmap.error)
               .centerCrop()
                .apply(mRequestOptions)
                .into(viewHolder.img!!)
        }

        return viewNew
    }

    class ViewHolder(view: View?) {
        var img: ImageView? = view?.findViewById(R.id.iv_news_img)
        var name: TextView? = view?.findViewById(R.id.tv_news_title)
        var time: TextView? = view?.findViewById(R.id.tv_news_time)
        var type: TextView? = view?.findViewById(R.id.tv_news_type)
        var context: TextView? = view?.findViewById(R.id.tv_news_context)
        var position: TextView? = view?.findViewById(R.id.tv_news_position)

    }


}
