/*
 * Builds the consent block for a list of legal requirements: a vertical layout with one horizontal
 * row per requirement, holding a checkbox and a label. Toggling a checkbox writes the new state
 * into that requirement's isAccepted and then calls the listener, so the caller reads acceptance
 * from the same list it passed in. Tapping the label toggles its checkbox. The part of the label
 * that matches the link label becomes a span that opens a PolicyDialog with the requirement's
 * title, text and URL.
 */
package com.prirero.android.legalrequirements

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirero.android.R
import com.prirero.android.PrireRoActivity
import com.prirero.android.helpers.MustacheHelper
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.legalrequirements.policy.PolicyDialog
import com.prirero.android.utils.RenderValues
import com.prirero.android.utils.ScreenUtils

import java.util.ArrayList
import java.util.HashMap

class PrireRoPolicyCreator(
		val prireRoActivity: PrireRoActivity,
		private val prireRoPolicyCheckBoxListener: PrireRoPolicyCheckBoxListener
) {

	// <<<<<<<<<    RELEVANT COLOR, FONT AND SIZE VALUES    >>>>>>>>>

	private var PRIRERO_POLICY_BOTTOM_MARGIN_DP = 0
	private var PRIRERO_POLICY_TOP_MARGIN_DP = 0

	/**
	 * Colors are kept as hex strings and turned into ints with Color.parseColor where they are
	 * used.
	 */
	private val PRIRERO_POLICY_TEXT_COLOR = "#FF4A4A4A"
	private val PRIRERO_POLICY_TEXT_SIZE_SP = 12f
	private val PRIRERO_POLICY_LINK_COLOR = "#000000"
	private val PRIRERO_POLICY_FILLED_CHECKBOX_COLOR = "#fb4f15"
	private val PRIRERO_POLICY_BORDER_CHECKBOX_COLOR = "#FF9B9B9B"
	private val PRIRERO_POLICY_LEFT_MARGIN_DP = 30
	private val PRIRERO_POLICY_RIGHT_MARGIN_DP = 30

	private val PRIRERO_POLICY_ROW_TOP_MARGIN_DP = 5
	private val PRIRERO_POLICY_ROW_BOTTOM_MARGIN_DP = 5

	// Prirero Policy views
	private fun createPolicyLayout(): LinearLayout {
		val mainLayout = LinearLayout(prireRoActivity).apply {
			orientation = LinearLayout.VERTICAL
			id = R.id.spp_main_layout
			layoutParams = LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
			).apply {
				setMargins(ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_LEFT_MARGIN_DP),
						ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_TOP_MARGIN_DP),
						ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_RIGHT_MARGIN_DP),
						ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_BOTTOM_MARGIN_DP))
			}
		}
		return mainLayout
	}

	private fun createPolicyRowLayout(): LinearLayout {
		val rowLayout = LinearLayout(prireRoActivity).apply {
			orientation = LinearLayout.HORIZONTAL
			layoutParams = LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
			).apply {
				setMargins(0, ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_ROW_TOP_MARGIN_DP),
						0, ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_ROW_BOTTOM_MARGIN_DP))
			}
		}
		return rowLayout
	}

	private fun createPolicyCheckbox(legalRequirement: LegalRequirement, checkBoxColor: Int?): CheckBox {

		val checkBox = CheckBox(prireRoActivity).apply {
			id = R.id.spp_checkbox
			buttonTintList = privacyCheckboxColor(checkBoxColor)
			layoutParams = RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
			gravity = Gravity.CENTER_VERTICAL
			// This also fires when the label tap flips the checkbox, so both paths update
			// isAccepted and notify the listener.
			setOnCheckedChangeListener { _, isAccepted ->
				legalRequirement.isAccepted = isAccepted
				prireRoPolicyCheckBoxListener.onPolicyCheckBoxClicked()
			}
		}
		return checkBox
	}

	/**
	 * A ColorStateList uses the first state set that matches the view. So with no color given, an
	 * enabled unchecked box is drawn grey and a checked one orange; a given color is used for all
	 * three states.
	 */
	private fun privacyCheckboxColor(checkBoxColor: Int?): ColorStateList {

		// A negated attribute means the state must be absent, so the first entry matches any
		// disabled box.
		val checkBoxStates = arrayOf(
				// State disabled
				intArrayOf(-android.R.attr.state_enabled),
				// State enabled not checked
				intArrayOf(android.R.attr.state_enabled,
						-android.R.attr.state_checked),
				// State enabled checked
				intArrayOf(android.R.attr.state_enabled,
						android.R.attr.state_checked)
		)

		val checkBoxColors = if (checkBoxColor != null) {
			intArrayOf(
					checkBoxColor,
					checkBoxColor,
					checkBoxColor)
		} else {
			intArrayOf(
					Color.parseColor(PRIRERO_POLICY_BORDER_CHECKBOX_COLOR),
					Color.parseColor(PRIRERO_POLICY_BORDER_CHECKBOX_COLOR),
					Color.parseColor(PRIRERO_POLICY_FILLED_CHECKBOX_COLOR)
			)
		}

		return ColorStateList(checkBoxStates, checkBoxColors)
	}

	/**
	 * The checkbox must already exist, because the label's click listener toggles it.
	 */
	private fun createPolicyText(legalRequirement: LegalRequirement, checkBox: CheckBox): TextView {
		val textView = TextView(prireRoActivity).apply {
			id = R.id.spp_text_view
			setPadding(ScreenUtils.pxFromDp(prireRoActivity, 5), ScreenUtils.pxFromDp(prireRoActivity, 0),
					ScreenUtils.pxFromDp(prireRoActivity, 5), ScreenUtils.pxFromDp(prireRoActivity, 0))
			setTextColor(Color.parseColor(PRIRERO_POLICY_TEXT_COLOR))
			setLinkTextColor(Color.parseColor(PRIRERO_POLICY_LINK_COLOR))
			textSize = PRIRERO_POLICY_TEXT_SIZE_SP
			// The label is rendered as a template whose "link" value is the link label. The link
			// search in makeLinkEventually runs on this rendered text.
			text = fillTemplateWithLinkValue(legalRequirement.label, legalRequirement.linkLabel)
			// The content description is taken from the plain rendered string, before spans are
			// added.
			contentDescription = text
			layoutParams = LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
			).apply {
				gravity = Gravity.FILL
			}
			isClickable = true
			setOnClickListener {
				checkBox.isChecked = !checkBox.isChecked
			}
			// LinkMovementMethod lets taps reach the ClickableSpan added later; makeLinkEventually
			// sets it again.
			movementMethod = LinkMovementMethod.getInstance()
		}
		makeTextClickable(textView, legalRequirement)

		return textView
	}

	private fun fillTemplateWithLinkValue(template: String, value: String): String {
		val metadata = HashMap<String, String>()
		metadata["link"] = value
		return MustacheHelper.execute(template, RenderValues(metadata))
	}

	private fun makeLinkEventually(textView: TextView, link: String, span: ClickableSpan) {
		val spanable = SpannableString(textView.text)
		val start = textView.text.toString().indexOf(link)

		if (start == -1) return

		spanable.setSpan(
				span,
				start,
				start + link.length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		)

		with(textView) {
			movementMethod = LinkMovementMethod.getInstance()
			// The text is replaced by the spannable copy so the span is kept on the view.
			setText(spanable, TextView.BufferType.SPANNABLE)
		}
	}

	private fun makeTextClickable(textView: TextView, legalRequirement: LegalRequirement) {
		makeLinkEventually(
				textView,
				legalRequirement.linkLabel,
				object : PolicyClickableSpan() {
					// Overriding onClick here keeps the base span's bold, non-underlined styling
					// and opens this requirement's dialog.
					override fun onClick(widget: View?) {
						openPolicyLink(legalRequirement)
					}
				})
	}

	/**
	 * The link label becomes the dialog title, the requirement's text its body and its link the
	 * URL.
	 */
	fun openPolicyLink(legalRequirement: LegalRequirement) {
		openPolicyDialog(
				legalRequirement.linkLabel,
				legalRequirement.text,
				legalRequirement.link
		)
	}

	private fun openPolicyDialog(titlePolicy: String, textPolicy: String, urlPolicy: String) {
		val policyDialog = PolicyDialog()
		val args = Bundle()
		// PolicyDialog reads these three argument keys, so they must stay in step with it.
		args.putString("title_policy_arg", titlePolicy)
		args.putString("text_policy_arg", textPolicy)
		args.putString("url_policy_arg", urlPolicy)
		policyDialog.arguments = args
		policyDialog.show(prireRoActivity.supportFragmentManager, "policy_dialog")
	}

	/**
	 * Rows are added in list order. An empty list returns the margined container with no rows. The
	 * checkbox is created before the label, which needs it.
	 */
	fun createPrireRoPolicyView(legalRequirements: ArrayList<LegalRequirement>, checkBoxColor: Int?): View {
		val linearLayout = createPolicyLayout()
		legalRequirements.forEach {
			val rowLayout = createPolicyRowLayout()
			val checkBox = createPolicyCheckbox(it, checkBoxColor)
			val policyText = createPolicyText(it, checkBox)
			rowLayout.addView(checkBox)
			rowLayout.addView(policyText)
			linearLayout.addView(rowLayout)
		}
		return linearLayout
	}

	/**
	 * Called after every checkbox change, once isAccepted on the requirement has already been
	 * updated.
	 */
	interface PrireRoPolicyCheckBoxListener {
		fun onPolicyCheckBoxClicked()
	}
}
