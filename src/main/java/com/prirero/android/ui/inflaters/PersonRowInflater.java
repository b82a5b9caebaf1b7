/*
 * Binds person rows to their views. createViewHolder looks up the row's child views once,
 * setupViews fills text from a PersonRowInfo, and themeView styles the views from the row
 * directives. On top of the base behaviour it adds a position label and controls the subtitle.
 * Each is shown only when its text is non-empty and is set to GONE otherwise, so rows without them
 * collapse. A view lookup returns null when a layout lacks that id, and every step checks for that
 * before touching the view.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.ui.inflaters.rowinfo.PersonRowInfo;

public class PersonRowInflater extends BaseRowInflater<PersonRowInflater.PersonRowViewHolder, PersonRowInfo> {

    protected static final String TAG = "PersonRowInflater";
    
    @Override
    public PersonRowViewHolder createViewHolder(View itemView) {
        PersonRowViewHolder holder = new PersonRowViewHolder(itemView);
        
        holder.itemView = itemView;
        // findViewById gives null for ids the inflated layout lacks; every later use checks for
        // null instead of failing here.
        holder.titleView = (TextView) itemView.findViewById(R.id.title);
        holder.subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        holder.imageView = (RoundedImageView) itemView.findViewById(R.id.image);
        holder.badgeView = (TextView) itemView.findViewById(R.id.badge);
        holder.position = (TextView) itemView.findViewById(R.id.position);
        
        return holder;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    // ViewHolder
    ///////////////////////////////////////////////////////////////////////////


    public static class PersonRowViewHolder extends BaseRowViewHolder {
        /**
         * Position label; null when the layout has no R.id.position.
         */
        TextView position;

        public PersonRowViewHolder(View view) {
            super(view);
        }
    }


    @Override
    public void setupViews(PersonRowViewHolder holder, PersonRowInfo rowInfo) {
        super.setupViews(holder, rowInfo);

        // The two helpers touch separate views and read only rowInfo, so their order does not
        // matter.
        showOrHidePersonPosition(holder, rowInfo);
        showOrHidePersonSubtitle(holder, rowInfo);
    }
    
    private void showOrHidePersonPosition(PersonRowViewHolder holder, PersonRowInfo rowInfo) {
        String position = rowInfo.position;
        if (holder.position != null) {
            // Empty counts as absent, just like null. GONE frees the space, and a recycled row
            // never shows an earlier row's position.
            if (!Strings.isNullOrEmpty(position)) {
                holder.position.setText(position);
                holder.position.setVisibility(View.VISIBLE);
            } else {
                holder.position.setVisibility(View.GONE);
            }
        }
    }

    private void showOrHidePersonSubtitle(PersonRowViewHolder holder, PersonRowInfo rowInfo) {
        String subtitle = rowInfo.subtitle; // @see: PersonRowInfoCalculator
        if (holder.subtitleView != null) {
            if (!Strings.isNullOrEmpty(subtitle)) {
                holder.subtitleView.setText(subtitle);
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void themeView(PersonRowViewHolder viewHolder, PersonRowInfo rowInfo) {
        super.themeView(viewHolder, rowInfo);

        JsonNode rowTheme = getRowDirectives();

        // Position
        TextView positionView = viewHolder.position;
        if(positionView!=null) {
            // Position is styled under the "body" entry of the row directives.
            Themer.themeTextView("body", positionView, rowTheme);

        }
    }
}
