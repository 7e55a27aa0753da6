package com.example.administrator.qpxsjypt.model

/**
 * Info search results; content is HTML.
 */
class Search {
    var code: Int = 0
    var data: List<Data> = listOf()

    class Data {
        var id: Int = 0
        var title: String = ""
        var content: String = ""
        var add_time: String = ""
    }
}
