/*
 * Shows document info groups in a list backed by DocumentInfoAdapter and forwards taps on the
 * floating button to a presenter, which sends items back through setItems. The presenter's state
 * survives view recreation inside SavedState. onSaveInstanceState asks the presenter for its
 * state, and onRestoreInstanceState holds it in pendingState until setPresenter hands it over. The
 * button icon follows the adapter's editable flag, so refresh and reset reapply the theme after
 * changing the adapter.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;

import java.util.List;

/**
 * View that lists the document info items and offers a button to toggle editing.
 */
public final class DocumentInfoView extends RelativeLayout implements DocumentInfoContract.DocumentInfoViewContract
{

    /**
     * The constructor sets this fixed id. Android only saves and restores state for views that
     * have an id, so the save and restore methods below depend on it.
     */
    @IdRes private static final int ID = R.id.pspdf__document_info_view;

    /* the scroll list */
    private ListView listView;

    /* FAB that notifies the presenter when clicked */
    private FloatingActionButton editButton;

    /* adapter backing the list */
    public DocumentInfoAdapter adapter;

    /* Presenter that provides content */
    @Nullable private DocumentInfoContract.DocumentInfoPresenter presenter;

    /* Restored state handed to the presenter once it is set */
    @Nullable private DocumentInfoContract.PresenterState pendingState = null;

    /* Colors and icons used for the edit button */
    @Nullable public ThemeColors theme;

    public DocumentInfoView( final Context context )
    {
        super( context );
        // Inflates the layout into this view, so the findViewById calls below find the list and
        // the button as its children.
        inflate( context, R.layout.pspdf__document_info_view, this );
        setId( ID );

        adapter = new DocumentInfoAdapter( context );

        listView = findViewById( R.id.pspdf__document_info_list_view );
        listView.setAdapter( adapter );

        editButton = findViewById( R.id.pspdf__document_info_edit_fab );
        editButton.setOnClickListener( new OnClickListener()
        {
            @Override public void onClick( final View v )
            {
                // Taps made before a presenter is set are ignored.
                if ( presenter != null )
                {
                    presenter.onEditClicked();
                }
            }
        } );
    }

    @Override
    public void refresh()
    {
        adapter.refresh();
        ViewUtils.refreshView( this );
        // The theme is applied last because the adapter's editable flag picks the icon. Nothing
        // happens while theme is null.
        applyTheme( getContext(), theme );
    }

    @Override
    public boolean isEditable()
    {
        return adapter.editable;
    }

    @NonNull @Override
    public List<DocumentInfoGroup> getItems()
    {
        return adapter.getItems();
    }

    @Override
    public void onRestoreInstanceState( final Parcelable state )
    {
        // State that is not a SavedState goes to super unchanged.
        if ( !( state instanceof SavedState ) )
        {
            super.onRestoreInstanceState( state );
            return;
        }

        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState( savedState.getSuperState() );
        // The restored state is only stored here. It reaches a presenter the next time
        // setPresenter is called with a non-null one.
        pendingState = savedState.state;
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState( superState );

        if ( presenter != null )
        {
            final DocumentInfoContract.PresenterState state = presenter.getState();
            // Only a DocumentInfoItemList can be parceled. Any other state, or a missing
            // presenter, leaves savedState.state null.
            if ( state instanceof DocumentInfoItemList )
            {
                savedState.state = (DocumentInfoItemList)state;
            }
        }

        return savedState;
    }

    @Override
    public void setItems( @NonNull final List<DocumentInfoGroup> groups )
    {
        adapter.setItems( groups );
    }

    public void setPresenter( @Nullable final DocumentInfoContract.DocumentInfoPresenter presenter )
    {
        // A non-null presenter is stored and given this view and pendingState, which may be null.
        // Passing null releases and clears the current presenter, and does nothing if none is set.
        if ( presenter != null )
        {
            this.presenter = presenter;
            presenter.setState( this, pendingState );
        }
        else if ( this.presenter != null )
        {
            this.presenter.release();
            this.presenter = null;
        }
    }

    public void applyTheme( @NonNull Context context, @Nullable final ThemeColors colors )
    {
        if ( colors == null ) return;

        /* apply Button colors */
        editButton.setBackgroundColor( colors.fabBackgroundColor );

        // The editing icon shows while the adapter is editable, and the edit icon shows otherwise.
        int res = adapter.editable ? colors.fabEditingIcon : colors.fabEditIcon;
        Drawable icon = ContextCompat.getDrawable( context, res );
        icon = DrawableTintHelper.tintDrawable( icon, colors.fabIconColor );

        editButton.setImageDrawable( icon );
    }

    @Override
    public void reset()
    {
        adapter.reset();
        // Scrolls back to the first row after the adapter reset, then the button icon is
        // refreshed.
        listView.smoothScrollToPosition( 0 );
        applyTheme( getContext(), theme );
    }

    /**
     * Carries the parent's saved state together with the presenter's item list.
     */
    static final class SavedState extends BaseSavedState
    {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {
            public SavedState createFromParcel( Parcel in )
            {
                return new SavedState( in );
            }

            public SavedState[] newArray( int size )
            {
                return new SavedState[size];
            }
        };

        DocumentInfoItemList state;

        SavedState( Parcelable superState )
        {
            super( superState );
        }

        private SavedState( Parcel in )
        {
            super( in );
            // Reads the list with DocumentInfoItemList's class loader. The order matches
            // writeToParcel: super state first, then the list.
            this.state = in.readParcelable( DocumentInfoItemList.class.getClassLoader() );
        }

        @Override
        public void writeToParcel( Parcel out, int flags )
        {
            super.writeToParcel( out, flags );
            out.writeParcelable( state, 0 );
        }
    }
}
