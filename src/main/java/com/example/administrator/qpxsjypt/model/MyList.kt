package com.example.administrator.qpxsjypt.model

/**
 * Buyer or supplier items of the my tab.
 */
class MyList {
    var code: Int = 0
    var data: List<Data>? = null

    class Data {
        var id: Int = 0
        var title: String = ""
    }
}
