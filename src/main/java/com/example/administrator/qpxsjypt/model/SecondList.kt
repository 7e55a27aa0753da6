package com.example.administrator.qpxsjypt.model

/**
 * One page of news of a type.
 */
class SecondList {
    var code: Int = 0
    var data: Data = Data()

    class Data {
        var list: kotlin.collections.List<List> = listOf()

        class List {
            var id: Int = 0
            var title: String = ""
            var add_time: String = ""
        }
    }
}
