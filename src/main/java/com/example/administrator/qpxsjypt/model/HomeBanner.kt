package com.example.administrator.qpxsjypt.model

class HomeBanner {
    var code: Int = 0
    var data: Data = Data()

    class Data {
        var banner: List<Banner> = listOf()

        class Banner {
            var imgurl: String = ""
        }
    }
}
