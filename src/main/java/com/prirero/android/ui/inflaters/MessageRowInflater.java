/*
 * Message rows add a body, a time, an unread orb and a level label to the base row.
 * createViewHolder finds these by message-specific ids. setupViews first runs the base setup, then
 * fills the extra views and may hide the sender image. themeView applies the base theme and then
 * colours the level label from the row info.
 */
package com.prirero.android.ui.inflaters;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.ui.drawable.Circle;
import com.prirero.android.ui.inflaters.rowinfo.MessageRowInfo;

/**
 * This inflater handles message style rowRenderers
 *
 */
public class MessageRowInflater extends BaseRowInflater<MessageRowInflater.MessageRowViewHolder, MessageRowInfo> {

    /**
     * Shows the label only when the level text is non-empty, and hides it otherwise while keeping
     * its space.
     */
    private void setupLevel(MessageRowViewHolder view, MessageRowInfo rowInfo) {
        String levelStr = rowInfo.level;

        if(view.level != null) {
            if(!Strings.isNullOrEmpty(levelStr)) {
                view.level.setText(levelStr);
                // Reads the title with the level so screen readers announce both together.
                view.level.setContentDescription(rowInfo.title + " " + rowInfo.level);
                view.level.setVisibility(View.VISIBLE);
            } else {
                view.level.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The label's background must be a GradientDrawable, or the cast fails.
     */
    private void themeLevel(final MessageRowViewHolder view, MessageRowInfo rowInfo) {
        if(view.level != null) {
            ((GradientDrawable)view.level.getBackground()).setColor(ColorStateList.valueOf(rowInfo.levelColor) );
            view.level.setTextColor(ColorStateList.valueOf(rowInfo.textColor));
        }
    }

    public static class MessageRowViewHolder extends BaseRowViewHolder {
        TextView body;
        TextView time;
        ImageView orbImage;
        TextView level;

        public MessageRowViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public MessageRowViewHolder createViewHolder(View convertView) {

        MessageRowViewHolder viewHolder = new MessageRowViewHolder(convertView);

        // Re-finds views the base constructor already found, so the sender image comes from
        // image_sender instead of image, and the extra message views are found too.
        viewHolder.itemView = convertView;
        viewHolder.titleView = convertView.findViewById(R.id.title);
        viewHolder.subtitleView = convertView.findViewById(R.id.subtitle);
        viewHolder.imageView = convertView.findViewById(R.id.image_sender);
        viewHolder.badgeView = convertView.findViewById(R.id.badge);
        viewHolder.body = convertView.findViewById(R.id.body);
        viewHolder.time = convertView.findViewById(R.id.time);
        viewHolder.orbImage = convertView.findViewById(R.id.image_orb);
        viewHolder.level = convertView.findViewById(R.id.label);

        return viewHolder;
    }

    @Override
    public void setupViews(MessageRowViewHolder holder, MessageRowInfo rowInfo) {
        super.setupViews(holder, rowInfo);

        String bodyText = rowInfo.body;
        //noinspection ConstantConditions
        if(holder.body != null) {
            if (!Strings.isNullOrEmpty(bodyText)) {
                holder.body.setText(bodyText);
                holder.body.setVisibility(View.VISIBLE);
            } else {
                holder.body.setVisibility(View.INVISIBLE);
            }
        }

        String timeStr = rowInfo.time;
        //noinspection ConstantConditions
        if(holder.time != null) {
            if(!Strings.isNullOrEmpty(timeStr)) {
                holder.time.setText(timeStr);
                holder.time.setVisibility(View.VISIBLE);
            } else{
                holder.time.setVisibility(View.INVISIBLE);
            }
        }

        if(holder.orbImage != null) {
            // Any status other than exactly "read", including null, shows the orb.
            if(!"read".equals(rowInfo.status)) {
                holder.orbImage.setVisibility(View.VISIBLE);
                if(holder.orbImage.getDrawable() == null) {
                    // A Circle is created only once, so a reused view keeps its existing orb
                    // drawable.
                    holder.orbImage.setImageDrawable(new Circle());
                }
            } else {
                // GONE, unlike the INVISIBLE used elsewhere, lets the read row close the orb's
                // space.
                holder.orbImage.setVisibility(View.GONE);
            }
        }

        setupLevel(holder, rowInfo);

       // "hide_img" is the raw template value read as a boolean, defaulting to false; it applies
       // to every row of the document.
       boolean hideImg = CouchTyper.toBoolean(getNavDoc().getMustacheTemplates().get("hide_img"), false);
        if(hideImg) {
            // Runs after the base setup has made the image visible, so it overrides that;
            // imageView is not null-checked here.
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void themeView(MessageRowViewHolder holder, MessageRowInfo rowInfo) {
        super.themeView(holder, rowInfo);
        // Runs after the base theme so the level colours are not replaced by it.
        themeLevel(holder, rowInfo);
    }
}
