/*
 * Shows a two-button dialog for choosing Chinese or English and passes each tap to a listener the
 * caller sets. onCreate inflates the layout, finds the two text views and then attaches their
 * click handlers. The handlers need the views that initView finds, so initView has to run first.
 * The listener is read only when a button is tapped, so it may be set before or after show(). With
 * no listener set, taps do nothing. The dialog never dismisses itself, so closing it is the
 * caller's job.
 */
package com.example.administrator.qpxsjypt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.administrator.qpxsjypt.R

class CheckZhEnDialog(context: Context):Dialog(context,R.style.CustomDialog) {
    private lateinit var tvZh: TextView
    private lateinit var tvEn: TextView
    private var onClickBottomListener: OnClickBottomListener?=null

    interface OnClickBottomListener{
        fun onChineseClick()
        fun onEnglishClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_selector_zh_en)
        setCanceledOnTouchOutside(false)
        initView()
        initEvent()
    }

    private fun initEvent() {
        tvEn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (onClickBottomListener !=null){
                    onClickBottomListener!!.onEnglishClick()
                }
            }
        })
        tvZh.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (onClickBottomListener !=null){
                    onClickBottomListener!!.onChineseClick()
                }
            }
        })
    }

    private fun initView() {
        tvZh = findViewById(R.id.btn_zh)
        tvEn = findViewById(R.id.btn_en)
    }

    /**
     * Returns the dialog itself so the call can be chained into show(); passing null turns both
     * buttons into no-ops.
     */
    fun setOnClickBottomListener(onClickBottomListener: OnClickBottomListener?):CheckZhEnDialog{
        this.onClickBottomListener = onClickBottomListener
        return this
    }

}
