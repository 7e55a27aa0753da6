/*
 * Lets the signed-in user view and edit a profile form: username, nickname, gender, birthday,
 * region, street address, introduction and avatar. On create it reads the user id from
 * preferences, fills the form from the server and preloads provinces. Regions are chosen in a
 * bottom dialog whose single ListView moves from provinces to cities to districts as each Retrofit
 * reply arrives, with ids and names kept in fields. The avatar goes through a choice dialog, then
 * the camera or gallery, the system crop screen and onActivityResult, then a multipart OkHttp
 * upload that stores the returned image address in headimgurl. Saving sends the form, the picker
 * fields and headimgurl in one request, so the avatar appears in the save only if its upload has
 * already replied.
 */
package com.example.administrator.qpxsjypt.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.adapter.CityAdapter
import com.example.administrator.qpxsjypt.adapter.DistrictAdapter
import com.example.administrator.qpxsjypt.adapter.ProvinceAdapter
import com.example.administrator.qpxsjypt.base.MyBaseActivity
import com.example.administrator.qpxsjypt.model.GetCity
import com.example.administrator.qpxsjypt.model.GetMarket
import com.example.administrator.qpxsjypt.model.GetMarkets
import com.example.administrator.qpxsjypt.model.GetUserInfo
import com.example.administrator.qpxsjypt.utils.ApiRetrofit
import com.example.administrator.qpxsjypt.utils.ConfigParams

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BasicInfoActivityMy : MyBaseActivity(), DistrictAdapter.ItemClickListener, CityAdapter.ItemClickListener, ProvinceAdapter.ItemClickListener {

    private var COMPLETED = 0
    private lateinit var clHeadImg: ConstraintLayout
    private lateinit var imgHead: ImageView
    private lateinit var ivUploadHead: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvContactAddress: TextView
    private lateinit var tvBirthday: TextView
    private lateinit var edtDetailsAddress: EditText
    private lateinit var edtBriefIntroduction: EditText
    private lateinit var etNickname: EditText
    private lateinit var rgGender: RadioGroup
    private lateinit var rbntMen: RadioButton
    private lateinit var rbntWomen: RadioButton

    /**
     * Written only by the radio group listener. setUserInfo reads the radio buttons directly, so
     * this value is not what gets sent.
     */
    private var gender = 1
    /**
     * Gender as the server expects it, "1" or "2". It is set from the checked radio button at save
     * time.
     */
    private var mySex = ""
    @Volatile private var headimgurl = ""
    /**
     * The picker's ids and names. Ids hold the item's numeric id as a string. They start empty and
     * are not cleared by Cancel, so a partial pick still goes out on save.
     */
    private var cityId = ""
    private var cityName = ""
    private var provinceId = ""
    private var provinceName = ""
    private var regionId = ""
    private var regionName = ""
    /**
     * Label built from the three picked names, for example province "A", city "B" and district "C"
     * give "ABC".
     */
    private var mCityName = ""
    /**
     * Camera output file. After a camera shot it is also used as the crop output, so the crop
     * overwrites the photo.
     */
    private var imgFile: File? = null
    private var imgUri: Uri? = null
    private var REQUEST_TAKE_PHOTO = 0
    private var tvSave: TextView? = null
    /**
     * Where the crop screen writes its result. It is kept here because return-data is false and
     * the crop result intent carries no image, so onActivityResult reads this field instead.
     */
    private var mCutUri: Uri? = null
    /**
     * Request codes that onActivityResult branches on. They must stay distinct from
     * REQUEST_TAKE_PHOTO (0) and from each other.
     */
    private val REQUEST_CROP = 1
    private val SCAN_OPEN_PHONE = 2

    /**
     * Rebuilt on every open of the address picker, and the view fields below are rebound to that
     * new layout.
     */
    private var dialog: Dialog? = null
    private var tvSheng: TextView? = null
    private var tvShi: TextView? = null
    private var tvQu: TextView? = null
    private var llSheng: LinearLayout? = null
    private var provinceAdapter: ProvinceAdapter? = null
    private var lvDialog: ListView? = null
    private var iType = 0 // 1：省；2：市；3：区
    private var llShi: LinearLayout? = null
    private var llQu: LinearLayout? = null
    private var tvShengXhx: TextView? = null
    private var tvShiXhx: TextView? = null
    private var tvQuXhx: TextView? = null

    /**
     * Each list is replaced as a whole by its reply. Item clicks index these fields by position,
     * so a list and the adapter built from it must always be replaced together.
     */
    private var provinceList = arrayListOf<GetCity.Data>()
    private var cityAdapter: CityAdapter? = null
    private var cityList = arrayListOf<GetMarket.Data>()
    private var districtAdapter: DistrictAdapter? = null
    private var districtList = arrayListOf<GetMarkets.Data>()

    /**
     * Read by the avatar buttons. checkPermissions sets it to true, and the permission callback
     * can set it either way.
     */
    private var hasPermission = false
    private val REQUEST_PERMISSION = 100

    override fun getContentView(): Int {
        return R.layout.activity_basic_info
    }

    override fun setFunction() {
    }

    override fun setOneTitle(): String {
        return getString(R.string.tv_basic_info)
    }

    override fun setSecondTitle(): String {
        return ""
    }

    /**
     * Only the first result decides hasPermission. checkPermissions puts WRITE_EXTERNAL_STORAGE
     * first, so a granted storage permission with a denied camera still counts as granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION) {
            hasPermission = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            if (!hasPermission) {
                Toast.makeText(this, "权限授予失败！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The gender listener is attached here rather than in initView, so each resume replaces it.
     * The default check made in initView happens before it exists.
     */
    override fun onResume() {
        super.onResume()
        setOnClick()
    }

    /**
     * Must run before getUserInfo, whose reply writes into these lateinit views.
     */
    private fun initView() {
        clHeadImg = findViewById(R.id.cl_head_img)
        imgHead = findViewById(R.id.img_head)
        ivUploadHead = findViewById(R.id.iv_upload_head)
        tvName = findViewById(R.id.tv_user_name)
        tvContactAddress = findViewById(R.id.tv_contact_address)
        tvBirthday = findViewById(R.id.tv_user_birthday)
        edtDetailsAddress = findViewById(R.id.edt_details_address)
        edtBriefIntroduction = findViewById(R.id.edt_brief_introduction)
        etNickname = findViewById(R.id.et_user_nickname)
        rgGender = findViewById(R.id.rg_gender)
        rbntMen = findViewById(R.id.rbnt_men)
        rbntWomen = findViewById(R.id.rbnt_women)
        tvSave = findViewById(R.id.tv_save)

        // Men is checked by default, so one of the two buttons is always checked when setUserInfo
        // picks mySex.
        rgGender.check(R.id.rbnt_men)

        tvContactAddress.setOnClickListener { addressDialogShow() }
        tvSave!!.setOnClickListener { setUserInfo() }
        tvBirthday.setOnClickListener { showDatePickerDialog() }

        imgHead.setOnClickListener { dialog() }

        if (ConfigParams.zhEn == 2) {
            ivUploadHead.setImageResource(R.mipmap.icon_upload)
        } else {
            ivUploadHead.setImageResource(R.mipmap.icon_upload_head)
        }
    }

    private fun setOnClick() {
        rgGender.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rbnt_men) {
                gender = 1
            } else if (checkedId == R.id.rbnt_women) {
                gender = 2
            }
        }
    }

    /**
     * Opens the region picker as a full-width sheet at the bottom of the screen, starting with the
     * province list.
     */
    private fun addressDialogShow() {
        dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_address, null)
        lvDialog = view.findViewById(R.id.lv_dialog)
        llSheng = view.findViewById(R.id.ll_ssq_sheng)
        llShi = view.findViewById(R.id.ll_ssq_shi)
        llQu = view.findViewById(R.id.ll_ssq_qu)
        tvSheng = view.findViewById(R.id.tv_ssq_sheng)
        tvShi = view.findViewById(R.id.tv_ssq_shi)
        tvQu = view.findViewById(R.id.tv_ssq_qu)
        tvShengXhx = view.findViewById(R.id.tv_ssq_sheng_xhx)
        tvShiXhx = view.findViewById(R.id.tv_ssq_shi_xhx)
        tvQuXhx = view.findViewById(R.id.tv_ssq_qu_xhx)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvOkay = view.findViewById<TextView>(R.id.tv_okay)

        tvCancel.setOnClickListener { dialog?.dismiss() }
        tvOkay.setOnClickListener {
            // The label changes only when all three levels are picked. Otherwise OK just closes
            // the dialog and leaves the label as it was.
            if (provinceName != "" && cityName != "" && regionName != "") {
                mCityName = provinceName + cityName + regionName
                tvContactAddress.text = mCityName
                tvContactAddress.setTextColor(Color.BLACK)
            }
            dialog?.dismiss()
        }
        // Tapping the province header reloads provinces into the same ListView, which lets the
        // user restart from the top level.
        tvSheng?.setOnClickListener { getProvince() }

        dialog?.setContentView(view)
        val dialogWindow = dialog?.window
        // The dialog window's width is set to the display width, because a Dialog is narrower than
        // the screen by default.
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val display = windowManager.defaultDisplay
        val lp = dialog!!.window!!.attributes
        lp.width = display.width

        // Touching outside does not close it, so it is closed through Cancel or OK.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.attributes = lp
        dialog?.show()
        // The dialog shows whatever provinceList holds when it opens. That list is empty if the
        // province request from onCreate has not returned yet; its reply then fills the dialog.
        provinceAdapter = ProvinceAdapter(this, provinceList)
        lvDialog?.adapter = provinceAdapter
        provinceAdapter?.setOnItemClickListener(this)

    }

    /**
     * Fetches provinces. On a reply with code > 0 it replaces provinceList and points the dialog's
     * ListView at a new adapter. A null body or a code of 0 or less changes nothing.
     */
    private fun getProvince() {
        val api = ApiRetrofit.initRetrofit(ConfigParams.baseUrl)
        val call = api.getCity("/public/index.php/datum/user/getCity")
        call.enqueue(object : Callback<GetCity> {
            override fun onResponse(call: Call<GetCity>, response: Response<GetCity>) {
                val bean = response.body()
                if (bean != null && bean.code > 0) {
                    provinceList = bean.data
                    iType = 1
                    provinceAdapter = ProvinceAdapter(this@BasicInfoActivityMy, provinceList)
                    lvDialog?.adapter = provinceAdapter
                    provinceAdapter?.setOnItemClickListener(this@BasicInfoActivityMy)
                }
            }

            override fun onFailure(call: Call<GetCity>, t: Throwable) {
                Toast.makeText(this@BasicInfoActivityMy, t.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Picking a province shows the city row, clears any earlier city and district, and requests
     * that province's cities. Without the reset, an old city could be saved together with a new
     * province.
     */
    override fun provinceItemOnClick(view: View, position: Int) {
        llShi?.visibility = View.VISIBLE
        provinceName = provinceList[position].cname
        Log.e("Tag", "provinceName=$provinceName")
        tvSheng!!.text = provinceName
        tvSheng!!.setTextColor(tvSheng!!.resources.getColor(R.color.black))
        tvShengXhx!!.visibility = View.GONE
        provinceId = provinceList[position].id.toString()
        cityId = ""
        cityName = ""
        regionId = ""
        regionName = ""
        getCity(provinceId)
    }

    /**
     * Same pattern one level down: it clears the district and requests the districts for the
     * chosen city.
     */
    override fun cityItemOnClick(view: View, position: Int) {
        llQu?.visibility = View.VISIBLE
        cityName = cityList[position].cname
        Log.e("Tag", "cityName=$cityName")
        tvShi!!.text = cityName
        tvShi!!.setTextColor(tvShi!!.resources.getColor(R.color.black))
        tvShiXhx?.visibility = View.GONE
        cityId = cityList[position].id.toString()
        regionId = ""
        regionName = ""
        getDistrict(cityId)
    }

    /**
     * This is the last level, so it only records the district. No request is made and the dialog
     * stays open until OK or Cancel.
     */
    override fun districtItemOnClick(position: Int) {
        regionName = districtList[position].cname
        tvQu?.text = regionName
        tvQu?.setTextColor(tvQu!!.resources.getColor(R.color.black))
        tvQuXhx?.visibility = View.GONE
        regionId = districtList[position].id.toString()
    }

    /**
     * The reply swaps the shared ListView to cities. Taps then reach cityItemOnClick, with
     * positions indexing cityList.
     */
    private fun getCity(id: String) {
        val api = ApiRetrofit.initRetrofit(ConfigParams.baseUrl)
        val call = api.getMarket(id)
        call.enqueue(object : Callback<GetMarket> {
            override fun onResponse(call: Call<GetMarket>, response: Response<GetMarket>) {
                val bean = response.body()
                if (bean != null && bean.code > 0) {
                    iType = 2
                    cityList = bean.data
                    cityAdapter = CityAdapter(this@BasicInfoActivityMy, cityList)
                    lvDialog!!.adapter = cityAdapter
                    cityAdapter!!.setOnItemClickListener(this@BasicInfoActivityMy)
                }
            }

            override fun onFailure(call: Call<GetMarket>, t: Throwable) {
                Toast.makeText(this@BasicInfoActivityMy, t.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * On success the same ListView switches to districts and taps go to districtItemOnClick. The
     * position indexes districtList, which is the list this adapter shows.
     */
    private fun getDistrict(id: String) {
        val api = ApiRetrofit.initRetrofit(ConfigParams.baseUrl)
        val call = api.getMarkets(id)
        call.enqueue(object : Callback<GetMarkets> {
            override fun onResponse(call: Call<GetMarkets>, response: Response<GetMarkets>) {
                val bean = response.body()
                if (bean != null && bean.code > 0) {
                    iType = 3
                    districtList = bean.data
                    districtAdapter = DistrictAdapter(this@BasicInfoActivityMy, districtList)
                    lvDialog!!.adapter = districtAdapter
                    districtAdapter!!.setOnItemClickListener(this@BasicInfoActivityMy)
                }
            }

            override fun onFailure(call: Call<GetMarkets>, t: Throwable) {
                Toast.makeText(this@BasicInfoActivityMy, t.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Fills the form from the server. A reply with a null body or a code of 0 or less leaves the
     * form as it is. Only a transport failure sends the user to login.
     */
    private fun getUserInfo() {
        val call = ApiRetrofit.initRetrofit(ConfigParams.baseUrl).getUserInformation(ConfigParams.userId.toString())
        call.enqueue(object : Callback<GetUserInfo> {
            override fun onResponse(call: Call<GetUserInfo>, response: Response<GetUserInfo>) {
                val getUserInfo = response.body()
                if (getUserInfo != null) {
                    if (getUserInfo.code > 0) {
                        val username = getUserInfo.data.username
                        val nickname = getUserInfo.data.nickname
                        val sex = getUserInfo.data.sex
                        val birthday = getUserInfo.data.birthday
                        val address = getUserInfo.data.address
                        val province = getUserInfo.data.sheng
                        val mCity = getUserInfo.data.city_name
                        val mRegion = getUserInfo.data.province_name
                        // Only the label is filled. The picker ids and names stay empty until the
                        // dialog sets them, and setUserInfo sends whatever they hold.
                        val mCityName = province + mCity + mRegion
                        val jianjie = getUserInfo.data.jianjie
                        tvName.text = username
                        tvBirthday.text = birthday
                        etNickname.setText(nickname)
                        tvContactAddress.text = mCityName
                        edtDetailsAddress.setText(address)
                        edtBriefIntroduction.setText(jianjie)
                        // A sex value of 1 checks men. Any other value, including 0, checks women.
                        if (sex == 1) {
                            rgGender.check(R.id.rbnt_men)
                        } else {
                            rgGender.check(R.id.rbnt_women)
                        }
                    }
                }
            }

            // Network failure is treated as the user being unknown: it shows a toast, opens
            // LoginActivity and closes this screen.
            override fun onFailure(call: Call<GetUserInfo>, t: Throwable) {
                Toast.makeText(this@BasicInfoActivityMy, "当前用户不存在", Toast.LENGTH_SHORT).show()
                Log.e("TAG", "错误:" + t.message)
                val intent = Intent(this@BasicInfoActivityMy, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    //调用系统裁剪图片
    private fun cropPhoto(uri: Uri?, fromCamera: Boolean) {
        // Builds a system crop request for the given image and sends the result to a file-backed
        // URI kept in mCutUri. The crop result then arrives in onActivityResult as REQUEST_CROP.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra("scale", true)
        // aspectX aspectY 是宽高的比例 图片是方形
        intent.putExtra("aspectX", 0.1)
        intent.putExtra("aspectY", 0.1)
        intent.putExtra("outputX", 1000)//输出的图片宽高
        intent.putExtra("outputY", 1000)
        intent.putExtra("noFaceDetection", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("return-data", false) //不需要返回值
        intent.putExtra("scale", true)
        // Camera images are cropped onto their own file. Gallery images get a new timestamped file
        // in the same take_photo folder, named to the second, so two picks within one second share
        // a name.
        val cropUri: Uri = if (fromCamera) {
            Uri.fromFile(imgFile)
        } else {
            val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date())
            val fileName = "photo_$timeStamp"
            val file = File(Environment.getExternalStorageDirectory().toString() + "/take_photo/", "$fileName.jpeg")
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            Uri.fromFile(file)
        }
        mCutUri = cropUri
        intent.putExtra("output", cropUri)
        // Asks the media scanner to index the source image.
        val localIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
        localIntent.data = uri
        this.sendBroadcast(localIntent)
        startActivityForResult(intent, REQUEST_CROP) //设置裁剪参数显示图片至ImageView
    }

    //自定义弹框
    private fun dialog() {
        // Opens the avatar source sheet. Permissions are checked again in each button, because a
        // request started here is answered only after the sheet is already showing.
        checkPermissions()
        val alertDialog = Dialog(this, R.style.ActionSheetDialogStyle)
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_touxiang, null)
        val btChoice = inflate.findViewById<Button>(R.id.bt_choice_img)
        val btnTakePhoto = inflate.findViewById<Button>(R.id.bt_take_photo)
        val btnCancel = inflate.findViewById<Button>(R.id.btn_cancel)

        alertDialog.setContentView(inflate)
        val dialogWindow = alertDialog.window
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp
        alertDialog.show()

        btChoice.setOnClickListener {
            checkPermissions()
            // If checkPermissions has just started a request, this tap still sees the earlier
            // value. A tap after the grant callback proceeds.
            if (hasPermission) {
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                startActivityForResult(intent, SCAN_OPEN_PHONE)
            }
            alertDialog.dismiss()
        }

        btnTakePhoto.setOnClickListener {
            checkPermissions()
            if (hasPermission) {
                takePhoto()
            }
            alertDialog.dismiss()
        }
        btnCancel.setOnClickListener { alertDialog.dismiss() }
    }

    /**
     * Creates a timestamped JPEG file under take_photo on external storage, then asks the camera
     * app to write into it. The result comes back as REQUEST_TAKE_PHOTO.
     */
    @SuppressLint("WrongConstant")
    private fun takePhoto() {
        checkPermissions()
        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date())
        val fileName = "photo_$timeStamp"
        val mDir = Environment.getExternalStorageDirectory().toString() + "/take_photo"
        val path = File(mDir)
        if (!path.exists()) {
            path.mkdirs()
        }
        //新建文件
        imgFile = File(path, "$fileName.jpeg")

        // The camera gets a URI, while imgFile keeps the plain file for the crop step and for the
        // upload path.
        imgUri = getUriForFile(this, imgFile!!)
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
        cameraIntent.putExtra("return-data", false)
        startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO)
    }

    private fun getUriForFile(context: Context, file: File): Uri { //判断版本是7.0以上
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context.applicationContext,
                    "com.example.administrator.qpxsjypt.FileProvider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * Chains the avatar steps: a camera shot or a gallery pick goes to crop, and a finished crop
     * is shown and uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { //如果允许跳转，我们进行裁剪操作
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored at every step, so the avatar stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) { //调用系统拍摄返回值
                Log.e("tag", "onActivityResult: imgUri:REQUEST_TAKE_PHOTO:${imgUri.toString()}")
                cropPhoto(imgUri, true) //调用系统裁剪功能
            } else if (requestCode == REQUEST_CROP) {
                imgHead.setImageURI(mCutUri)
                ivUploadHead.visibility = View.GONE
                val uploadUrl = ConfigParams.baseUrl + "/public/index.php/datum/user/upload"
                // mCutUri always comes from Uri.fromFile, so its path is a real file path that
                // File can open.
                upLoadImage(uploadUrl, File(mCutUri!!.path))
                Log.e("tag", "onActivityResult: imgUri:REQUEST_CROP:" + mCutUri)
            } else if (requestCode == SCAN_OPEN_PHONE) { //打开相册并选择照片
                Log.e("tag", "onActivityResult: SCAN_OPEN_PHONE:" + data?.data.toString())
                // The gallery returns the chosen image's URI in the result intent, and that URI is
                // cropped into a new file.
                cropPhoto(data?.data, false)
            }
        }
    }

    /**
     * Posts the file as the multipart field "image". The call is enqueued, so this method returns
     * before the server replies, and the reply updates headimgurl later.
     */
    fun upLoadImage(uploadUrl: String?, file: File): String {
        val client = OkHttpClient()
        //单独设置参数 比如名称，描述
        val fileBody = RequestBody.create(MediaType.parse("image/png"), file)
        val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", file.name, fileBody)
                .build()
        val request = Request.Builder()
                .url(uploadUrl!!)
                .post(requestBody)
                .build()
        // OkHttp runs this callback on a background thread. It only writes headimgurl and logs,
        // and touches no views.
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                Log.d("tag", "onFailure() returned: shibai---" + e.message)
            }

            @Throws(IOException::class)
            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                try {
                    val string = response.body()!!.string()
                    val jsonObject = JSONObject(string)
                    val msg = jsonObject.getString("msg")
                    val code = jsonObject.getInt("code")
                    // Only a positive code stores the address. A failed upload or a reply that is
                    // not JSON leaves the previous headimgurl in place.
                    if (code > 0) {
                        headimgurl = jsonObject.getString("data")
                        Log.d("tag", "headimgurl==$headimgurl")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
        return headimgurl
    }

    /**
     * Gathers the form and the picker fields and sends them in one request. The argument order
     * must match the parameter order of the setUserInfo API method.
     */
    private fun setUserInfo() {
        val nickname = etNickname.text.toString()
        val details = edtDetailsAddress.text.toString()
        val brief = edtBriefIntroduction.text.toString()
        val birthday = tvBirthday.text.toString()
        if (rbntMen.isChecked) {
            mySex = "1"
        } else if (rbntWomen.isChecked) {
            mySex = "2"
        }

        val api = ApiRetrofit.initRetrofit(ConfigParams.baseUrl)
        val call = api.setUserInfo(ConfigParams.userId.toString(),
                headimgurl, nickname, mySex, birthday,
                cityId, cityName, provinceId, provinceName,
                regionId, regionName, details, brief)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()?.string()
                if (body != null) {
                    // A body that is not JSON is ignored silently, so no toast appears and the
                    // screen stays open.
                    val resp = try { JSONObject(body) } catch (e: JSONException) { return }
                    val code = resp.getInt("code")
                    val msg = resp.getString("msg")
                    Toast.makeText(this@BasicInfoActivityMy, msg, Toast.LENGTH_SHORT).show()
                    // The server's msg is always shown. Only a positive code closes the screen.
                    // Otherwise the user stays on the form to correct it.
                    if (code > 0) {
                        finish()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(this@BasicInfoActivityMy, t.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Opens a date picker that starts on today's date and writes the chosen date into the birthday
     * label as text.
     */
    private fun showDatePickerDialog() {
        val datePickerDialog = DatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, DatePickerDialog.OnDateSetListener {
            view, year, month, dayOfMonth ->
            tvBirthday.text = year.toString() + "年" + (month + 1).toString() + "月" + dayOfMonth + "日"
            tvBirthday.setTextColor(Color.BLACK)
        }, Calendar.getInstance()[Calendar.YEAR],
                Calendar.getInstance()[Calendar.MONTH],
                Calendar.getInstance()[Calendar.DAY_OF_MONTH])
        datePickerDialog.show()
    }

    /**
     * The order matters: the user id must be loaded before getUserInfo uses it, and the views must
     * exist before any reply writes to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val settings: SharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE)
        // If no id is stored, the value is -1, and that -1 is sent with the profile requests.
        ConfigParams.userId = settings.getInt("userId", -1)
        initView()
        getUserInfo()
        checkPermissions()
        getProvince()

    }

    /**
     * Needs both storage write and camera permission. Before Android 6.0 they are granted at
     * install, so access is assumed.
     */
    private fun checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val hasReadPermission = checkSelfPermission(Manifest.permission.CAMERA)
            // If either permission is missing, both are requested. hasPermission is left unchanged
            // until onRequestPermissionsResult runs.
            if ((hasWritePermission == PackageManager.PERMISSION_GRANTED) && (hasReadPermission == PackageManager.PERMISSION_GRANTED)) {
                hasPermission = true
            } else {
                // 请求 写SD卡和相机 权限
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), REQUEST_PERMISSION)
            }
        } else {
            hasPermission = true
        }
    }

    /**
     * Back closes the screen and is then still passed to the default handling. Home and Menu are
     * only logged.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_HOME ->
                Log.d("TAG", "onKeyDown KEYCODE_HOME")
            KeyEvent.KEYCODE_BACK -> {
                Log.d("TAG", "onKeyDown KEYCODE_BACK")
                finish()
            }
            KeyEvent.KEYCODE_MENU ->
                Log.d("TAG", "onKeyDown KEYCODE_MENU")
        }
        return super.onKeyDown(keyCode, event)
    }
}
