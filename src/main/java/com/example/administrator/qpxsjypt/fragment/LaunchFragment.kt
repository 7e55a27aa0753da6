/*
 * Inflates the launch screen, loads the saved user id into the shared `ConfigParams.userId`, and
 * turns three text views into entry points for the apply, buy and supply pages. Each click puts a
 * relative page path into a "link" extra and starts either `WebActivity` or `GuanggaoActivity11`.
 * The id is loaded in `onCreateView`, which runs before `onViewCreated` attaches the listeners, so
 * every link carries the stored id.
 */
package com.example.administrator.qpxsjypt.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import butterknife.BindView
import butterknife.ButterKnife

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.activity.GuanggaoActivity11
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.utils.ConfigParams

class LaunchFragment : Fragment() {

    //申报
    @BindView(R.id.tv_launch_apply)
    lateinit var tvApply: TextView

    //买
    @BindView(R.id.tv_launch_buyer)
    lateinit var tvBuyer: TextView

    //卖
    @BindView(R.id.tv_launch_supplier)
    lateinit var tvSupplier: TextView

    var sp: SharedPreferences? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.fragment_launch, null, false)
        ButterKnife.bind(this, view)
        // The activity is force-unwrapped, so this relies on the fragment being attached while its
        // view is built.
        sp = activity!!.getSharedPreferences("app", Context.MODE_PRIVATE)
        // -1 is the fallback when no "userId" key is stored, so links then carry userId=-1.
        ConfigParams.userId = sp!!.getInt("userId", -1)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvApply.setOnClickListener {
            val intent = Intent(activity, WebActivity::class.java)
            // The language and user id are read when the click happens, not when the listener is
            // set up, so later changes to `ConfigParams` are picked up.
            intent.putExtra("link", "pages/launch/signup?lang=${ConfigParams.zhEn}&userId=${ConfigParams.userId}")
            activity!!.startActivity(intent)
        }
        tvBuyer.setOnClickListener {
            val intent = Intent(activity, GuanggaoActivity11::class.java)
            intent.putExtra("link", "pages/launch/buy?lang=${ConfigParams.zhEn}&userId=${ConfigParams.userId}")
            activity!!.startActivity(intent)
        }
        tvSupplier.setOnClickListener {
            val intent = Intent(activity, GuanggaoActivity11::class.java)
            intent.putExtra("link", "pages/launch/supply?lang=${ConfigParams.zhEn}&userId=${ConfigParams.userId}")
            activity!!.startActivity(intent)
        }
    }

}
