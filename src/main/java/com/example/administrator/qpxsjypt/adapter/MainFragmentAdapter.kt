/*
 * Supplies the main-screen fragments to a ViewPager through FragmentPagerAdapter and builds bottom
 * tab views from parallel title and icon resource arrays. getTabView inflates a tab with its text
 * and icon. It colors the first tab's title orange and the other two gray, matching the selected
 * icon at index 0 and the unselected icons elsewhere.
 */
package com.example.administrator.qpxsjypt.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.example.administrator.qpxsjypt.R

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainFragmentAdapter(fm: FragmentManager, private var context: Context?, private val list: List<Fragment?>?) : FragmentPagerAdapter(fm) {
    private val titles = intArrayOf(R.string.main_tv_home, R.string.main_tv_lauch, R.string.main_tv_my)
    private val images = intArrayOf(R.mipmap.icon_home_select, R.mipmap.icon_launch_unselect, R.mipmap.icon_my_unselect)
    /**
     * The count follows the fragment list, but titles and images hold three entries each, so
     * getTabView accepts only positions 0 to 2.
     */
    override fun getCount() = list!!.size
    override fun getItem(position: Int): Fragment {
        getTabView(position)
        return list!![position]!!
    }

    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_main_layout, null)
        val txtTitle = view.findViewById<TextView>(R.id.tv_title)
        val imgView = view.findViewById<ImageView>(R.id.iv_icon)
        txtTitle.setText(titles[position])
        imgView.setImageResource(images[position])
        when (position) {
            0 -> txtTitle.setTextColor(context!!.resources.getColor(R.color.orange_f7ba13))
            1 -> txtTitle.setTextColor(context!!.resources.getColor(R.color.gray_cbcbcb))
            2 -> txtTitle.setTextColor(context!!.resources.getColor(R.color.gray_cbcbcb))
        }
        return view
    }
}
