/*
 * Screen for resetting a password from a phone number or an address containing "@", a new password
 * and a verification code. Tapping the countdown label requests a code: input with "@" goes to
 * toEmail, other input starts the 60-second TimeCount and goes to toSendSms. Submit copies the
 * three fields into the activity's properties, checks them, then calls getPwd, which reads those
 * properties rather than the views. Each request builds a client from ConfigParams.baseUrl and
 * parses a JSON reply with an integer "code" and a string "msg", treating a code above zero as
 * success. onDestroy cancels the timer so it stops writing to the label.
 */
package com.example.administrator.qpxsjypt.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.base.BGBaseActivity
import com.example.administrator.qpxsjypt.utils.ApiRetrofit
import com.example.administrator.qpxsjypt.utils.ConfigParams

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The views are filled by ButterKnife.bind in onCreate, so reading any of these lateinit
 * properties before that call throws.
 */
class ForgetPasswordActivity : BGBaseActivity() {
    @BindView(R.id.iv_back) lateinit var ivBack: ImageView
    @BindView(R.id.edt_tel_number) lateinit var telNumber: EditText
    @BindView(R.id.edt_password) lateinit var edtPassword: EditText
    @BindView(R.id.edt_verification_code) lateinit var edtVerifyCode: EditText
    @BindView(R.id.ll_cn_agreement) lateinit var llCnAgreement: LinearLayout
    @BindView(R.id.tv_agreement1) lateinit var agreement1: TextView
    @BindView(R.id.tv_agreement2) lateinit var agreement2: TextView
    @BindView(R.id.cb_agree) lateinit var cbAgree: CheckBox
    @BindView(R.id.tv_agreement_en) lateinit var tvAgreementEn: TextView
    @BindView(R.id.ll_en_agreement) lateinit var llEnAgreement: LinearLayout
    @BindView(R.id.tv_en_agreement1) lateinit var tvEnAgreement1: TextView
    @BindView(R.id.tv_en_agreement2) lateinit var tvEnAgreement2: TextView
    @BindView(R.id.tv_countdown) lateinit var countDown: TextView
    @BindView(R.id.btn_submit) lateinit var btnSubmit: Button

