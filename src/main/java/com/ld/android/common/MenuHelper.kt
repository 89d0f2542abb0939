/*
 * Builds an options menu from the activity's own methods by reflection and calls the matching
 * method when an item is picked. createMenu splits each menu_-prefixed method name on underscores.
 * MenuGenerator turns the middle parts into nested submenus, reused by their path, and the last
 * part into an item, while menuHandlers ties each item back to its method for onMenu.
 */
package com.ld.android.common

import android.app.Activity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import java.lang.reflect.Method

class MenuHelper(activity: Activity) {
    internal var activity: Activity = activity
    internal var menuHandlers = HashMap<MenuItem, Method>()

    class MenuGenerator constructor(root: Menu) {
        var root: Menu = root
        var tree: HashMap<String, Menu> = HashMap<String, Menu>()

        fun getParentMenu(arr: List<String>): Menu {
            if (arr.size == 0) {
                return this.root
            }
            val joined = arr.joinToString("_")
            if (this.tree.containsKey(joined)) {
                return this.tree[joined]!!
            } else {
                val last = arr[arr.size - 1]
                // Missing ancestors are built first: menu_File_Recent_Open creates File under
                // root, then Recent under File, cached as File and File_Recent.
                val menu: SubMenu = this.getParentMenu(arr.subList(0, arr.size-1)).addSubMenu(last)
                this.tree.put(joined, menu)
                return menu
            }
        }

        fun applyMenu(arr: Array<String>): MenuItem {
            // Drops the leading menu part and the title, so [menu, Quit] gives an empty path and
            // Quit goes on the root.
            val menu = this.getParentMenu(arr.asList().subList(1, arr.size - 1))
            return menu.add(arr[arr.size - 1])
        }
    }

    // Activity methods named menu_<Sub>_..._<Item> become menu entries that invoke them
    fun createMenu(menu: Menu): Boolean {
        val start = System.currentTimeMillis()
        this.menuHandlers.clear()
        val generator = MenuGenerator(menu)
        this.activity.javaClass.declaredMethods.forEach {
            val path = it.name
            if (path.startsWith("menu_")) {
                it.isAccessible = true
                val path_arr = "_".toRegex().split(path).dropLastWhile { it.isEmpty() }
                val menuItem = generator.applyMenu(path_arr.toTypedArray())
                this.menuHandlers[menuItem]=it
            }
        }
        Log.d("ywplatform", "create menu in ${System.currentTimeMillis() - start}ms")
        return true
    }

    fun onMenu(item: MenuItem): Boolean {
        this.menuHandlers[item]?.let {
            try {
                // Called with no arguments; an exception is printed and the item still counts as
                // handled.
                it.invoke(this.activity)
            } catch ( e: Exception) {
                e.printStackTrace()
            }

            return true
        }
        return false
    }
}
