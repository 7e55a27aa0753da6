/*
 * Lists province names from GetCity.Data in a BaseAdapter and reports taps through an optional
 * ItemClickListener. Each row's TextView shows cname and gets a fresh click listener on every
 * getView, which passes the row view and position to the listener registered with
 * setOnItemClickListener.
 */
package com.example.administrator.qpxsjypt.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.model.GetCity

import java.util.ArrayList

class ProvinceAdapter(val context: Context,
                      private val province: ArrayList<GetCity.Data>)
    : BaseAdapter() {

    private var itemClickListener: ItemClickListener? = null

    override fun getCount(): Int {
        return province.size
    }

    /**
     * Returns the position itself, not the data entry, so callers get an Int and must index
     * province on their own.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, element: View?, group: ViewGroup?): View {
        // A recycled view is reused as is. There is no holder, so findViewById runs on every bind.
        val view: View = element ?: LayoutInflater.from(context)
                .inflate(R.layout.item_address_list, group, false)

        val textView: TextView = view.findViewById(R.id.tv_lv_dialog_name)
        textView.text = province[position].cname
        textView.apply {
            setOnClickListener {
                // The listener is read at tap time, so one set after rows are bound still receives
                // taps, and while it is null taps are ignored.
                itemClickListener?.provinceItemOnClick(view, position)
            }
        }
        return view
    }

    interface ItemClickListener {
        fun provinceItemOnClick(view: View, position: Int)
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }
}
