/*
 * Lists second-level home items as cards showing each entry's title and add_time in a
 * RecyclerView. Tapping a card starts WebActivity on the infoDetail page for that entry's id, with
 * the language from ConfigParams.zhEn and idAndroid=0. Both inflation and the click go through the
 * Activity passed in. That Activity is non-null-asserted, so the adapter requires a non-null
 * activity before any row is created.
 */
package com.example.administrator.qpxsjypt.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.model.SecondList
import com.example.administrator.qpxsjypt.utils.ConfigParams

/**
 * 首页二级页面列表Adapter
 */
class HomeSecondAdapter(private val activity: Activity?, private val items: List<SecondList.Data.List>)
    : RecyclerView.Adapter<HomeSecondAdapter.ViewHolder>() {
    override fun getItemCount() = items.size
    override fun getItemId(position: Int) = position.toLong()
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name?.text = items[position].title
        holder.time?.text = items[position].add_time
        // The lambda reads items[position] at tap time, using the position captured when the row
        // was bound.
        holder.cvItemNews!!.setOnClickListener {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("link", "pages/index/infoDetail?lang=" + ConfigParams.zhEn + "&detailId=" + items[position].id + "&idAndroid=0")
            activity!!.startActivity(intent)
        }
    }

    /**
     * 创建一个ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates through the activity's layout inflater service, which is one of the places that
        // depends on activity being non-null.
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return ViewHolder(inflater.inflate(R.layout.item_main_news, parent, false))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView? = view.findViewById(R.id.tv_news_title)
        var time: TextView? = view.findViewById(R.id.tv_news_time)
        var cvItemNews: CardView? = view.findViewById(R.id.cv_item_news)
    }
}
