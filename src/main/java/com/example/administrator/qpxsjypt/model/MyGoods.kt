package com.example.administrator.qpxsjypt.model

/**
 * The user's own goods; is_caigou 1 is a purchase, else a supply.
 */
class MyGoods {
    var code: Int = 0
    var data: Data = Data()

    class Data {
        var list: MutableList<List> = mutableListOf()

        class List {
            var id: Int = 0
            var title: String = ""
            var is_caigou: Int = 0
            var imgurl: String = ""
            var intro: String = ""
            var city: String = ""
            var add_time: String = ""
        }
    }
}
