/*
 * Builds a fixed set of five home-screen shortcut buttons for a RecyclerView, each pairing an icon
 * and a title string resource by index. Tapping a button opens WebActivity with a "link" extra.
 * The link is a relative page path whose lang query comes from ConfigParams.zhEn. The purchase and
 * domestic-supply pages also get the userId given to the constructor. The item count comes from
 * the icon array, so the icon and title arrays must keep the same length and order as the position
 * cases in onBindViewHolder.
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
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.utils.ConfigParams

/**
 * 头部按钮信息Adapter
 */
class HomeImageButtonAdapter(context: Context, private var userId: Int) : RecyclerView.Adapter<HomeImageButtonAdapter.ViewHolder>() {
    private val mContext: Context = context
    /**
     * Index i here must match titles[i] and the branch for i in the click handler, so a new
     * shortcut needs an entry in all three places.
     */
    private val imagesSelect = intArrayOf(R.mipmap.home_industry_information, R.mipmap.home_nternational_purchase, R.mipmap.home_domestic_supply, R.mipmap.home_automechanika_argentina, R.mipmap.home_product_library)
    private val titles = intArrayOf(R.string.home_tv_industry_information, R.string.home_tv_nternational_purchase, R.string.home_tv_domestic_supply, R.string.home_tv_automechanika_argentina, R.string.home_tv_product_library)

    /**
     * Sized by the icon array alone, so a shorter titles array would throw when the extra position
     * is bound.
     */
    override fun getItemCount() = imagesSelect.size

    /**
     * 绑定ViewHolder的内部UI
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.setText(titles[position])
        holder.imgView.setImageResource(imagesSelect[position])
        holder.llMain.setOnClickListener {
            // For example, position 1 with userId 42 builds "pages/index/purchase?lang=" + zhEn +
            // "&userId=42". Positions 0, 3 and 4 send only the language. A position outside 0 to 4
            // matches no branch, and the tap does nothing.
            when (position) {
                0 -> {
                    val intent = Intent(mContext, WebActivity::class.java)
                    intent.putExtra("link", "pages/index/info?lang=" + ConfigParams.zhEn)
                    mContext.startActivity(intent)
                }
                1 -> {
                    val intent = Intent(mContext, WebActivity::class.java)
                    intent.putExtra("link", "pages/index/purchase?lang=" + ConfigParams.zhEn + "&userId=" + userId)
                    mContext.startActivity(intent)
                }
                2 -> {
                    val intent = Intent(mContext, WebActivity::class.java)
                    intent.putExtra("link", "pages/index/internal?lang=" + ConfigParams.zhEn + "&userId=" + userId)
                    mContext.startActivity(intent)
                }
                3 -> {
                    val intent = Intent(mContext, WebActivity::class.java)
                    intent.putExtra("link", "pages/index/carshow?lang=" + ConfigParams.zhEn)
                    mContext.startActivity(intent)
                }
                4 -> {
                    val intent = Intent(mContext, WebActivity::class.java)
                    intent.putExtra("link", "pages/index/product?lang=" + ConfigParams.zhEn)
                    mContext.startActivity(intent)
                }
            }
        }
    }

    /**
     * 创建一个ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_my_recyclerview_layout, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.tv_title)
        var imgView: ImageView = itemView.findViewById(R.id.iv_icon)
        var llMain: LinearLayout = itemView.findViewById(R.id.ll_main)
    }
}
