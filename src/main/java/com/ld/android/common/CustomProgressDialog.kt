/*
 * A centred loading dialog built from R.layout.progress_dialog with a fixed message. It closes
 * itself as soon as its window loses focus.
 */
package com.ld.android.common

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.TextView

class CustomProgressDialog : Dialog {
    constructor(context: Context) : this(context, R.style.progress_dialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        // 设置布局
        setContentView(R.layout.progress_dialog)

        window!!.attributes.gravity = Gravity.CENTER
        findViewById<TextView>(R.id.id_tv_loadingmsg).text = "卖力加载中"
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {

        // Any focus loss closes the dialog, including another window or dialog opening on top of
        // it.
        if (!hasFocus)
            dismiss()
    }
}
