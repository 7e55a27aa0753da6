/*
 * Builds the main screen from a ViewPager with three fragments and a TabLayout kept in step with
 * it. onCreate installs the adapter first. It then links page changes to the tabs and calls
 * setupWithViewPager, which rebuilds the tabs from the adapter. Only after that does initView give
 * each tab the adapter's custom view, so reversing the order would discard those views. A
 * selection listener then swaps each tab's icon and title colour by position.
 */
package com.example.administrator.qpxsjypt.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.adapter.MainFragmentAdapter
import com.example.administrator.qpxsjypt.base.BGBaseActivity
import com.example.administrator.qpxsjypt.fragment.HomeFragment
import com.example.administrator.qpxsjypt.fragment.LaunchFragment
import com.example.administrator.qpxsjypt.fragment.MyFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BGBaseActivity() {

    // Holds the activity itself; the tab listener uses it to look up colour resources.
    var context: Context? = this

    var adapter: MainFragmentAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The list order fixes the tab positions 0, 1 and 2 that the icon switch in initView
        // relies on.
        var aList: MutableList<Fragment> = mutableListOf(HomeFragment(), LaunchFragment(), MyFragment())
        adapter = MainFragmentAdapter(supportFragmentManager, this, aList)
        viewpager.adapter = adapter//为ViewPager设置适配器
        //先设置好ViewPager，然后再设置TabLayout
        //TabLayout与ViewPager联动
        viewpager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tablayout
            )
        )//当ViewPager页面切换时，让TabLayout进行相应联动
        viewpager.setLayoutMode(ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS);
        tablayout.setupWithViewPager(viewpager)

        initView()

    }

    private fun initView(){
        //给tabLayout设置条目布局
        for (i in 0 ..tablayout.tabCount-1){
            val tab = tablayout.getTabAt(i)
            // 得到每一个Tab
            tab!!.customView = adapter!!.getTabView(i)
// 设置标签view
            tab.select()
        }
        // The loop ends with the last tab selected, so this moves selection and page back to the
        // first tab.
        tablayout.getTabAt(0)!!.select()

        //切换选中状态时更新图标和文字颜色
        tablayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            // Relies on every tab having a custom view from initView, otherwise the !! throws. A
            // position outside 0 to 2 keeps its icon but its title still turns grey.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView: View = tab.customView!!
                when (tab.position) {
                    0 -> customView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.icon_home_unselect)
                    1 -> customView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.icon_launch_unselect)
                    2 -> customView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.icon_my_unselect)
                }
                customView.findViewById<TextView>(R.id.tv_title).setTextColor(
                    context!!.getResources().getColor(R.color.gray_cbcbcb)
                )
            }

            // Mirror of onTabUnselected, setting the selected icon and the orange title colour.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val customView: View = tab.customView!!
                when (tab.position) {
                    0 -> customView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.icon_home_select)
                    1 -> customView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.icon_launch_select)
                    2 -> customView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.icon_my_select)
                }
                customView.findViewById<TextView>(R.id.tv_title).setTextColor(
                    context!!.getResources().getColor(R.color.orange_f7ba13)
                )
            }
        })
    }

}