    /**
     * These three are overwritten from the text fields on each click, and getPwd sends whatever
     * they last held.
     */
    var phoneNumber: String = ""
    var password: String = ""
    var verifyCode: String = ""
    /**
     * Created in onCreate and cancelled in onDestroy, so onDestroy relies on onCreate having run.
     */
    lateinit var time: TimeCount
    lateinit var sp: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        ButterKnife.bind(this)
        // 60000 ms in total with a tick every 1000 ms; for example, 45300 ms left is shown as 45
        // seconds.
        time = TimeCount(60000, 1000, this)
        ivBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        // When ConfigParams.zhEn equals 2, the views with "en" in their ids are shown and the "cn"
        // row is hidden; any other value does the reverse.
        if (ConfigParams.zhEn == 2){
            llCnAgreement.visibility = View.GONE
            tvAgreementEn.visibility = View.VISIBLE
            llEnAgreement.visibility = View.VISIBLE
        }else{
            llCnAgreement.visibility = View.VISIBLE
            tvAgreementEn.visibility = View.GONE
            llEnAgreement.visibility = View.GONE
        }
        btnSubmit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                phoneNumber = telNumber.text.toString()
                password = edtPassword.text.toString()
                verifyCode = edtVerifyCode.text.toString()
                // Checks run in order and only the first failing one shows a message, so with the
                // box unchecked the fields are not checked. The empty tests compare against "", so
                // a field holding only spaces passes.
                if (!cbAgree.isChecked)
                    Toast.makeText(this@ForgetPasswordActivity, getString(R.string.hint_unagree), Toast.LENGTH_SHORT).show()
                else if (phoneNumber == "")
                    Toast.makeText(this@ForgetPasswordActivity, getString(R.string.hint_phone_number), Toast.LENGTH_SHORT).show()
                else if (password == "" || verifyCode == "")
                    Toast.makeText(this@ForgetPasswordActivity, getString(R.string.hint_password_reacquire), Toast.LENGTH_SHORT).show()
                else{
                    getPwd()
                }
                // The keyboard is hidden after every submit tap, whether or not the request was
                // sent.
                val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(telNumber.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }

        })

        countDown.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                phoneNumber = telNumber.text.toString()
                if (phoneNumber == ""){
                    Toast.makeText(this@ForgetPasswordActivity,"手机号不能为空！",Toast.LENGTH_SHORT).show()
                }else{
                    // The "@" test alone chooses the channel. The email path does not start the
                    // timer, so the label stays clickable and can send repeated requests.
                    if (phoneNumber.contains("@"))
                        toEmail(phoneNumber)
                    else{
                        // The timer starts before the request is sent, so the label stays locked
                        // for the full minute even if the request fails.
                        time.start()
                        toSendSms(phoneNumber)
                    }
                }
            }
        })
        agreement1.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@ForgetPasswordActivity,WebActivity::class.java)
                // The link is a relative page path whose lang parameter is read from
                // ConfigParams.zhEn at click time, not when the screen was created.
                intent.putExtra("link", "pages/index/agreement?lang=${ConfigParams.zhEn}")
                startActivity(intent)
            }
        })
        agreement2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@ForgetPasswordActivity,WebActivity::class.java)
                intent.putExtra("link", "pages/index/Privacy?lang=${ConfigParams.zhEn}")
                startActivity(intent)
            }
        })
        // The two "en" links open the same two pages as agreement1 and agreement2; only the
        // visible views differ.
        tvEnAgreement1.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@ForgetPasswordActivity,WebActivity::class.java)
                intent.putExtra("link", "pages/index/agreement?lang=${ConfigParams.zhEn}")
                startActivity(intent)
            }
        })
        tvEnAgreement2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@ForgetPasswordActivity,WebActivity::class.java)
                intent.putExtra("link", "pages/index/Privacy?lang=${ConfigParams.zhEn}")
                startActivity(intent)
            }
        })

    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops any further onTick or onFinish from writing to
        // this screen's views.
        time.cancel()
        super.onDestroy()
    }

    /**
     * A nested rather than inner class, so it reaches the views through the activity passed in. It
     * holds that reference until the timer finishes or the screen is destroyed.
     */
    class TimeCount : CountDownTimer {
        /**
         * Kept for the life of the timer and used to reach countDown on every tick and on finish.
         */
        val activity: ForgetPasswordActivity


        constructor(millisInFuture: Long, countDownInterval: Long, activity: ForgetPasswordActivity) : super(millisInFuture, countDownInterval) {
            this.activity = activity
        }

        /**
         * Clicks are disabled again on every tick, and the integer division truncates, so 1999 ms
         * left shows 1.
         */
        override fun onTick(millisUntilFinished: Long) {
            activity.countDown.isClickable = false
            activity.countDown.text = "   ${millisUntilFinished / 1000}秒后重新发送   "
        }

        /**
         * Runs only if the timer reaches zero without being cancelled, and is the only place that
         * makes the label clickable again.
         */
        override fun onFinish() {
            activity.countDown.text = "重新获取验证码"
            activity.countDown.isClickable = true
        }
    }
    // 找回密码
    private fun getPwd(){

        // A new Retrofit client is built on each call. It sends the stored phoneNumber, password
        // and verifyCode, so these must be read from the views first.
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).getPwd(phoneNumber, password, verifyCode)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Toast.makeText(this@ForgetPasswordActivity, t.message, Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        // Retrofit gives a null body for a non-2xx response, so such replies are
                        // dropped without a message.
                        var result: String? = response.body()?.string()

                        if (result != null) {
                            // A reply that is not valid JSON is ignored and nothing is shown.
                            val json = try { JSONObject(result) } catch (e: JSONException) { return }
                            val code = json.getInt("code")
                            val msg = json.getString("msg")
                            // The server's msg is shown whatever the code. Only a code above zero,
                            // such as 1, closes the screen; 0 or -1 leaves the user on the form to
                            // retry.
                            Toast.makeText(this@ForgetPasswordActivity, msg, Toast.LENGTH_SHORT).show()
                            if (code > 0) {
                                finish()
                            }
                        }
                    }
                })
    }
    //发送邮箱验证
    private fun toEmail(email:String){
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).toEmail(email)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Toast.makeText(this@ForgetPasswordActivity, t.message, Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        var result: String? = response.body()?.string()
                        if (result != null) {
                            val json = try { JSONObject(result) } catch (e: JSONException) { return }
                            // Unlike getPwd, a message appears only on success, so a rejected
                            // address gives no feedback.
                            val code = json.getInt("code")
                            if (code > 0) {
                                val msg = json.getString("msg")
                                Toast.makeText(this@ForgetPasswordActivity, msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })

    }
    //发送短信验证码
    private fun toSendSms(phoneNumber: String) {
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).toSendSms(phoneNumber)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Toast.makeText(this@ForgetPasswordActivity, t.message, Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        var result: String? = response.body()?.string()
                        if (result != null) {
                            val json = try { JSONObject(result) } catch (e: JSONException) { return }
                            val code = json.getInt("code") //短信发送成功标识
                            // A code of zero or less shows nothing, while the countdown already
                            // started in the click handler keeps running.
                            if (code > 0) {
                                val msg = json.getString("msg") //短信信息提示
                                Toast.makeText(this@ForgetPasswordActivity, msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
    }


}
