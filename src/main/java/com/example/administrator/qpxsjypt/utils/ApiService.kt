package com.example.administrator.qpxsjypt.utils

import com.example.administrator.qpxsjypt.model.GetCity
import com.example.administrator.qpxsjypt.model.GetMarket
import com.example.administrator.qpxsjypt.model.GetMarkets
import com.example.administrator.qpxsjypt.model.GetUserInfo
import com.example.administrator.qpxsjypt.model.HomeBanner
import com.example.administrator.qpxsjypt.model.LikeList
import com.example.administrator.qpxsjypt.model.MyFoot
import com.example.administrator.qpxsjypt.model.MyGoods
import com.example.administrator.qpxsjypt.model.MyList
import com.example.administrator.qpxsjypt.model.Search
import com.example.administrator.qpxsjypt.model.SearchPro
import com.example.administrator.qpxsjypt.model.SecondList
import com.example.administrator.qpxsjypt.model.SecondNavigation
import com.example.administrator.qpxsjypt.model.UserInfo

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The backend's calls. Untyped calls answer JSON {code, msg, data}; code > 0 is success.
 */
interface ApiService {
    @FormUrlEncoded
    @POST("public/index.php/datum/user/login")
    fun getUserInfo(@Field("phone") phone: String, @Field("password") password: String, @Field("code") verifyCode: String): Call<UserInfo>

    @FormUrlEncoded
    @POST("public/index.php/datum/user/sendSms")
    fun toSendSms(@Field("phone") phone: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("public/index.php/datum/user/sendEmail")
    fun toEmail(@Field("email") email: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("public/index.php/datum/user/getPwd")
    fun getPwd(@Field("phone") phone: String, @Field("password") password: String, @Field("code") verifyCode: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("public/index.php/datum/index/banner")
    fun getHomeBanner(@Field("model") model: String): Call<HomeBanner>

    @FormUrlEncoded
    @POST("public/index.php/datum/index/classify")
    fun getHomeClassify(@Field("lang") lang: String): Call<SecondNavigation>

    @FormUrlEncoded
    @POST("public/index.php/datum/index/zixunList")
    fun getHomezixunList(@Field("type_id") typeId: String, @Field("page") page: String, @Field("pageSize") pageSize: String, @Field("lang") lang: String): Call<SecondList>

    @FormUrlEncoded
    @POST("public/index.php/datum/user/myInfo")
    fun getMyUserInfo(@Field("user_id") userId: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("public/index.php/datum/user/xt")
    fun getXt(@Field("lang") lang: String, @Field("type") type: String): Call<MyList>

    @FormUrlEncoded
    @POST("public/index.php/datum/goods/myGoods")
    fun getMyGoods(@Field("user_id") userId: String, @Field("page") page: String, @Field("pageSize") pageSize: String, @Field("lang") lang: String): Call<MyGoods>

    @FormUrlEncoded
    @POST("public/index.php/datum/goods/delGoods")
    fun delGoods(@Field("id") id: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("public/index.php/datum/goods/likeList")
    fun getLikeList(@Field("user_id") userId: String, @Field("page") page: String, @Field("pageSize") pageSize: String): Call<LikeList>

    @FormUrlEncoded
    @POST("public/index.php/datum/goods/delLike")
    fun delLike(@Field("id") id: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("public/index.php/datum/goods/lookList")
    fun getLookList(@Field("user_id") userId: String, @Field("page") page: String, @Field("pageSize") pageSize: String): Call<MyFoot>

    @FormUrlEncoded
    @POST("public/index.php/datum/goods/delLook")
    fun delLook(@Field("goods_id") goodsId: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("public/index.php/datum/search/info")
    fun getQueryData(@Field("keywords") keywords: String, @Field("lang") lang: String, @Field("page") page: String, @Field("pageSize") pageSize: String, @Field("type") type: String): Call<Search>

    @FormUrlEncoded
    @POST("public/index.php/datum/search/product")
    fun getQueryData2(@Field("keywords") keywords: String, @Field("lang") lang: String, @Field("page") page: String, @Field("pageSize") pageSize: String, @Field("type") type: String): Call<SearchPro>

    @GET
    fun getCity(@Url url: String): Call<GetCity>

    @FormUrlEncoded
    @POST("public/index.php/datum/user/getMarket")
    fun getMarket(@Field("id") provinceId: String): Call<GetMarket>

    @FormUrlEncoded
    @POST("public/index.php/datum/user/getMarkets")
    fun getMarkets(@Field("id") cityId: String): Call<GetMarkets>

    @FormUrlEncoded
    @POST("public/index.php/datum/user/getUserInfo")
    fun getUserInformation(@Field("user_id") userId: String): Call<GetUserInfo>

    @FormUrlEncoded
    @POST("public/index.php/datum/user/setUserInfo")
    fun setUserInfo(@Field("user_id") userId: String, @Field("headimgurl") headimgurl: String, @Field("nickname") nickname: String,
                    @Field("sex") sex: String, @Field("birthday") birthday: String, @Field("city_id") cityId: String,
                    @Field("city_name") cityName: String, @Field("province_id") provinceId: String, @Field("province_name") provinceName: String,
                    @Field("region_id") regionId: String, @Field("region_name") regionName: String, @Field("address") details: String,
                    @Field("jianjie") brief: String): Call<ResponseBody>
}
