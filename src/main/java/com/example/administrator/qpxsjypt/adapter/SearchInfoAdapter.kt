/*
 * Lists Search.Data results, each row showing add_time, title and HTML content that RichText
 * renders into a TextView. Rows are inflated from item_search_info, and their four views are
 * cached in a ViewHolder kept in the view tag. Tapping a row's ll_main opens WebActivity with a
 * "link" extra naming the info detail page, built from ConfigParams.zhEn and the item's id.
 */
package com.example.administrator.qpxsjypt.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.model.Search
import com.example.administrator.qpxsjypt.utils.ConfigParams

import com.zzhoujay.richtext.RichText

class SearchInfoAdapter(val context: Context?, val list: List<Search.Data>) : BaseAdapter() {

    /**
     * Created once from the constructor context, so every row is inflated with that context.
     */
    private val layoutInflater = LayoutInflater.from(context)
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewNew: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            // Passing parent with attachToRoot false keeps the row XML's layout params without
            // adding the row to the parent, which the AdapterView does itself.
            viewNew = layoutInflater.inflate(R.layout.item_search_info, parent, false)
            viewHolder = ViewHolder()
            viewHolder.mTextView = viewNew.findViewById(R.id.tv_info_title)
            viewHolder.infoContext = viewNew.findViewById(R.id.tv_info_context)
            viewHolder.time = viewNew.findViewById(R.id.tv_info_time)
            viewHolder.llMain = viewNew.findViewById(R.id.ll_main)
            viewNew.tag = viewHolder
        } else {
            viewNew = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        // The !! here depend on all four views being found at inflate time.
        viewHolder.time!!.text = list[position].add_time
        viewHolder.mTextView!!.text = list[position].title
        val desHtml = list[position].content
        val txtPic: TextView? = viewHolder.infoContext
        //显示图文混排  自定义的代码
        RichText.fromHtml(desHtml).into(txtPic)

        // A new listener replaces the old one on every bind and captures this call's position, so
        // a recycled row opens the item it now shows. Example: id 42 yields
        // pages/index/infoDetail?lang=<zhEn value>&detailId=42&idAndroid=0.
        viewHolder.llMain!!.setOnClickListener {
            val intent = Intent(context,WebActivity::class.java)
            val id = list[position].id
            intent.putExtra("link","pages/index/infoDetail?lang=${ConfigParams.zhEn}&detailId=$id&idAndroid=0")
            context!!.startActivity(intent)
        }

        return viewNew

    }
    inner class ViewHolder {
        var mTextView: TextView? = null
        var infoContext: TextView? = null
        var time: TextView? = null
        var llMain: LinearLayout? = null
    }
}
