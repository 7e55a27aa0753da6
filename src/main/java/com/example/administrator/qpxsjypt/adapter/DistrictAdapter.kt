/*
 * Shows GetMarkets.Data entries by cname in the same row layout the market list uses, recycling
 * row views when the list supplies one. A click on the name text calls districtItemOnClick with
 * the row's position on the listener registered through setOnItemClickListener. Unlike the market
 * adapter, no view is passed. Without a registered listener the click is ignored.
 */
package com.example.administrator.qpxsjypt.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.model.GetMarkets

class DistrictAdapter(val context: Context,
                      private val districtList: ArrayList<GetMarkets.Data>) : BaseAdapter() {
    override fun getCount() = districtList.size
    /**
     * Hands back the position as the item, so getItem(3) yields 3 rather than a data entry.
     */
    override fun getItem(position: Int): Any = position
    override fun getItemId(position: Int) = position.toLong()
    private var itemClickListener: ItemClickListener? = null
    /**
     * 接口回调
     */
    interface ItemClickListener {
        fun districtItemOnClick(position: Int)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_address_list, parent, false)
        val tvName = view.findViewById<TextView>(R.id.tv_lv_dialog_name)
        tvName.text = districtList[position].cname
        // A fresh listener is set on every bind, so a recycled row does not keep reporting the
        // position it was first created for.
        tvName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (itemClickListener != null) {
                    itemClickListener?.districtItemOnClick(position)
                }
            }
        })
        return view
    }

    inner class ViewHolder {
        var llMain: LinearLayout? = null
        var mTextView: TextView? = null
        var infoContext: TextView? = null
        var time: TextView? = null
    }

    /**
     * 接口回调的方法
     */
    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }
}
