/*
 * Gives fragments a common base: after the view exists it calls the subclass's setUp hook, and it
 * adds a toast helper, keyboard hiding and stored settings. Each setting is handed to a Preference
 * built with a key and a default, so subclasses read and write them as plain properties.
 */
package com.jaltelio.driver_client.base.view

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.jaltelio.driver_client.data.Preference

abstract class BaseFragment : Fragment() {


    /**
     * Subclasses put view setup here; it runs after super.onViewCreated, so the view hierarchy
     * already exists.
     */
    abstract fun setUp()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUp()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Shows the receiver's toString() text, so 5.toast(ctx) shows "5", and returns the Toast so
     * callers can cancel it.
     */
    fun Any.toast(context: Context, duration:Int= Toast.LENGTH_SHORT):Toast{
          val toast = Toast.makeText(context,this.toString(),duration)
        toast.show()
        return toast
    }

    fun closeInputKeybord(view: View){
        val imm=activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken,0)
    }



    var userToken:String by Preference("user_token","")

    var userAccount:String by Preference("user_account","")

    var userName:String by Preference("user_name","")

    var roomId:String by Preference("room_id","")

    var company_lat:String by Preference("company_lat","34.7566100641")

    var company_lon:String by Preference("company_lon","113.64964385")

    var is_push_csbj:Boolean by Preference("is_push_csbj",true)

    var is_push_slbj:Boolean by Preference("is_push_slbj",true)

    var is_push_tlxbj:Boolean by Preference("is_push_tlxbj",true)

    var is_push_pllx:Boolean by Preference("is_push_pllx",true)

    var aMapDataPath:String by Preference("data_path","")

    var aMapDataExtraPath:String by Preference("data_extra_path","")

    var current_index:Int by Preference("current_index",0)


}
