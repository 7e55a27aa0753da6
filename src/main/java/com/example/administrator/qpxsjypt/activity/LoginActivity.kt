/*
 * Runs the login screen, where the user signs in with a phone number plus either a password or an
 * SMS code, after agreeing to the usage terms. Clicks are wired in initView; the sign-in click
 * collects the fields into phoneNumber, password and verifyCode, and getUserInfo sends them
 * through ApiRetrofit. On success it stores the user in ConfigParams and the "app" preferences,
 * then opens MainActivity. ConfigParams.zhEn picks the agreement layout (1 Chinese, 2 English) and
 * is also set by the language button and onRestoreInstanceState. ButterKnife must bind the views
 * in onCreate before initView touches any of them.
 */
package com.example.administrator.qpxsjypt.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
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
import com.example.administrator.qpxsjypt.model.UserInfo
import com.example.administrator.qpxsjypt.utils.ApiRetrofit
import com.example.administrator.qpxsjypt.utils.ConfigParams
import com.example.administrator.qpxsjypt.utils.LanguageUtil

import okhttp3.ResponseBody

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Views are bound by ButterKnife.bind in onCreate, so every lateinit view field below throws if
 * read before that call.
 */
class LoginActivity : BGBaseActivity() {
    @BindView(R.id.edt_tel_number)
    lateinit var telNumber: EditText    //手机号
    @BindView(R.id.edt_password)
    lateinit var edtPassword: EditText    //密码
    @BindView(R.id.edt_verification_code)
    lateinit var edtVerifyCode: EditText    //验证码
    @BindView(R.id.tv_sign_up)
    lateinit var tvSignUp: TextView    //注册
    @BindView(R.id.tv_forget_pass)
    lateinit var tvForPass: TextView    //忘记密码
    @BindView(R.id.btn_switch_code)
    lateinit var btnSwitchCode: Button   //密码/验证码切换
    @BindView(R.id.btn_sign_in)
    lateinit var btnSignIn: Button    //登录
    @BindView(R.id.tv_agreement_cn)
    lateinit var agreementCn: TextView    //中文协议
    @BindView(R.id.tv_agreement_en)
    lateinit var agreementEn: TextView    //英文协议
    @BindView(R.id.ll_en_agreement)
    lateinit var llEnAgreement: LinearLayout    //英文协议
    @BindView(R.id.tv_en_agreement1)
    lateinit var tvEnAgreement1: TextView    //英文协议
    @BindView(R.id.tv_en_agreement2)
    lateinit var tvEnAgreement2: TextView    //英文协议
    @BindView(R.id.btn_ck_language)
    lateinit var btnLanguage: ImageView    //切换语言
    @BindView(R.id.ll_verification_code)
    lateinit var llVerifyCode: LinearLayout    //验证码输入区域
    @BindView(R.id.tv_countdown)
    lateinit var countDown: TextView    //倒计时
    @BindView(R.id.cb_agree)
    lateinit var cbAgree: CheckBox    //同意协议
    /**
     * Handle to the private "app" preferences, assigned in onCreate; getUserInfo and
     * onRestoreInstanceState dereference it with !!.
     */
    private var sp: SharedPreferences? = null
    /**
     * Snapshots of the input fields, refreshed on each sign-in click, and by the forgot-password
     * and countdown clicks for the phone number. getUserInfo reads all three.
     */
    private var phoneNumber: String = ""
    private var password: String = ""
    private var verifyCode: String = ""
    /**
     * Created in onCreate after initView, but only the countdown click starts it, so it exists
     * before any click can run.
     */
    private var time: TimeCount? = null


