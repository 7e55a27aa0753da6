package com.example.administrator.qpxsjypt.model

/**
 * The user's favourites; id is the favourite record, goods_id the goods it names.
 */
class LikeList {
    var code: Int = 0
    var data: Data = Data()

    class Data {
        var list: MutableList<List> = mutableListOf()

        class List {
            var id: Int = 0
            var goods_id: Int = 0
            var title: String = ""
            var imgurl: String = ""
            var is_caigou: Int = 0
        }
    }
}
