package com.prirero.android.models

import android.graphics.Typeface
import android.text.Spannable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.Objects
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack
import com.prirero.android.helpers.Themer
import java.io.IOException
import java.io.Serializable
import java.util.HashMap

/**
 * Represents a text segment of page content that has a text value,
 * and is attached by index to a specific location in the page
 * and a metadata.
 */
data class LinkedText(
        @JsonProperty("text")
        var label: String?,
        @JsonProperty("metadata")
        var metadata: Any?,
        @JsonProperty("index")
        var startIndex: Int = 0,
        @JsonProperty("icon_url")
        var iconUrl: String? = null) : Serializable {

    // The form the editor uses; unannotated, so Jackson sees one creator, the primary one.
    constructor(label: String?, metadata: Any?, startIndex: Int) : this(label, metadata, startIndex, null)

    /**
     * Style with text attributes any linked text from this. The span is also marked with appscript
     * action to trigger when text is clicked
     *
     * @param targetSpannable - spannable for a formatted string
     * @param action   - appscript action to be invoked
     */
    fun applyStyle(targetSpannable: Spannable, startIndex: Int, action: AppScriptInfo?) {
        val bold = StyleSpan(Typeface.BOLD)
        val linkedTextSpan = LinkedTextSpan(this)
        linkedTextSpan.action = action

        // The label must be non-null and start + length must fit the spannable, or setSpan throws;
        // e.g. startIndex 4 with label "abc" covers chars 4 to 6.
        targetSpannable.setSpan(linkedTextSpan, startIndex, startIndex + label!!.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Bold covers the same range as the clickable span, so the link text both reads bold and
        // responds to taps.
        targetSpannable.setSpan(bold, startIndex, startIndex + label!!.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Equality and hashCode both use the same four fields, which keeps them consistent for hashed
     * collections.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as LinkedText?

        return startIndex == that!!.startIndex
                && Objects.equal(iconUrl, that.iconUrl)
                && Objects.equal(label, that.label)
                && Objects.equal(metadata, that.metadata)

    }

    override fun hashCode(): Int {
        return Objects.hashCode(startIndex, iconUrl, label, metadata)
    }

    override fun toString(): String {
        return "LinkedText{" +
                "iconUrl='" + iconUrl + '\''.toString() +
                ", label='" + label + '\''.toString() +
                ", metadata=" + metadata +
                ", startIndex=" + startIndex +
                '}'.toString()
    }

    class LinkedTextSpan(val linkedText: LinkedText) : ClickableSpan() {
        var action: AppScriptInfo? = null

        override fun onClick(view: View) {
            if (action != null) {
                val asExecutor = JsEngine.getInstance().asExecutor

                try {
                    // Params are copied into a new map, so adding "text" never changes the
                    // action's own params.
                    val params = action!!.params
                    val context = if (params != null) HashMap<String, Any>(params) else HashMap<String, Any>()

                    // The label is added as "text" only when the action has params.
                    if (action!!.params != null) {
                        context["text"] = linkedText.label!!
                    }

                    asExecutor.runScript(AppScripts.getJsSourceCode(action!!.jsPath), context, action!!.jsPath, object : OnScriptExecutedCallBack {
                        override fun onErrorResult(error: Throwable) {

                        }

                        override fun onSuccessResult(resultObj: Any) {

                        }
                    })
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Link colour follows the theme's primary colour; the non-null assertion throws if
            // that colour is absent.
            ds.color = Themer.getColorPrimary()!!
            // Links are drawn without the default underline.
            ds.isUnderlineText = false
        }
    }

    companion object {

        private const val serialVersionUID = 5677583653529076755L
    }
}
