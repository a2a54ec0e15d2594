/*
 * Builds, shows and returns Android dialogs from layout resources, so callers get a ready-made
 * confirm, tip, update, privacy, code-image or loading dialog in one call. Each show method
 * creates a Dialog with a style, inflates its layout, finds views by id, fills in text and
 * attaches click listeners; a button listener runs the caller's callback first and then dismisses.
 * The methods taking a nullable Context return null without creating anything when it is null. The
 * two loading methods return the dialog without showing it, so the caller must call show and
 * dismiss.
 */
package com.jaltelio.driver_client.utils

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jaltelio.driver_client.R

object DialogUtil {


    /**
     * Blocking two-button dialog: back presses and outside taps are ignored, so it closes only
     * through a button, and each button runs its own callback before dismissing.
     */
    fun showNoTitleDialog(
            context: Context?,
            content: String,
            confirm: String,
            cancel: String,
            onConfirmClick: (() -> Unit),
            onCancelClick: (() -> Unit)
    ): Dialog? {

        if (context == null) return null
        val dialog = Dialog(context, R.style.dialog)
        dialog.setContentView(R.layout.dialog_no_title)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // These lookups work only after setContentView; if the layout lacks an id, the result is
        // null and the text assignment below throws.
        val tvContent = dialog.findViewById<TextView>(R.id.content)
        val tvCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
        val tvConfirm = dialog.findViewById<TextView>(R.id.btn_confirm)
        tvContent.text = content
        tvConfirm.text = confirm
        tvCancel.text = cancel
        // The callback runs before dismiss, so if it throws, the dialog stays on screen.
        tvConfirm.setOnClickListener {
            onConfirmClick.invoke()
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            onCancelClick.invoke()
            dialog.dismiss()
        }
        dialog.show()
        return dialog
    }

    /**
     * Closing with back or an outside tap dismisses without calling onConfirmClick; only the
     * button invokes it, and a null callback just dismisses.
     */
    fun showTipDialog(
            context: Context?,
            content: String,
            confirm: String,
            onConfirmClick: (() -> Unit)?,
    ): Dialog? {
        if (context == null) return null
        val dialog = Dialog(context, R.style.dialog2)
        dialog.setContentView(R.layout.dialog_tip)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val tvContent = dialog.findViewById<TextView>(R.id.content)
        val tvConfirm = dialog.findViewById<TextView>(R.id.btn_confirm)
        tvContent.text = content
        tvConfirm.text = confirm
        tvConfirm.setOnClickListener {
            onConfirmClick?.invoke()
            dialog.dismiss()
        }
        dialog.show()
        return dialog
    }

    /**
     * Not shown here: the caller must call show. Back can cancel it, but outside taps cannot.
     */
    fun loadingTextDialog(context: Context, tip: String): Dialog {
        val dialog = Dialog(context, R.style.dialog2)
        dialog.setContentView(R.layout.dialog_loading_text)
        val tvContent = dialog.findViewById<TextView>(R.id.content)
        tvContent.text = tip
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Neither back nor outside taps close it, so the caller must call dismiss or it stays up.
     */
    fun loadingDialog(context: Context): Dialog {
        val dialog = Dialog(context, R.style.dialog2)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * The cancel button only dismisses and takes no callback; back and outside taps also close it
     * without calling onConfirmClick.
     */
    fun showUpdateDialog(context: Context, content: String, confirm: String, onConfirmClick: (() -> Unit)): Dialog {
        val dialog = Dialog(context, R.style.dialog)
        dialog.setContentView(R.layout.dialog_update)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val tvDesc = dialog.findViewById<TextView>(R.id.tv_desc)
        val tvCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
        val tvConfirm = dialog.findViewById<TextView>(R.id.btn_confirm)
        tvDesc.text = content
        tvConfirm.text = confirm
        tvConfirm.setOnClickListener {
            onConfirmClick.invoke()
            dialog.dismiss()
        }
        tvCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
        return dialog
    }


    /**
     * Back or an outside tap closes this dialog without running any of the three callbacks.
     */
    fun showPrivacyAgreementDialog(context: Context, onConfirmClick: (() -> Unit),
                                   onAllClick: (() -> Unit), onCancelClick: (() -> Unit)): Dialog {
        val dialog = Dialog(context, R.style.dialog)
        dialog.setContentView(R.layout.dialog_privacy_agreement)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val tvAll = dialog.findViewById<TextView>(R.id.tv_all)
        val tvCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
        val tvConfirm = dialog.findViewById<TextView>(R.id.btn_confirm)

        // Unlike the two buttons, this listener leaves the dialog open, so onAllClick can run many
        // times while it is shown.
        tvAll.setOnClickListener {
            onAllClick.invoke()
        }
        tvConfirm.setOnClickListener {
            onConfirmClick.invoke()
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            onCancelClick.invoke()
            dialog.dismiss()
        }
        dialog.show()
        return dialog
    }

    /**
     * Shows an image loaded by Glide from content, cropped to fill imgCode; the close icon is the
     * only control and runs onConfirmClick.
     */
    fun showCodeDialog(
            context: Context?,
            content: String?,
            onConfirmClick: (() -> Unit),
    ): Dialog? {
        if (context == null) return null
        val dialog = Dialog(context, R.style.dialog)
        dialog.setContentView(R.layout.dialog_veh_code)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val imgClose = dialog.findViewById<ImageView>(R.id.imgClose)
        val imgCode = dialog.findViewById<ImageView>(R.id.imgCode)
        Glide.with(context).load(content).centerCrop().into(imgCode)
        imgClose.setOnClickListener {
            onConfirmClick.invoke()
            dialog.dismiss()
        }
        dialog.show()
        return dialog
    }


    /**
     * Same tip dialog as the overload above, plus a callback for every way the dialog closes.
     */
    fun showTipDialog(
            context: Context?,
            content: String,
            confirm: String,
            onConfirmClick: (() -> Unit)?,
            onDismissListener: (() -> Unit)?): Dialog? {
        if (context == null) return null
        val dialog = Dialog(context, R.style.dialog2)
        dialog.setContentView(R.layout.dialog_tip)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val tvContent = dialog.findViewById<TextView>(R.id.content)
        val tvConfirm = dialog.findViewById<TextView>(R.id.btn_confirm)
        // Registered before show so it also covers back and outside-tap dismissals; after a button
        // click, onConfirmClick runs first, then this listener.
        dialog.setOnDismissListener {
            onDismissListener?.invoke()
        }
        tvContent.text = content
        tvConfirm.text = confirm
        tvConfirm.setOnClickListener {
            onConfirmClick?.invoke()
            dialog.dismiss()
        }

        dialog.show()
        return dialog
    }

}
