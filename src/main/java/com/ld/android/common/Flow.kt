/*
 * Runs a list of steps one at a time on a shared value; each step gets the Flow and must call
 * run_next_step for the next one to run.
 */
package com.ld.android.common

import android.util.Log

class Flow<T>(val t: T,  var steps: List<((Flow<T>) -> Unit)>) {
    var current_step: Int = 0

    fun run_next_step() {
        if (steps.size > current_step) {
            Log.v("android_common_flow", "next step: " + current_step)
            steps[current_step++](this)
        }
    }
}
