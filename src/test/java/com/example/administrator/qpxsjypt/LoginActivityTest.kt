/*
 * Tests LoginActivity's two sign-in paths: password, and a code sent to the phone. The screen
 * shows the code row in place of the password field after the mode switch. The tests also cover
 * the input checks, the 60-second countdown, the language switch that restarts the screen, and the
 * agreement and privacy links. The login and enter helpers fill the form. runAnswer waits for one
 * HTTP answer when no toast signals it. assertSignedIn is the shared success check: the screen
 * finishes, MainActivity starts and the user is stored in the app preferences.
 */
package com.example.administrator.qpxsjypt

import android.content.Context
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.example.administrator.qpxsjypt.activity.LoginActivity
import com.example.administrator.qpxsjypt.activity.MainActivity
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.utils.ConfigParams

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.time.Duration

class LoginActivityTest : AppTest() {

    /**
     * Starts a fresh screen and fills it. The password defaults to empty for the tests that never
     * type one.
     */
    private fun login(phone: String, password: String = "", agree: Boolean = true): LoginActivity {
        val login = start(LoginActivity::class.java).get()
        enter(login, phone, password, agree)
        return login
    }

    /**
     * Overwrites every field, so each step depends only on its own arguments.
     */
    private fun enter(login: LoginActivity, phone: String, password: String, agree: Boolean = true) {
        login.findViewById<EditText>(R.id.edt_tel_number).setText(phone)
        login.findViewById<EditText>(R.id.edt_password).setText(password)
        login.findViewById<CheckBox>(R.id.cb_agree).isChecked = agree
    }