    /**
     * Adds the permission to the list and returns false only when it is not granted and no
     * rationale is due. It returns true when the permission is already granted or a rationale
     * should be shown.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun addPermission(permissionsList: ArrayList<String>, permission: String): Boolean {
        return if (this@LoginActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (!this@LoginActivity.shouldShowRequestPermissionRationale(permission)) {
                permissionsList.add(permission)
                false
            } else {
                true
            }
        } else true
    }

    /**
     * Builds the Chinese consent sentence with two tappable, orange-coloured ranges that open
     * WebActivity. Span bounds come from indexOf on the same literal: 《使用协议》 starts at 8 and &
     * sits at 14, so the first range is 8 to 14; 《隐私政策》 starts at 15 and ！ at 21, so the second is
     * 15 to 21.
     */
    private fun cnAgreement() {
        val builder = SpannableStringBuilder("已仔细阅读并同意《使用协议》&《隐私政策》！")
        //协议
        val pro = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent: Intent = Intent(this@LoginActivity, WebActivity::class.java)
                // The page path carries ConfigParams.zhEn as the lang parameter, so the page
                // follows the current language setting.
                intent.putExtra("link", "pages/index/agreement?lang=" + ConfigParams.zhEn)
                startActivity(intent)
            }
        }
        builder.setSpan(pro, "已仔细阅读并同意《使用协议》&《隐私政策》！".indexOf("《使用协议》"), "已仔细阅读并同意《使用协议》&《隐私政策》！".indexOf("&"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.orange_f7ba13)), "已仔细阅读并同意《使用协议》&《隐私政策》！".indexOf("《使用协议》"), "已仔细阅读并同意《使用协议》&《隐私政策》！".indexOf("&"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        //隐私
        val Privacy = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent: Intent = Intent(this@LoginActivity, WebActivity::class.java)
                intent.putExtra("link", "pages/index/Privacy?lang=" + ConfigParams.zhEn)
                startActivity(intent)
            }
        }
        builder.setSpan(Privacy, "已仔细阅读并同意《使用协议》&《隐私政策》！".indexOf("《隐私政策》"), "已仔细阅读并同意《使用协议》&《隐私政策》！".indexOf("！"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.orange_f7ba13)), "已仔细阅读并同意《使用协议》&《隐私政策》！".indexOf("《隐私政策》"), "已仔细阅读并同意《使用协议》&《隐私政策》！".indexOf("！"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // Without LinkMovementMethod the ClickableSpans are drawn but do not receive taps.
        agreementCn.movementMethod = LinkMovementMethod.getInstance()
        agreementCn.text = builder
    }


    /**
     * The two location permissions are queued whenever they are not granted. Storage and
     * phone-state go through addPermission, which also skips them when a rationale is due. One
     * request is made only if the list is non-empty.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun getPersimmions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val permissions = ArrayList<String>()
            if (this@LoginActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            if (this@LoginActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)

            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                // Appended whenever addPermission returns true, which includes the already-granted
                // case.
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE))
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n"

            if (permissions.size > 0)
                requestPermissions(permissions.toTypedArray(), SDK_PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Sends the credentials asynchronously. Either password or verifyCode may be empty, depending
     * on the mode chosen with btnSwitchCode.
     */
    private fun getUserInfo() {
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).getUserInfo(phoneNumber, password, verifyCode).enqueue(object : Callback<UserInfo> {
            override fun onFailure(call: Call<UserInfo>, t: Throwable) {
                // Any transport failure is reported with the same wrong-credentials message.
                Toast.makeText(this@LoginActivity, "手机号或密码不正确", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<UserInfo>, response: Response<UserInfo>) {
                val userInfo = response.body()

                // A null body, such as a non-2xx response, produces no message at all.
                if (userInfo != null) {
                    // A positive code means success; otherwise the server's msg is shown.
                    if (userInfo.code > 0) {
                        val userInfoData = userInfo.getData()

                        ConfigParams.userId = userInfoData.id
                        ConfigParams.userName = userInfoData.username
                        ConfigParams.userPassword = userInfoData.password

                        val telNo = userInfoData.mobile

                        // apply writes asynchronously. These keys are what is persisted for the
                        // logged-in user.
                        sp!!.edit()
                                .putInt("userId", ConfigParams.userId)
                                .putString("userName", ConfigParams.userName)
                                .putString("userPassword", ConfigParams.userPassword)
                                .putString("mobile", telNo)
                                .apply()
                        // Disabling the button before finish keeps a second tap from starting
                        // MainActivity again while the activity closes.
                        btnSignIn.isClickable = false
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    } else {
                        Toast.makeText(this@LoginActivity, userInfo.msg, Toast.LENGTH_SHORT).show()
                    }
                }

            }

        })
    }

    private fun initView() {
        // Only the values 2 and 1 change the views; any other value leaves the layout's default
        // visibility.
        val zhToen = ConfigParams.zhEn
        if (zhToen == 2) {
            btnLanguage.setImageResource(R.mipmap.btn_login_ck_en)
            agreementCn.visibility = View.GONE
            agreementEn.visibility = View.VISIBLE
            llEnAgreement.visibility = View.VISIBLE
        } else if (zhToen == 1) {
            btnLanguage.setImageResource(R.mipmap.btn_login_ck_cn)
            agreementCn.visibility = View.VISIBLE
            agreementEn.visibility = View.GONE
            llEnAgreement.visibility = View.GONE
            cnAgreement()
        }

        //登录
        btnSignIn.setOnClickListener {
            phoneNumber = telNumber.text.toString()
            password = edtPassword.text.toString()
            verifyCode = edtVerifyCode.text.toString()

            // The checks run in order. Agreement comes first, then an empty phone number, then
            // both password and code empty. Only when all pass is the request sent; for example,
            // phone filled and password "abc" with no code calls getUserInfo.
            if (!cbAgree.isChecked) { //未勾选同意协议按钮
                Toast.makeText(this@LoginActivity, getString(R.string.hint_unagree), Toast.LENGTH_SHORT).show()
            } else if (phoneNumber == "") {
                Toast.makeText(this@LoginActivity, getString(R.string.hint_phone_number), Toast.LENGTH_SHORT).show()
            } else if (password == "" && verifyCode == "") {
                Toast.makeText(this@LoginActivity, getString(R.string.hint_password_reacquire), Toast.LENGTH_SHORT).show()
            } else getUserInfo()

            // Runs after every sign-in click, whether or not validation passed.
            val inputManager = this@LoginActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputManager!!.hideSoftInputFromWindow(this@LoginActivity.telNumber.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        //密码/验证码切换
        btnSwitchCode.setOnClickListener {
            // The mode is read from the button's own label: showing the verification-code label
            // means password mode is active. Both fields are cleared in either direction, so only
            // the newly shown field can hold input.
            if (btnSwitchCode.text.toString() == getString(R.string.btn_login_by_verification_code)) {
                llVerifyCode.visibility = View.VISIBLE
                edtPassword.visibility = View.GONE
                btnSwitchCode.text = getString(R.string.btn_login_by_password)
                edtPassword.text.clear()
                edtVerifyCode.text.clear()
            } else {
                llVerifyCode.visibility = View.GONE
                edtPassword.visibility = View.VISIBLE
                btnSwitchCode.text = getString(R.string.btn_login_by_verification_code)
                edtPassword.text.clear()
                edtVerifyCode.text.clear()
            }
        }

        //注册
        tvSignUp.setOnClickListener {
            val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
            // The current zhEn value is passed under the "zhToen" key.
            intent.putExtra("zhToen", ConfigParams.zhEn)
            startActivity(intent)
        }
        //忘记密码
        tvForPass.setOnClickListener {
            phoneNumber = telNumber.text.toString()
            val intent = Intent(this@LoginActivity, ForgetPasswordActivity::class.java)
            // The typed phone number, possibly empty, is passed on to ForgetPasswordActivity.
            intent.putExtra("phone", phoneNumber)
            startActivity(intent)
        }

        // The timer starts before the SMS request, so the link is locked for the full countdown
        // even if the request fails.
        countDown.setOnClickListener {
            phoneNumber = telNumber.text.toString()
            if (phoneNumber == "") {
                Toast.makeText(this@LoginActivity, "手机号不能为空！", Toast.LENGTH_SHORT).show()
            } else {
                time!!.start()
                toSendSms(phoneNumber)
            }
        }

        //英文协议
        tvEnAgreement1.setOnClickListener {
            val intent = Intent(this@LoginActivity, WebActivity::class.java)
            intent.putExtra("link", "pages/index/agreement?lang=" + ConfigParams.zhEn)
            startActivity(intent)
        }

        tvEnAgreement2.setOnClickListener {
            val intent = Intent(this@LoginActivity, WebActivity::class.java)
            intent.putExtra("link", "pages/index/Privacy?lang=" + ConfigParams.zhEn)
            startActivity(intent)
        }
    }

    /**
     * The send-SMS reply is read as raw JSON.
     */
    private fun toSendSms(phoneNumber: String) {
        ApiRetrofit.initRetrofit(ConfigParams.baseUrl).toSendSms(phoneNumber).enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val json = response.body()?.string()
                if (json != null) {
                    // Unparsable JSON ends the callback silently.
                    val jsonObject = try { JSONObject(json) } catch (e: JSONException) { return }
                    val code = jsonObject.getInt("code")
                    // Only a positive code shows the server message; a non-positive code is
                    // ignored.
                    if (code > 0) {
                        val message = jsonObject.getString("msg")
                        Toast.makeText(this@LoginActivity, message, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(this@LoginActivity, t.message, Toast.LENGTH_SHORT).show()
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Must precede initView, which reads the bound views.
        ButterKnife.bind(this)
        sp = this@LoginActivity.getSharedPreferences("app", Context.MODE_PRIVATE)

        initView()
        getPersimmions()

        // Counts 60000 ms down in 1000 ms steps; TimeCount updates countDown on each tick.
        time = TimeCount(60000, 1000, this@LoginActivity)

        // Repeats the zhEn == 1 branch of initView, including a second cnAgreement call that
        // rebuilds the same text.
        if (ConfigParams.zhEn == 1) {
            btnLanguage.setImageResource(R.mipmap.btn_login_ck_cn)
            agreementCn.visibility = View.VISIBLE
            agreementEn.visibility = View.GONE
            llEnAgreement.visibility = View.GONE
            cnAgreement()
        }
    }

    override fun onDestroy() {
        // Cancelling stops further ticks from writing to this activity's views after it is
        // destroyed.
        time?.cancel()
        super.onDestroy()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The listener is re-registered on every resume. A click switches the language through
        // LanguageUtil, starts a fresh LoginActivity and finishes this one. The view updates below
        // still run on the finishing instance, and they also set ConfigParams.zhEn.
        btnLanguage.setOnClickListener {
            LanguageUtil.settingLanguage(this@LoginActivity, LanguageUtil.getInstance())

            val intent = Intent(this@LoginActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()

            val lan = LanguageUtil.getInstance().get()
            // "English" maps to zhEn 2 and "Chinese" to 1. Any other value leaves zhEn and the
            // views unchanged.
            if ("English" == lan) {
                ConfigParams.zhEn = 2
                btnLanguage.setImageResource(R.mipmap.btn_login_ck_en)
                agreementCn.visibility = View.GONE
                agreementEn.visibility = View.VISIBLE
                llEnAgreement.visibility = View.VISIBLE
            } else if ("Chinese" == lan) {
                ConfigParams.zhEn = 1
                btnLanguage.setImageResource(R.mipmap.btn_login_ck_cn)
                agreementCn.visibility = View.VISIBLE
                agreementEn.visibility = View.GONE
                llEnAgreement.visibility = View.GONE
                cnAgreement()
            }
        }
    }

    /**
     * Resyncs zhEn and the language icon from LanguageUtil after a restore. commit writes "zhEn"
     * synchronously, so the preference is on disk when this returns.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.d("TAG", "onRestoreInstanceState")
        val lan = LanguageUtil.getInstance().get()
        if ("English" == lan) {
            ConfigParams.zhEn = 2
            btnLanguage.setImageResource(R.mipmap.btn_login_ck_en)
        } else if ("Chinese" == lan) {
            ConfigParams.zhEn = 1
            btnLanguage.setImageResource(R.mipmap.btn_login_ck_cn)
        }
        sp!!.edit().putInt("zhEn", ConfigParams.zhEn).commit()
    }

    /**
     * Holds the activity to drive the countdown label. onTick keeps the label unclickable, and
     * onFinish restores the resend text and makes it clickable again.
     */
    class TimeCount(millisInFuture: Long, countDownInterval: Long, private val activity: LoginActivity) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() { // 计时完毕时触发
            activity.countDown.text = "重新获取验证码"
            activity.countDown.isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) { // 计时过程显示
            activity.countDown.isClickable = false
            // Integer division floors the remaining time; for example, 45500 ms shows 45 seconds.
            activity.countDown.text = "   " + millisUntilFinished / 1000 + "秒后重新发送   "
        }
    }

    /**
     * Starts as null and is only appended to, by getPersimmions.
     */
    private var permissionInfo: String? = null
    /**
     * Request code passed to requestPermissions.
     */
    val SDK_PERMISSION_REQUEST = 127
}
