/*
 * Holds the device name, a fixed product id and a settable language. The constructor picks the
 * device name from the Bluetooth adapter name when that is non-empty, and otherwise from
 * brand/product.
 */
package com.zego.zegosdk.config

import android.bluetooth.BluetoothAdapter
import android.os.Build

class AppInfoConfig {
    /**
     * 当前设备名称
     */
    private var device_name = ""
    private val product_id: String
    private var language: String

    /**
     * 交互语言
     */
    fun setLanguage(language: String) {
        this.language = language
    }

    fun getLanguage(): String {
        return language
    }

    init {
        product_id = "10000"
        language = ""
        // Fallback name, for example brand "a" and product "b" gives "a/b".
        var name = Build.BRAND + "/" + Build.PRODUCT
        //蓝牙名称非空时使用蓝牙名称
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        // getDefaultAdapter returns null on devices without Bluetooth, leaving the brand/product
        // name.
        if (btAdapter != null) {
            val btName: String? = btAdapter.name
            if (btName != null && !btName.isEmpty()) {
                name = btName
            }
        }
        device_name = name
    }
}
