/*
 * Fills a meeting block's views from its MeetingContent: title, location, date, time range, a
 * status icon and a row of participant avatars. setupBlockView drives the work, passing formatted
 * strings to MeetingViewHolder, which shows each one in its row or hides the row, and choosing the
 * status icon through MeetingStatusType. Times arrive as epoch seconds and are formatted in the
 * device's default time zone and locale. Avatars are either initials or images fetched through
 * ImageLoader, and the avatar row is placed in its container before any image load finishes.
 */
package com.prirero.android.modules.meeting

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.VisibleForTesting

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.prirero.android.R
import com.prirero.android.helpers.Themer
import com.prirero.android.models.block.BlockCreator
import com.prirero.android.models.block.NewBlockCreator
import com.prirero.android.modules.meeting.data.MeetingContent
import com.prirero.android.modules.meeting.data.MeetingParticipant

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

/**
 * Shown in place of initials when no usable name letter exists.
 */
const val NO_PARTICIPANT_INITIALS = "?"

class MeetingBlockCreator : NewBlockCreator<MeetingContent, MeetingBlockCreator.MeetingViewHolder>() {
    override fun setupBlockView(): MeetingBlockCreator {
        super.setupBlockView()
        viewHolder.titleTextView.text = blockContent.title
        // The circle drawable is set as the background first, and updateStatusImage then tints it
        // and draws the status icon on top of it.
        viewHolder.statusImageView.background = app.resources.getDrawable(R.drawable.circle, null)

        viewHolder.setupLocation(blockContent.location)
        viewHolder.setupDate(getDateFormatted(blockContent))
        viewHolder.setupTime(getStartAndEndTimeFormatted(blockContent))

        // The status text matches case-insensitively, so "Yes" selects the green check.
        updateStatusImage(MeetingStatusType.fromString(blockContent.status))
        // A new ParticipantsRowView is built on every setup, so avatars from an earlier bind are
        // not carried over.
        addParticipantsAvatar(ImageLoader.getInstance(), ParticipantsRowView(app), blockContent.participants)

        return this
    }

    @VisibleForTesting
    fun setBackgroundTintAndImageDrawable(@ColorRes backgroundColor: Int, @DrawableRes drawableRes: Int) {
        // The tint colours the circle background, not the icon drawable.
        viewHolder.statusImageView.backgroundTintList = ColorStateList.valueOf(app.resources.getColor(backgroundColor))
        viewHolder.statusImageView.setImageDrawable(app.resources.getDrawable(drawableRes, null))
    }

    @VisibleForTesting
    fun updateStatusImage(meetingStatusType: MeetingStatusType) {
        when (meetingStatusType) {
            MeetingStatusType.YES -> {
                setBackgroundTintAndImageDrawable(R.color.green, R.drawable.ic_check)
            }
            MeetingStatusType.NO -> {
                setBackgroundTintAndImageDrawable(R.color.red, R.drawable.ic_cross)
            }
            MeetingStatusType.MAYBE -> {
                setBackgroundTintAndImageDrawable(R.color.gray_mid, R.drawable.ic_question_mark)
            }
            else -> {
                setBackgroundTintAndImageDrawable(R.color.gray_mid, R.drawable.ic_question_mark)
            }
        }
    }

    override fun themeBlockView(): MeetingBlockCreator {
        Themer.themeTextView("title", viewHolder.titleTextView, blockDirectives)
        Themer.themeBackgroundView(viewHolder.blockContentView, blockDirectives)
        return this
    }

