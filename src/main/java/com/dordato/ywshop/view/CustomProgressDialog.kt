/*
 * Shows a centered loading dialog built from the progress_dialog layout with a fixed loading
 * message, and closes itself as soon as its window loses focus.
 */
package com.dordato.ywshop.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.dordato.ywshop.R

class CustomProgressDialog : Dialog {
    /**
     * Uses the progress_dialog style unless a caller passes its own theme.
     */
    constructor(context: Context) : this(context, R.style.progress_dialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {

        setContentView(R.layout.progress_dialog)
        window!!.attributes.gravity = Gravity.CENTER

        findViewById<TextView>(R.id.id_tv_loadingmsg).text = "卖力加载中"
    }


    /**
     * Any loss of focus dismisses the dialog, including when another window or dialog takes focus
     * over it.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            this.dismiss()
        }
    }
}
