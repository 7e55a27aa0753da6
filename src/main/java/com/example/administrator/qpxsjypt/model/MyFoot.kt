package com.example.administrator.qpxsjypt.model

/**
 * The goods the user looked at.
 */
class MyFoot {
    var code: Int = 0
    var data: Data = Data()

    class Data {
        var list: MutableList<List> = mutableListOf()

        class List {
            var goods_id: Int = 0
            var title: String = ""
            var imgurl: String = ""
            var is_caigou: Int = 0
        }
    }
}
