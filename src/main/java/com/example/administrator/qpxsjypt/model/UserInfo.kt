package com.example.administrator.qpxsjypt.model

/**
 * Login answer: the user's record under data.
 */
class UserInfo {
    var code: Int = 0
    var msg: String = ""
    private var data: Data? = null

    fun getData(): Data = data!!

    class Data {
        var id: Int = 0
        var username: String = ""
        var password: String = ""
        var mobile: String = ""
    }
}
