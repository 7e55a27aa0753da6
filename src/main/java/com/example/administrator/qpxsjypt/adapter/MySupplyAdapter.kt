/*
 * Binds a list of MyList.Data entries to a RecyclerView, with one TextView per row showing the
 * entry's title. Rows are inflated from item_my_list against the parent without being attached,
 * and no click handling is set here.
 */
package com.example.administrator.qpxsjypt.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.model.MyList

class MySupplyAdapter(private val activity: Activity?, private val items: List<MyList.Data>) : RecyclerView.Adapter<MySupplyAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView? = view.findViewById(R.id.tv_my_list)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The id is just the position, so it changes whenever entries shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_my_list, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = items[position].title
        // name is nullable, so a missing view id leaves the row's text unset without an error.
        holder.name?.text = name
    }
}
