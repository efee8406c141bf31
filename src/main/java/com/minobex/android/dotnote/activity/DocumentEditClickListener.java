/*
 * Forwards every click on the view it is attached to into the document activity's toggleEditMode,
 * whatever view was clicked.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class DocumentEditClickListener implements View.OnClickListener
{
    final MyBoxDocumentActivity activity;

    DocumentEditClickListener(MyBoxDocumentActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view)
    {
        activity.toggleEditMode();
    }
}
