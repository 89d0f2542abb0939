/*
 * Builds an options menu from the activity's own methods whose names start with menu_, then sends
 * selected items back to them. createMenu has MenuGenerator place each method as an item under
 * nested submenus and records the item-to-method pairs that onMenu looks up.
 */
package com.dordato.ywshop

import android.app.Activity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import java.lang.reflect.Method

class MenuHelper(internal var activity: Activity) {

    internal var menuHandlers = HashMap<MenuItem, Method>()

    fun createMenu(menu: Menu): Boolean {
        val t1 = System.currentTimeMillis()

        // Cleared first so items from an earlier menu no longer map to handlers.
        menuHandlers.clear()

        val mg = MenuGenerator(menu)
        for (m in activity.javaClass.declaredMethods) {
            val name = m.name
            if (name.startsWith("menu_")) {
                m.isAccessible = true
                // For menu_File_Open the path is [menu, File, Open], so File becomes a submenu and
                // Open the item; menu_Exit gives [menu, Exit] and lands on the root.
                val path = name.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val item = mg.applyMenu(path)
                menuHandlers[item] = m
            }
        }

        Log.d("ywplatform", "create menu in ${System.currentTimeMillis() - t1}ms")

        return true
    }

    fun onMenu(item: MenuItem): Boolean {
        val m = menuHandlers[item]
        if (m != null) {
            try {
                // Invoked with no arguments, so handlers must take none; a thrown error is printed
                // and the item still counts as handled.
                m.invoke(activity)
            }
            catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }

        return false
    }

    class MenuGenerator(var root: Menu) {

        var tree = HashMap<String, Menu>()

        fun getParentMenu(arr: List<String>): Menu {
            if (arr.size == 0)
                return root

            // Submenus are cached by their joined path, so two handlers under File share one
            // submenu.
            val key = arr.joinToString("_")
            if (tree.containsKey(key))
                return tree[key]!!

            val subMenuName = arr[arr.size - 1]
            val subMenu = getParentMenu(arr.subList(0, arr.size - 1)).addSubMenu(subMenuName)

            tree[key] = subMenu
            return subMenu
        }

        fun applyMenu(arr: Array<String>): MenuItem {
            return getParentMenu(arr.asList().subList(1, arr.size - 1)).add(arr[arr.size - 1])
        }
    }
}
