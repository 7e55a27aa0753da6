package com.example.administrator.qpxsjypt

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView

import com.example.administrator.qpxsjypt.activity.BasicInfoActivityMy
import com.example.administrator.qpxsjypt.activity.LoginActivity
import com.example.administrator.qpxsjypt.utils.ApiRetrofit
import com.example.administrator.qpxsjypt.utils.ConfigParams

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

import java.io.File
import java.net.ServerSocket
import java.net.URL

class BasicInfoActivityMyTest : AppTest() {
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun loaded(): BasicInfoActivityMy {
        signIn()
        val screen = start(BasicInfoActivityMy::class.java).get()
        waitUntil { text(screen, R.id.tv_user_name).isNotEmpty() }
        return screen
    }

    /** Opens the address dialog once the provinces from onCreate are in (it shows what it has when it opens). */
    private fun addressDialog(screen: Activity): Dialog {
        lateinit var dialog: Dialog
        waitUntil {
            click(screen, R.id.tv_contact_address)
            dialog = ShadowDialog.getLatestDialog()
            (dialog.findViewById<ListView>(R.id.lv_dialog).adapter.count == 3).also { if (!it) dialog.dismiss() }
        }
        return dialog
    }

    /** Taps the row named name once the dialog's list shows exactly the names given. */
    private fun choose(dialog: Dialog, names: List<String>, name: String) {
        val list = dialog.findViewById<ListView>(R.id.lv_dialog)
        val rows = { (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as TextView } }
        waitUntil { rows().map { it.text.toString() } == names }
        rows().first { it.text == name }.performClick()
    }

    @Test
    fun fieldsLoadAndSaveWithAddressBirthdayAndGender() {
        val screen = loaded()
        assertEquals(listOf("<", "基本信息", "zhangsan", "张三", "男", "女", "1990-01-01", "广东省广州市天河区", "天河路100号", "专注钢材贸易十年。"),
                texts(screen.window.decorView).take(10))
        assertTrue(screen.findViewById<RadioButton>(R.id.rbnt_men).isChecked)

        val dialog = addressDialog(screen)
        choose(dialog, listOf("广东省", "浙江省", "江苏省"), "浙江省")
        choose(dialog, listOf("杭州市", "宁波市"), "杭州市")
        choose(dialog, listOf("西湖区", "上城区"), "上城区")
        dialog.findViewById<View>(R.id.tv_okay).performClick()
        assertEquals("浙江省杭州市上城区", text(screen, R.id.tv_contact_address))

        click(screen, R.id.tv_user_birthday)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2000, 1, 29)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2000年2月29日", text(screen, R.id.tv_user_birthday))

        click(screen, R.id.rbnt_women)
        screen.findViewById<EditText>(R.id.et_user_nickname).setText("小张")
        screen.findViewById<EditText>(R.id.edt_details_address).setText("文三路1号")
        screen.findViewById<EditText>(R.id.edt_brief_introduction).setText("做钢材。")
        click(screen, R.id.tv_save)
        waitForToast("保存成功")
        assertTrue(screen.isFinishing)

        val again = loaded()
        assertEquals(listOf("zhangsan", "小张", "男", "女", "2000年2月29日", "浙江省杭州市上城区", "文三路1号", "做钢材。"),
                texts(again.window.decorView).drop(2).take(8))
        assertTrue(again.findViewById<RadioButton>(R.id.rbnt_women).isChecked)
    }

    @Test
    fun theProvinceTabListsProvincesAgainAndANewProvinceNeedsANewCityAndDistrict() {
        val screen = loaded()
        val dialog = addressDialog(screen)
        choose(dialog, listOf("广东省", "浙江省", "江苏省"), "浙江省")
        choose(dialog, listOf("杭州市", "宁波市"), "杭州市")
        choose(dialog, listOf("西湖区", "上城区"), "上城区")
        dialog.findViewById<View>(R.id.tv_ssq_sheng).performClick()
        choose(dialog, listOf("广东省", "浙江省", "江苏省"), "江苏省")
        choose(dialog, listOf("南京市", "苏州市"), "南京市")
        dialog.findViewById<View>(R.id.tv_okay).performClick()
        assertEquals("广东省广州市天河区", text(screen, R.id.tv_contact_address))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPickedAndCroppedHeadImageIsUploadedAndSentByTheNextSave() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = loaded()
        click(screen, R.id.img_head)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_choice_img).performClick()
        val pick = nextStarted(screen)!!
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        val crop = nextStarted(screen)!!
        assertEquals("com.android.camera.action.CROP", crop.action)
        val output = crop.getParcelableExtra<Uri>("output")!!
        val png = URL(ConfigParams.baseUrl + "/images/picked.png").readBytes()
        File(output.path!!).writeBytes(png)
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null)
        // The upload answers on OkHttp's thread into the screen's headimgurl: wait for it there.
        val headimgurl = BasicInfoActivityMy::class.java.getDeclaredField("headimgurl").apply { isAccessible = true }
        waitUntil { headimgurl.get(screen) != "" }
        click(screen, R.id.tv_save)
        waitForToast("保存成功")

        val info = JSONObject(ApiRetrofit.initRetrofit(ConfigParams.baseUrl).getMyUserInfo("1").execute().body()!!.string())
        val path = info.getJSONObject("data").getString("headimgurl")
        assertTrue(path, path.startsWith("/uploads/"))
        assertEquals(png.toList(), URL(ConfigParams.baseUrl + path).readBytes().toList())
    }

    @Test
    fun aTransportFailureOnLoadOpensLogin() {
        signIn()
        ConfigParams.baseUrl = "http://localhost:" + ServerSocket(0).use { it.localPort }
        val screen = start(BasicInfoActivityMy::class.java).get()
        waitUntil { screen.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextStarted(screen)!!.component!!.className)
    }
}
