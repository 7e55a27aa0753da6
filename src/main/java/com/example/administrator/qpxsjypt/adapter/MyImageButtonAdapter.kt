/*
 * Shows a fixed list of six account menu entries, each an icon and a title taken by the same index
 * from two parallel resource arrays, and opens a screen when an entry is tapped. The first three
 * entries open WebActivity with a relative page path that carries the language setting and the
 * user id, plus the mobile number for the phone entry. The last three open MyReleaseActivity with
 * a title and a key string. The item count comes from the icon array, so both arrays must keep the
 * same length and order as the branches in onBindViewHolder.
 */
package com.example.administrator.qpxsjypt.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.activity.MyReleaseActivity
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.utils.ConfigParams

class MyImageButtonAdapter(val mContext: Context, private var userId: Int,private var mobile: String?) : RecyclerView.Adapter<MyImageButtonAdapter.ViewHolder>() {
    /**
     * Icons by position: index i here pairs with titles[i] and with branch i of the click handler.
     */
    private val imagesSelect: IntArray = intArrayOf(R.mipmap.my_change_password, R.mipmap.my_phone,
            R.mipmap.my_bind_email_address, R.mipmap.my_release, R.mipmap.my_collect, R.mipmap.my_footprint)

    private val titles = intArrayOf(R.string.my_change_password,R.string.my_mobile_phone,R.string.my_mailbox_binding,
            R.string.my_post,R.string.my_favorites,R.string.my_footprint)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.tv_title)
        var imgView: ImageView = itemView.findViewById(R.id.iv_icon)
        var llMain: LinearLayout = itemView.findViewById(R.id.ll_main)

    }

    /**
     * The count comes from imagesSelect alone, so if titles were shorter, binding would throw on
     * titles[position].
     */
    override fun getItemCount(): Int = imagesSelect.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.setText(titles[position])
        holder.imgView.setImageResource(imagesSelect[position])
        // The listener captures the position bound here, and a position above 5 matches no branch,
        // so the tap does nothing.
        holder.llMain.setOnClickListener {
            when(position) {
                0 -> {
                    val intent = Intent(mContext, WebActivity::class.java)
                    intent.putExtra("link","pages/my/changePassword?lang=${ConfigParams.zhEn}&userId=$userId")
                    mContext.startActivity(intent)
                }
                1 -> {
                    val intent = Intent(mContext, WebActivity::class.java)
                    // A null mobile is written into the query as the text null by string
                    // templating.
                    intent.putExtra("link","pages/my/phoneBind?lang=${ConfigParams.zhEn}&userId=$userId&mobile=$mobile")
                    mContext.startActivity(intent)
                }
                2 -> {
                    val intent = Intent(mContext, WebActivity::class.java)
                    intent.putExtra("link","pages/my/emailBind?lang=${ConfigParams.zhEn}&userId=$userId")
                    mContext.startActivity(intent)
                }
                3 -> {
                    // The three MyReleaseActivity entries differ only in their title resource and
                    // their key string, "1", "2" or "3".
                    val intent = Intent(mContext, MyReleaseActivity::class.java)
                    intent.putExtra("title", mContext.getString(R.string.my_post))
                    intent.putExtra("key", "1")
                    mContext.startActivity(intent)
                }
                4 -> {
                    val intent = Intent(mContext, MyReleaseActivity::class.java)
                    intent.putExtra("title", mContext.getString(R.string.my_favorites))
                    intent.putExtra("key", "2")
                    mContext.startActivity(intent)
                }
                5 -> {
                    val intent = Intent(mContext, MyReleaseActivity::class.java)
                    intent.putExtra("title", mContext.getString(R.string.my_footprint))
                    intent.putExtra("key", "3")
                    mContext.startActivity(intent)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false lets the row take layout params from the
        // RecyclerView, which attaches it itself.
        val itemView : View = LayoutInflater.from(mContext).inflate(R.layout.item_my_recyclerview_layout, parent, false)
        return ViewHolder(itemView)
    }
}
