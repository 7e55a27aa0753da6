package com.example.administrator.qpxsjypt.model

/**
 * The user's profile as the basic info screen shows it.
 */
class GetUserInfo {
    var code: Int = 0
    var data: Data = Data()

    class Data {
        var username: String = ""
        var nickname: String = ""
        var sex: Int = 0
        var birthday: String = ""
        var address: String = ""
        var sheng: String = ""
        var city_name: String = ""
        var province_name: String = ""
        var jianjie: String = ""
    }
}
