package com.example.administrator.qpxsjypt.model

/**
 * News types shown as the home tabs.
 */
class SecondNavigation {
    var code: Int = 0
    var data: Data = Data()

    class Data {
        var type: List<Type> = listOf()

        class Type {
            var id: Int = 0
            var type_name: String = ""
        }
    }
}
