package com.example.administrator.qpxsjypt.model

/**
 * Product search results.
 */
class SearchPro {
    var code: Int = 0
    var data: List<Data> = listOf()

    class Data {
        var id: Int = 0
        var name: String = ""
        var pinpai: String = ""
        var imgurl: String = ""
    }
}
