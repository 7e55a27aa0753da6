/*
 * Feeds a list of market entries into a ListView-style widget, showing each entry's cname in a
 * reused or newly inflated row. Clicks on the name text go to the ItemClickListener most recently
 * set through setOnItemClickListener, which receives the row view and its position. Until a
 * listener is set, clicks do nothing.
 */
package com.example.administrator.qpxsjypt.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.model.GetMarket

class CityAdapter(val context: Context,
                  private val city: ArrayList<GetMarket.Data>) : BaseAdapter() {
    override fun getCount() = city.size
    /**
     * Returns the position itself rather than the GetMarket.Data entry, so getItem(2) yields 2.
     */
    override fun getItem(position: Int): Any = position
    override fun getItemId(position: Int) = position.toLong()
    private var itemClickListener: ItemClickListener? = null
    /**
     * 接口回调
     */
    interface ItemClickListener {
        fun cityItemOnClick(view: View, position: Int)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses convertView when the list recycles a row, so the click listener below is replaced
        // on each bind and reports the current position.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_address_list, parent, false)
        val tvName = view.findViewById<TextView>(R.id.tv_lv_dialog_name)
        tvName.text = city[position].cname
        tvName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (itemClickListener != null) {
                    // Passes the whole row view, not the clicked TextView, so the receiver gets
                    // the same view that getView returned.
                    itemClickListener?.cityItemOnClick(view, position)
                }

            }
        })
        return view
    }

    /**
     * 接口回调的方法
     */
    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }
}
