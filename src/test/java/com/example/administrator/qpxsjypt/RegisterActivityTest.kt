package com.example.administrator.qpxsjypt

import com.example.administrator.qpxsjypt.activity.GuanggaoActivity11
import com.example.administrator.qpxsjypt.activity.LoginActivity
import com.example.administrator.qpxsjypt.activity.RegisterActivity
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.utils.ConfigParams

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import wendu.dsbridge.DWebView

class RegisterActivityTest : AppTest() {

    @Test
    fun personAndCompanyOpenTheirPagesInTheLoginLanguageAndTheArrowCloses() {
        ConfigParams.zhEn = 2
        val login = start(LoginActivity::class.java).get()
        click(login, R.id.tv_sign_up)
        ConfigParams.zhEn = 1
        val register = start(RegisterActivity::class.java, nextStarted(login)!!).get()
        click(register, R.id.tv_person)
        assertOpens(register, WebActivity::class.java, "pages/register/personRegister?lang=2")
        click(register, R.id.tv_company)
        val company = nextStarted(register)!!
        assertEquals(GuanggaoActivity11::class.java.name, company.component!!.className)
        assertEquals("pages/register/comRegister?lang=2", company.getStringExtra("link"))

        val page = start(GuanggaoActivity11::class.java, company).get()
        val web = page.findViewById<DWebView>(R.id.web_h5)
        assertEquals(ConfigParams.html5Url + "pages/register/comRegister?lang=2", shadowOf(web).lastLoadedUrl)
        click(register, R.id.iv_arrow_white)
        assertTrue(register.isFinishing)
    }
}