    @VisibleForTesting
    fun addParticipantsAvatar(imageLoader: ImageLoader, participantsRowView: ParticipantsRowView, participants: List<MeetingParticipant>) {
        // Participants with a blank image URL get their initials at once, in list order. The rest
        // are fetched asynchronously and added as each load completes, so image avatars can land
        // after the initials and in a different order.
        for (participant in participants) {
            if (participant.imageUrl.isBlank()) {
                val initials = getNameAndLastNameInitials(participant)
                participantsRowView.addInitialsAvatar(initials)
            } else {
                imageLoader.loadImage(participant.imageUrl, object : SimpleImageLoadingListener() {
                    override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Bitmap) {
                        participantsRowView.addImageAvatar(loadedImage)
                    }

                    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                        // When the load fails, the fallback is the first character of name as
                        // given, or "?" when name is empty.
                        participantsRowView.addInitialsAvatar(participant.name.firstOrNull()?.toString() ?: NO_PARTICIPANT_INITIALS)
                    }
                })
            }
        }
        // This runs before any image load finishes, so later avatars are added to the row already
        // in the container.
        updateParticipantsContainerLayout(participantsRowView)
    }

    @VisibleForTesting
    fun updateParticipantsContainerLayout(participantsRowView: ParticipantsRowView) {
        // Clearing first makes a rebind replace the old row instead of stacking a second one.
        viewHolder.participantsContainerLinearLayout.removeAllViews()
        viewHolder.participantsContainerLinearLayout.addView(participantsRowView)
    }

    @VisibleForTesting
    fun getNameAndLastNameInitials(participant: MeetingParticipant): String {
        return when {
            // When both parts are non-blank, the result is the first letter of each, uppercased,
            // so names starting with k and p give "KP". Otherwise it is the first letter of
            // fullName alone, or "?" when that is blank too.
            participant.name.isNotBlank() && participant.lastName.isNotBlank() -> Character.toUpperCase(participant.name[0]).toString() + Character.toUpperCase(participant.lastName[0]).toString()
            participant.fullName.isNotBlank() -> Character.toUpperCase(participant.fullName[0]).toString()
            else -> NO_PARTICIPANT_INITIALS
        }
    }

    @VisibleForTesting
    fun getDateFormatted(blockContent: MeetingContent): String? {
        // startTime is in epoch seconds, and a zero or negative value yields null, which hides the
        // date row. The date uses the default locale's long style.
        return blockContent
                .takeIf { it.startTime > 0 }
                ?.let { SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(Date(TimeUnit.SECONDS.toMillis(it.startTime))) }
    }

    @VisibleForTesting
    fun getStartAndEndTimeFormatted(blockContent: MeetingContent): String? {
        // Both times must be positive, or the result is null and the time row is hidden. Hours and
        // minutes come from the default time zone, giving for example "09:00 - 10:30".
        return blockContent
                .takeIf { it.startTime > 0 && it.endTime > 0 }
                ?.let {
                    val startTime = DateTime(TimeUnit.SECONDS.toMillis(it.startTime))
                    val endTime = DateTime(TimeUnit.SECONDS.toMillis(it.endTime))
                    formatTime(startTime.hourOfDay, startTime.minuteOfHour) + " - " + formatTime(endTime.hourOfDay, endTime.minuteOfHour)
                }
    }

    @VisibleForTesting
    fun formatTime(hours: Int, minutes: Int): String {
        // Both parts are zero-padded to two digits, so (9, 5) gives "09:05".
        return String.format("%02d:%02d", hours, minutes)
    }

    class MeetingViewHolder(private val blockViewGroup: ViewGroup) : BlockCreator.BlockViewHolder(blockViewGroup) {
        val titleTextView: TextView = blockViewGroup.findViewById(R.id.titleTextView)
        val statusImageView: ImageView = blockViewGroup.findViewById(R.id.statusImageView)
        /**
         * The avatar row goes into the view with id rightLinearLayout.
         */
        val participantsContainerLinearLayout: LinearLayout = blockViewGroup.findViewById(R.id.rightLinearLayout)

        // Shows the text in its row, or hides the row when there is nothing to show.
        private fun setupView(viewContent: String?, linearLayout: LinearLayout, @IdRes textViewId: Int) {
            // The last also uses a plain dot so it runs even for null. Its value is null when the
            // content was null or empty, and INVISIBLE keeps the row's space in the layout.
            viewContent
                    ?.takeIf { it.isNotEmpty() }
                    ?.also { linearLayout.findViewById<TextView>(textViewId).text = it }
                    .also { linearLayout.visibility = if (it == null) View.INVISIBLE else View.VISIBLE }
        }

        fun setupDate(dateString: String?) {
            setupView(dateString, blockViewGroup.findViewById(R.id.dateLinearLayout), R.id.dateTextView)
        }

        fun setupLocation(locationString: String?) {
            setupView(locationString, blockViewGroup.findViewById(R.id.locationLinearLayout), R.id.locationTextView)
        }

        fun setupTime(timeString: String?) {
            setupView(timeString, blockViewGroup.findViewById(R.id.timeLinearLayout), R.id.timeTextView)
        }
    }
}
