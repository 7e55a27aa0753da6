package com.example.administrator.qpxsjypt.utils

/**
 * The signed-in user, the language and the server addresses. baseUrl has no trailing slash (paths
 * are appended to it); html5Url, the web pages' base, ends with "/".
 */
object ConfigParams {
    var userId: Int = -1
    var zhEn: Int = 1 // 1 Chinese, 2 English
    var userName: String = ""
    var userPassword: String = ""
    var baseUrl: String = "http://localhost:8080"
    var html5Url: String = "http://localhost:8080/h5/"
}
