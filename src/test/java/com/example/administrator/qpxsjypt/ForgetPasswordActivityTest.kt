/*
 * Drives the password-reset screen under Robolectric and checks what the user sees and what the
 * server then accepts. Each step fills the phone, password, code and agreement fields, then taps
 * submit or the countdown. The tests check toasts, the countdown label and whether the screen
 * finishes. Answers arrive asynchronously, so the tests wait for their toasts before asserting.
 * Sent codes are read back with server.lastCode, and the login helper asks the same Retrofit API
 * the app uses which password the server now accepts.
 */
package com.example.administrator.qpxsjypt

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.example.administrator.qpxsjypt.activity.ForgetPasswordActivity
import com.example.administrator.qpxsjypt.activity.LoginActivity
import com.example.administrator.qpxsjypt.utils.ApiRetrofit
import com.example.administrator.qpxsjypt.utils.ConfigParams

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ForgetPasswordActivityTest : AppTest() {

    /**
     * Overwrites all four inputs on every call, so a step's outcome depends only on its own
     * arguments. agree defaults to true, so only the agreement step has to pass false.
     */
    private fun enter(screen: ForgetPasswordActivity, phone: String, password: String, code: String, agree: Boolean = true) {
        screen.findViewById<EditText>(R.id.edt_tel_number).setText(phone)
        screen.findViewById<EditText>(R.id.edt_password).setText(password)
        screen.findViewById<EditText>(R.id.edt_verification_code).setText(code)
        screen.findViewById<CheckBox>(R.id.cb_agree).isChecked = agree
    }

    /**
     * Runs the user-info call synchronously on the test thread, with an empty third argument, and
     * returns the answer's code. The tests below expect 1 when the password is accepted and 0 when
     * it is refused. The !! turns a missing body into a test failure.
     */
    private fun login(phone: String, password: String) =
            ApiRetrofit.initRetrofit(ConfigParams.baseUrl).getUserInfo(phone, password, "").execute().body()!!.code

    @Test
    fun missingAgreementPhoneOrPasswordAndCodeEachShowTheirToast() {
        val screen = start(ForgetPasswordActivity::class.java).get()
        // The agreement is checked before anything else: every other field is filled here, yet the
        // agreement toast is the one shown.
        enter(screen, "13800000001", "new", "1", agree = false)
        click(screen, R.id.btn_submit)
        assertEquals(screen.getString(R.string.hint_unagree), ShadowToast.getTextOfLatestToast())
        enter(screen, "", "new", "1")
        click(screen, R.id.btn_submit)
        assertEquals(screen.getString(R.string.hint_phone_number), ShadowToast.getTextOfLatestToast())
        // An empty code gives the same toast as an empty password.
        enter(screen, "13800000001", "new", "")
        click(screen, R.id.btn_submit)
        assertEquals(screen.getString(R.string.hint_password_reacquire), ShadowToast.getTextOfLatestToast())
        // Reset, so the next assertion cannot pass on the identical toast left over from the
        // empty-code step.
        ShadowToast.reset()
        enter(screen, "13800000001", "", "1")
        click(screen, R.id.btn_submit)
        assertEquals(screen.getString(R.string.hint_password_reacquire), ShadowToast.getTextOfLatestToast())
        // None of the refused submissions closes the screen.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun anErrorStatusOrAnAnswerThatIsNoJsonLeavesTheScreenOpen() {
        val screen = start(ForgetPasswordActivity::class.java).get()
        val real = ConfigParams.baseUrl
        enter(screen, "zhangsan@example.com", "654321", "123456")
        // Per the test name, one base URL yields an error status and the other a body that is not
        // JSON. Neither answer is awaited inside the loop.
        for (url in listOf("$real/missing/", "$real/images/")) {
            ConfigParams.baseUrl = url
            click(screen, R.id.btn_submit)
        }
        // Asked for after them, the mail code's answer comes back after theirs.
        ConfigParams.baseUrl = real
        // The real base URL is restored before this request, and waiting for its toast gives both
        // broken submit answers time to be handled before isFinishing is checked.
        click(screen, R.id.tv_countdown)
        waitForToast("验证码已发送")
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aPhoneGetsAnSmsCodeWithCountdownAndAnEmailGetsAMailCodeWithout() {
        val screen = start(ForgetPasswordActivity::class.java).get()
        val countDown = screen.findViewById<TextView>(R.id.tv_countdown)
        click(screen, R.id.tv_countdown)
        // With the phone empty, the request is refused at once, so the toast is checked without
        // waiting.
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast())

        // An email address takes the mail path. The server records a code under the address and
        // none under the phone, and the countdown stays clickable with its first label.
        enter(screen, "zhangsan@example.com", "", "")
        click(screen, R.id.tv_countdown)
        waitForToast("验证码已发送")
        assertTrue(server.lastCode("zhangsan@example.com") != null)
        assertNull(server.lastCode("13800000001"))
        assertTrue(countDown.isClickable)
        assertEquals("获取验证码", countDown.text)

        enter(screen, "13800000001", "", "")
        // Reset, so waitForToast cannot match the toast from the email step.
        ShadowToast.reset()
        click(screen, R.id.tv_countdown)
        waitForToast("验证码已发送")
        assertTrue(server.lastCode("13800000001") != null)
        assertFalse(countDown.isClickable)
        // The label starts at 60 seconds, padded with spaces, and the view stays disabled while it
        // counts.
        assertEquals("   60秒后重新发送   ", countDown.text)
    }

    @Test
    fun theRightCodeChangesThePasswordAndClosesWhileAWrongCodeStays() {
        // Starting from the login screen checks that the forget-password link launches this
        // screen. The launched intent is passed to start, so whatever it carries reaches the reset
        // screen.
        val login = start(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.edt_tel_number).setText("13800000001")
        click(login, R.id.tv_forget_pass)
        val screen = start(ForgetPasswordActivity::class.java, nextStarted(login)!!).get()
        enter(screen, "13800000001", "654321", "")
        click(screen, R.id.tv_countdown)
        waitForToast("验证码已发送")

        screen.findViewById<EditText>(R.id.edt_verification_code).setText("wrong")
        click(screen, R.id.btn_submit)
        waitForToast("验证码错误")
        assertFalse(screen.isFinishing)
        // After the wrong code, the old password 123456 still logs in.
        assertEquals(1, login("13800000001", "123456"))

        screen.findViewById<EditText>(R.id.edt_verification_code).setText(server.lastCode("13800000001"))
        click(screen, R.id.btn_submit)
        waitForToast("密码修改成功")
        assertTrue(screen.isFinishing)
        // After the right code, the new password is accepted and the old one is refused.
        assertEquals(1, login("13800000001", "654321"))
        assertEquals(0, login("13800000001", "123456"))
    }
}