    /** Waits until an HTTP answer is due on the main looper and runs it. */
    private fun runAnswer() {
        // The answer arrives on another thread and is posted to the main looper. The loop polls
        // the real clock every 20 ms while the looper has nothing queued.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        while (looper.isIdle) {
            // Throwing AssertionError after 10 seconds fails the test instead of hanging it.
            if (System.currentTimeMillis() > end) throw AssertionError("no answer in time")
            Thread.sleep(20)
        }
        // Runs the posted answer and anything it queues in turn.
        looper.idle()
    }

    /**
     * Both sign-in paths end here. The -1 and null defaults make a missing preference key fail its
     * comparison rather than throw.
     */
    private fun assertSignedIn(login: LoginActivity) {
        waitUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted(login)!!.component!!.className)
        val sp = app.getSharedPreferences("app", Context.MODE_PRIVATE)
        assertEquals(1, sp.getInt("userId", -1))
        assertEquals("13800000001", sp.getString("mobile", null))
        assertEquals("123456", sp.getString("userPassword", null))
        assertEquals("zhangsan", sp.getString("userName", null))
    }

    @Test
    fun missingAgreementPhoneOrPasswordShowTheirToastsAndAWrongPasswordStays() {
        // The agreement is checked first, although the phone and password are both filled.
        val login = login("13800000001", "123456", agree = false)
        click(login, R.id.btn_sign_in)
        assertEquals(login.getString(R.string.hint_unagree), ShadowToast.getTextOfLatestToast())
        enter(login, "", "123456")
        click(login, R.id.btn_sign_in)
        assertEquals(login.getString(R.string.hint_phone_number), ShadowToast.getTextOfLatestToast())
        enter(login, "13800000001", "")
        click(login, R.id.btn_sign_in)
        assertEquals(login.getString(R.string.hint_password_reacquire), ShadowToast.getTextOfLatestToast())
        enter(login, "13800000001", "wrong")
        click(login, R.id.btn_sign_in)
        // Only the wrong password reaches the server. The refusal comes back as a toast, and the
        // screen stays open.
        waitForToast("密码错误")
        assertFalse(login.isFinishing)
    }

    @Test
    fun anErrorStatusOrAnAnswerThatIsNoJsonToTheCodeRequestIsIgnored() {
        val login = login("13800000001")
        val real = ConfigParams.baseUrl
        // Each click is paired with runAnswer, so each broken answer is delivered and handled
        // before the next base URL is set.
        for (url in listOf("$real/missing/", "$real/images/")) {
            ConfigParams.baseUrl = url
            click(login, R.id.tv_countdown)
            runAnswer()
        }
        assertFalse(login.isFinishing)
    }

    @Test
    fun passwordLoginStoresTheUserAndOpensMain() {
        val login = login("13800000001", "123456")
        click(login, R.id.btn_sign_in)
        assertSignedIn(login)
    }

    @Test
    fun codeModeSendsACodeCountsDownAndLogsInWithIt() {
        // The phone starts empty, so the first countdown tap below is refused.
        val login = login("")
        val countDown = login.findViewById<TextView>(R.id.tv_countdown)
        // The switch shows the code row, hides the password field and relabels itself as password
        // login.
        click(login, R.id.btn_switch_code)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.ll_verification_code).visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.edt_password).visibility)
        assertEquals(login.getString(R.string.btn_login_by_password), login.findViewById<TextView>(R.id.btn_switch_code).text)
        click(login, R.id.tv_countdown)
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.edt_tel_number).setText("13800000001")
        click(login, R.id.tv_countdown)
        waitForToast("验证码已发送")
        // The countdown is disabled as soon as the code is sent.
        assertFalse(countDown.isClickable)
        // 59 seconds of looper time leave it counting; the 60th second restores the view with the
        // retry label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertFalse(countDown.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("重新获取验证码", countDown.text)
        assertTrue(countDown.isClickable)

        // The code the server recorded for the phone, entered with no password, signs in the same
        // user as the password path.
        login.findViewById<EditText>(R.id.edt_verification_code).setText(server.lastCode("13800000001"))
        click(login, R.id.btn_sign_in)
        assertSignedIn(login)
    }

    @Test
    fun languageButtonSwitchesLanguageAndRestartsTheScreen() {
        val login = start(LoginActivity::class.java).get()
        val button = login.findViewById<ImageView>(R.id.btn_ck_language)
        // One tap switches to English: zhEn becomes 2, the button shows the English image, the
        // Chinese agreement text gives way to the English links, and the screen finishes so it can
        // be started again.
        click(login, R.id.btn_ck_language)
        assertEquals(2, ConfigParams.zhEn)
        assertEquals(R.mipmap.btn_login_ck_en, shadowOf(button.drawable).createdFromResId)
        assertEquals(View.GONE, login.findViewById<View>(R.id.tv_agreement_cn).visibility)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.ll_en_agreement).visibility)
        assertTrue(login.isFinishing)

        // The screen started by the switch is built in English. This is checked both on the view
        // and on the resource string itself.
        val english = start(LoginActivity::class.java, nextStarted(login)!!).get()
        assertEquals(english.getString(R.string.btn_login_by_verification_code), english.findViewById<TextView>(R.id.btn_switch_code).text)
        assertEquals("Verification code login", english.getString(R.string.btn_login_by_verification_code))
        assertEquals("Log in", english.findViewById<TextView>(R.id.btn_sign_in).text)
        // Tapping again returns to Chinese with zhEn 1, and the next screen shows Chinese labels.
        click(english, R.id.btn_ck_language)
        assertEquals(1, ConfigParams.zhEn)
        assertEquals(R.mipmap.btn_login_ck_cn, shadowOf(english.findViewById<ImageView>(R.id.btn_ck_language).drawable).createdFromResId)
        assertEquals(View.VISIBLE, english.findViewById<View>(R.id.tv_agreement_cn).visibility)
        assertEquals(View.GONE, english.findViewById<View>(R.id.ll_en_agreement).visibility)
        val chinese = start(LoginActivity::class.java, nextStarted(english)!!).get()
        assertEquals("验证码登录", chinese.findViewById<TextView>(R.id.btn_switch_code).text)
    }

    @Test
    fun agreementLinksOpenTheAgreementAndPrivacyPages() {
        val login = start(LoginActivity::class.java).get()
        val text = login.findViewById<TextView>(R.id.tv_agreement_cn).text as Spanned
        // Sorting by start offset puts the spans in text order, so the first opens the agreement
        // and the second the privacy page.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(2, spans.size)
        spans[0].onClick(login.findViewById(R.id.tv_agreement_cn))
        assertOpens(login, WebActivity::class.java, "pages/index/agreement?lang=1")
        spans[1].onClick(login.findViewById(R.id.tv_agreement_cn))
        assertOpens(login, WebActivity::class.java, "pages/index/Privacy?lang=1")

        // In English the links are two separate views instead of spans, and their pages carry
        // lang=2.
        click(login, R.id.btn_ck_language)
        val english = start(LoginActivity::class.java, nextStarted(login)!!).get()
        assertTrue(english.findViewById<View>(R.id.tv_en_agreement1).isShown)
        click(english, R.id.tv_en_agreement1)
        assertOpens(english, WebActivity::class.java, "pages/index/agreement?lang=2")
        click(english, R.id.tv_en_agreement2)
        assertOpens(english, WebActivity::class.java, "pages/index/Privacy?lang=2")
    }
}
