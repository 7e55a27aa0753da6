package com.example.administrator.qpxsjypt.model

class GetMarket {
    var code: Int = 0
    var data: ArrayList<Data> = arrayListOf()

    class Data {
        var id: Int = 0
        var cname: String = ""
    }
}
