/*
 * Offers a choice between personal and company registration, each opening a screen that loads a
 * registration page path. The language flag from the launching intent is stored in the shared
 * ConfigParams.zhEn and appended as the lang query value to both paths. Both paths are passed
 * under the "link" extra key.
 */
package com.example.administrator.qpxsjypt.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.base.BGBaseActivity
import com.example.administrator.qpxsjypt.utils.ConfigParams

class RegisterActivity : BGBaseActivity() {

    @BindView(R.id.iv_arrow_white) lateinit var ivArrowBack: ImageView
    @BindView(R.id.tv_person) lateinit var tvPerson: TextView
    @BindView(R.id.tv_company) lateinit var tvCompany: TextView

    var lang: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        setContentView(R.layout.activity_sign_up)

        ButterKnife.bind(this)

        // Stored process-wide, so later screens such as search also send this value; an intent
        // without the extra resets it to 0.
        ConfigParams.zhEn = intent.getIntExtra("zhToen",0)

        ivArrowBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        tvPerson.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // WebActivity appends this path to ConfigParams.html5Url before loading it, e.g.
                // pages/register/personRegister?lang=0 when zhEn is 0.
                val intent = Intent(this@RegisterActivity,WebActivity::class.java)
                intent.putExtra("link", "pages/register/personRegister?lang=${ConfigParams.zhEn}")
                startActivity(intent)
            }
        })

        tvCompany.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@RegisterActivity,GuanggaoActivity11::class.java)
                intent.putExtra("link", "pages/register/comRegister?lang=${ConfigParams.zhEn}")
                startActivity(intent)
            }
        })
    }
}
